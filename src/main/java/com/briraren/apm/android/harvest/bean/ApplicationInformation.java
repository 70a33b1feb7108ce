/*
 * Holds an app's name, version, build and bundle id and turns the first three, in that order, into
 * a JSON array through the HarvestBean asJsonArray hook. bundleId is kept only for its getter and
 * setter and is not written out.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

public class ApplicationInformation extends HarvestBean {

    private String name;
    private String version;
    private String build;
    private String bundleId;

    /**
     * Both field constructors first call the empty no-arg constructor and then assign. Any field
     * not passed in stays null.
     */
    public ApplicationInformation(String name, String version, String build) {
        this();
        this.name = name;
        this.version = version;
        this.build = build;
    }

    public ApplicationInformation(String name, String version, String build, String bundleId) {
        this();
        this.name = name;
        this.version = version;
        this.build = build;
        this.bundleId = bundleId;
    }

    public ApplicationInformation() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * notEmpty is called on each value just before it is added, so the checks run in output order:
     * name at index 0, version at 1, build at 2.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        notEmpty(name);
        json.add(new JsonPrimitive(name));
        notEmpty(version);
        json.add(new JsonPrimitive(version));
        notEmpty(build);
        json.add(new JsonPrimitive(build));
        return json;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
}
