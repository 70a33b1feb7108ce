/*
 * Records a call site as class name, method name and timestamp, plus a descriptor of the form
 * Class#method and a delay, and serializes timestamp, descriptor and delay as a JSON array. The
 * constructor sets startTime equal to the timestamp. The descriptor is built once, so later
 * setClassName or setMethodName calls do not change it unless setDescriptor is also called.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

public class StackInfo extends HarvestBean {

    private String className;
    private String methodName;
    private String descriptor;
    private long timestamp;
    private long startTime;
    /**
     * Starts at 0 and changes only through setDelay.
     */
    private long delay = 0;

    public StackInfo(String className, String methodName, long timestamp) {
        this.className = className;
        this.methodName = methodName;
        this.timestamp = timestamp;
        setStartTime(timestamp);
        // Example: class "Foo" and method "bar" give the descriptor "Foo#bar".
        setDescriptor(className + "#" + methodName);
    }

    public String getClassName() {
        return className;
    }

    /**
     * Does not move startTime, so the two values can differ after construction.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * startTime, className and methodName are not written; only timestamp, descriptor and delay
     * appear, in that order.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(timestamp);
        jsonArray.add(descriptor);
        jsonArray.add(delay);
        return jsonArray;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public long getDelay() {
        return delay;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "StackInfo [className=" + className + ", methodName=" + methodName + ", descriptor=" + descriptor + ", timestamp=" + timestamp + ", delay=" + delay + "]";
    }
}
