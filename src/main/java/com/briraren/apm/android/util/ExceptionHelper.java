/*
 * Maps a failed network operation's exception to a fixed negative error code, testing the most
 * specific types first because many of them are IOException subclasses that the generic branch
 * would otherwise catch. Generic IOException and RuntimeException cases are logged with their top
 * stack frame and passed to ExceptionRecorder through reportException before returning -1; other
 * unmatched exceptions return -1 without being reported.
 */
package com.briraren.apm.android.util;

import android.os.Build;

import com.briraren.apm.android.harvest.bean.ExceptionInfo;
import com.briraren.apm.android.harvest.bean.ExceptionRecorder;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ExceptionHelper {

    private static final Logger logger = LoggerFactory.getLogger();

    public static int getErrorCode(Exception e) {
        if (e instanceof UnknownHostException) {
            return -1006;

        } else if (e instanceof NoRouteToHostException || e instanceof PortUnreachableException) {
            return -1003;

        } else if (e instanceof SocketTimeoutException) {
            return -1001;
        } else if (e instanceof ConnectTimeoutException) {
            return -1001;
        } else if (e instanceof ConnectException) {
            return -1004;
        } else if (e instanceof MalformedURLException) {
            return -1000;
        } else if (e instanceof SSLException) {
            return -1200;
        } else if (e instanceof FileNotFoundException) {
            return -1100;
        } else if (e instanceof EOFException) {
            return -1021;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && e instanceof ClientProtocolException) {
            return -1011;
        } else if (e instanceof IOException) {
            reportException(e, "IOException");
            return -1;
        } else if (e instanceof RuntimeException) {
            reportException(e, "RuntimeException");
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Logs the top stack frame as "class:method(file:line) type[name] message" and then hands the
     * same ExceptionInfo to ExceptionRecorder under the given type label.
     */
    public static void reportException(Exception e, String errType) {
        ExceptionInfo exceptionInfo = new ExceptionInfo(e);
        StackTraceElement top = exceptionInfo.getStackTrace()[0];
        logger.error(String.format("ExceptionHelper: %s:%s(%s:%s) %s[%s] %s", exceptionInfo.getTopClassName(),
                exceptionInfo.getTopMethodName(), top.getFileName(), top.getLineNumber(), errType,
                exceptionInfo.getExceptionName(), exceptionInfo.getMessage()));
        ExceptionRecorder.record(exceptionInfo, errType);
    }

}
