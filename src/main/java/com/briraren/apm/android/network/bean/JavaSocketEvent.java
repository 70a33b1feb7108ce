/*
 * Holds one socket's fd, remote address and port, and connect outcome. It also holds a series of
 * timestamps (creation, connect start, poll-out, last send, poll-in) plus the TCP handshake and
 * first-packet durations. Every field is read and written only through its own getter and setter,
 * and no method here derives one value from another, so each value is exactly what a caller last
 * stored.
 */
package com.briraren.apm.android.network.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

public class JavaSocketEvent extends HarvestBean{


    /**
     * socket创建
     */
    private int fd;
    /**
     * connect调用中被赋值
     */
    private String ipAddress;
    /**
     * connect调用中被赋值
     */
    private int port;

    /**
     * 是否connect成功
     */
    private boolean connectSuccess;

    /**
     * connect返回值
     */
    private int errorNumber;

    /**
     * Timestamps are stored as given with no conversion, so their unit is whatever the caller
     * passes.
     */
    private double socketCreateTime;
    private double connectFromTime;
    private double pollOutTime;

    private double lastSendTime;

    private double pollInTime;
    /**
     * tcp握手过程耗时
     */
    private int handshakePeriod;
    /**
     * 发送第一个包耗时
     */
    private int firstPacketPeriod;


    public void setFd(final int fd) {
        this.fd = fd;
    }

    public int getFd(){
        return fd;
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


    public void setErrorNumber(final int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public void setConnectFromTime(final double connectFromTime) {
        this.connectFromTime = connectFromTime;
    }

    public void setPollOutTime(final double pollOutTime) {
        this.pollOutTime = pollOutTime;
    }

    public void setHandshakePeriod(final int handshakePeriod) {
        this.handshakePeriod = handshakePeriod;
    }

    public void setFirstPacketPeriod(final int firstPacketPeriod) {
        this.firstPacketPeriod = firstPacketPeriod;
    }

    public void setPollInTime(final double pollInTime) {
        this.pollInTime = pollInTime;
    }

    public boolean isConnectSuccess() {
        return connectSuccess;
    }

    /**
     * connectSuccess and errorNumber are stored separately; neither setter changes the other, so a
     * caller must set both for a consistent record.
     */
    public void setConnectSuccess(boolean connectSuccess) {
        this.connectSuccess = connectSuccess;
    }


    public int getErrorNumber() {
        return errorNumber;
    }

    public double getSocketCreateTime() {
        return socketCreateTime;
    }

    public double getConnectFromTime() {
        return connectFromTime;
    }

    public double getPollOutTime() {
        return pollOutTime;
    }

    public double getLastSendTime() {
        return lastSendTime;
    }


    public void setLastSendTime(double lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public double getPollInTime() {
        return pollInTime;
    }

    public int getHandshakePeriod() {
        return handshakePeriod;
    }

    public int getFirstPacketPeriod() {
        return firstPacketPeriod;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort(){
        return port;
    }

    @Override
    public JsonArray asJsonArray() {
        return new JsonArray();
    }

    @Override
    public String toString() {
        // Lists every field, including connectSuccess and lastSendTime, which appear nowhere else
        // in this class's output.
        return "JavaSocketEvent{" +
                "fd=" + fd +
                ", ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", connectSuccess=" + connectSuccess +
                ", errorNumber=" + errorNumber +
                ", socketCreateTime=" + socketCreateTime +
                ", connectFromTime=" + connectFromTime +
                ", pollOutTime=" + pollOutTime +
                ", lastSendTime=" + lastSendTime +
                ", pollInTime=" + pollInTime +
                ", handshakePeriod=" + handshakePeriod +
                ", firstPakcetPeriod=" + firstPacketPeriod +
                '}';
    }
}
