package com.briraren.apm.android.config;

/**
 *
 * 类AgentConstants常量类
 */
public interface AgentConstants {

    /** SDK版本*/
    String SDK_VERSION = "1.2.2";

    /** 范围*/
    String PACKAGE_PREFIX = "com.briraren";

    /** apm后台API 服务地址*/
    String SERVER_URL = "https://apm.collector.example";

    /** 连接服务路径*/
    String CONNECT_PATH = "/appcollector/android_connect";

    /** 采集数据路径*/
    String DATA_PATH = "/appcollector/android_data";

    /** 使用时长上报路径*/
    String APP_USE_DURATION_PATH = "/appcollector/android_app_use_duration";

    /** 崩溃上报路径*/
    String CRASH_PATH = "/appcollector/android_crash";

    /** anr上报路径*/
    String ANR_PATH = "/appcollector/android_anr";

    /** 启动时间上报路径*/
    String START_PATH = "/appcollector/android_start";

    /** 慢方法上报路径*/
    String SLOW_METHOD_PATH = "/appcollector/android_slowmethod";

    /** 缓存大小 */
    int BUFFER_SIZE = 8192;

    /** 连接超时 5s*/
    int CONNECT_TIMEOUT_MS = 5000;

    /** 较小的缓存大小*/
    int SMALL_BUFFER_SIZE = 1 << 10;

    /** 超时链接读取时间 5s*/
    int READ_TIMEOUT_MS = 5000;

    /** API 版本*/
    String API_VERSION = "1.0";

    /** 重连时间2秒*/
    int RETRY_DELAY_MS = 2000;

    /** 普通模式*/
    String NORMAL_MODE = "NORMAL";

    /** 系统休眠时间 0.5 s*/
    long SHORT_DELAY_MS = 500;

    /** 正常的休眠延时时间 1 min*/
    long LONG_DELAY_MS = 60 * 1000;

    /** 最大重连次数*/
    int RETRY_LIMIT = 15;

    /** 消息队列长度*/
    int BATCH_SIZE = 500; 

    /** license key 请求头*/
    String LICENSE_KEY_HEADER = "X-APP-License-Key";

    /** 服务器连接时间 */
    String CONNECT_TIME_HEADER = "X-BriraRen-Connect-Time";

    /** App数据请求头*/
    String APP_DATA_HEADER = "X-Briraren-App-Data";

    /** 手机唯一标示id  */
    String ID_HEADER = "X-Briraren-ID";

    /** 内容大小 */
    String CONTENT_LENGTH_HEADER = "Content-Length";

    /** 内容类型 */
    String CONTENT_TYPE_HEADER = "Content-Type";

    /** 内容编码 */
    String CONTENT_ENCODING_HEADER = "Content-Encoding";

    /** 客户端标识  */
    String USER_AGENT_HEADER = "User-Agent";

    /** 传输编码*/
    String TRANSFER_ENCODING_HEADER = "Transfer-Encoding";

    /** 事务编号*/
    String TRANSACTION_ID_HEADER = "Mobile-TransactionID";

    /** session编号 */
    String SESSION_ID_HEADER = "SessionId";

    /** 设备编号 */
    String DEVICE_ID_HEADER = "DeviceId";

    /** 传输编码*/
    String CHUNKED_ENCODING = "chunked";

    /** activity名称前缀*/
    String ACTIVITY_NAME_PREFIX = "Mobile/Activity/Name/";

    /** 后台 activity名称前缀，*/
    String ACTIVITY_BACKGROUND_NAME_PREFIX = "Mobile/Activity/Background/Name/";

    /** 测量名称前缀*/
    String CUSTOM_METRIC_PREFIX = "Custom/";
    /** 方法测量名称前缀*/
    String METHOD_METRIC_PREFIX = "Method/";

    /** 总结前缀*/
    String SUMMARY_PREFIX = "Mobile/Summary/";

    /** activity 统计前缀  */
    String ACTIVITY_SUMMARY_PREFIX = "Mobile/Activity/Summary/Name/";

    /** 空字符串*/
    String EMPTY = "";

    /** webview 统计前缀*/
    String WEBVIEW_SUMMARY_PREFIX = "Mobile/Summary/WebView/";

    /** webview 名称统计前缀*/
    String WEBVIEW_SUMMARY_NAME_PREFIX = "Mobile/WebView/Summary/Name/";

    /** 前缀得定义*/
    String BRIRAREN_PREFIX = "Briraren_";

    /** 前缀得定义*/
    String DURATION_KEY = "BrirarenDuration";

    /** 前缀得定义*/
    String CRASH_KEY = "BrirarenCrash";

    /** 前缀得定义*/
    String ANR_KEY = "BrirarenAnr";

    /** 前缀得定义*/
    String CONFIG_KEY_PREFIX = "BrirarenConfig-";

    /** 位置存储key */
    String LOCATION_KEY = "BrirarenLocation";

    /** IP存储key */
    String IP_KEY = "BrirarenIp";

    /** 运营商存储key */
    String ISP_KEY = "BrirarenIsp";

    /** 手机得硬件ID */
    String IMEI_KEY = "BrirarenImei";

    /** 项目配置文件 */
    String AGENT_PROPERTIES_FILE = "agent.properties";

    /** 协议版本 */
    String PROTOCOL_VERSION = "1.0.0";

    /** apm版本*/
    String BUILD_VERSION = "1.0.0";

    /** 格式版本*/
    String FORMAT_VERSION = "1";
    /** xhook库名*/
    String XHOOK_LIB_NAME = "XHook-Lib";

    /** native库，hook动态库*/
    String HOOK_LIBRARY_FILE = "libhchook.so";

    /** crash库*/
    String CRASH_CAPTURE_LIBRARY_FILE = "libcrashcapture.so";

    /** hook java & native function库*/
    String HOOK_LIBRARY_NAME = "hchook";

    /** 状态服务失败 */
    int STATUS_CODE_FAILED = -2;

    /** 状态未知 */
    int STATUS_CODE_UNKNOWN = -1;

    /** 状态成功*/
    int STATUS_CODE_OK = 0;

    /** 状态 1 */
    int STATUS_CODE_ONE = 1;

    /** 状态 2 */
    int STATUS_CODE_TWO = 2;

}
