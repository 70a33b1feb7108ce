package com.hospital.webrtcclient.p2pcall;

import java.io.Serializable;

/** A contact form's call settings: ContactEditForm only holds a fresh one. */
public class CallInfo implements Serializable{
}
