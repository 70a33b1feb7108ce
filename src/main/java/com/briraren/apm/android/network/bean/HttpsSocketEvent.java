/*
 * Holds the timing and address record for one socket, keyed by its fd in NetworkEventStore.
 * NetworkEventRecorder reuses a record for a new socket by calling reset and then setFd. Later
 * events set the connect address, port and the handshake, SSL and first-packet durations. For
 * upload, fillCommonFields condenses the record into the inherited fields: type 2, a host/ip:port
 * address, the TCP handshake time as cost and the connect error code. asJsonArray then appends
 * every field after those.
 */
package com.briraren.apm.android.network.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

public class HttpsSocketEvent extends NetworkEvent {
    /**
     * socket创建
     */
    private int fd;
    /**
     * connect调用中被赋值
     */
    private String ipAddress = "";
    /**
     * connect调用中被赋值
     */
    private int port;
    /**
     * socket创建时间
     */
    private double socketCreateTime;
    /**
     * socket开始connect的时间
     */
    private double connectStartTime;
    /**
     * 写操作结束时间
     */
    private double writeOverTime;
    /**
     * tcp握手过程耗时
     */
    private int tcpHandshakePeriod;
    /**
     * 发送第一个数据包到服务器的数据耗时：写数据耗时+等待服务器返回第一个数据包耗时
     */
    private int firstPacketPeriod;
    /**
     * ssl握手阶段耗时
     */
    private int sslHandshakePeriod;
    /**
     * connect出错时的错误码
     */
    private int connectErrorCode;

    /**
     * 主机名，非空时加在地址前面
     */
    private String host = "";

    public void setFd(final int fd) {
        this.fd = fd;
    }

    public void setSocketCreateTime(final double socketCreateTime) {
        this.socketCreateTime = socketCreateTime;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public double getConnectStartTime() {
        return connectStartTime;
    }

    public void setConnectStartTime(final double connectStartTime) {
        this.connectStartTime = connectStartTime;
    }

    public void setTcpHandshakePeriod(final int tcpHandshakePeriod) {
        this.tcpHandshakePeriod = tcpHandshakePeriod;
    }

    public void setFirstPacketPeriod(final int firstPacketPeriod) {
        this.firstPacketPeriod = firstPacketPeriod;
    }

    public void setSslHandshakePeriod(final int sslHandshakePeriod) {
        this.sslHandshakePeriod = sslHandshakePeriod;
    }

    public int getPort() {
        return this.port;
    }

    public int getFd() {
        return fd;
    }

    public void setWriteOverTime(final double writeOverTime) {
        this.writeOverTime = writeOverTime;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setConnectErrorCode(final int connectErrorCode) {
        this.connectErrorCode = connectErrorCode;

    }

    public int getTcpHandshakePeriod() {
        return tcpHandshakePeriod;
    }

    public int getFirstPacketPeriod() {
        return firstPacketPeriod;
    }

    public int getSslHandshakePeriod() {
        return sslHandshakePeriod;
    }

    public double getWriteOverTime() {
        return writeOverTime;
    }

    public double getSocketCreateTime() {
        return socketCreateTime;
    }

    public int getConnectErrorCode() {
        return connectErrorCode;
    }

    public String getHost() {
        return host;
    }

    /**
     * Called when a socket record is reused for a new socket; all fields, including host and
     * connectErrorCode, are cleared so nothing carries over from the previous socket on that fd.
     */
    public void reset() {
        // Because the fd becomes -1 here, setFd must follow before the record is stored;
        // NetworkEventStore.addSocketEvent skips fds of 2 or below.
        fd = -1;
        ipAddress = "";
        port = 0;
        socketCreateTime = 0;
        connectStartTime = 0;
        writeOverTime = 0;
        tcpHandshakePeriod = 0;
        firstPacketPeriod = 0;
        sslHandshakePeriod = 0;
        connectErrorCode = 0;
        host = "";
    }

    public String getIpAddress() {
        return ipAddress;
    }


    @Override
    public JsonArray asJsonArray() {
        // Runs first so the five common elements reflect the current fields.
        fillCommonFields();

        JsonArray jsonArray = new JsonArray();
        // Sixteen elements in fixed order: type, address, cost, errorCode, description, fd,
        // ipAddress, port, socketCreateTime, connectStartTime, writeOverTime, tcpHandshakePeriod,
        // firstPacketPeriod, sslHandshakePeriod, connectErrorCode, host. Adding a field shifts
        // every later index.
        jsonArray.add(new JsonPrimitive(type));
        jsonArray.add(new JsonPrimitive(address));
        jsonArray.add(new JsonPrimitive(cost));
        jsonArray.add(new JsonPrimitive(errorCode));
        jsonArray.add(new JsonPrimitive(description));
        jsonArray.add(new JsonPrimitive(fd));

        jsonArray.add(new JsonPrimitive(ipAddress));
        jsonArray.add(new JsonPrimitive(port));
        jsonArray.add(new JsonPrimitive(socketCreateTime));
        jsonArray.add(new JsonPrimitive(connectStartTime));
        jsonArray.add(new JsonPrimitive(writeOverTime));
        jsonArray.add(new JsonPrimitive(tcpHandshakePeriod));
        jsonArray.add(new JsonPrimitive(firstPacketPeriod));
        jsonArray.add(new JsonPrimitive(sslHandshakePeriod));
        jsonArray.add(new JsonPrimitive(connectErrorCode));
        jsonArray.add(new JsonPrimitive(host));

        return jsonArray;
    }

    @Override
    public void fillCommonFields() {
        type = 2;
        address = ipAddress + ":" + port;
        // host must be non-null here, since isEmpty is called on it; reset and the field default
        // both leave it as the empty string.
        if (!host.isEmpty()) {
            address = host + "/" + address;
        }
        // Only the TCP handshake counts as cost; SSL and first-packet times appear solely in their
        // own elements.
        cost = tcpHandshakePeriod;
        this.errorCode = this.connectErrorCode;
        // description is always cleared here, so a value set earlier never reaches the common
        // description element.
        description = "";
    }

    @Override
    public String toString() {
        return "HttpsSocketEvent [fd=" + fd + ", ipAddress=" + ipAddress + ", port=" + port + ", socketCreateTime=" + socketCreateTime
                + ", connectStartTime=" + connectStartTime + ", writeOverTime=" + writeOverTime + ", tcpHandshakePeriod=" + tcpHandshakePeriod
                + ", firstPacketPeriod=" + firstPacketPeriod + ", sslHandshakePeriod=" + sslHandshakePeriod + ", connecterrorCode=" + this.connectErrorCode + ", host=" + host + "]";
    }

}
