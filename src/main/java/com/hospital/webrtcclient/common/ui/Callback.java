/*
 * Declares a single no-argument, no-result action that callers run through execute.
 */
package com.hospital.webrtcclient.common.ui;

/**
 * @description: 回调接口
 */
public interface Callback {
    void execute();
}
