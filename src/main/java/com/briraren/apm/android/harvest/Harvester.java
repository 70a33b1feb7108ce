/*
 * Keeps one static HarvestData, created on first use, which the submit and add methods fill and
 * harvest posts and empties. All of these take the class lock, so a record that arrives during a
 * post waits and lands in the next cycle. startReporting schedules harvest at the agent
 * configuration's report period and notes the session start; stopReporting ends the schedule,
 * tells the listeners and records the session. setStorage, setAgentConfig and setConfig only
 * replace static fields; harvest itself reads none of them.
 */
package com.briraren.apm.android.harvest;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.AgentStorage;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.config.AgentConstants;
import com.briraren.apm.android.harvest.bean.ActivityBrowsing;
import com.briraren.apm.android.harvest.bean.ErrorEventBean;
import com.briraren.apm.android.harvest.bean.EventRecord;
import com.briraren.apm.android.harvest.bean.HarvestData;
import com.briraren.apm.android.harvest.bean.MetricData;
import com.briraren.apm.android.harvest.bean.NetworkData;
import com.briraren.apm.android.harvest.bean.SessionInfo;
import com.briraren.apm.android.harvest.bean.ViewInfo;
import com.briraren.apm.android.harvest.config.HarvestConfiguration;
import com.briraren.apm.android.harvest.send.HttpClient;
import com.briraren.apm.android.harvest.send.HttpResponse2;
import com.briraren.apm.android.instrument.webview.WebViewEvent;
import com.briraren.apm.android.network.bean.NativeTcpInfo;
import com.briraren.apm.android.network.bean.NetworkEvent;
import com.briraren.apm.android.sender.InstantSender;
import com.briraren.apm.android.util.HarmonyThreadFactory;
import com.briraren.apm.android.util.SharedPrefsUtil;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Collects what the agent records between harvests into one HarvestData and posts it to
 * android_data every data report period while the agent runs; a failed post keeps the data for the
 * next one. Also sends the start report and, when reporting stops, the session's app-use duration.
 */
public class Harvester {
    private static final Logger log = LoggerFactory.getLogger();
    private static final Harvester instance = new Harvester();
    private static final List<HarvestLifecycleAware> listeners = new CopyOnWriteArrayList<HarvestLifecycleAware>();
    private static AgentStorage storage;
    /**
     * Defaults to the shared AgentConfiguration; setAgentConfig replaces it, and startReporting
     * reads the period from whichever is set at that moment.
     */
    private static AgentConfiguration agentConfig = AgentConfiguration.getInstance();
    private static HarvestConfiguration config;
    private static HarvestData harvestData;
    private static ScheduledExecutorService timer;
    /**
     * Set by startReporting and read by stopReporting, so the recorded session spans from the last
     * effective start to the stop.
     */
    private static long sessionStartMs;

    public static Harvester getInstance() {
        return instance;
    }

    public static void setStorage(AgentStorage agentStorage) {
        storage = agentStorage;
    }

    public static void setAgentConfig(AgentConfiguration configuration) {
        agentConfig = configuration;
    }

    public static void setConfig(HarvestConfiguration configuration) {
        config = configuration;
    }

    public static HarvestConfiguration getConfig() {
        return config;
    }

    public static void addHarvestListener(HarvestLifecycleAware listener) {
        // A listener already in the list is not added again, so it gets each callback once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Made on first use, once the device and application information exist. */
    private static synchronized HarvestData data() {
        if (harvestData == null) {
            harvestData = new HarvestData();
        }
        return harvestData;
    }

    public static synchronized void startReporting() {
        // timer doubles as the running flag: a second start is ignored and keeps the first
        // session's start time.
        if (timer != null) {
            return;
        }
        sessionStartMs = System.currentTimeMillis();
        int period = agentConfig.getDataReportPeriod();
        timer = Executors.newSingleThreadScheduledExecutor(new HarmonyThreadFactory("Harvester"));
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                harvest();
            }
        }, period, period, TimeUnit.SECONDS);
        for (HarvestLifecycleAware listener : listeners) {
            listener.onHarvestStart();
        }
    }

    public static synchronized void stopReporting() {
        if (timer == null) {
            return;
        }
        // A harvest in progress holds the same class lock, so this line runs only after it ends;
        // shutdown then keeps the schedule from starting another run.
        timer.shutdown();
        timer = null;
        for (HarvestLifecycleAware listener : listeners) {
            listener.onHarvestStop();
        }
        sendDuration(sessionStartMs, System.currentTimeMillis());
    }

    /** Stores the session and sends it to android_app_use_duration; a 200 removes the stored copy. */
    private static void sendDuration(long startMs, long endMs) {
        SessionInfo session = new SessionInfo(startMs, endMs);
        // Stored first, under DURATION_KEY with the session id as key, so a copy remains if the
        // send fails or the process ends before it.
        SharedPrefsUtil.putString2(AgentConstants.DURATION_KEY, session.getSessionId(), session.toJsonString());
        InstantSender.getExecutor().execute(new InstantSender(session.getSessionId(), session.toJsonString(), InstantSender.MessageType.DURATION, 10));
    }

    /** One harvest cycle: the listeners add their part, then the data goes to android_data. */
    public static synchronized void harvest() {
        for (HarvestLifecycleAware listener : listeners) {
            listener.onHarvestBefore();
        }
        // All onHarvestBefore calls finish before any onHarvest, and both run even when the cycle
        // then finds nothing to send.
        for (HarvestLifecycleAware listener : listeners) {
            listener.onHarvest();
        }
        HarvestData data = data();
        // Nothing recorded means no post and none of the result callbacks below.
        if (data.getItemCount() == 0) {
            return;
        }
        // The post runs on the calling thread with the class lock held, so every add and submit
        // blocks until it returns.
        HttpResponse2 response = new HttpClient().post(AgentConstants.DATA_PATH, data.toJsonString());
        for (HarvestLifecycleAware listener : listeners) {
            if (response == null) {
                listener.onHarvestError();
            } else if (response.isSuccessful()) {
                listener.onHarvestComplete();
            } else {
                listener.onHarvestSendFailed();
            }
        }
        // Only a successful post clears the data. Otherwise the data stays, and the next cycle
        // posts it together with what arrives meanwhile: a failed post at 60 s is sent again at
        // 120 s along with the 60 to 120 s records.
        if (response != null && response.isSuccessful()) {
            data.clearAll();
        } else {
            log.warn("Harvest not delivered, kept for the next one");
        }
    }

    public static synchronized void deleteData() {
        // Does nothing if no record was ever added; unlike the add methods, it does not create the
        // data.
        if (harvestData != null) {
            harvestData.clearAll();
        }
    }

    public void sendStartData() {
        EventRecord start = new EventRecord(Agent.getApplicationInformation(), Agent.getDeviceInformation());
        // Runs on the caller's thread without the class lock; the result is only logged, and there
        // is no retry.
        HttpResponse2 response = new HttpClient().post(AgentConstants.START_PATH, start.toJsonString());
        log.info("start data sent: " + (response != null && response.isSuccessful()));
    }

    public static synchronized void submit(ViewInfo pageLoad) {
        data().getPageLoads().add(pageLoad);
    }

    public static synchronized void submit(ActivityBrowsing browsing) {
        data().getWebRequests().add(browsing);
    }

    public static synchronized void add(NetworkEvent event) {
        data().getEventLog().addNetworkEvent(event);
    }

    public static synchronized void add(NativeTcpInfo tcpInfo) {
        data().getTcpConnections().add(tcpInfo);
    }

    public static synchronized void add(WebViewEvent event) {
        data().getWebViewEvents().add(event);
    }

    public static synchronized void addHttpTransaction(NetworkData transaction) {
        data().getNetworkInfo().add(transaction);
    }

    public static synchronized void addHttpError(ErrorEventBean error) {
        data().getNetworkInfo().add(error);
    }

    public static synchronized void addMetric(MetricData metric) {
        data().getLifecycleInfo().addMetric(metric);
    }
}
