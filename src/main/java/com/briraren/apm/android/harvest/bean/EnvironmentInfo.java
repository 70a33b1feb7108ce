/*
 * Collects environment values through write-only setters and writes them into a twelve-entry JSON
 * array. It uses Gson's typed JsonArray.add overloads instead of wrapping each value in a
 * JsonPrimitive. String fields pass through optional, and the numeric fields are added directly.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

/**
 * 环境信息
 */
public class EnvironmentInfo extends HarvestBean {
    private String deviceId;
    /**
     * batteryLevel, screenWidth and screenHeight are primitives, so any left unset are written as
     * 0, with batteryLevel as 0.0.
     */
    private double batteryLevel;
    private String carrier;
    private String model;
    private String manufacturer;
    private String networkType;
    private int screenWidth;
    private int screenHeight;
    private String locale;
    private String timezone;
    private String appVersion;
    private String extraInfo;

    /**
     * The order is deviceId, batteryLevel, carrier, model, manufacturer, networkType, screenWidth,
     * screenHeight, locale, timezone, appVersion and extraInfo. For example, a 1080 by 2340 screen
     * puts 1080 at index 6 and 2340 at index 7.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        json.add(optional(deviceId));
        json.add(batteryLevel);
        json.add(optional(carrier));
        json.add(optional(model));
        json.add(optional(manufacturer));
        json.add(optional(networkType));
        json.add(screenWidth);
        json.add(screenHeight);
        json.add(optional(locale));
        json.add(optional(timezone));
        json.add(optional(appVersion));
        json.add(optional(extraInfo));
        return json;
    }

    /**
     * There are no getters, so values set here can only be read back through asJsonArray.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBatteryLevel(double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
