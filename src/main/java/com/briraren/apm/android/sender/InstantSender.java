/*
 * Posts one cached ANR, crash or duration report to the collector and deletes the cached copy once
 * the server answers 200. Each instance is a Runnable that carries a uuid, a JSON body, a message
 * type and a priority, and is meant to run on the shared bounded executor. The message type gives
 * both the URL path and the name of the preferences store that holds the cache entry. Failures are
 * logged and the cache entry is left in place.
 */
package com.briraren.apm.android.sender;

import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.util.HarmonyThreadFactory;
import com.briraren.apm.android.util.DeflateUtil;
import com.briraren.apm.android.util.SharedPrefsUtil;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InstantSender implements Runnable, Comparable {

    private static final int PRIORITY_LOW = 0;//低优先级
    private static final int PRIORITY_HIGH = 1;//高优先级
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();//处理器核心数
    private final static int maxPoolSize = cpuCount + 1;//最大线程数
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(128);//最大的任务处理数
    /**
     * With zero core threads, a worker starts for the first queued task and dies after one idle
     * second. More workers, up to cpuCount + 1, start only once the 128-slot queue is full, and
     * submissions beyond that throw RejectedExecutionException under the default abort policy.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(0, maxPoolSize,
                                                                          1, TimeUnit.SECONDS,
                                                                          taskQueue,
                                                                          new HarmonyThreadFactory("InstantSender"));
    private static Logger log = LoggerFactory.getLogger();
    private MessageType messageType;
    private int priority;
    private String content;
    private String uuid;

    public InstantSender(String uuid, String content, MessageType messageType, int priority) {
        this.uuid = uuid;
        this.content = content;
        this.messageType = messageType;
        this.priority = priority;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Puts higher priority first: a HIGH (1) sender compared with a LOW (0) one returns -1, so it
     * sorts ahead; equal priorities return 0.
     */
    public int comparePriority(InstantSender sender) {
        if (this.getPriority() < sender.priority) {
            return 1;
        }
        if (this.getPriority() > sender.priority) {
            return -1;
        }
        return 0;
    }

    public String getUuid() {
        return uuid;
    }

    public String getContent() {
        return content;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing against anything other than an InstantSender throws
        // ClassCastException.
        return comparePriority((InstantSender) o);
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        try {
            // Get URL
            String mainUrl = AgentConfiguration.getInstance().getServerUrl() + messageType.getAddress();
            URL url = new URL(mainUrl);
            log.info("Sending instant data. uuid = " + uuid);
            if (messageType.equals(MessageType.ANR)) {
                log.verbose("Sending ANR: " + content);
            } else if (messageType.equals(MessageType.CRASH)) {
                log.verbose("Sending crash: " + content);
            } else if (messageType.equals(MessageType.DURATION)) {
                log.verbose("Sending duration: " + content);
            }

            String contentEncoding;

            // A body of up to 512 characters is sent as-is; a 600-character body is deflated and
            // labelled deflate so the server knows to inflate it.
            if (content.length() <= 512) {
                contentEncoding = "identity";
            } else {
                contentEncoding = "deflate";
            }

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body
            // is streamed without a Content-Length header.
            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", contentEncoding);
            connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            connection.setRequestProperty("X-APP-License-Key", AgentConfiguration.getInstance().getAppVersion());
            connection.setConnectTimeout(5000);

            try {
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write("deflate".equals(contentEncoding) ? DeflateUtil.deflate(content) : content.getBytes());
                // Closing the stream finishes the body; getResponseCode below then waits for the
                // server's answer.
                out.close();

                // 200 == success
                if (connection.getResponseCode() == 200) {

                    if (messageType.equals(MessageType.ANR)) {
                        log.verbose("delete the anr info cache");
                    } else if (messageType.equals(MessageType.CRASH)) {
                        log.verbose("delete the crash info cache");
                    } else if (messageType.equals(MessageType.DURATION)) {
                        log.verbose("delete the duration info cache");
                    }
                    // Removes the entry keyed by uuid from the store named by the type's
                    // packageName, so a delivered report is not sent again.
                    SharedPrefsUtil.remove2(messageType.getPackageName(), uuid);
                } else {
                    // Any status other than 200 leaves the cached entry for a later attempt.
                    log.error("Something went wrong while submitting an "
                                   + messageType.getPackageName()
                                   + " (will try again later)"
                                   + " - Response code "
                                   + connection.getResponseCode());
                }
            } finally {
                // Runs whether the write succeeded or threw, so the connection is released before
                // the outer catch logs the error.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Catching everything keeps the worker thread alive; the cache entry is untouched, so
            // the report stays pending.
            log.error("Unable to report to Acme, will try again later.", e);
        }
    }

    /**
     * Each constant pairs the preferences store that caches its reports with the collector path it
     * posts to.
     */
    public enum MessageType {
        DURATION("BrirarenDuration", "/appcollector/android_app_use_duration"),
        CRASH("BrirarenCrash", "/appcollector/android_crash"),
        ANR("BrirarenAnr", "/appcollector/android_anr");

        String packageName;
        private String address;
        private int type;

        MessageType(String packageName, String address) {
            this.packageName = packageName;
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getType() {
            return type;
        }
    }
}
