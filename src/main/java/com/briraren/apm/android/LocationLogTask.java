/*
 * Refreshes the cached IP location if it has expired, then logs the current location at debug
 * level.
 */
package com.briraren.apm.android;

import com.briraren.apm.android.util.IpLocator;
import com.briraren.apm.android.util.logging.LoggerFactory;

public class LocationLogTask implements Runnable {
    @Override
    public void run() {
        IpLocator.refreshLocationIfExpired();
        LoggerFactory.getLogger().debug("@@@ Return location:" + IpLocator.getLocation());
    }
}
