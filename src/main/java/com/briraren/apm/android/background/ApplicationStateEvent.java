/*
 * Adds nothing to EventObject; the monitor makes a new one for each listener it notifies.
 */
package com.briraren.apm.android.background;

import java.util.EventObject;

/**
 * A foreground or background change of the app; its source is the ApplicationStateMonitor.
 */
public class ApplicationStateEvent extends EventObject {
    public ApplicationStateEvent(Object source) {
        super(source);
    }
}
