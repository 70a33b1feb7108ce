/*
 * Stores device properties that are set one by one through setters and flattens them into a
 * fixed-position JSON array. Each string property passes through HarvestBean's optional before it
 * is wrapped in a JsonPrimitive, while rooted is written as a plain boolean. The order in
 * asJsonArray, not the field order, decides where each value lands. Adding or moving a property
 * shifts the index of every value after it.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

public class DeviceInformation extends HarvestBean {

    private String deviceId;
    private String model;
    private String manufacturer;
    private String brand;
    private String osVersion;
    private String osBuild;
    private String cpuAbi;
    private String screenResolution;
    private String screenDensity;
    private String locale;
    private String timezone;
    private String carrier;
    /**
     * rooted is a primitive, so an instance that never had setRooted called writes false and does
     * not go through optional.
     */
    private boolean rooted;
    private String networkType;
    private String ipAddress;
    private String batteryState;
    private String storageTotal;
    private String memoryTotal;
    private String hardwareId;

    /**
     * The indexes run 0 deviceId, 1 model, 2 cpuAbi, 3 screenResolution, 4 screenDensity, 5
     * locale, 6 brand, 7 manufacturer, 8 osVersion, 9 osBuild, 10 carrier, 11 timezone, 12 rooted,
     * 13 networkType, 14 ipAddress, 15 batteryState, 16 storageTotal, 17 memoryTotal and 18
     * hardwareId, nineteen entries in all. brand and manufacturer come after locale, not next to
     * model as in the field list.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        // Each string field goes through optional before it is wrapped. A JsonPrimitive needs a
        // non-null value, so what optional returns for a field that was never set is what reaches
        // the array.
        json.add(new JsonPrimitive(optional(deviceId)));
        json.add(new JsonPrimitive(optional(model)));
        json.add(new JsonPrimitive(optional(cpuAbi)));
        json.add(new JsonPrimitive(optional(screenResolution)));
        json.add(new JsonPrimitive(optional(screenDensity)));
        json.add(new JsonPrimitive(optional(locale)));
        json.add(new JsonPrimitive(optional(brand)));
        json.add(new JsonPrimitive(optional(manufacturer)));
        json.add(new JsonPrimitive(optional(osVersion)));
        json.add(new JsonPrimitive(optional(osBuild)));
        json.add(new JsonPrimitive(optional(carrier)));
        json.add(new JsonPrimitive(optional(timezone)));
        json.add(new JsonPrimitive(rooted));
        json.add(new JsonPrimitive(optional(networkType)));
        json.add(new JsonPrimitive(optional(ipAddress)));
        json.add(new JsonPrimitive(optional(batteryState)));
        json.add(new JsonPrimitive(optional(storageTotal)));
        json.add(new JsonPrimitive(optional(memoryTotal)));
        json.add(new JsonPrimitive(optional(hardwareId)));
        return json;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsBuild() {
        return osBuild;
    }

    public void setOsBuild(String osBuild) {
        this.osBuild = osBuild;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public String getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(String screenDensity) {
        this.screenDensity = screenDensity;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public boolean isRooted() {
        return rooted;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setBatteryState(String batteryState) {
        this.batteryState = batteryState;
    }

    public String getBatteryState() {
        return batteryState;
    }

    public void setStorageTotal(String storageTotal) {
        this.storageTotal = storageTotal;
    }

    public String getStorageTotal() {
        return storageTotal;
    }

    public void setMemoryTotal(String memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public String getMemoryTotal() {
        return memoryTotal;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * The id is stored as given, and asJsonArray writes it at index 0.
     */
    public void setDeviceId(String id) {
        this.deviceId = id;
    }
}
