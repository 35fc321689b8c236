/*
 * Holds a material's width and height, read from "Width" and "Height"; missing keys or a null
 * object give 0.
 */
package com.ij.f.d.data.response;

import org.json.JSONObject;

public final class MaterialSize {
    private long width;
    private long height;

    public MaterialSize(JSONObject jsonObject) {
        if (jsonObject != null) {
            width = jsonObject.optInt("Width");
            height = jsonObject.optInt("Height");
        }
    }

    private long getWidth() {
        return width;
    }

    private long getHeight() {
        return height;
    }
}
