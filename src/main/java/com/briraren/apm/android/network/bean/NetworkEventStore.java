/*
 * Provides process-wide static lookup tables shared by NetworkEventRecorder and DnsEvent. They
 * hold DNS events by host and by each resolved address, socket records by fd, and the fd last
 * bound to each IP address. Each map operation is thread-safe on its own through
 * ConcurrentHashMap. A public list of IP-lookup URLs is also kept here; shouldIgnoreDns reads it
 * to skip DNS events for those services.
 */
package com.briraren.apm.android.network.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkEventStore {


    private static final ConcurrentHashMap<String, DnsEvent> dnsEventsByIp = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, DnsEvent> dnsEventsByHost = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, HttpsSocketEvent> socketEventsByFd = new ConcurrentHashMap<>();
    // 经常使用，方便查找，而不用遍历socketEvent，地址为IP
    private static final ConcurrentHashMap<String, Integer> fdByAddress = new ConcurrentHashMap<>();

    // 需要排除掉的一些外部查询IP的地址
    public static final List<String> ipQueryUrls = new ArrayList<>(Arrays.asList(
            "http://ip.taobao.com",
            "http://whois.pconline.com.cn/ipJson.jsp?json=true&ip=myIp",
            "http://ip-api.com/json/"));


    public static DnsEvent getDnsEventByIp(String ip) {
        return dnsEventsByIp.get(ip);
    }

    public static DnsEvent getDnsEventByHost(String host) {
        return dnsEventsByHost.get(host);
    }

    public static HttpsSocketEvent getSocketEvent(int fd) {
        return socketEventsByFd.get(fd);
    }

    public static Integer getFdByAddress(String address) {
        return fdByAddress.get(address);
    }

    /**
     * Clears socket records and address bindings only; both DNS maps keep their entries.
     */
    public static void clear() {
        socketEventsByFd.clear();
        fdByAddress.clear();
    }

    public static void putDnsEventByIps(DnsEvent event) {
        String ipAddress = event.getDestIpList();
        if (ipAddress == null) {
            return;
        }

        String[] ips = ipAddress.split(";");
        if (ips == null || ips.length <= 0) {
            return;
        }

        // 把dns的地址存入dnsEventsByIp里面去
        for (int i = 0; i < ips.length; ++i) {
            dnsEventsByIp.put(ips[i], event);
        }
    }

    public static void addDnsEvent(DnsEvent event) {
        // Keyed by host alone, so a newer event for the same host replaces the older one.
        dnsEventsByHost.put(event.getHost(), event);
    }

    public static void addSocketEvent(HttpsSocketEvent socketEvent) {
        int fd = socketEvent.getFd();
        // fds 0, 1 and 2 are never stored, so getSocketEvent returns null for them and recorder
        // events on them are dropped.
        if (fd > 2) {
            socketEventsByFd.put(fd, socketEvent);
        }
    }

    // 去除对应的socket连接
    public static void removeSocketEvent(Integer fd) {
        socketEventsByFd.remove(fd);
    }

    public static void putFdByAddress(String address, Integer fd) {
        // A later put for the same address replaces the fd, so each address maps to the most
        // recent socket bound to it.
        fdByAddress.put(address, fd);
    }
}
