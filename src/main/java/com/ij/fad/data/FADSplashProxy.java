/*
 * Loads one splash ad for a position id, builds a full-screen view for it, and runs a seconds
 * countdown on an optional skip view. loadAd cancels any earlier request and asks AdManager for a
 * new one. The listener parses the JSON reply into a NativeAdData, builds a SplashView in the
 * activity if it is still alive, and reports success or an error to the FADSplashLisener.
 * showSplash hands the built view out and clears the field, starting the countdown when a skip
 * view exists. The private finished flag is shared by the countdown task, the skip listener and
 * the view's attach and detach hooks, and stops further ticks once time runs out or the user
 * skips.
 */
package com.ij.fad.data;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ij.common.AdReporter;
import com.ij.common.AppInfoUtil;
import com.ij.common.Logger;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADSplashLisener;
import com.ij.f.d.response.AdListener;
import com.ij.f.d.response.AdManager;
import com.ij.f.d.response.AdRequest;
import com.ij.f.d.response.Response2;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FADSplashProxy {
    /**
     * Log tag for Logger and Log here; SplashSkipListener also reads it through SplashView.outer.
     */
    public final String                     tag             = FADSplashProxy.class.getSimpleName();
    /**
     * Set by the response listener once an ad is parsed and the activity checks pass; showSplash
     * returns it and sets it back to null.
     */
    public       SplashView                 splashView;
    /**
     * Reset to 1 at the start of each loadAd.
     */
    public       int                        state           = 1;
    /**
     * 跳过view
     */
    private      View                       skipView;
    /**
     * {@link FADSplashLisener}
     */
    public       FADSplashLisener           splashListener;
    private      String                     sourceId;
    public       String                     posId;
    /**
     * Stop flag for the countdown: countDownTask returns at once while it is true, and the attach
     * hook will not resume a countdown that has finished. Inside this class it is written only
     * through setFinished.
     */
    private      boolean                    finished        = false;
    /**
     * Held weakly so a pending ad request does not keep the activity alive; the response handler
     * checks that it is non-null and still usable before building any view.
     */
    private      WeakReference<Activity>    activityRef;
    /**
     * 当前请求
     */
    public       AdRequest                  adRequest;
    public       int                        adCount;
    /**
     * 请求管理器
     */
    private      AdManager                  adManager       = AdManager.getInstance();
    /**
     * 广告请求回调
     */
    public       AdListener                 listener        = new AdListener() {
                                                                    // A reply counts only when both the HTTP code and
                                                                    // the JSON StatusCode are 200. Any other StatusCode
                                                                    // passes its MsgInfo on as the error. Any exception
                                                                    // thrown inside the try, whether from parsing, view
                                                                    // setup or a listener callback, ends as error -1
                                                                    // "parse splash fad error".
                                                                    @Override
                                                                    public final void onResponse(
                                                                            Response2 response) {
                                                                        if (response.code == 200) {
                                                                            String body = response.body;
                                                                            try {
                                                                                Log.i(tag,
                                                                                        "load splash fad:"
                                                                                                + body);
                                                                                JSONObject json   = new JSONObject(
                                                                                        body);
                                                                                // getInt throws when StatusCode is absent or not
                                                                                // numeric, which lands in the catch below.
                                                                                int        status =
                                                                                        json.getInt(
                                                                                                "StatusCode");
                                                                                if (200 == status) {
                                                                                    JSONObject data =
                                                                                            json.optJSONObject(
                                                                                                    "Data");
                                                                                    // optJSONObject gives null when Data is absent or is
                                                                                    // not an object; that case is reported as no fad
                                                                                    // (code 5004) rather than as a parse error.
                                                                                    if (null
                                                                                            == data)
                                                                                        reportNoFad();
                                                                                    else {
                                                                                        NativeAdData splash =
                                                                                                new NativeAdData();
                                                                                        // Each getInt and getString throws when its key is
                                                                                        // absent, so a single missing field drops the whole
                                                                                        // ad through the catch. The JSON ActionType fills
                                                                                        // clickType, while AdType fills actionType.
                                                                                        splash.clickType = (
                                                                                                data.getInt(
                                                                                                        "ActionType"));
                                                                                        splash.actionUrl = (
                                                                                                data.getString(
                                                                                                        "ActionUrl"));
                                                                                        splash.code = (
                                                                                                data.getString(
                                                                                                        "AdCode"));
                                                                                        splash.desc = (
                                                                                                data.getString(
                                                                                                        "AdDesc"));
                                                                                        splash.iconUrl = (
                                                                                                data.getString(
                                                                                                        "IconUrl"));
                                                                                        splash.imgUrl = (
                                                                                                data.getString(
                                                                                                        "ImgUrl"));
                                                                                        splash.title = (
                                                                                                data.getString(
                                                                                                        "Title"));
                                            splash.actionType = (data.getInt("AdType"));
                                                                                        // The ad data shares the proxy's weak activity
                                                                                        // reference and position id because it also serves
                                                                                        // as the image click handler.
                                                                                        splash.activityRef = (
                                                                                                activityRef);
                                                                                        splash.posId = (
                                                                                                posId);
                                                                                        // The reply arrives asynchronously, so the activity
                                                                                        // may have been collected or may be finishing by
                                                                                        // now; in that case error -1 is reported and no view
                                                                                        // is built.
                                                                                        if (null==activityRef||null==activityRef.get() || activityRef.get()
                                                                                                .isFinishing()) {
                                                                                            notifyError(
                                                                                                    -1,
                                                                                                    "activity invalid");

                                                                                            return;
                                                                                        }
                                                                                        // Activity.isDestroyed exists only from API 17, so
                                                                                        // on older devices only the isFinishing check above
                                                                                        // applies.
                                                                                        if (Build.VERSION.SDK_INT
                                                                                                >= 17) {
                                                                                            if (activityRef.get()
                                                                                                    .isDestroyed()) {
                                                                                                notifyError(
                                                                                                        -1,
                                                                                                        "activity invalid");
                                                                                                return;
                                                                                            }
                                                                                        }
                                                                                        // setSkipView must run before the countdown starts,
                                                                                        // because it captures the skip view's current text
                                                                                        // as the countdown prefix and wires the skip click
                                                                                        // handler.
                                                                                        splashView =
                                                                                                new SplashView(
                                                                                                        activityRef.get());
                                                                                        splashView.setSkipView(
                                                                                                skipView);
                                                                                        splashView.setListener(
                                                                                                splashListener);
                                                                                        splashView.setImage(
                                                                                                splash.getImgUrl());
                                                                                        splashView.setOnClickListener(
                                                                                                splash);
                                                                                        // The skip view is made visible as soon as the ad
                                                                                        // loads, before showSplash runs.
                                                                                        if (skipView
                                                                                                != null) {
                                                                                            skipView.setVisibility(
                                                                                                    View.VISIBLE);
                                                                                        }
                                                                                        // Reports stage 1 for this position. loadAd reports
                                                                                        // 0 and showSplash reports 3, each with the same
                                                                                        // last argument 4.
                                                                                        AdReporter.report(null,
                                                                                                posId,
                                                                                                1,4);
                                                                                        notifyLoaded();
                                                                                    }
                                                                                } else
                                                                                    notifyError(
                                                                                            status,
                                                                                            json.getString(
                                                                                                    "MsgInfo"));
                                                                            } catch (Exception e) {
                                                                                // The raw body is logged so that a malformed reply
                                                                                // can be inspected.
                                                                                Log.e(tag,
                                                                                        "解析body["
                                                                                                + body
                                                                                                + "]失败",
                                                                                        e);
                                                                                notifyError(-1,
                                                                                        "parse splash fad error");
                                                                            }
                                                                        } else {
                                                                            notifyError(-1,
                                                                                    "load splash fad error");
                                                                        }
                                                                    }

                                                                    // A transport failure becomes error -1. adRequest is
                                                                    // cleared so that the next loadAd has nothing to
                                                                    // cancel.
                                                                    @Override
                                                                    public final void onFailure(
                                                                            Throwable throwable) {
                                                                        throwable.printStackTrace();
                                                                        notifyError(-1,
                                                                                "load splash fad failure");
                                                                        adRequest = null;
                                                                    }
                                                                };


    /**
     * Only stores its arguments, and nothing is requested until loadAd. Only the activity is held
     * weakly; the skip view and listener are held strongly.
     */
    public FADSplashProxy(Activity activity, View skipView, String sourceId, String posId,
                          FADSplashLisener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.skipView = skipView;
        this.splashListener = listener;
        this.sourceId = sourceId;
        this.posId = posId;
    }

    /**
     * A null or blank posId fails at once with -1 and sends no request. Otherwise any previous
     * request is cancelled and dropped before stage 0 is reported and a new request is issued with
     * the shared listener.
     */
    private void loadAd() {
        state = 1;
        if (posId == null || posId.trim()
                                  .length() == 0) {
            notifyError(-1, "pos id is null");
            return;
        }
        if (null != adRequest) {
            adRequest.cancel();
            adRequest = null;
        }
        Logger.info(tag, "load fad splash begin");
        AdReporter.report(null,posId,0,4);
        adRequest = AdManager.requestFad(posId, listener);
    }

    /**
     * Full-screen RelativeLayout holding the stretched ad image and a logo at the bottom-right. It
     * runs the countdown on its own Handler by reposting countDownTask each second. Being an inner
     * class, it reads and writes the owning proxy's finished flag and tag. When it leaves a window
     * it pauses the countdown, and when it rejoins one it resumes.
     */
    public final class SplashView extends RelativeLayout {

        public  ImageView     adImage;
        public  View          skipView;
        /**
         * AQuery rooted at this layout; child views are found by the ids that initViews assigned,
         * and images are loaded into them.
         */
        AQuery                query;
        FADSplashLisener      listener;
        /**
         * Created lazily in startCountDown on the calling thread's looper. While it is null, the
         * countdown and the attach and detach hooks do nothing.
         */
        public  Handler       handler;
        /**
         * The skip view's original text, captured in setSkipView; each tick shows this prefix, a
         * space, then the seconds left.
         */
        String                countDownPrefix = "";
        /**
         * Seconds left, starting at 5. startCountDown shows 5 and the first tick comes about two
         * seconds later, since CountDownRestarter waits one second and then posts the task one
         * second further. The ticks then show 4, 3, 2 and 1, and the fifth tick reaches 0 and
         * fires onAdTimeOver about six seconds after the start.
         */
        public int    countDown       = 5;
        private ImageView     logoView;
        /**
         * Set only when the view is detached while a handler exists and the countdown is not
         * finished, so onAttachedToWindow resumes only a countdown that was actually running.
         */
        private boolean       countDownPaused;
        /**
         * 所属的代理，供跳过监听使用
         */
        final FADSplashProxy  outer           = FADSplashProxy.this;
        /**
         * Each run takes one second off the count. At zero it marks the proxy finished, calls
         * onAdTimeOver and does not repost; otherwise it updates the skip text and reposts itself.
         * The finished check makes any tick that still runs after a skip or timeout do nothing.
         */
        Runnable countDownTask = new Runnable() {
            public void run() {
                if (finished) { return; }
                countDown--;
                if (countDown <= 0) {
                    Logger.info(tag, "splash timeOver");
                    FADSplashProxy.setFinished(FADSplashProxy.this,
                                    true);
                    if (null != listener) {
                        listener.onAdTimeOver();
                    }
                } else {
                    Logger.info(tag, "splash countDown:" + countDown);
                    setCountDown(countDown);
                    if (handler != null) {
                        handler.postDelayed(countDownTask,
                                1000);
                    }
                }
            }
        };

        /**
         * Used by the response handler. Each constructor only prints an initViews failure, so a
         * failed resource lookup can leave adImage or logoView null; setOnClickListener checks for
         * that.
         */
        public SplashView(Context context) {
            super(context);
            try {
                initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private SplashView(Context context, AttributeSet attrs) {
            super(context, attrs);
            try {
                initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private SplashView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            try {
                initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The four-argument RelativeLayout constructor exists only from API 21.
         */
        @TargetApi(21)
        private SplashView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            try {
                initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The ad image fills the parent with FIT_XY, which stretches it regardless of aspect
         * ratio; the logo is placed bottom-right. Both get ids from findResId so that AQuery can
         * find them again by the same names.
         */
        private void initViews()
                throws IllegalAccessException, NoSuchFieldException {
            adImage = new ImageView(getContext());
            adImage.setId(findResId("n1_t2_img"));
            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(adImage,
                    new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
            logoView = new ImageView(getContext());
            logoView.setId(findResId("n2_t2_img"));

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(ALIGN_PARENT_RIGHT);
            addView(logoView,
                    lp);
            // Created after the children are added, so lookups by id through this root can reach
            // them.
            query = new AQuery(this);
        }

        /**
         * AQuery loads the URL asynchronously into the ad image, with the memory cache off and the
         * file cache on. Failures are only printed, leaving the image empty.
         */
        public final void setImage(String url) {
            Logger.info(tag, "splash image:" + url);
            try {
                ((AQuery) query.id(findResId("n1_t2_img"))).image(url,
                        false,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Overloads View.setOnClickListener: clicks are attached to the ad image rather than the
         * whole layout, and nothing is attached when initViews failed before creating the image.
         */
        public final void setOnClickListener(NativeAdData adData) {
            if (null != adImage) {
                adImage.setClickable(true);
                adImage.setOnClickListener(new ClickListener(adData));
            }
        }

        /**
         * Only a TextView skip view shows the count; any other view type is left unchanged. For
         * example, prefix "Skip" and second 3 show "Skip 3".
         */
        public final void setCountDown(int second) {
            if (null != skipView) {
                if (skipView instanceof TextView) {
                    ((TextView) skipView).setText(countDownPrefix
                            +" "+ second);
                }
            }
        }

        /**
         * The prefix is read once, so calling this again after ticks have started would fold the
         * shown count into the prefix. The skip click handler is attached to any view type.
         */
        public final void setSkipView(View view) {
            this.skipView = view;
            if (null != skipView) {
                if (skipView instanceof TextView) {
                    countDownPrefix =
                            ((TextView) skipView).getText()
                                               .toString();
                }
                skipView.setOnClickListener(new SplashSkipListener(this));
            }
        }

        /**
         * Does nothing without a skip view, so in that case there are no ticks and onAdTimeOver
         * never fires. finished is reset to false before the first tick is scheduled, otherwise
         * countDownTask would return at once.
         */
        private void startCountDown() {
            if (skipView != null) {
                skipView.setVisibility(View.VISIBLE);
                setCountDown(countDown);
                if (null == handler) {
                    handler = new Handler();
                }
                FADSplashProxy.setFinished(FADSplashProxy.this,
                        false);
                handler.postDelayed(new CountDownRestarter(this),
                        1000);
            }
        }

        public final void setListener(FADSplashLisener listener) {
            this.listener = listener;
        }

        /**
         * On the first attach nothing is resumed because countDownPaused starts false. The pending
         * task is removed before reposting so that only one tick chain runs.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (countDownPaused) {
                countDownPaused = false;
                if (handler != null && !finished) {
                    handler.removeCallbacks(countDownTask);
                    handler.postDelayed(countDownTask, 1000);
                }
            }
        }

        /**
         * removeCallbacksAndMessages(null) drops every pending post on this handler, including a
         * pending CountDownRestarter. countDown keeps its value, so a later attach continues from
         * the same second.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                if (!finished) {
                    countDownPaused = true;
                }
            }
        }

        /**
         * Resolves a resource name through AppInfoUtil; its reflective exceptions propagate to the
         * callers, each of which catches them.
         */
        final int findResId(String id)
                throws IllegalAccessException, NoSuchFieldException {
            return AppInfoUtil.getInstance(getContext())
                              .getResId(id);
        }

        /**
         * Loads a logo from a URL, with the file cache on and the memory cache off; errors are
         * only printed.
         */
        private void setLogoImage(String url) {
            try {
                ((AQuery) query.find(findResId("n2_t2_img"))).image(url,
                        false,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Sets an already decoded bitmap as the logo; errors are only printed.
         */
        private void setLogoImage(Bitmap bitmap) {
            try {
                ((AQuery) query.find(findResId("n2_t2_img"))).image(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Forwards a tap on the ad image first to NativeAdData.onClicked and then to the splash
         * listener's onAdClicked; either call is skipped when its target is null.
         */
        final class ClickListener implements View.OnClickListener {
            private NativeAdData callback;

            private ClickListener(NativeAdData callback) {
                this.callback = callback;
            }

            @Override
            public final void onClick(View v) {
                Logger.info(tag, "splash click");
                if (null != callback) {
                    callback.onClicked(v);
                }
                if (null != listener) {
                    listener.onAdClicked();
                }
            }
        }
    }


    /**
     * 显示开屏
     *
     * @return 已加载的开屏View；未加载时返回null
     */
    private View showSplash() {

        // Stage 3 and onAdShow happen only when a view is loaded. The field is cleared before
        // returning, so a second call returns null until another load succeeds.
        if (splashView != null) {
            AdReporter.report(null,posId,3,4);
            if (splashListener != null) {
                splashListener.onAdShow();
            }
            if (splashView.skipView != null) {
                splashView.startCountDown();
            }
        }
        View view       = splashView;
        splashView = null;
        return view;
    }


    /**
     * Reports error 5004 to the listener and logs with a fresh Exception so the log carries a
     * stack trace.
     */
    private void reportNoFad() {
        if (splashListener != null) {
            splashListener.onADError(new FADError(5004,
                    "no fad"));
        }
        AdReporter.report(posId,"no fad",4);
        Log.e(tag, "no fad", new Exception("no fad"));
    }

    /**
     * Called only after the view is fully built, so a listener may call showSplash from
     * onADLoaded.
     */
    private void notifyLoaded() {
        if (splashListener != null) {
            splashListener.onADLoaded();
        }
        Logger.info(tag, "load fad splash success");
    }

    /**
     * The listener receives both the code and the message, but AdReporter receives only the
     * message. splashView and adRequest are left as they are.
     */
    public final void notifyError(int code, String msg) {
        if (splashListener != null) {
            splashListener.onADError(new FADError(code, msg));
        }
        AdReporter.report(posId,msg,4);
        Log.e(tag, msg, new Exception(msg));
    }

    /**
     * Lets SplashSkipListener, a separate class, write the private flag; it returns the value just
     * assigned.
     */
    public static boolean setFinished(FADSplashProxy proxy,
                                      boolean              finished) {
        return proxy.finished=finished;
    }
}
