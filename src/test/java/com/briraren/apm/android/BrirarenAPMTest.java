/*
 * Robolectric tests make the agent start by marking a screen as started with
 * ApplicationStateMonitor, then check what the shared CollectorServer recorded per path. The
 * collector starts once for the class with apm_switch on. After each test the foreground count is
 * run down, the agent is shut down with its switch off, and crash posts are answered with 200
 * again. Checks on posts count a path's posts before acting and then poll until that count grows,
 * so posts from earlier tests don't satisfy them.
 */
package com.briraren.apm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.instrument.urlconnection.HttpUrlConnectionWrapper;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CollectorServer;
import standin.PortalServer;

/**
 * The agent's jobs as the app starts it (MyApplication.onCreate) against the collector stand-in.
 * Each test begins as a fresh process would: the agent stopped and its switch off.
 */
@RunWith(RobolectricTestRunner.class)
public class BrirarenAPMTest {
    static final String CONNECT = "/appcollector/android_connect";
    static final String CRASH = "/appcollector/android_crash";
    /**
     * This is shared by all tests, so post counts only grow over the run. Tests compare against a
     * count taken just before their own action.
     */
    static CollectorServer collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = CollectorServer.start();
        // The tests rely on the collector serving the switch as on; the agent's own switch is
        // turned off after each test instead.
        collector.configuration.put("apm_switch", true);
    }

    @AfterClass
    public static void switchOff() throws Exception {
        collector.configuration.put("apm_switch", false);
    }

    @After
    public void stopAgent() {
        // every screen that a test showed stops, so the next test begins in the background
        while (ApplicationStateMonitor.getInstance().isInForeground()) {
            ApplicationStateMonitor.getInstance().activityStopped();
            ApplicationStateMonitor.getInstance().checkApplicationState();
        }
        BrirarenAPM.shutdown();
        BrirarenAPM.AGENT_CONFIG.setApmSwitchOn(false);
        // A test that set 500 and failed before restoring 200 would otherwise leave crash posts
        // failing for the next test.
        collector.answer(CRASH, 200);
    }

    /** A screen of the app is shown, then the main looper runs until the agent has started. */
    static void showScreenUntilStarted() throws Exception {
        ApplicationStateMonitor.getInstance().activityStarted();
        // This runs up to 500 rounds of 20 ms, about 10 s. Idling the main looper runs what is
        // queued on the main thread, and the loop ends as soon as the agent reports started.
        for (int i = 0; i < 500 && !BrirarenAPM.isStarted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("agent started", BrirarenAPM.isStarted());
    }

    /** Waits for the collector to have more than count posts on path, and returns them. */
    static List<CollectorServer.Post> awaitPosts(String path, int count) throws Exception {
        // count is the size seen before the action. The loop waits at most about 10 s for the size
        // to exceed it and returns the list even on timeout, so a caller's last() may then read an
        // older post.
        for (int i = 0; i < 500 && collector.received(path).size() <= count; i++) {
            Thread.sleep(20);
        }
        return collector.received(path);
    }

    static JsonArray last(List<CollectorServer.Post> posts) {
        // Each post body is a JSON array. The latest post is parsed, and an empty list throws
        // here.
        return new JsonParser().parse(posts.get(posts.size() - 1).body).getAsJsonArray();
    }

    static void crash(String message) {
        // The exception goes straight to the installed default handler instead of being thrown, so
        // the test thread goes on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
    }

    @Test
    public void start() throws Exception {
        // This is counted before the start, so awaitPosts waits for this start's report, not an
        // earlier test's.
        int starts = collector.received("/appcollector/android_start").size();
        showScreenUntilStarted();
        List<CollectorServer.Post> connects = collector.received(CONNECT);
        assertEquals("hospital-webrtcclient", connects.get(connects.size() - 1).licenseKey);
        assertTrue(Agent.getImpl() instanceof AndroidAgentImpl);
        JsonArray startReport = last(awaitPosts("/appcollector/android_start", starts));
        assertEquals("com.hospital.webrtcclient", startReport.get(1).getAsJsonArray().get(2).getAsString());
    }

    @Test
    public void backInTheForegroundTheAgentStartsAgain() throws Exception {
        showScreenUntilStarted();
        // One stop undoes the one start above, so the monitor moves to background and the agent
        // stops. The second show must start it again.
        ApplicationStateMonitor.getInstance().activityStopped();
        ApplicationStateMonitor.getInstance().checkApplicationState();
        assertFalse(BrirarenAPM.isStarted());
        showScreenUntilStarted();
    }

    @Test
    public void crashCapture() throws Exception {
        showScreenUntilStarted();
        int crashes = collector.received(CRASH).size();
        crash("crashCapture");
        JsonArray record = last(awaitPosts(CRASH, crashes));
        // Element 3 carries the exception class, and element 4 a text ending in the message.
        assertEquals("java.lang.IllegalStateException", record.get(3).getAsString());
        assertTrue(record.get(4).getAsString().endsWith("crashCapture"));
    }

    @Test
    public void httpTiming() throws Exception {
        PortalServer.start();
        showScreenUntilStarted();
        String url = String.format(MyApplication.getInstance().buildPortalUrl(R.string.api_call_terminal), "s-1001");
        // what the build's instrumentation makes of the app's url.openConnection()
        HttpURLConnection connection = new HttpUrlConnectionWrapper((HttpURLConnection) new URL(url).openConnection());
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        while (in.read() >= 0) {
            // the body is read to its end, which completes the transaction
        }
        in.close();
        // Element 4 of the harvest payload holds an array whose first element lists requests. The
        // newest is this call, with the URL at 1 and the status at 3.
        JsonArray requests = harvest().get(4).getAsJsonArray().get(0).getAsJsonArray();
        JsonArray request = requests.get(requests.size() - 1).getAsJsonArray();
        assertEquals(url, request.get(1).getAsString());
        assertEquals(200, request.get(3).getAsInt());
    }

    /** Harvests until the collector has one more android_data post, and returns its payload. */
    static JsonArray harvest() throws Exception {
        int harvests = collector.received("/appcollector/android_data").size();
        // This runs at most 100 rounds: each sleeps 20 ms and harvests again until a new
        // android_data post appears. It then returns the latest post, which is an older one if
        // none arrived.
        for (int i = 0; i < 100 && collector.received("/appcollector/android_data").size() == harvests; i++) {
            Thread.sleep(20);
            Harvester.harvest();
        }
        return last(collector.received("/appcollector/android_data"));
    }

    @Test
    public void pageLoadTiming() throws Exception {
        showScreenUntilStarted();
        // as a screen of the app does in onCreate and onResume
        long startTime = System.currentTimeMillis();
        SlowMethodTracer.start("com.hospital.webrtcclient.SomeActivity", startTime);
        // The 300 ms between start and resume is the lower bound that the page load's duration at
        // element 2 must reach.
        Thread.sleep(300);
        ApplicationStateMonitor.getInstance().activityResumed("com.hospital.webrtcclient.SomeActivity", startTime, false);
        JsonArray pageLoads = harvest().get(7).getAsJsonArray();
        JsonArray pageLoad = pageLoads.get(pageLoads.size() - 1).getAsJsonArray();
        assertEquals("com.hospital.webrtcclient.SomeActivity", pageLoad.get(1).getAsString());
        assertTrue(pageLoad.get(2).getAsLong() >= 300);
    }

    @Test
    public void anrDetection() throws Exception {
        showScreenUntilStarted();
        // The wait below runs up to 800 rounds of 25 ms, about 20 s, which leaves room past the
        // watchdog's 7 s. The test thread only sleeps there and never idles the main looper.
        int anrs = collector.received("/appcollector/android_anr").size();
        // the main thread stays busy (its looper does not run) past the watchdog's 7 s
        for (int i = 0; i < 800 && collector.received("/appcollector/android_anr").size() == anrs; i++) {
            Thread.sleep(25);
        }
        JsonArray record = last(collector.received("/appcollector/android_anr"));
        // The stack text at element 4 must name this test method, whose thread stayed busy.
        // Element 3 is shown as the failure message if it doesn't.
        assertTrue(record.get(3).getAsString(), record.get(4).toString().contains("BrirarenAPMTest.anrDetection"));
        assertEquals("portrait", record.get(9).getAsJsonArray().get(11).getAsString()); // the orientation
    }

    @Test
    public void collectorErrorKeepsCrashForResend() throws Exception {
        showScreenUntilStarted();
        // With a 500 answer the post fails, and the crash must remain as one entry in the
        // BrirarenCrash preferences.
        collector.answer(CRASH, 500);
        int crashes = collector.received(CRASH).size();
        crash("resend");
        awaitPosts(CRASH, crashes);
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("BrirarenCrash", Context.MODE_PRIVATE);
        assertEquals(1, stored.getAll().size());

        collector.answer(CRASH, 200);
        BrirarenAPM.shutdown();
        BrirarenAPM.AGENT_CONFIG.setApmSwitchOn(false);
        // The switch fetch runs again, so the agent, shut down with its switch off, can start anew
        // and resend the stored crash.
        new ApmSwitchFetchTask().run();
        showScreenUntilStarted();
        // The wait is for crashes + 1 because the failed post was recorded too; the post after it
        // is the resend.
        JsonArray record = last(awaitPosts(CRASH, crashes + 1));
        assertTrue(record.get(4).getAsString().endsWith("resend"));
        for (int i = 0; i < 100 && !stored.getAll().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(stored.getAll().isEmpty());
    }

    @Test
    public void agentVersionChangeClearsState() throws Exception {
        SharedPreferences state = RuntimeEnvironment.getApplication().getSharedPreferences("BrirarenConfig-com.hospital.webrtcclient", Context.MODE_PRIVATE);
        // This is stored state as an earlier agent version left it: that version, and a disable
        // mark naming the current version.
        state.edit().putString("appToken", "hospital-webrtcclient").putString("agentVersion", "1.1.0")
                .putString("AgentDisabledVersion", Agent.getVersion()).commit();
        // a disable mark for this version, but written by another agent version: cleared with the rest
        showScreenUntilStarted();
        assertEquals(Agent.getVersion(), state.getString("agentVersion", null));
        assertNull(state.getString("AgentDisabledVersion", null));
        assertFalse(Agent.isDisabled());
    }
}
