/*
 * Serializable holder for a caller's name, number and code, each defaulting to empty.
 */
package com.hospital.webrtcclient.p2pcall;

import java.io.Serializable;

public class CallInfo implements Serializable{
	String callerName="";
	String callerNumber="";
	String callerCode="";

}
