/*
 * Shows a full-screen ad image with a logo in the bottom-right corner and runs a per-second skip
 * countdown on a Handler. The countdown starts only when setImage is called after setSkipView has
 * supplied a view. Each tick of countDownTask lowers countDown and rewrites the skip label, and at
 * zero it marks the splash dismissed and calls the listener's onDismissed. Clicking the skip view
 * does the same at once. Detaching from the window clears pending ticks and sets countDownPaused,
 * and reattaching restarts from the remaining count.
 */
package com.calvoria.ij.v.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.ResourceFinder;
import com.calvoria.ij.h.ADSplashListener;

public class AdNativeSplash extends RelativeLayout {

    private AQuery query;

    public ImageView bigImage;

    private ImageView logoImage;

    /**
     * The caller-supplied view that shows the countdown and dismisses the splash on click; without
     * it setImage starts no countdown.
     */
    private View skipView;

    private Handler handler;

    // Ticks once per second, updating the skip label and dismissing when it reaches zero
    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // A tick already posted when the skip view is clicked does nothing once dismissed is
            // set.
            if (dismissed) {
                return;
            }
            countDown--;
            // Trace from the default 5: ticks give 4, 3, 2 and 1, and the fifth tick reaches 0 and
            // notifies the listener instead of rescheduling.
            if (countDown <= 0) {
                dismissed = true;
                if (listener != null) {
                    listener.onDismissed();
                }
            } else {
                setCountDown(countDown);
                if (handler != null) {
                    handler.postDelayed(countDownTask, 1000);
                }
            }
        }
    };

    private ADSplashListener listener;

    /**
     * Set by a skip click or by the countdown ending; setImage clears it, and the tick and
     * reattach paths check it.
     */
    private boolean dismissed;

    /**
     * True when the view was detached mid-countdown, so onAttachedToWindow knows to restart the
     * ticks.
     */
    private boolean countDownPaused;

    /**
     * The label prefix captured from the skip view in setSkipView; the countdown shows this text,
     * a space and the number.
     */
    private String skipText = "";

    /**
     * Seconds left. setImage never resets it, so a second call continues from the current value.
     */
    private int countDown = 5;

    public AdNativeSplash(Context context) {
        super(context);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeSplash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNativeSplash(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Looks up a view id resource by its name at runtime
    private int getResId(String name) throws IllegalAccessException, NoSuchFieldException {
        return ResourceFinder.getInstance(getContext()).getIdRes(name);
    }

    private void initViews() throws IllegalAccessException, NoSuchFieldException {
        bigImage = new ImageView(getContext());
        // setImage, not the logo, loads into this full-size view; it looks it up by this same
        // name.
        bigImage.setId(getResId("n1_t2_img"));
        bigImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bigImage, params);

        logoImage = new ImageView(getContext());
        logoImage.setId(getResId("n2_t2_img"));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        addView(logoImage, params);

        query = new AQuery(this);
    }

    private void setCountDown(int value) {
        if (skipView != null) {
            // Only a TextView skip view shows the number; any other view is just made visible.
            if (skipView instanceof TextView) {
                ((TextView) skipView).setText(skipText + " " + value);
            }
        }
    }

    public void setImage(String url) {
        try {
            (query.id(getResId("n1_t2_img"))).image(url, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The countdown starts here only if setSkipView was called before this method.
        if (skipView != null) {
            skipView.setVisibility(VISIBLE);
            setCountDown(countDown);
            if (handler == null) {
                handler = new Handler();
            }
            dismissed = false;
            // The first tick lands about two seconds after this call, because this runnable waits
            // one second and then posts the tick with another second's delay. Removing pending
            // ticks first keeps a single tick chain when setImage runs again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(countDownTask);
                    handler.postDelayed(countDownTask, 1000);
                }
            }, 1000);
        }
    }

    public void setImageScaleType(boolean fitXY) {
        // Only false changes anything. Height -2 is WRAP_CONTENT, and adjustViewBounds keeps the
        // image's aspect ratio while it is centred. With true, the full-size FIT_XY layout from
        // initViews stays.
        if (!fitXY && null != bigImage) {
            LayoutParams layoutParams = (LayoutParams) bigImage.getLayoutParams();
            layoutParams.height = -2;
            layoutParams.addRule(CENTER_IN_PARENT);
            bigImage.setLayoutParams(layoutParams);
            bigImage.setAdjustViewBounds(true);
        }
    }

    public void setLogoImage(Bitmap bitmap) {
        try {
            (query.id(getResId("n2_t2_img"))).image(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLogoImage(String url) {
        try {
            (query.id(getResId("n2_t2_img"))).image(url, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSkipView(View v) {
        this.skipView = v;

        if (skipView != null) {
            if (skipView instanceof TextView) {
                // The text is read only once here, so the skip view's label must be set before
                // this call.
                skipText = ((TextView) skipView).getText().toString();
            }
            skipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is handled at any time, even before setImage; it stops pending
                    // ticks and calls the listener on every click.
                    dismissed = true;
                    if (handler != null) {
                        handler.removeCallbacks(countDownTask);
                    }
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            });
        }
    }

    public void setListener(ADSplashListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The restart waits a full second and keeps countDown, so the label resumes from the value
        // it had at detach.
        if (countDownPaused) {
            countDownPaused = false;
            if (handler != null && !dismissed) {
                handler.removeCallbacks(countDownTask);
                handler.postDelayed(countDownTask, 1000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // The null token clears every pending runnable on this handler, including the starter
            // posted by setImage; the pause flag is set only while not dismissed.
            handler.removeCallbacksAndMessages(null);
            if (!dismissed) {
                countDownPaused = true;
            }
        }
    }
}
