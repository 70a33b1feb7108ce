package com.juphoon.cloud;

/**
 * Stand-in for a call of the Juphoon call SDK (not served by any registry): the call that a
 * common.event.Event carries. Members are added as the call screens use them.
 */
public class JCCallItem {
}
