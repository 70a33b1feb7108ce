/*
 * Collects process and network properties through write-only setters and writes them into a
 * positional JSON array whose order differs from the field order. String fields go through
 * optional. The numbers and the vpnActive flag are added as they are, through Gson's typed add
 * overloads.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

public class SystemInfo extends HarvestBean {

    private String processName;

    /**
     * cpuUsage, memoryUsage, threadCount and vpnActive are primitives, so unset values are written
     * as 0.0, 0.0, 0 and false.
     */
    private double cpuUsage;

    private double memoryUsage;

    private int threadCount;

    private String networkName;

    private String ssid;

    private String bssid;

    private String ipv4;

    private String ipv6;

    private String dnsServer;

    private boolean vpnActive;

    private String proxyHost;

    private String gateway;


    /**
     * The output begins processName, threadCount, cpuUsage, networkName, ipv4, dnsServer, bssid,
     * ssid, vpnActive and memoryUsage. cpuUsage lands at index 2, while memoryUsage, declared next
     * to it, lands at index 9.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        json.add(optional(processName));
        json.add(threadCount);
        json.add(cpuUsage);
        json.add(optional(networkName));
        json.add(optional(ipv4));
        json.add(optional(dnsServer));
        json.add(optional(bssid));
        json.add(optional(ssid));
        json.add(vpnActive);
        json.add(memoryUsage);
        json.add(optional(ipv6));
        json.add(optional(proxyHost));
        json.add(optional(gateway));
        json.add(optional(bssid));
        return json;
    }


    public void setCpuUsage(double cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public void setMemoryUsage(double memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public void setVpnActive(boolean vpnActive) {
        this.vpnActive = vpnActive;
    }

    /**
     * There are no getters, so asJsonArray is the only way these values leave the object.
     */
    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }
}
