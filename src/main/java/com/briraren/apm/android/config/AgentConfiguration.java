package com.briraren.apm.android.config;

/**
 *
 * 类AgentConfiguration.java的实现描述：全局配置
 */
public class AgentConfiguration {

    /**
     * Default for dataReportPeriod; the field starts at this value until setDataReportPeriod
     * replaces it.
     */
    public static final int DEFAULT_REPORT_PERIOD = 60;

    /**
     * Declared but not read by any code in this class.
     */
    public static final int DEFAULT_TIMEOUT = 600;

    /**
     * 服务器请求URL
     */
    private String serverUrl = AgentConstants.SERVER_URL;

    /**
     * agent是否启用,采样开关
     */
    private boolean agentEnabled = Boolean.TRUE;

    /**
     * 是否捕获ANR
     */
    private boolean anrCaptureEnabled = Boolean.TRUE;

    /**
     * 是否启用native hook
     */
    private boolean nativeHook = Boolean.TRUE;

    /**
     * 崩溃捕获开关
     */
    private boolean crashCaptureEnabled = Boolean.FALSE;

    /**
     * 是否捕获webview，默认不能捕获
     */
    private boolean webViewCapture = Boolean.FALSE;

    /**
     * 是否捕获http响应内容
     */
    private boolean httpResponseBodyCapture = Boolean.FALSE;

    /**
     * 加载时间测量
     */
    private boolean loadingMeasurement = Boolean.FALSE;

    /**
     * 浏览时间测量
     */
    private boolean browsingMeasurement = Boolean.FALSE;

    /**
     * 慢函数采样
     */
    private boolean slowMethodSample = Boolean.FALSE;

    /**
     * 地址位置获取
     */
    private boolean locationCapture = Boolean.FALSE;

    /**
     * 最大慢函数采样数
     */
    private int maxSlowMethodSamples = 100;

    /**
     * apm产品总开关
     */
    private boolean apmSwitchOn = Boolean.FALSE;

    /**
     * 数据上报时间间隔
     */
    private int dataReportPeriod = DEFAULT_REPORT_PERIOD;

    /**
     * 最大重试次数
     */
    private int maxRetryCount = 10;

    /**
     * 最大存取条数
     */
    private int maxStoredRecords = 10;

    /**
     * 最大崩溃日志存储数量
     */
    private int maxCrashRecords = 100;

    /**
     * 慢函数阈值
     */
    private int slowMethodThresholdMs = 1500;

    /**
     * 是否debug模式
     */
    private boolean debugMode = Boolean.FALSE;

    /**
     * 服务器给的licenseKey
     */
    private String licenseKey;

    /**
     * app版本
     */
    private String appVersion;

    /**
     * 手机设备ID
     */
    private String deviceId;

     /**
      * Package-private so code outside this package goes through getInstance; classes in the same
      * package can still construct their own copies, which share no state with the singleton.
      */
     AgentConfiguration() {
    }

     /**
      * Returns the one instance held by AgentConfigurationHolder, created when that holder class
      * is first initialized, so every caller sees the same settings object.
      */
     public  static  AgentConfiguration getInstance() {
         return AgentConfigurationHolder.instance;
     }

    /**
     * 设置数据上报时间间隔
     *
     * @param dataReportPeriod dataReportPeriod
     */
    public void setDataReportPeriod(int dataReportPeriod) {
        // Stored as given with no range check; zero or negative values pass through unchanged to
        // whatever schedules reporting.
        this.dataReportPeriod = dataReportPeriod;
    }

    /**
     * 设置数据上报url
     *
     * @param serverUrl serverUrl
     */
    public void setServerUrl(String serverUrl) {
        // Replaces the AgentConstants.SERVER_URL default; null is accepted and later returned by
        // getServerUrl.
        this.serverUrl = serverUrl;
    }

    /**
     * 设置#agentEnabled
     *
     * @param agentEnabled agentEnabled
     */
    public void setAgentEnabled(boolean agentEnabled) {
        // CrashReporter checks this flag before sending, so turning it off stops crash uploads but
        // not local storage of crashes.
        this.agentEnabled = agentEnabled;
    }

    /**
     * 获取数据上报url
     *
     * @return String String
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * 设置最大崩溃日志存储数量
     *
     * @param maxCrashRecords maxCrashRecords
     */
    public void setMaxCrashRecords(int maxCrashRecords) {
        this.maxCrashRecords = maxCrashRecords;
    }

    /**
     * 设置license key
     *
     * @param licenseKey licenseKey
     */
    public void setLicenseKey(String licenseKey) {
        // No validation; null or empty keys are stored as given.
        this.licenseKey = licenseKey;
    }

    /**
     * 设置是否捕获安卓不响应动作
     *
     * @param anrCaptureEnabled anrCaptureEnabled
     */
    public void setAnrCaptureEnabled(boolean anrCaptureEnabled) {
        this.anrCaptureEnabled = anrCaptureEnabled;
    }

    /**
     * 获取license key
     *
     * @return licenseKey licenseKey
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * 设置最大慢方法采样数量
     *
     * @param maxSlowMethodSamples maxSlowMethodSamples
     */
    public void setMaxSlowMethodSamples(int maxSlowMethodSamples) {
        this.maxSlowMethodSamples = maxSlowMethodSamples;
    }

    /**
     * 设置app版本号
     *
     * @param appVersion appVersion
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 设置#nativeHook属性
     *
     * @param nativeHook nativeHook
     */
    public void setNativeHook(boolean nativeHook) {
        this.nativeHook = nativeHook;
    }

    /**
     * 获取app版本号
     *
     * @return String String
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * 设置慢方法阀值
     *
     * @param slowMethodThresholdMs slowMethodThresholdMs
     */
    public void setSlowMethodThresholdMs(int slowMethodThresholdMs) {
        this.slowMethodThresholdMs = slowMethodThresholdMs;
    }

    /**
     * 设置设备ID
     *
     * @param deviceId deviceId
     */
    public void setDeviceId(String deviceId) {
        // Stored without checks; getDeviceId returns null until this is called.
        this.deviceId = deviceId;
    }


    /**
     * 设置是否捕获奔溃日志
     *
     * @param crashCaptureEnabled crashCaptureEnabled
     */
    public void setCrashCaptureEnabled(boolean crashCaptureEnabled) {
        this.crashCaptureEnabled = crashCaptureEnabled;
    }

    /**
     * 获取设备ID
     *
     * @return String String
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置是否捕获web page
     *
     * @param webViewCapture webViewCapture
     */
    public void setWebViewCapture(boolean webViewCapture) {
        this.webViewCapture = webViewCapture;
    }

    /**
     * 设置最大重入连接次数
     *
     * @param maxRetryCount maxRetryCount
     */
    public void setMaxRetryCount(int maxRetryCount) {
        // Not consulted by CrashReporter, which passes its own fixed counts of 10 and 5 to
        // InstantSender.
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * 获取#agentEnabled
     *
     * @return boolean boolean
     */
    public boolean isAgentEnabled() {
        // Read on every reportCrash call, so a change takes effect for the next crash reported.
        return agentEnabled;
    }

    /**
     * 设置#httpResponseBodyCapture
     *
     * @param httpResponseBodyCapture httpResponseBodyCapture
     */
    public void setHttpResponseBodyCapture(boolean httpResponseBodyCapture) {
        this.httpResponseBodyCapture = httpResponseBodyCapture;
    }

    /**
     * 设置最大存取条数
     *
     * @param maxStoredRecords maxStoredRecords
     */
    public void setMaxStoredRecords(int maxStoredRecords) {
        this.maxStoredRecords = maxStoredRecords;
    }

    /**
     * 获取#anrCaptureEnabled
     *
     * @return boolean boolean
     */
    public boolean isAnrCaptureEnabled() {
        return anrCaptureEnabled;
    }

    /**
     * 设置#loadingMeasurement
     *
     * @param loadingMeasurement loadingMeasurement
     */
    public void setLoadingMeasurement(boolean loadingMeasurement) {
        this.loadingMeasurement = loadingMeasurement;
    }

    /**
     * 获取#nativeHook属性
     *
     * @return #nativeHook属性
     */
    public boolean isNativeHook() {
        return nativeHook;
    }

    /**
     * 设置#browsingMeasurement属性
     *
     * @param browsingMeasurement browsingMeasurement
     */
    public void setBrowsingMeasurement(boolean browsingMeasurement) {
        this.browsingMeasurement = browsingMeasurement;
    }

    /**
     * 获取是否捕获奔溃日志
     *
     * @return boolean boolean
     */
    public boolean isCrashCaptureEnabled() {
        return crashCaptureEnabled;
    }

    /**
     * 设置#slowMethodSample属性
     *
     * @param slowMethodSample slowMethodSample
     */
    public void setSlowMethodSample(boolean slowMethodSample) {
        this.slowMethodSample = slowMethodSample;
    }

    /**
     * 获取#webViewCapture属性
     *
     * @return boolean boolean
     */
    public boolean isWebViewCapture() {
        return webViewCapture;
    }

    /**
     * 设置#apmSwitchOn属性
     *
     * @param apmSwitchOn apmSwitchOn
     */
    public void setApmSwitchOn(boolean apmSwitchOn) {
        this.apmSwitchOn = apmSwitchOn;
    }

    /**
     * 获取#httpResponseBodyCapture属性
     *
     * @return boolean boolean
     */
    public boolean isHttpResponseBodyCapture() {
        return httpResponseBodyCapture;
    }

    /**
     * 设置定位位置
     *
     * @param locationCapture locationCapture
     */
    public void setLocationCapture(boolean locationCapture) {
        this.locationCapture = locationCapture;
    }

    /**
     * 获取#loadingMeasurement
     *
     * @return boolean boolean
     */
    public boolean isLoadingMeasurement() {
        return loadingMeasurement;
    }

    /**
     * 设置#debugMode
     *
     * @param debugMode debugMode
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * 获取#browsingMeasurement
     *
     * @return boolean boolean
     */
    public boolean isBrowsingMeasurement() {
        return browsingMeasurement;
    }

    /**
     * 获取#slowMethodSample
     *
     * @return boolean boolean
     */
    public boolean isSlowMethodSample() {
        return slowMethodSample;
    }

    /**
     * 获取#apmSwitchOn
     *
     * @return boolean boolean
     */
    public boolean isApmSwitchOn() {
        return apmSwitchOn;
    }

    /**
     * 获取数据上报时间间隔
     *
     * @return int int
     */
    public int getDataReportPeriod() {
        return dataReportPeriod;
    }

    /**
     * 获取最大崩溃日志存储数量
     *
     * @return int int
     */
    public int getMaxCrashRecords() {
        return maxCrashRecords;
    }

    /**
     * 获取最大慢方法采样数量
     *
     * @return int int
     */
    public int getMaxSlowMethodSamples() {
        return maxSlowMethodSamples;
    }

    /**
     * 获取慢方法阀值
     *
     * @return int int
     */
    public int getSlowMethodThresholdMs() {
        return slowMethodThresholdMs;
    }

    /**
     * 获取最大存取条数
     *
     * @return int int
     */
    public int getMaxStoredRecords() {
        return maxStoredRecords;
    }

    /**
     * 获取是否定位设备位置
     *
     * @return boolean boolean
     */
    public boolean isLocationCapture() {
        return locationCapture;
    }

    /**
     * Lists only some fields; serverUrl, licenseKey, deviceId, appVersion and the capture and
     * limit values are left out of the output.
     */
    @Override
    public String toString() {
        return "AgentConfiguration [nativeHook=" + nativeHook + ", webViewCapture=" + webViewCapture
                + ", httpResponseBodyCapture=" + httpResponseBodyCapture + ", loadingMeasurement="
                + loadingMeasurement + ", browsingMeasurement=" + browsingMeasurement + ", slowMethodSample="
                + slowMethodSample + ", apmSwitchOn=" + apmSwitchOn + ", dataReportPeriod=" + dataReportPeriod
                + "]";
    }

    /**
     * 获取是否调试模式
     *
     * @return boolean boolean
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 获取最大重入连接次数
     *
     * @return int int
     */
    public int getMaxRetryCount() {
        return maxRetryCount;
    }

}
