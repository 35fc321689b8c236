package com.ij.common;

import android.content.Context;

/**
 * Finds the host app's resources by name.
 */
public final class ResourceFinder {
    /** The packages that hold the layouts and drawables: the app's own. */
    public static String layoutSource;
    public static String drawableSource;
    private static ResourceFinder instance;
    private final Context context;

    private ResourceFinder(Context context) {
        this.context = context.getApplicationContext();
        layoutSource = this.context.getPackageName();
        drawableSource = layoutSource;
    }

    public static synchronized ResourceFinder getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceFinder(context);
        }
        return instance;
    }

    public int getIdentifier(String source, String name, String type) {
        return context.getResources().getIdentifier(name, type, source);
    }

    public int getId(String name) {
        return getIdentifier(context.getPackageName(), name, "id");
    }
}
