package com.ij.common;

import android.graphics.Color;

public final class ColorUtils {
    /** Color.parseColor, with black for a malformed value. */
    public static int parseColorSafe(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }
}
