/*
 * Empty interface that declares no methods and serves only as a type.
 */
package com.hospital.webrtcclient.loginhomepage.view;

public interface LoginMarker {
}
