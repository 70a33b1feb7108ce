/*
 * Direction of a call; CallHistoryDao stores ordinals, so order matters.
 */
package com.hospital.webrtcclient.p2pcall;

public enum CallDirection {
	Incoming,
	outgoing
}
