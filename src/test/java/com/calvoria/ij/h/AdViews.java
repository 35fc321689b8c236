package com.calvoria.ij.h;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Looks into the views the ads put on screen: their texts, a view of a type, a button by its text. */
public final class AdViews {
    private AdViews() {
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the first shown text view that reads one of the texts; false if there is none. */
    public static boolean click(View view, String... labels) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            for (String label : labels) {
                if (label.contentEquals(((TextView) view).getText())) {
                    return view.performClick();
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), labels)) {
                return true;
            }
        }
        return false;
    }
}
