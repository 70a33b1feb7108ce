package com.hospital.webrtcclient.p2pcall;

/**
 * Persisted by ordinal like CallDirection; new constants belong at the end to keep existing rows
 * readable.
 */
public enum CallStatus{
	Success,
	Aborted,
	Missed,
	Declined
}
