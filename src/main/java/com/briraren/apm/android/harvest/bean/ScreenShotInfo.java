/*
 * Describes one screenshot by label, path, name, pixel width and height, and image data held as a
 * string, and serializes those six fields in that order as a JSON array. The label starts empty
 * and has no setter, so it is always written as an empty string.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

public class ScreenShotInfo extends HarvestBean {

    private String path;
    private String name;
    private int width;
    private int height;
    private String imageData;
    private String label = "";

    public ScreenShotInfo(String path, String name, int width, int height, String imageData) {
        this.path = path;
        this.name = name;
        this.width = width;
        this.height = height;
        // new String copies the value and throws NullPointerException when imageData is null,
        // whereas setImageData stores the reference as given.
        this.imageData = new String(imageData);
    }

    public String getPath() {
        return path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public JsonArray asJsonArray() {
        // Width and height are written as JSON numbers, the other four fields as strings.
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonPrimitive(label));
        jsonArray.add(new JsonPrimitive(path));
        jsonArray.add(new JsonPrimitive(name));
        jsonArray.add(new JsonPrimitive(width));
        jsonArray.add(new JsonPrimitive(height));
        jsonArray.add(new JsonPrimitive(imageData));
        return jsonArray;
    }

    public String getName() {
        return name;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public int getHeight() {
        return height;
    }


    public String getImageData() {
        return imageData;
    }
}
