/*
 * Sends crash records to the collector as InstantSender tasks run on the executor that
 * InstantSender supplies, and keeps crash JSON in shared preferences so it can be sent again.
 * reportCrash can store a crash first and then, only while the agent is enabled, queue a send with
 * a count of 10. sendStoredCrashes later walks every stored entry and queues a send for each with
 * a count of 5.
 */
package com.briraren.apm.android.crash;

import com.briraren.apm.android.harvest.bean.Crash;
import com.briraren.apm.android.sender.InstantSender;
import com.briraren.apm.android.sender.InstantSender.MessageType;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.config.AgentConstants;
import com.briraren.apm.android.util.SharedPrefsUtil;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 *
 * 类CrashReporter.java的实现描述：报告崩溃接口
 */
public class CrashReporter {

    /**普通日志对象*/
    private static final Logger LOGGER = LoggerFactory.getLogger();

    /**当前实例对象*/
    private static final CrashReporter INSTANCE = new CrashReporter();

    /**实例执行对象*/
    private static ExecutorService EXECUTOR = InstantSender.getExecutor();

    /**
     * 私有化对象
     */
    private CrashReporter() {
        // 防止外部创建
    }

    /**
     * 获取当前实例
     *
     * @return CrashReporter CrashReporter
     */
    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * 报告崩溃异常
     *
     * @param crash         crash
     * @param reportNow     reportNow
     * @param storeIfFailed storeIfFailed
     */
    public void reportCrash(Crash crash, boolean reportNow, boolean storeIfFailed) {

        //Store the crash locally when requested
        //按需将崩溃日志保存到本地
        if (storeIfFailed) {
            // The crash is stored before the enabled check, so it is kept even when the agent is
            // disabled and sending is skipped.
            SharedPrefsUtil.putString2(AgentConstants.CRASH_KEY, crash.getCrashId(), crash.toJsonString());
        }

        //Nothing is sent while the agent is disabled
        //agent未启用时不发送
        if (!AgentConfiguration.getInstance().isAgentEnabled())
            return;

        //Send the crash report to the collector
        //把崩溃信息发送到收集器
        InstantSender sender = new InstantSender(crash.getCrashId(),
                crash.toJsonString(),
                MessageType.CRASH,
                10);
        // The send runs on the executor, so reportCrash returns before the crash is delivered.
        EXECUTOR.execute(sender);
    }

    /**
     * 发送保存的崩溃日志　到数据中心
     */
    public void sendStoredCrashes() {
        try {
            Map<String, ?> crashes = SharedPrefsUtil.getAll2(AgentConstants.CRASH_KEY);

            if (crashes != null) {
                for (Map.Entry<String, ?> crash : crashes.entrySet()) {
                    String crashId = crash.getKey();
                    // The stored key minus its last character becomes the crash id; for example, a
                    // key "c42x" gives "c42". An empty key would throw here.
                    crashId = crashId.substring(0, crashId.length() - 1);
                    // Each stored value is cast to String. A value of another type throws, and the
                    // catch below then stops the remaining entries.
                    String crashJson = (String) crash.getValue();

                    EXECUTOR.execute(new InstantSender(crashId,
                            crashJson,
                            MessageType.CRASH,
                            5));
                }
            }
        } catch (Throwable e) {
            // Any failure is only logged. Sends already queued for earlier entries still run.
            LOGGER.error("Exception occur while send stored crash", e);
        }
    }
}
