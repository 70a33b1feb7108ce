/*
 * Checks that when the collector answers apm_switch false, the agent fetches its switch once more
 * as a screen is shown, but neither starts nor posts anything else. The class setup turns the
 * switch off and counts the connect posts made so far. The test waits for one new connect post
 * before it counts the other posts.
 */
package com.briraren.apm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briraren.apm.android.background.ApplicationStateMonitor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CollectorServer;

/**
 * The collector's switch is off when the app starts: the agent asks for it and sends nothing else.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmSwitchOffTest {
    /**
     * Connect posts seen before this class turned the switch off; the test expects exactly one
     * more.
     */
    private static int connectsBefore;

    @BeforeClass
    public static void switchOff() throws Exception {
        CollectorServer.start().configuration.put("apm_switch", false);
        connectsBefore = CollectorServer.get().received(BrirarenAPMTest.CONNECT).size();
    }

    @AfterClass
    public static void hideScreen() {
        // Undoes the test's activityStarted call, so test classes run later begin with the app in
        // the background.
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    @Test
    public void switchOffSendsNothing() throws Exception {
        CollectorServer collector = CollectorServer.get();
        // Polls for up to 250 × 20 ms, which is 5 s, until a new connect post arrives.
        for (int i = 0; i < 250 && collector.received(BrirarenAPMTest.CONNECT).size() == connectsBefore; i++) {
            Thread.sleep(20);
        }
        int posts = collector.received("/appcollector/").size();
        ApplicationStateMonitor.getInstance().activityStarted();
        ApplicationStateMonitor.getInstance().activityResumed("com.hospital.webrtcclient.SomeScreen", System.currentTimeMillis() - 300, false);
        // Runs what the agent queued on the main thread, gives background work a second, then runs
        // the main looper again so that late posts would show up in the counts.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BrirarenAPM.isStarted());
        assertEquals(connectsBefore + 1, collector.received(BrirarenAPMTest.CONNECT).size());
        assertEquals(posts, collector.received("/appcollector/").size());
    }
}
