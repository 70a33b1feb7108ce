/*
 * Describes one DNS lookup: the host, how long it took, when it started, its error and return
 * codes, and the semicolon-separated list of resolved addresses. NetworkEventRecorder fills it in
 * through the setters. When it is serialized, fillCommonFields copies host, time and error code
 * into the inherited type/address/cost/errorCode fields. selectConnectedIp then picks which listed
 * address to report by asking NetworkEventStore which address has a socket fd bound to it.
 * addToHarvestList hands the event to Harvester unless its elapsed time is negative.
 */
package com.briraren.apm.android.network.bean;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.type.HarvestSendable;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

public class DnsEvent extends NetworkEvent implements HarvestSendable {

    /**
     * 域名
     */
    private String host = "";
    /**
     * DNS解析耗时
     */
    private int dnsConsumeTime;
    /**
     * DNS请求起始时间
     */
    private double timeStamp;

    /**
     * DNS解析结果错误码
     */
    private int errorNumber;

    /**
     * DNS解析返回值
     */
    private int retValue;

    /**
     * 不一定是这次请求的IP，同一个域名有多个IP，以;分割
     */
    private String destIpList = "";

    /**
     * connect到的IP,如果destIpList有和已connect到的IP，则以connect的为准，否则默认选取排在前面的
     */
    private String desc = "";

    public void setHost(final String host) {
        this.host = host;
    }

    public void setDnsConsumeTime(final int dnsConsumeTime) {
        this.dnsConsumeTime = dnsConsumeTime;
    }

    public void setTimeStamp(final double timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setErrorNumber(final int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public void setRetValue(final int retValue) {
        this.retValue = retValue;
    }

    public void setDestIpList(String destIpList) {
        this.destIpList = destIpList;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHost() {
        return host;
    }

    public int getDnsConsumeTime() {
        return dnsConsumeTime;
    }

    public double getTimeStamp() {
        return timeStamp;
    }

    public String getDestIpList() {
        return destIpList;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public int getRetValue() {
        return retValue;
    }

    /**
     * 在destiplist里选取当前的IP
     */
    public void selectConnectedIp() {
        // A null list leaves desc unchanged. An empty list splits into one empty element, so desc
        // becomes the empty string.
        if (destIpList == null) {
            return;
        }

        String[] ipArr = destIpList.split(";");
        if (ipArr == null || ipArr.length <= 0) {
            return;
        }

        setDesc(ipArr[0]);  // 默认取第一个

        // 用一个ip来search，因为connect里面的ip没有;
        for (int i = 0; i < ipArr.length; ++i) {
            if (NetworkEventStore.getFdByAddress(ipArr[i]) != null) {
                setDesc(ipArr[i]);
                break;
            }
        }
    }

    @Override
    public boolean addToHarvestList() {
        // A negative elapsed time keeps the event out of the harvest list and returns false; zero
        // is still accepted.
        if (dnsConsumeTime < 0) {
            return false;
        }

        Harvester.add(this);
        return true;
    }

    @Override
    public void fillCommonFields() {
        type = 1;   // 1表示为DNS事件
        address = host;
        cost = dnsConsumeTime;  // 耗时
        errorCode = errorNumber;
    }

    @Override
    public JsonArray asJsonArray() {
        // This must run before the array is built, because the first five elements come from the
        // fields it sets. selectConnectedIp then reads the current address-to-fd map, so desc can
        // differ between calls.
        fillCommonFields();
        selectConnectedIp();    // 在destiplist里选取当前的IP
        JsonArray jsonArray = new JsonArray();
        // The layout is type, address, cost, errorCode, description, then host, dnsConsumeTime,
        // timeStamp, desc, errorNumber, retValue. These eleven elements are in a fixed order, so
        // inserting one shifts every later index.
        jsonArray.add(new JsonPrimitive(type));
        jsonArray.add(new JsonPrimitive(address));
        jsonArray.add(new JsonPrimitive(cost));
        jsonArray.add(new JsonPrimitive(errorCode));
        jsonArray.add(new JsonPrimitive(description));

        jsonArray.add(new JsonPrimitive(host));
        jsonArray.add(new JsonPrimitive(dnsConsumeTime));
        jsonArray.add(new JsonPrimitive(timeStamp));
        jsonArray.add(new JsonPrimitive(desc));
        jsonArray.add(new JsonPrimitive(errorNumber));
        jsonArray.add(new JsonPrimitive(retValue));

        return jsonArray;
    }

    @Override
    public String toString() {
        return "DnsEvent{" +
                "host='" + host + '\'' +
                ", dnsConsumeTime=" + dnsConsumeTime +
                ", timeStamp=" + timeStamp +
                ", destIpList='" + destIpList + '\'' +
                ", errorNumber=" + errorNumber +
                ", retValue=" + retValue +
                ", desc='" + description + '\'' +
                '}';
    }
}
