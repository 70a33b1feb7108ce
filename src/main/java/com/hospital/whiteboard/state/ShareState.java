/*
 * Sharing states a board can take; BoardInfo starts at UNKNOWN.
 */
package com.hospital.whiteboard.state;

public enum ShareState {

    SHOWING,

    ENABLE,

    TRANSFERRING,

    UNKNOWN,

    UNABLE

}
