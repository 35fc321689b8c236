/*
 * Shows a full-screen video ad. The activity looks up the ad template by the intent key, downloads
 * the video into a local folder, and plays it once the download succeeds, with a per-second
 * countdown running alongside. When the video ends or the download fails, it reveals a close
 * button and an end card. The end card is either an app card, whose button hands off to a download
 * service and follows progress through a listener registered in AdCache, or a web card that opens
 * a deeplink or h5 URL. Display and click tracking run on worker threads, filling
 * device-identifier macros into tracking URLs. Worker results reach the views through the
 * WeakHandler, which handleMsg dispatches by message code.
 */
package com.ij.f.d.ad;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ij.f.d.ad.down.DownloadStsInterface;
import com.ij.f.d.ad.down.WeakHandler;
import com.ij.f.d.ad.widget.SafeTextureView;
import com.ij.common.AdCache;
import com.ij.common.AdReporter;
import com.ij.common.ColorUtils;
import com.ij.common.DeviceInfo;
import com.ij.common.FileUtil;
import com.ij.common.IntentLauncher;
import com.ij.common.Logger;
import com.ij.common.ResourceFinder;
import com.ij.common.VideoPlayer;
import com.ij.f.d.data.response.AdData;
import com.ij.f.d.data.response.AdTemplate;
import com.ij.f.d.data.response.AdInfo;
import com.ij.f.d.data.response.TrackingEvent;
import com.ij.f.d.download.DownloadTask;
import com.ij.f.d.download.listener.DownloadListener;
import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;
import com.ij.f.d.response.AdManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * place the play page and the end page who are  in a Activity
 */
public class KSVideoAdActivity extends Activity implements WeakHandler.IWeakHandleMsg {

    // mark user can close,may be when video completed or user clicked close button
    boolean canClose;
    /**
     * Intent extra name: launch() stores the cache key under it and initTemplate reads it back.
     */
    static final String KEY_TEMPLATE = "key_template";
    /**
     * Set by onPlayerReady or when the downloaded file is handed to play(). onPause and onResume
     * touch the player only when this is true.
     */
    private boolean isPlayerReady;
    // the player is paused
    boolean isPaused;
    // the video download progress bar
    private ProgressBar progressBar;
    /**
     * Null until the end card is built. It then holds either the app layout or the h5 layout, and
     * refreshEndCard returns early once it is set.
     */
    private LinearLayout endCardLayout;
    // ad data
    AdTemplate adTemplate;
    // has notified the video completion callback
    boolean hasNotifiedEnd;
    // DownloadState
    DownloadState downloadState = DownloadState.NEW;
    // the handler post message to ui thread
    WeakHandler handler = new WeakHandler(KSVideoAdActivity.this);

    // close reason: 0 closed by the user, 1 video completed
    int closeType = 2;
    // the video player
    VideoPlayer videoPlayer;
    // path of the downloaded apk
    private String apkPath = "";
    // the video textureView
    private SafeTextureView videoView;
    // the thumbnail
    ImageView thumbView;
    // the volume mute or not
    TextView soundSwitch;
    // the close button
    private View closeView;
    // the close button container
    private ViewGroup closeContainer;
    //the download bar
    private TextProgressBar downloadButton;
    // the timeCount view
    private TextView timeCountView;
    /**
     * Filled from message 131, which setImageURL posts with the decoded app icon.
     */
    private NiceImageView appIconView;
    private TextView descView;
    // the description view in h5 style
    private TextView h5DescView;
    private TextView titleView;

    // remaining countdown time in milliseconds
    private long countdownMillis;
    /**
     * Moment the countdown was paused; zero means not paused, so resumeCountdown restarts ticks
     * only after a pauseCountdown.
     */
    private long pauseTime;
    // 记录下载下来的文件的地址
    String downloadDir;

    private final String logTag = "KSVideo";

    // --------------------------------- 视频广告曝光监测 --------------------

    // mac address
    private String macAddress = "";
    // mac address md5
    private String macMd5 = "";
    // md5 of the mac address without colons
    private String macWordMd5 = "";
    // android-id
    private String androidId = "";
    // android-id md5
    private String androidIdMd5 = "";
    // android-id sha1
    private String androidIdSha1 = "";
    // imei
    private String imei = "";
    // imei md5
    private String imeiMd5 = "";
    // imei sha1
    private String imeiSha1 = "";

    /**
     * replace the macros of track url
     *
     * @param input     track url
     * @param timestamp the time filled into __TS__
     * @return replaced url
     */
    private String replaceMacros(String input, long timestamp) {
        // A null URL yields an empty string, so callers still have a value to report.
        if (input == null) {
            return "";
        }
        // Each placeholder is replaced literally and in turn, and a null identifier becomes empty.
        // For example "x?m=__MAC2__&t=__TS__" with timestamp 1000 becomes "x?m=" plus macMd5 plus
        // "&t=1000".
        String result = input
                .replace("__MAC__", macAddress == null ? "" : macAddress)
                .replace("__MAC2__", macMd5 == null ? "" : macMd5)
                .replace("__MAC3__", macWordMd5 == null ? "" : macWordMd5)
                .replace("__ANDROIDID__", androidId == null ? "" : androidId)
                .replace("__ANDROIDID2__", androidIdMd5 == null ? "" : androidIdMd5)
                .replace("__ANDROIDID3__", androidIdSha1 == null ? "" : androidIdSha1)
                .replace("__IMEI__", imei == null ? "" : imei)
                .replace("__IMEI2__", imeiMd5 == null ? "" : imeiMd5)
                .replace("__IMEI3__", imeiSha1 == null ? "" : imeiSha1)
                .replace("__TS__", String.valueOf(timestamp));
        return result;
    }

    /**
     * Resets the close and end-notification flags, then loads the template from AdCache by the
     * intent key. If nothing is cached the activity finishes and returns before marking the
     * template impressed.
     */
    private void initTemplate() {
        canClose = false;
        hasNotifiedEnd = false;
        String key = getIntent().getStringExtra(KEY_TEMPLATE);
        adTemplate = AdCache.getAdItem(key);
        if (adTemplate == null) {
            finish();
            return;
        }
        adTemplate.impressed = true;
    }

    /**
     * Runs reporting on a new thread. Action 1 reports a display: the show URL plus every tracking
     * URL of type 1. Action 2 reports a click: the click URL plus type-2 URLs. Each URL is also
     * posted to the handler as message 155 with a label. One currentTime is read per call, so
     * every __TS__ in one event carries the same value.
     */
    private void reportTrack(final int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (adTemplate == null || adTemplate.getFirstAdInfo() == null) {
                    return;
                }
                AdData adData = adTemplate.getFirstAdInfo();
                long currentTime = System.currentTimeMillis();
                if (action == 1) {
                    // -------------- report track of display --------------
                    // show url
                    String url = adData.baseInfo.showUrl;
                    if (!TextUtils.isEmpty(url)) {
                        Message msg = new Message();
                        msg.what = 155;
                        msg.obj = "show url:" + url;
                        handler.sendMessage(msg);
                        AdManager.getInstance().reportTrack(KSVideoAdActivity.this, url);
                    }
                    List<TrackingEvent> trackList = adData.trackInfos;
                    if (trackList != null && trackList.size() > 0) {
                        for (TrackingEvent track : trackList) {
                            // Only type-1 entries are display tracking; type-2 entries are sent by
                            // the click branch below.
                            if (track.type == 1L) {
                                for (String trackItem : track.urls) {
                                    Message msg = new Message();
                                    msg.what = 155;
                                    // replaceMacros runs twice per URL, once for the label and
                                    // once for the report. Both use currentTime, so the two
                                    // strings match.
                                    msg.obj = "track url:" + replaceMacros(trackItem, currentTime);
                                    handler.sendMessage(msg);
                                    AdManager.getInstance().reportTrack(KSVideoAdActivity.this, replaceMacros(trackItem, currentTime));
                                }
                            }
                        }
                    }
                    // Sends this position's id with codes 3 and 5; the click branch sends 4 and 5.
                    AdReporter.send(null, String.valueOf(adTemplate.posId), 3, 5);
                }
                // -------------- report track of click --------------
                else if (action == 2) {
                    String url = adData.baseInfo.clickUrl;
                    if (!TextUtils.isEmpty(url)) {
                        Message msg = new Message();
                        msg.what = 155;
                        msg.obj = "click url:" + url;
                        handler.sendMessage(msg);
                        AdManager.getInstance().reportTrack(KSVideoAdActivity.this, url);
                    }
                    List<TrackingEvent> trackList = adData.trackInfos;
                    if (trackList != null && trackList.size() > 0) {
                        for (TrackingEvent track : trackList) {
                            if (track.type == 2L) {
                                for (String trackItem : track.urls) {
                                    Message msg = new Message();
                                    msg.what = 155;
                                    msg.obj = "track url:" + replaceMacros(trackItem, currentTime);
                                    handler.sendMessage(msg);
                                    AdManager.getInstance().reportTrack(KSVideoAdActivity.this, replaceMacros(trackItem, currentTime));
                                }
                            }
                        }
                    }
                    // ----------- user report --------
                    AdReporter.send(null, String.valueOf(adTemplate.posId), 4, 5);
                }
            }
        }).start();
    }

    /**
     * Downloads the video into downloadDir under the URL's hash plus ".mp4", the same name
     * finish() rebuilds to delete it. Progress and state changes come back through
     * MyDownloadListener, whose SUCCEED case starts playback and the countdown. The method is
     * synchronized on the activity.
     */
    private synchronized void startDownload(String url) {
        MyDownloadListener listener = new MyDownloadListener();
        DownloadTask downloadTask = new DownloadTask(getApplicationContext())
                // 设置下载地址
                .setUrl(url)
                // 设置保存名字
                .setFileName(FileUtil.hashFileName(url) + ".mp4")
                // 设置保存地址
                .setSavePath(downloadDir);
        // 设置回调，不设置不会收到通知
        downloadTask.listener = listener;
        // 开始下载
        downloadTask.start();
    }

    /**
     * Binds every view by resource name through ResourceFinder and wires the sound toggle and the
     * close button. It builds the end card, creates the player and its event listener, then starts
     * the video download and reports the display. It dereferences adTemplate at once, so
     * initTemplate must have run first. Any exception thrown here reaches the catch in onCreate,
     * which finishes the activity.
     */
    private void initViews() throws IllegalAccessException, NoSuchFieldException {

        videoView = (SafeTextureView) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_video_textureview"));
        // --------------- the button of volume mute or not ------------------
        soundSwitch = (TextView) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_video_soundswitch"));
        // Selected means sound on. It starts selected because the player is created with audio
        // enabled below.
        soundSwitch.setSelected(true);
        soundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the player exists are ignored, and the icon stays as it is.
                if (videoPlayer != null) {
                    // 如果当前是静音，将图片设置为有声音图片，否则将图片设置为静音图片
                    if (soundSwitch.isSelected()) {
                        videoPlayer.setAudioEnabled(false);
                        soundSwitch.setSelected(false);
                    } else {
                        videoPlayer.setAudioEnabled(true);
                        soundSwitch.setSelected(true);
                    }
                }
            }
        });
        closeContainer = (ViewGroup) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_close_container"));
        closeView = findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_video_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        timeCountView = (TextView) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_video_timecount"));
        thumbView = (ImageView) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_video_imgThumb"));

        progressBar = (ProgressBar) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("progressBar"));

        // ------------------- end bar -------------------------
        downloadButton = (TextProgressBar) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_endbar_downloadBtn"));
        titleView = (TextView) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_endbar_title"));
        descView = (TextView) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_endbar_desc"));
        h5DescView = (TextView) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_h5playbar_desc"));
        appIconView = (NiceImageView) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_endbar_appicon"));
        appIconView.setBorderWidth(2);
        appIconView.setBorderColor(0xFFFFFFFF);
        appIconView.setCornerRadius(8);

        // The pink progress drawable is looked up by name at runtime, like the views.
        downloadButton.setProgressDrawable(getResources().getDrawable(ResourceFinder.getInstance(KSVideoAdActivity.this).getIdentifier(ResourceFinder.drawableSource, "ks_progress_drawable_pink", "drawable")));
        // Converts 16dp to pixels with rounding: at density 3.0 this gives (int)(48 + 0.5) = 48.
        downloadButton.setTextDimen((int) (getResources().getDisplayMetrics().density * 16.0f + 0.5f));
        downloadButton.setTextColor(ColorUtils.parseColorSafe("#FF9882FF"));
        downloadButton.setTextColors(0xFFFFFFFF, ColorUtils.parseColorSafe("#FF9882FF"));
        // endCardLayout is never set before this point when called from onCreate, so the card is
        // always built here, the same way refreshEndCard builds it.
        if (endCardLayout == null) {
            // The cover goes to the thumbnail through message 132; the app icon below uses 131.
            setImageURL(adTemplate.getFirstAdInfo().materialInfo.getCoverUrl(), 132);
            // adType 1 selects the app-download card; any other value selects the h5 card.
            if (adTemplate.getFirstAdInfo().baseInfo.adOperationType == 1) {
                setImageURL(adTemplate.getFirstAdInfo().baseInfo.appIconUrl, 131);
                // app style endcard
                endCardLayout = (LinearLayout) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_playendbar"));
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click report and installApp run only in these four states. SUCCEED
                        // and INSTALLED are included, so the button still acts after a finished
                        // download or install.
                        if (downloadState == DownloadState.NEW || downloadState == DownloadState.FAILED
                                || downloadState == DownloadState.SUCCEED || downloadState == DownloadState.INSTALLED) {
                            reportTrack(2);
                            installApp();
                        }
                        // otherwise the task is downloading, do nothing
                    }
                });
                titleView.setText(adTemplate.getFirstAdInfo().baseInfo.appName);
                descView.setText(adTemplate.getFirstAdInfo().baseInfo.adDescription);


                // An installed package shows the open label at full progress. Otherwise, a file in
                // downloadDir named by hashing the download URL marks a finished download.
                if (FileUtil.isAppInstalled(KSVideoAdActivity.this, adTemplate.getFirstAdInfo().baseInfo.appPackage)) {  // 如果已经安装
                    downloadState = DownloadState.INSTALLED;
                    downloadButton.setProgressText("打开", 100);
                } else {
                    // getAppPackage returns the download URL, so this name is that URL's hash with
                    // no extension. downloadDir ends with a slash, so plain concatenation forms
                    // the path.
                    String fileName = FileUtil.hashFileName(getAppPackage());
                    File file = new File(downloadDir + fileName);
                    if (!file.exists()) {
                        downloadButton.setProgressText("立即安装", 0);
                    } else {
                        downloadState = DownloadState.SUCCEED;
                        downloadButton.setProgressText("点击安装", 100);
                    }
                }

            } else {
                // H5 style endcard
                endCardLayout = (LinearLayout) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_playendbar_h5"));
                // The h5 button reports a click, then opens the link, which also finishes the
                // activity.
                endCardLayout.findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_h5playbar_btn")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reportTrack(2);
                        openLink();
                    }
                });
                h5DescView.setText(adTemplate.getFirstAdInfo().baseInfo.adDescription);
            }
        }
        // An empty anonymous Factory subclass creates a player bound to the texture view.
        videoPlayer = new VideoPlayer.Factory() {
        }.craeteVideoPlayer(videoView);
        // Plays once; reaching the end leads to onVideoEnd.
        videoPlayer.setLooping(false);
        videoPlayer.setAudioEnabled(true);
        videoPlayer.setOnPlayerEventListener(new VideoPlayer.OnPlayerEventListener() {
            @Override
            public void onPlayerReady() {
                isPlayerReady = true;
            }

            @Override
            public void onVideoPlayStart() {
                // A start event while isPaused is set is swallowed, so a paused player never
                // reports a start.
                if (isPaused) {
                    return;
                }
                notifyPlayStart();
            }

            @Override
            public void onVideoPlayPause() {
                // isPaused mirrors the player's own pause. onPause and onResume skip the player
                // while it is set.
                isPaused = true;
                notifyPlayPause();
            }

            @Override
            public void onVideoPlayResume() {
                // The flag is cleared first so the delegated start is not swallowed. Every resume
                // therefore reports event "399" and onVideoStart again.
                isPaused = false;
                onVideoPlayStart();
            }

            @Override
            public void onVideoPlayStop() {
                // A stop only forwards to the callback. An end also shows the close button and the
                // end card.
                notifyPlayEnd();
            }

            @Override
            public void onVideoPlayEnd() {
                onVideoEnd();
            }

            @Override
            public void onVideoPlayError(int what, int extra) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });

        // If starting the download throws, the activity finishes; the display report below still
        // runs.
        try {
            startDownload(adTemplate.getFirstAdInfo().materialInfo.getTypeOneMaterialUrl());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        reportTrack(1);
    }

    /**
     * Builds the end card only when it does not exist yet, with the same branches as the block in
     * initViews. App cards get the install button, title, description and current install state;
     * other cards get the h5 button and description.
     */
    private void refreshEndCard() throws IllegalAccessException, NoSuchFieldException {
        if (endCardLayout != null) {
            return;
        }
        setImageURL(adTemplate.getFirstAdInfo().materialInfo.getCoverUrl(), 132);
        if (adTemplate.getFirstAdInfo().baseInfo.adOperationType == 1) {
            setImageURL(adTemplate.getFirstAdInfo().baseInfo.appIconUrl, 131);
            // app style endcard
            endCardLayout = (LinearLayout) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_playendbar"));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadState == DownloadState.NEW || downloadState == DownloadState.FAILED
                            || downloadState == DownloadState.SUCCEED || downloadState == DownloadState.INSTALLED) {
                        reportTrack(2);
                        installApp();
                    }
                    // otherwise the task is downloading, do nothing
                }
            });
            titleView.setText(adTemplate.getFirstAdInfo().baseInfo.appName);
            descView.setText(adTemplate.getFirstAdInfo().baseInfo.adDescription);

            if (FileUtil.isAppInstalled(KSVideoAdActivity.this, adTemplate.getFirstAdInfo().baseInfo.appPackage)) {  // 如果已经安装
                downloadState = DownloadState.INSTALLED;
                downloadButton.setProgressText("打开", 100);
            } else {
                String fileName = FileUtil.hashFileName(getAppPackage());
                File file = new File(downloadDir + fileName);
                if (file.exists()) {
                    downloadState = DownloadState.SUCCEED;
                    downloadButton.setProgressText("点击安装", 100);
                } else {
                    downloadButton.setProgressText("立即安装", 0);
                }
            }
        } else {
            // H5 style endcard
            endCardLayout = (LinearLayout) findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_playendbar_h5"));
            endCardLayout.findViewById(ResourceFinder.getInstance(KSVideoAdActivity.this).getId("ksad_h5playbar_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportTrack(2);
                    openLink();
                }
            });
            h5DescView.setText(adTemplate.getFirstAdInfo().baseInfo.adDescription);
        }
    }

    /**
     * Called when playback ends. It shows the thumbnail over the finished video, reveals the close
     * button and end card, and cancels any pending countdown tick. It then reports event "400",
     * sets closeType to 1, and sends the completion callback at most once.
     */
    private void onVideoEnd() {
        thumbView.setVisibility(View.VISIBLE);
        showCloseButton();
        handler.removeMessages(241);
        AdManager.getInstance().reportEvent(KSVideoAdActivity.this, adTemplate.getFirstAdInfo().baseInfo.convUrl, "400");
        closeType = 1;
        notifyPlayEndOnce();
    }

    /**
     * closeType 0 marks a close by the user before finishing.
     */
    private void closePage() {
        closeType = 0;
        finish();
    }

    /**
     * Uses the deeplink when it is non-empty and falls back to h5Url. The link opens through
     * IntentLauncher, then the activity finishes.
     */
    private void openLink() {
        AdData adData = adTemplate.getFirstAdInfo();
        final AdInfo conversionInfo = adData.conversionInfo;
        String url = conversionInfo.h5Url;

        // 优先使用deeplink链接
        if (!TextUtils.isEmpty(conversionInfo.deeplinkUrl)) {
            url = conversionInfo.deeplinkUrl;
        }
        IntentLauncher.openBrowser(this, url);
        KSVideoAdActivity.this.finish();
        return;
    }

    /**
     * Registers downloadListener in AdCache under the download URL, then starts the download
     * service for that URL and app name. finish() removes the same key again.
     */
    private void installApp() {
        AdCache.putDownloadSts(getAppPackage(), downloadListener);
        IntentLauncher.startDownloadService(KSVideoAdActivity.this, getAppPackage(), adTemplate.getFirstAdInfo().baseInfo.appName);
        return;
    }

    /**
     * Returns the conversion's app download URL, not a package name. This value is the AdCache key
     * and the input for the hashed file name.
     */
    final String getAppPackage() {
        return adTemplate.getFirstAdInfo().conversionInfo.appDownloadUrl;
    }

    /**
     * Listener that installApp registers. Each callback updates downloadState and the button
     * label, and checks the button for null first. Empty callbacks leave state unchanged.
     */
    DownloadStsInterface downloadListener = new DownloadStsInterface() {
        @Override
        public void started(DownloadInfo downloadInfo) {

        }

        @Override
        public void paused(DownloadInfo downloadInfo) {

        }

        @Override
        public void progress(DownloadInfo downloadInfo, int progress) {
            try {
                if (downloadButton != null) {
                    // Progress of 100 or more shows the install label at full; lower values show
                    // the percentage, so 42 shows "42%" with the bar at 42.
                    if (progress >= 100) {
                        downloadButton.setProgressText("点击安装", 100);
                    } else {
                        downloadButton.setProgressText(progress + "%", progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void stoped(DownloadInfo downloadInfo) {

        }

        @Override
        public void completed(DownloadInfo downloadInfo) {
            // SUCCEED lets the button accept clicks again. The saved apkPath is deleted by
            // finish().
            downloadState = DownloadState.SUCCEED;
            if (null != downloadInfo) {
                apkPath = downloadInfo.savePath + downloadInfo.fileName;
            }
            if (downloadButton != null) {
                downloadButton.setProgressText("点击安装", 100);
            }
        }

        @Override
        public void installing(DownloadInfo downloadInfo) {
            if (downloadButton != null) {
                downloadButton.setProgressText("安装中", 100);
            }
        }

        @Override
        public void installed(String packageName) {
            // INSTALLED keeps the button clickable and switches it to the open label.
            downloadState = DownloadState.INSTALLED;
            if (downloadButton != null) {
                downloadButton.setProgressText("打开", 100);
            }
        }

        @Override
        public void failed(DownloadInfo downloadInfo) {
            // FAILED lets the next click retry through installApp, with the bar reset to 0.
            downloadState = DownloadState.FAILED;
            if (downloadButton != null) {
                downloadButton.setProgressText("失败", 0);
            }
        }

        @Override
        public void resumed(DownloadInfo info) {

        }
    };

    private void startCountdown() {
        // Duration plus one second, because the first tick runs at once and subtracts a second. A
        // 15 s video gives 16000 ms, and the first tick shows 15. Removing queued 241 messages
        // keeps a single tick chain.
        countdownMillis = 1000 + (adTemplate.getFirstAdInfo().baseInfo.adShowDuration * 1000);
        handler.removeMessages(241);
        handler.sendEmptyMessage(241);
    }

    /**
     * Removing queued ticks freezes countdownMillis where it is. pauseTime only flags the pause
     * for resumeCountdown.
     */
    private void pauseCountdown() {
        handler.removeMessages(241);
        pauseTime = System.currentTimeMillis();
    }

    private void resumeCountdown() {
        // Restarts only after a pause, with the next tick one second later rather than at once, so
        // the count continues from where it stopped.
        if (pauseTime > 0) {
            pauseTime = 0;
            handler.sendEmptyMessageDelayed(241, 1000L);
        }
    }

    /**
     * Makes the page closable, so back works, stops the ticks and shows the end card. It then
     * animates a ratio from 1 to 0: the countdown view shrinks from its width captured before the
     * animation and fades out while the close button fades in. At ratio 0.25 a 200px view is 50px
     * wide and the close button alpha is 0.75. endCardLayout must already have been set by
     * initViews.
     */
    final void showCloseButton() {
        canClose = true;
        handler.removeMessages(241);
        final int width = timeCountView.getWidth();
        closeView.setVisibility(View.VISIBLE);
        closeView.setAlpha(0);
        endCardLayout.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is read through its string form and parsed back to a float.
                float ratio = Float.valueOf(animation.getAnimatedValue() + "");
                int value = (int) (width * ratio);
                timeCountView.setWidth(value);
                timeCountView.setAlpha(ratio);
                closeView.setAlpha(1 - ratio);
            }
        });
        animator.start();
    }

    /**
     * Starts this activity for a cached template key. NEW_TASK lets a context that is not an
     * activity start it.
     */
    public static void launch(Context context, @NonNull final String key) {
        Intent intent = new Intent();
        intent.setClass(context, KSVideoAdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_TEMPLATE, key);
        context.startActivity(intent);
    }

    // 通知视频播放完成， 只执行一次
    private void notifyPlayEndOnce() {
        // hasNotifiedEnd is reset only in initTemplate, so repeat calls after the first return
        // early. The callback is looked up by the template's position id; a video watched to its
        // end earns the reward.
        AdTemplate ad = adTemplate;
        if (ad == null || hasNotifiedEnd) {
            return;
        }
        hasNotifiedEnd = true;
        AdCache.Callback2 callback = AdCache.getCallback(String.valueOf(ad.posId));
        if (callback != null) {
            callback.onVideoComplete();
            callback.onReward();
        }
    }

    // 通知视频开始播放
    private void notifyPlayStart() {
        // A start reports event "399", then calls the position's onVideoStart if a callback is
        // registered.
        if (adTemplate == null) {
            return;
        }
        AdManager.getInstance().reportEvent(KSVideoAdActivity.this, adTemplate.getFirstAdInfo().baseInfo.convUrl, "399");
        AdCache.Callback2 callback = AdCache.getCallback(String.valueOf(adTemplate.posId));
        if (callback != null) {
            Logger.debug(logTag, "notifyPlayStart");
            callback.onVideoStart();
        }
    }

    // 通知视频播放停止
    private void notifyPlayEnd() {
        // A stop forwards only to onVideoStop and reports no event.
        if (adTemplate == null) {
            return;
        }
        AdCache.Callback2 callback = AdCache.getCallback(String.valueOf(adTemplate.posId));
        if (callback != null) {
            Logger.debug(logTag, "notifyPlayEnd");
            callback.onVideoStop();
        }
    }

    // 通知视频暂停播放
    final void notifyPlayPause() {
        // Also called by onBackPressed before the page leaves.
        if (adTemplate == null) {
            return;
        }
        AdCache.Callback2 callback = AdCache.getCallback(String.valueOf(adTemplate.posId));
        if (callback != null) {
            callback.onVideoPause();
        }
    }

    /**
     * Uses the same rule as onCreate: an FADDOWNLOAD folder on external storage when it is
     * mounted, otherwise under the app's files directory. Missing folders are created. The
     * trailing slash lets callers append file names directly.
     */
    private void initDownloadDir() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FADDOWNLOAD/";
        } else {
            downloadDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/FADDOWNLOAD/";
        }
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Before finishing, tells the position's callback the page closed, unregisters the download
     * listener and deletes the downloaded video,
     * rebuilding its name the way startDownload built it. It also deletes any apk the completed
     * callback recorded. Exceptions are swallowed, so super.finish() is always reached.
     */
    @Override
    public void finish() {
        Logger.debug(logTag, "VideoAd Activityfinish");
        try {
            if (adTemplate != null) {
                AdCache.Callback2 callback = AdCache.getCallback(String.valueOf(adTemplate.posId));
                if (callback != null) {
                    callback.onClose();
                }
                AdCache.getDownloadStsMap().remove(getAppPackage());

                String apkUrl = adTemplate.getFirstAdInfo().materialInfo.getTypeOneMaterialUrl();
                String apkName = FileUtil.hashFileName(apkUrl);
                File apkFile = new File(downloadDir, apkName + ".mp4");
                if (apkFile.exists()) {
                    apkFile.delete();
                }
            }
            File apk = new File(apkPath);
            //清除已安装应用程序的安装包
            if (apk.exists()) {
                apk.delete();
            }

        } catch (Exception ex) {

        }
        super.finish();
    }

    /**
     * Handles messages this class posts: 131 sets the app icon, 132 sets the thumbnail, and 241 is
     * one countdown tick. Messages with any other code, including 155 from reportTrack, fall
     * through with no action.
     */
    @Override
    public void handleMsg(Message msg) {
        int what = msg.what;
        switch (what) {
            case 131: {
                Bitmap bm = (Bitmap) msg.obj;
                appIconView.setImageBitmap((bm));
                return;
            }
            case 132: {
                Bitmap bm = (Bitmap) msg.obj;
                thumbView.setImageBitmap(bm);
                return;
            }
            case 241:
                // Each tick subtracts a second. While whole seconds remain, it shows the label and
                // schedules the next tick. From 2000 ms: the tick leaves 1000 and shows 1, then
                // the next leaves 0 and the chain stops with the last text shown. Reaching zero
                // does not show the close button; only onVideoEnd or a failed download does.
                countdownMillis -= 1000;
                int sec = (int) (countdownMillis / 1000);
                if (sec > 0) {
                    SpannableString spannableString = new SpannableString(sec + "s后可关闭");
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#9BE20D"));
                    // The color span covers only the digits: for 12 it spans characters 0 to 2.
                    spannableString.setSpan(span, 0, String.valueOf(sec).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeCountView.setText(spannableString);
                    handler.sendEmptyMessageDelayed(241, 1000);
                }
                return;
        }

    }

    @Override
    public void onBackPressed() {
        // Back does nothing until canClose is set by showCloseButton; after that a pause is
        // reported before the default handling.
        if (canClose) {
            notifyPlayPause();
            super.onBackPressed();
        }
    }

    // 下载回调
    private class MyDownloadListener implements DownloadListener {

        /**
         * Only logs. Percent is downloaded over total, 0 when total is 0: 300 of 1200 gives 25.
         */
        @Override
        public void onProgress(DownloadInfo info, long readedSize, long fileSize) {
            int progress = info.totalSize == 0 ? 0 : (int) (info.downloadedSize * 100 / info.totalSize);
            long speed = readedSize != 0 ? fileSize / readedSize : 0;
            Log.d(logTag, "ks video Download onProgress()# progress, speed: " + progress + ", " + speed);
        }

        @Override
        public void onStateChanged(DownloadInfo info, DownloadState state) {
            Log.d(logTag, "ks video Download# onStateChanged()# ---------- " + state + " ----------");
            switch (state) {
                case SUCCEED:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // 视频播放器存在时播放下载好的视频
                    if (videoPlayer != null && adTemplate != null) {
                        // An older file with the final name is removed first, so renameTo can use
                        // that name.
                        String fileName = info.fileName;
                        File apk = new File(info.savePath + fileName);
                        if (apk.exists()) {
                            apk.delete();
                        }
                        // 将临时文件重命名为最终文件名
                        File file = new File(info.savePath + info.tempFileName);

                        if (file.exists()) {
                            file.renameTo(new File(info.savePath + fileName));
                            file.delete();
                        }


                        File playFile = new File(info.savePath + fileName);
                        if (playFile.exists()) {
                            // Marks the player ready directly, so onPause and onResume act on it
                            // even before onPlayerReady arrives.
                            isPlayerReady = true;
                            videoPlayer.play(playFile);
                        }
                        // The countdown starts even when the final file is not found.
                        startCountdown();
                    }
                    break;
                case STARTED:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case FAILED:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        endCardLayout.setVisibility(View.VISIBLE);
                        closeView.setVisibility(View.VISIBLE);
                        thumbView.setVisibility(View.VISIBLE);
                        // showCloseButton also sets canClose and cancels the ticks, which the
                        // lines above do not.
                        showCloseButton();
                    }
                    break;
                default:
                    break;
            }
            Log.d(logTag, "ks video Download# onStateChanged()# fileInfo: " + info);
        }

        @Override
        public void onError(DownloadInfo info, Exception e) {
            e.printStackTrace();
            // Adds the cause's message when a cause exists.
            Log.d(logTag, e.getCause() == null ? "ks video Download onError()# Message: " + e.getMessage() : "ks video Download onError()# Message: " + e.getMessage() + "\n" + e.getCause().getMessage());
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                endCardLayout.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Computes the identifiers and their hashes before anything else, so replaceMacros has them
     * when reportTrack runs. Hashes are made only for non-empty values, and the rest stay empty
     * strings. It then sets the layout, prepares the download folder, loads the template and binds
     * the views; any exception finishes the activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 获取设备的唯一标识
        macAddress = DeviceInfo.getWifiMacAddress(this);
        if (!TextUtils.isEmpty(macAddress)) {
            macMd5 = FileUtil.md5(macAddress);
            // Hashes the MAC with its colons removed, so "aa:bb" is hashed as "aabb".
            macWordMd5 = FileUtil.md5(macAddress.replaceAll(":", ""));
        }
        // androidId is filled from DeviceInfo.getSerialNumber.
        androidId = DeviceInfo.getSerialNumber(this);
        if (!TextUtils.isEmpty(androidId)) {
            androidIdMd5 = FileUtil.md5(androidId);
            androidIdSha1 = FileUtil.sha1(androidId);
        }
        imei = DeviceInfo.getDeviceId(this);
        if (!TextUtils.isEmpty(imei)) {
            imeiMd5 = FileUtil.md5(imei);
            imeiSha1 = FileUtil.sha1(imei);
        }
        Log.d(logTag, "mac=" + macAddress + ";macMd5=" + macMd5 + ";macWordMd5=" + macWordMd5);
        Log.d(logTag, "androidId=" + androidId + ";androidIdMd5=" + androidIdMd5 + ";androidIdSha1=" + androidIdSha1);
        Log.d(logTag, "imei=" + imei + ";imeiMd5=" + imeiMd5 + ";imeiSha1=" + imeiSha1);

        try {
            setContentView(ResourceFinder.getInstance(KSVideoAdActivity.this).getIdentifier(ResourceFinder.layoutSource, "ks_activity_video", "layout"));
            // Same folder rule as initDownloadDir, with a trailing slash so file names can be
            // appended.
            downloadDir = isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/FADDOWNLOAD/" : getApplicationContext().getFilesDir().getAbsolutePath() + "/FADDOWNLOAD/";
            File dir = new File(downloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The template must load before initViews, which dereferences it.
            initTemplate();
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "ks setContentView:", e);
            finish();
        }
    }

    /**
     * Releases the player after the superclass teardown; errors are only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            Logger.debug(logTag, "VideoAd onDestroy");
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Pauses only a ready player that has not paused itself, then freezes the countdown.
        super.onPause();
        if (videoPlayer != null && !isPaused && isPlayerReady) {
            videoPlayer.pause();
        }
        pauseCountdown();
    }

    @Override
    protected void onResume() {
        // Resumes the player under the same conditions as onPause and restarts the countdown. It
        // then refreshes the download button: an installed app shows the open label, and an
        // existing downloaded file shows the install label. Unlike building the end card, this
        // does not change downloadState.
        super.onResume();
        if (videoPlayer != null && !isPaused && isPlayerReady) {
            videoPlayer.resume();
        }
        resumeCountdown();

        // 安装成功返回需要重新刷新EndCard
        if (adTemplate != null) {
            if (FileUtil.isAppInstalled(KSVideoAdActivity.this, adTemplate.getFirstAdInfo().baseInfo.appPackage)) {  // 如果已经安装
                downloadButton.setProgressText("打开", 100);
            } else {
                String fileName = FileUtil.hashFileName(getAppPackage());
                File file = new File(downloadDir + fileName);
                if (file.exists()) {
                    downloadButton.setProgressText("点击安装", 100);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(logTag, "VideoAd onStop");
    }

    // 读取网络图片，传进来的图片地址是字符串，所以传进来的参数
    public void setImageURL(final String url, final int what) {
        //开启一个线程用于联网
        if (TextUtils.isEmpty(url)) return;
        // An empty URL returns before this point. The fetch runs on a new thread with a 10-second
        // connect timeout. Only an HTTP 200 response is decoded, and the bitmap goes to the
        // handler under the given code, 131 or 132. BitmapFactory returns null on a decode
        // failure, so the view can receive a null bitmap. Other response codes and IOExceptions
        // post nothing.
        new Thread() {
            public void run() {
                try {
                    URL netUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) netUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10 * 1000);
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream isFromNet = conn.getInputStream();
                        Bitmap newBitmap = BitmapFactory.decodeStream(isFromNet);
                        Message msg = Message.obtain();
                        msg.obj = newBitmap;
                        msg.what = what;
                        handler.sendMessage(msg);
                        isFromNet.close();//关闭输入流

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
