package com.briraren.apm.android.config;

/**
 *
 * 类HarvestConfigKeys 收集配置key及默认值
 */
public interface HarvestConfigKeys {

    /** 约定默认次数 */
    int DEFAULT_RETRY_COUNT = 10;

    /** json key */
    String MAX_TRANSACTION_COUNT_KEY = "maxTransactionCount";

    /** json key */
    String MAX_TRANSACTION_AGE_KEY = "maxTransactionAgeInSeconds";

    /** json key */
    String HARVEST_INTERVAL_KEY = "harvestIntervalInSeconds";

    /** json key */
    String SERVER_TIMESTAMP_KEY = "serverTimestamp";

    /** json key */
    String CROSS_PROCESS_ID_KEY = "crossProcessId";

    /** json key */
    String AGENT_VERSION_KEY = "agentVersion";

    /** json key */
    String DATA_TOKEN_KEY = "dataToken";

    /** json key */
    String APP_TOKEN_KEY = "appToken";

    /** json key */
    String ANDROID_ID_WORKAROUND_KEY = "androidIdBugWorkAround";

    /** json key */
    String STACK_TRACE_LIMIT_KEY = "stackTraceLimit";

    /** json key */
    String RESPONSE_BODY_LIMIT_KEY = "responseBodyLimit";

    /** json key */
    String COLLECT_NETWORK_ERRORS_KEY = "collectNetworkErrors";

    /** json key */
    String ERROR_LIMIT_KEY = "errorLimit";

    /** json key */
    String ACTIVITY_TRACE_MIN_UTILIZATION_KEY = "activityTraceMinUtilization";

    /** json key */
    String AGENT_DISABLED_VERSION_KEY = "AgentDisabledVersion";

    /** 约定默认是否使能 */
    boolean DEFAULT_ENABLED = true;

    /** 默认真实收集时间 秒*/
    int DEFAULT_HARVEST_INTERVAL_SECONDS = 60;

    /** 约定最小数 */
    int DEFAULT_MIN_COUNT = 50;

    /** 默认最大存活时间 秒*/
    int DEFAULT_MAX_AGE_SECONDS = 600;

    /** 约定话单大小 */
    int DEFAULT_LIMIT_1000 = 1000;

    /** 约定追踪内容大小 */
    int DEFAULT_LIMIT_1000_B = 1000;

    /** 约定缓冲大小 */
    int DEFAULT_BUFFER_SIZE = 2048;

    /** 约定错误量 */
    int DEFAULT_ERROR_LIMIT = 100;

    /** 约定截断大小 */
    int DEFAULT_LIMIT_65534 = 65534;

    /** 约定版本 */
    int DEFAULT_VERSION_ONE = 1;

    /** 约定最低应用使用度 */
    float DEFAULT_MIN_UTILIZATION = 0.3f;

}
