/*
 * Gathers the data collected between harvests: a data token, device and application information
 * from Agent, and several collections that are filled through the getters. asJsonArray flattens
 * the serialized members into one positional array. clearAll empties the collections for the next
 * cycle but keeps the same container objects, and getItemCount adds up their sizes. The getters
 * return the live lists and containers, so callers add to them in place instead of going through
 * setters.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.harvest.type.Harvestable;
import com.briraren.apm.android.instrument.webview.WebViewEvent;
import com.briraren.apm.android.instrument.webview.WebViewInfo;
import com.briraren.apm.android.network.bean.NativeTcpInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class HarvestData extends HarvestBean {
    private DataToken dataToken;
    private DeviceInformation deviceInfo;
    private LifecycleInfo lifecycleInfo;
    private NetworkInfo2 networkInfo;
    /**
     * crashInfo, userActions, frameInfo, anrInfo and jsErrors are held here, but asJsonArray
     * writes none of them. frameInfo, anrInfo and jsErrors have no setter and are never assigned
     * in this class, so their getters return null.
     */
    private MetricBeans crashInfo;
    private ItemCollection userActions;
    private ExceptionRecorder frameInfo;
    private ScreenShotInfos anrInfo;
    private List<LocationInfo> jsErrors;
    private WebViewInfo webViewInfo;
    private List<ViewInfo> pageLoads;
    private List<ActivityBrowsing> webRequests;
    private ApplicationInformation applicationInfo;
    private List<String> breadcrumbs;
    private NetworkEvents eventLog;
    private TransactionRecordList requestRecords;
    private List<NativeTcpInfo> tcpConnections;
    private List<WebViewEvent> webViewEvents;
    /**
     * sampleRate is a primitive and stays 0.0 until setSampleRate is called. It is written at
     * index 3.
     */
    private double sampleRate;

    /**
     * deviceInfo and applicationInfo are whatever Agent returns at construction. Every other
     * initialised member is created empty here.
     */
    public HarvestData() {
        dataToken = new DataToken();
        networkInfo = new NetworkInfo2();
        lifecycleInfo = new LifecycleInfo();
        userActions = new ItemCollection();
        deviceInfo = Agent.getDeviceInformation();
        webViewInfo = new WebViewInfo();
        pageLoads = new ArrayList<>();
        webRequests = new ArrayList<>();
        applicationInfo = Agent.getApplicationInformation();
        breadcrumbs = new ArrayList<>();
        eventLog = new NetworkEvents();
        requestRecords = new TransactionRecordList();
        tcpConnections = new ArrayList<>();
        webViewEvents = new ArrayList<>();
    }

    /**
     * The index order is 0 dataToken, 1 webViewInfo, 2 deviceInfo, 3 sampleRate, 4 networkInfo, 5
     * eventLog, 6 lifecycleInfo, 7 pageLoads, 8 webRequests, 9 applicationInfo, 10 breadcrumbs, 11
     * requestRecords, 12 tcpConnections and 13 webViewEvents, fourteen entries in all. Inserting
     * or reordering a line shifts every later index.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();

        jsonArray.add(dataToken.asJson());
        // A null webViewInfo, possible after setWebViewInfo(null), is replaced by an empty array
        // so that index 1 still exists.
        jsonArray.add(webViewInfo == null ? new JsonArray() : webViewInfo.asJsonArray());
        jsonArray.add(deviceInfo.asJson());
        jsonArray.add(new JsonPrimitive(sampleRate));
        jsonArray.add(networkInfo.asJson());
        jsonArray.add(eventLog.asJsonArray());
        jsonArray.add(lifecycleInfo.asJson());
        jsonArray.add(pageLoadsAsJson());
        jsonArray.add(webRequestsAsJson());
        jsonArray.add(applicationInfo.asJson());
        jsonArray.add(breadcrumbsAsJson());
        jsonArray.add(requestRecords.asJsonArray());
        jsonArray.add(listToJsonArray(tcpConnections));
        jsonArray.add(listToJsonArray(webViewEvents));

        return jsonArray;
    }

    /**
     * Serializes any list of Harvestable items through each item's asJson and keeps the list
     * order. An empty list gives an empty array.
     */
    public JsonArray listToJsonArray(List<? extends Harvestable> items) {
        JsonArray json = new JsonArray();
        for (Harvestable item : items) {
            json.add(item.asJson());
        }
        return json;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public JsonArray pageLoadsAsJson() {
        JsonArray json = new JsonArray();
        for (ViewInfo pageLoad : pageLoads) {
            json.add(pageLoad.asJson());
        }
        return json;
    }

    public JsonArray webRequestsAsJson() {
        JsonArray json = new JsonArray();
        for (ActivityBrowsing request : webRequests) {
            json.add(request.asJson());
        }
        return json;
    }

    public JsonArray jsErrorsAsJson() {
        JsonArray json = new JsonArray();
        for (LocationInfo error : jsErrors) {
            json.add(error.asJson());
        }
        return json;
    }

    /**
     * Breadcrumbs are plain strings, so each one is added with JsonArray.add(String) instead of
     * asJson. Three crumbs give a three-string array.
     */
    public JsonArray breadcrumbsAsJson() {
        JsonArray json = new JsonArray();
        for (String crumb : breadcrumbs) {
            json.add(crumb);
        }
        return json;
    }

    public DataToken getDataToken() {
        return dataToken;
    }

    /**
     * A null token is ignored, so dataToken keeps the value it had, starting with the empty
     * DataToken from the constructor.
     */
    public void setDataToken(DataToken dataToken) {
        if (dataToken == null) {
            return;
        }
        this.dataToken = dataToken;
    }

    public DeviceInformation getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInformation deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public LifecycleInfo getLifecycleInfo() {
        return lifecycleInfo;
    }

    public void setLifecycleInfo(LifecycleInfo lifecycleInfo) {
        this.lifecycleInfo = lifecycleInfo;
    }

    public NetworkInfo2 getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }

    public MetricBeans getCrashInfo() {
        return crashInfo;
    }

    public void setCrashInfo(MetricBeans crashInfo) {
        this.crashInfo = crashInfo;
    }

    public ItemCollection getUserActions() {
        return userActions;
    }

    public void setUserActions(ItemCollection userActions) {
        this.userActions = userActions;
    }

    public ExceptionRecorder getFrameInfo() {
        return frameInfo;
    }

    public WebViewInfo getWebViewInfo() {
        return webViewInfo;
    }

    public void setWebViewInfo(WebViewInfo webViewInfo) {
        this.webViewInfo = webViewInfo;
    }

    public List<WebViewEvent> getWebViewEvents() {
        return webViewEvents;
    }

    public void setWebViewEvents(List<WebViewEvent> webViewEvents) {
        this.webViewEvents = webViewEvents;
    }

    public List<ViewInfo> getPageLoads() {
        return pageLoads;
    }

    public void setPageLoads(List<ViewInfo> pageLoads) {
        this.pageLoads = pageLoads;
    }

    public List<ActivityBrowsing> getWebRequests() {
        return webRequests;
    }

    public void setWebRequests(List<ActivityBrowsing> webRequests) {
        this.webRequests = webRequests;
    }

    public List<String> getBreadcrumbs() {
        return breadcrumbs;
    }

    public void setBreadcrumbs(List<String> breadcrumbs) {
        this.breadcrumbs = breadcrumbs;
    }

    public ApplicationInformation getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInformation applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * Empties the contents in place instead of replacing the objects, so references already handed
     * out by the getters stay valid. dataToken, deviceInfo, applicationInfo and sampleRate are
     * left as they are.
     */
    public void clearAll() {
        lifecycleInfo.clear();
        networkInfo.clear();
        webViewInfo.clear();
        pageLoads.clear();
        breadcrumbs.clear();
        eventLog.clear();
        webRequests.clear();
        webViewInfo.clear();
        requestRecords.clear();
        tcpConnections.clear();
        webViewEvents.clear();
    }

    public NetworkEvents getEventLog() {
        return eventLog;
    }

    public TransactionRecordList getRequestRecords() {
        return requestRecords;
    }

    public void setRequestRecords(TransactionRecordList requestRecords) {
        this.requestRecords = requestRecords;
    }

    public ScreenShotInfos getAnrInfo() {
        return anrInfo;
    }

    public List<LocationInfo> getJsErrors() {
        return jsErrors;
    }

    public List<NativeTcpInfo> getTcpConnections() {
        return tcpConnections;
    }

    /**
     * Adds up the container sizes. For example, 2 lifecycle entries, 3 network info entries and 5
     * request records, with every other term 0, give 10.
     */
    public int getItemCount() {
        return getWebViewInfo().getCount() +
                getLifecycleInfo().size() +
                getNetworkInfo().size() +
                getEventLog().getNetworkEventCount() +
                getWebRequests().size() +
                getPageLoads().size() +
                getWebViewInfo().getItems().size() +
                getRequestRecords().size() +
                getTcpConnections().size();
    }
}
