/*
 * Shows a short message as a styled toast, reusing one Toast with a TextView view while it is
 * still referenced. showToastWithGravity does the work, and the other methods fill in a short
 * duration and bottom or top placement.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;

import java.lang.ref.WeakReference;

public class ToastUtil {
    /**
     * Weak so that the cached Toast and its view can be collected; a collected or view-less toast
     * is rebuilt.
     */
    private static WeakReference lastToast;

    public static void showToastWithGravity(Context context, String msg, int duration, int gravity) {
        CommonLog.debug("ToastUtil", "Going to toast: ", msg);

        // A null context or an empty message shows nothing.
        if(context != null && !TextUtils.isEmpty(msg)) {
            Toast toast = null;

            if(lastToast != null) {
                toast = (Toast)lastToast.get();
                if(toast != null && toast.getView() == null) {
                    toast = null;
                }
            }

            if(toast == null) {
                // This is a 10dp unit: horizontal padding is three of these, i.e. 30dp, with 5dp
                // on top and 8dp below.
                int blankSpaceHeight = AppInfo.dpToPx(context, 10.0F);
                TextView view = new TextView(context);
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                view.setTextColor(-15688484);
                view.setBackgroundDrawable(
                    DrawableFactory.create(context,
                        "",
                        -1073741811)
                );
                view.setPadding(blankSpaceHeight * 3, AppInfo.dpToPx(context, 5.0F), blankSpaceHeight * 3,
                        AppInfo.dpToPx(context, 8.0F));
                view.setTextSize(1, AppInfo.spToPx(context, 13.3F));

                toast = new Toast(context);
                toast.setView(view);

                lastToast = new WeakReference(toast);
            }

            if (toast != null) {
                int yOffset = 0;
                // TOP sits 80dp from the edge; BOTTOM sits a fifth of the screen height up, e.g.
                // 384px on a 1920px display; other gravities use no offset.
                if (gravity == Gravity.TOP) {
                    yOffset = AppInfo.dpToPx(context, 80.0F);
                } else if (gravity == Gravity.BOTTOM) {
                    int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
                    yOffset = heightPixels / 5;
                }
                toast.setGravity(gravity, 0, yOffset);

                // Reusing the toast replaces its text, so a new message updates the same Toast
                // instead of queuing another; the cast relies on the view being the TextView built
                // above.
                if (toast.getView() != null) {
                    ((TextView)toast.getView()).setText(msg);
                }
                toast.setDuration(duration);
                toast.show();
            }
        }
    }

    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Bottom gravity is the default placement.
     */
    public static void showToastWithDuration(Context context, String msg, int duration) {
        showToastWithGravity(context, msg, duration, Gravity.BOTTOM);
    }

    public static void showTopToast(Context context, String msg) {
        showTopToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showTopToastWithDuration(Context context, String msg, int duration) {
        showToastWithGravity(context, msg, duration, Gravity.TOP);
    }

    public static void showToastAtGravity(Context context, String msg, int gravity) {
        showToastWithGravity(context, msg, Toast.LENGTH_SHORT, gravity);
    }
}
