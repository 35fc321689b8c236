/*
 * Runs an Android service that downloads APK files named by the apk_url extra, shows one progress
 * notification per URL and opens each finished file for installing. onStartCommand looks up the
 * NotificationTask for the URL in the notifications map and, based on its last recorded
 * DownloadState, starts, pauses, resumes, retries or opens the file. startDownload creates the
 * DownloadTask, its notification and the map entry. MyDownloadListener receives the task's
 * callbacks, stores the newest DownloadInfo on the NotificationTask, updates the notification,
 * forwards events to the DownloadStsInterface that AdCache holds for the URL, and sends AdManager
 * reports for the matching ad. A static receiver, registered in onCreate and unregistered in
 * onDestroy, watches package installs, reports them and deletes the matching APK from the shared
 * static downloadDir.
 */
package com.ij.f.d.download.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ij.common.AdCache;
import com.ij.common.AppInfoUtil;
import com.ij.common.FileUtil;
import com.ij.f.d.ad.FADFileProvider;
import com.ij.f.d.ad.down.DownloadStsInterface;
import com.ij.f.d.download.DownloadTask;
import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.state.DownloadState;
import com.ij.f.d.download.exception.DownloadException;
import com.ij.f.d.download.listener.DownloadListener;
import com.ij.f.d.response.AdManager;
import com.ij.fad.data.NotificationTask;
import com.ij.f.d.data.response.AdTemplate;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FADDLService extends Service
{

    /**
     * Log tag for every Log.d call in the listener; it is built from NotificationTask's simple
     * name, not from this service's name.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final String tag = NotificationTask.class.getSimpleName();

    /**
     * Static so that the static packageReceiver can build file paths from it. onCreate sets it to
     * a path ending in "/FADDOWNLOAD/". Callers append file names directly, so the trailing slash
     * is required.
     */
    private static String downloadDir = "";
    /**
     * Keyed by download URL. Each value holds the notification builder, the notification id (read
     * back as bufferSize), the DownloadTask, and in its listener field the latest DownloadInfo
     * reported for that URL.
     */
    private Map<String, NotificationTask> notifications;

    /**
     * Created lazily; each method that posts a notification first fetches the system service if
     * this is still null.
     */
    private NotificationManager notificationManager;

    public FADDLService()
    {
        notificationManager = null;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        notifications = new HashMap<>();

        // External storage is used when it is mounted; otherwise the app's private files directory
        // is used. Either way the same FADDOWNLOAD subfolder is created if it is missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FADDOWNLOAD/";
        }
        else
        {
            downloadDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/FADDOWNLOAD/";
        }
        File f=new File(downloadDir);
        if (!f.exists()){
            f.mkdirs();
        }
        // Adding the "package" data scheme is required, because ACTION_PACKAGE_ADDED broadcasts
        // carry package: URIs and a filter without the scheme would not match them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        FADDLService.this.registerReceiver(packageReceiver,intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, which a restarted service can receive, leaves url null, and then the
        // method does nothing but call super.
        String url = intent == null ? null : intent.getStringExtra("apk_url");
        String name = intent == null ? null : intent.getStringExtra("apk_name");

        if (url != null && url.trim().length() > 0)
        {
            // The local file name comes only from the URL. The same URL therefore always maps to
            // the same file in downloadDir, and that file is what the existence checks below test.
            String apkFileName = FileUtil.getFileName(url);
            NotificationTask notificationTask = notifications.get(url);
            // No record, or a record without any reported state yet, counts as a fresh request. An
            // existing file is opened instead of being downloaded again.
            if (notificationTask == null || notificationTask.listener == null || notificationTask.listener.state == null)
            {
                File downloadedFile = new File(downloadDir+apkFileName);
                if(!downloadedFile.exists()){
                    startDownload(url, apkFileName, name);
                }else{
                    FileUtil.openFile(FADDLService.this,downloadedFile);
                }
            }
            else
            {
                // The last state the listener stored for this URL decides the action. A repeat
                // request toggles the download: it pauses a running one and resumes a stopped one.
                DownloadState state = notificationTask.listener.state;
                switch (state)
                {
                    // The file may have been removed after success, for example by packageReceiver
                    // after an install. In that case the download runs again.
                    case SUCCEED: {
                        File downloadedFile = new File(downloadDir+apkFileName);
                        if(downloadedFile.exists()){
                            FileUtil.openFile(FADDLService.this,downloadedFile);
                        }else{
                            startDownload(url, apkFileName, name);
                        }
                        break;
                    }
                    case STARTED: {
                        if (notificationTask.task != null)
                        {
                            notificationTask.task.pause();

                            NotificationCompat.Builder builder = notificationTask.builder;
                            if (builder != null)
                            {
                                // The notification's tap action re-sends the same url and name to
                                // this service. The next call then finds the paused state and
                                // resumes the task. The notification id serves as the
                                // PendingIntent request code, so each download gets its own
                                // PendingIntent.
                                Intent intent2 = new Intent(FADDLService.this, FADDLService.class);
                                intent2.putExtra("apk_url", url);
                                intent2.putExtra("apk_name", name);
                                PendingIntent pendingIntent = PendingIntent.getService(FADDLService.this, notificationTask.bufferSize, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                builder.setContentText("下载暂停");
                                builder.setContentIntent(pendingIntent);
                                if (notificationManager == null)
                                {
                                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                }
                                notificationManager.notify(notificationTask.bufferSize, builder.build());
                            }
                        }
                        break;
                    }
                    // A failed or unknown download always begins a new startDownload, which
                    // replaces the map entry with a new task and a new notification.
                    case FAILED:
                    case UNKNOWN: {
                        startDownload(url, apkFileName, name);
                        break;
                    }
                    // STOPPED with an existing task resumes that task. Without a task a new
                    // download is created.
                    case STOPPED: {
                        if (notificationTask.task == null)
                        {
                            startDownload(url, apkFileName, name);
                        }
                        else
                        {
                            notificationTask.task.start();
                        }
                        break;
                    }
                    // Reached for any other state, such as an ongoing download. It only shows a
                    // toast.
                    default: {
                        Toast.makeText(FADDLService.this, "正在下载...", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy()
    {
        // For each record, the notification is cancelled and the task's listener is cleared before
        // pausing, so the pause does not call back into this destroyed service. Any exception,
        // such as a record without a task, is swallowed per entry, and the loop continues.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Collection<NotificationTask> list = notifications.values();
        if (list != null)
        {
            for (NotificationTask task : list)
            {
                try
                {
                    notificationManager.cancel(task.bufferSize);
                    task.task.listener = null;
                    task.task.pause();
                }
                catch (Exception e)
                {
                }
            }
        }
        // The receiver is a static instance registered in onCreate; it is unregistered here so it
        // is not left registered after the service is destroyed.
        FADDLService.this.unregisterReceiver(packageReceiver);
        super.onDestroy();
        this.stopSelf();
    }

    /**
     * Callback target for every DownloadTask created by startDownload. Its methods find their
     * NotificationTask through the URL inside the DownloadInfo they receive.
     */
    private class MyDownloadListener implements DownloadListener
    {
        @SuppressLint("MissingPermission")
        @Override
        public void onStateChanged(DownloadInfo DownloadInfo, DownloadState state)
        {
            Log.d(tag, "MyDownloadListener# onStateChanged()# ---------- " + state + " ----------");

            // The previous DownloadInfo is saved before it is replaced. The STARTED and STOPPED
            // branches compare against its state, which lets them tell a resume from a first start
            // and a pause from a stop.
            String urlStr = DownloadInfo.url;
            NotificationTask task = notifications.get(urlStr);
            DownloadInfo preFileInfo = null;
            if (task != null)
            {
                preFileInfo = task.listener;
                task.listener = DownloadInfo;
            }

            // Per-URL state callback kept in AdCache. It may be null, and then only the
            // notification, toast and vibration parts run. Ad reports run only from inside these
            // null checks.
            DownloadStsInterface stateListener = AdCache.getDownloadSts(DownloadInfo.url);
            switch (state)
            {
                case UNKNOWN: {
                    break;
                }
                case STARTED: {
                    Toast.makeText(FADDLService.this, "开始下载...", Toast.LENGTH_LONG).show();
                    if (stateListener != null)
                    {
                        // STOPPED followed by STARTED is treated as a resume and reported through
                        // resumed and reportResume. Any other prior state, including none, counts
                        // as a new start.
                        if (preFileInfo != null && preFileInfo.state == DownloadState.STOPPED)
                        {
                            stateListener.resumed(DownloadInfo);
                            reportResume(DownloadInfo);
                        }
                        else
                        {
                            stateListener.started(DownloadInfo);
                            reportStart(DownloadInfo);
                        }
                    }
                    break;
                }
                case FAILED: {
                    if (stateListener != null)
                    {
                        stateListener.failed(DownloadInfo);
                    }

                    // Without a record there is no notification to update, so the toast and
                    // vibration are skipped as well.
                    if (task == null)
                    {
                        break;
                    }

                    try
                    {
                        NotificationCompat.Builder builder = task.builder;
                        if (builder != null)
                        {
                            builder.setContentText("下载失败");
                            if (notificationManager == null)
                            {
                                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            }
                            notificationManager.notify(task.bufferSize, builder.build());
                        }

                        Toast.makeText(FADDLService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        Vibrator vibrator = (Vibrator) FADDLService.this.getSystemService(VIBRATOR_SERVICE);
                        assert vibrator != null;
                        vibrator.vibrate(250L);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                }
                // On success the download, written under tempFileName, is moved to fileName. Any
                // older file with the final name is deleted first, because renameTo may fail when
                // the target exists.
                case SUCCEED: {
                    if (stateListener != null)
                    {
                        stateListener.completed(DownloadInfo);
                        reportComplete(DownloadInfo);
                    }

                    String fileName = DownloadInfo.fileName;

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try
                    {
                        File tempFile = new File(DownloadInfo.dir + fileName);
                        if (tempFile.exists())
                        {
                            tempFile.delete();
                        }

                        // After a successful rename the temp path no longer exists, so the delete
                        // only removes the temp file if the rename failed.
                        tempFile = new File(DownloadInfo.dir + DownloadInfo.tempFileName);
                        if (tempFile.exists())
                        {
                            tempFile.renameTo(new File(DownloadInfo.dir + fileName));
                            tempFile.delete();
                        }
                        File apkFile = new File(DownloadInfo.dir + fileName);
                        Uri apkUri;
                        String type;
                        // From API 24 a content URI from FADFileProvider is required, using the
                        // authority package name plus ".FADFileProvider", together with a read
                        // grant. Older versions use a plain file URI and take the MIME type from
                        // FileUtil.
                        if (Build.VERSION.SDK_INT >= 24)
                        {
                            apkUri = FADFileProvider.getUriForFile(FADDLService.this, getPackageName()+".FADFileProvider", apkFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            type = getContentResolver().getType(apkUri);
                        }
                        else
                        {
                            apkUri = Uri.fromFile(apkFile);
                            type = FileUtil.getMimeType(apkFile);
                        }
                        intent.setDataAndType(apkUri, type);
                        // Without a record the installer is launched directly, and a launch
                        // failure shows a toast. With a record, a launch failure falls through to
                        // the outer catch, which skips the notification update and the installing
                        // callback.
                        if (task == null)
                        {
                            try
                            {
                                FADDLService.this.startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Toast.makeText(FADDLService.this, "安装失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            FADDLService.this.startActivity(intent);
                            Toast.makeText(FADDLService.this, "下载完成", Toast.LENGTH_SHORT).show();
                            if (notificationManager == null)
                            {
                                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            }

                            NotificationCompat.Builder builder = task.builder;
                            if (builder != null)
                            {
                                // The completed notification's tap opens the same install intent.
                                // Request code 0 is shared by every download's install
                                // PendingIntent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(FADDLService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                                builder.setContentText("下载完成,请点击安装");
                                builder.setContentIntent(pendingIntent);
                                notificationManager.notify(task.bufferSize, builder.build());
                            }
                            try
                            {
                                Vibrator vibrator = (Vibrator) FADDLService.this.getSystemService(VIBRATOR_SERVICE);
                                assert vibrator != null;
                                vibrator.vibrate(250L);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // installing is reported right after the installer activity is requested,
                        // not when the install finishes. packageReceiver later reports the
                        // finished install.
                        if (stateListener != null)
                        {
                            stateListener.installing(DownloadInfo);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                }
                case STOPPED: {
                    if (stateListener != null)
                    {
                        // STARTED followed by STOPPED counts as a user pause and is reported with
                        // paused and reportPause. Any other prior state reaches stoped, which
                        // sends no report.
                        if (preFileInfo != null && preFileInfo.state == DownloadState.STARTED)
                        {
                            stateListener.paused(DownloadInfo);
                            reportPause(DownloadInfo);
                        }
                        else
                        {
                            stateListener.stoped(DownloadInfo);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            Log.d(tag, "MyDownloadListener# onStateChanged()# fileInfo: " + DownloadInfo);
        }

        @Override
        public void onProgress(DownloadInfo DownloadInfo, long previousBufferSize, long currentBufferSize)
        {
            // Integer percent. For example, 512 of 2048 bytes gives 512*100/2048 = 25. A totalSize
            // of 0, such as an unknown length, gives 0 instead of dividing by zero.
            int progressInt = (DownloadInfo.totalSize == 0)
                    ? 0
                    : (int) (DownloadInfo.downloadedSize
                    * 100 / DownloadInfo.totalSize);
            // Ratio of the two buffer sizes, for example 4096/2048 = 2, and 0 when the previous
            // size is 0. It is only logged.
            long speedInt = (previousBufferSize != 0)
                    ? currentBufferSize / previousBufferSize
                    : 0;

            Log.d(tag, "onProgress()# progress, speed: " + progressInt + ", " + speedInt);


            // Text shown in the notification; the bar itself uses raw sizes as max and progress,
            // for example 512 of 2048 shows "25%".
            String progressText = formatPercent((int) DownloadInfo.downloadedSize, (int) DownloadInfo.totalSize);
            String urlStr = DownloadInfo.url;
            NotificationTask task = notifications.get(urlStr);
            if (task != null)
            {
                NotificationCompat.Builder builder = task.builder;
                if (builder != null)
                {
                    builder.setProgress((int) DownloadInfo.totalSize, (int) DownloadInfo.downloadedSize, false);
                    builder.setContentText(progressText);
                    if (notificationManager == null)
                    {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    }
                    notificationManager.notify(task.bufferSize, builder.build());
                }
            }

            DownloadStsInterface stateListener = AdCache.getDownloadSts(DownloadInfo.url);
            if (stateListener != null)
            {
                stateListener.progress(DownloadInfo, progressInt);
            }
        }

        @Override
        public void onError(DownloadInfo DownloadInfo, Exception e)
        {
            e.printStackTrace();
            if (e.getCause() == null)
            {
                Log.d(tag, "onError()# Message: " + e.getMessage());
            }
            else
            {
                Log.d(tag, "onError()# Message: " + e.getMessage() + "\n" + e.getCause().getMessage());
            }

            Toast.makeText(FADDLService.this, "下载失败", Toast.LENGTH_SHORT).show();

            // Stores DownloadInfo on the record only when no state was recorded yet. This lets
            // onStartCommand later see the record's state and choose a branch.
            String urlStr = DownloadInfo.url;
            NotificationTask task = notifications.get(urlStr);
            if (task != null)
            {
                if (task.listener == null)
                {
                    task.listener = DownloadInfo;
                }
                NotificationCompat.Builder builder = task.builder;
                builder.setContentText("下载失败");
                notificationManager.notify(task.bufferSize, builder.build());
            }

            // Error codes 0, 6, 8, 9 and 10 are deliberately given no handling. Code 11 is only
            // logged. Other exceptions get just the logging and toast above.
            if (e instanceof DownloadException)
            {
                DownloadException downloadException = (DownloadException) e;
                if (downloadException.errorCode == 0
                        || 6 == downloadException.errorCode
                        || 8 == downloadException.errorCode
                        || 9 == downloadException.errorCode
                        || 10 == downloadException.errorCode)
                {
                }
                else if (11 == downloadException.errorCode)
                {
                    Log.d(tag, "onError()# !!!!!! DownloadException.EXCEPTION_NETWORK_FILE_IO_EXCEPTION !!!!!! "
                            + "Message: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent calls do not interleave map updates and notification setup.
     * The name argument becomes the local file name, and appName becomes the notification title.
     */
    private synchronized void startDownload(String url, String name, String appName)
    {
        MyDownloadListener listener = new MyDownloadListener();
        DownloadTask task = new DownloadTask(getApplicationContext()).setUrl(url).setFileName(name).setDir(downloadDir);
        task.listener = listener;

        // The current time, cast to int, serves as both the notification id and the channel
        // suffix. Every download therefore gets its own notification, and on Android O and later
        // its own high-importance channel.
        int notificationID = (int) System.currentTimeMillis();
        String channel_id = "my_channel_" + notificationID;
        String channel_name = AppInfoUtil.getAppName(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Earlier versions ignore the channel id
        // that is passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }


        NotificationCompat.Builder builder = null;
        try
        {
            builder = new NotificationCompat.Builder(getApplicationContext(), channel_id);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            Bitmap largeIcon = AppInfoUtil.toBitmap(AppInfoUtil.getAppIcon(this));
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(appName == null || appName.length() == 0 ? channel_name : appName);// title
            builder.setContentText("正在下载,请稍后...");
            builder.setNumber(0);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            notificationManager.notify(notificationID, builder.build());

            // The map entry is stored only if building the notification succeeds. If it throws,
            // the task still starts, but the listener finds no record, and onStartCommand treats
            // later requests for this URL as fresh.
            NotificationTask _task = new NotificationTask(builder, notificationID, task);
            notifications.put(url, _task);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Started after the map entry is stored, so the first listener callback can already find
        // its record.
        task.start();
    }
    /**
     * Sets downloadDir in the same way onCreate does and creates the folder if it is missing.
     */
    private void initDownloadDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FADDOWNLOAD/";
        }
        else
        {
            downloadDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/FADDOWNLOAD/";
        }
        File f=new File(downloadDir);
        if (!f.exists()){
            f.mkdirs();
        }
    }

    /**
     * DecimalFormat "#%" multiplies by 100 and drops decimals. For example, current 1 and total 3
     * give 0.333…, shown as "33%". A total of 0 shows "0%".
     */
    private static String formatPercent(int current, int total)
    {
        double result = total == 0
                ? 0.0
                : current * 1.0 / total;
        NumberFormat nf = new DecimalFormat("#%");
        return nf.format(result);
    }

    /**
     * Sends code "32" for the given value through AdManager; null is skipped. packageReceiver
     * calls it with an ad's adId.
     */
    private static void reportInstalled(Context context, String packagename)
    {
        if (packagename != null)
        {
            AdManager.getInstance().report(context, packagename, "32");
        }
    }

    /**
     * Each report helper looks up the ad for the URL and sends its code, here "33". Nothing is
     * sent when no ad matches.
     */
    private void reportPause(DownloadInfo DownloadInfo)
    {
        String appId = findPackageName(DownloadInfo.url);
        if (appId != null)
        {
            AdManager.getInstance().report(this, appId, "33");
        }
    }

    private void reportResume(DownloadInfo DownloadInfo)
    {
        String appId = findPackageName(DownloadInfo.url);
        if (appId != null)
        {
            AdManager.getInstance().report(this, appId, "34");
        }
    }

    /**
     * Scans the cached ads, considering only those whose first ad info has adOperationType 1. It
     * returns the adId of the first one whose appDownloadUrl equals url, or null when none
     * matches.
     */
    private static String findPackageName(String url)
    {
        for (AdTemplate adTemplate : AdCache.getAdItems().values())
        {
            if (adTemplate.getFirstAdInfo().baseInfo.adOperationType == 1)
            {
                if (url.equals(adTemplate.getFirstAdInfo().conversionInfo.appDownloadUrl))
                {
                    return adTemplate.getFirstAdInfo().baseInfo.adId;
                }
            }
        }
        return null;
    }

    /**
     * Static, so it holds no reference to the service instance. It reaches the download folder
     * only through the static downloadDir.
     */
    private static final BroadcastReceiver packageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String packageName = null;
            if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction()))
            {
                packageName = intent.getData().getSchemeSpecificPart();
            }
            // Other actions, or an added package without a name, are ignored.
            if (TextUtils.isEmpty(packageName))
            {
                return;
            }

            // Only the first cached ad with adOperationType 1 and the same appPackage is handled;
            // the break stops the scan after it.
            for (AdTemplate adTemplate : AdCache.getAdItems().values())
            {
                if (adTemplate.getFirstAdInfo().baseInfo.adOperationType == 1)
                {
                    if (packageName.equals(adTemplate.getFirstAdInfo().baseInfo.appPackage))
                    {
                        reportInstalled(context, adTemplate.getFirstAdInfo().baseInfo.adId);

                        DownloadStsInterface stateListener2 = AdCache.getDownloadSts(adTemplate.getFirstAdInfo().conversionInfo.appDownloadUrl);
                        if (stateListener2 != null)
                        {
                            stateListener2.installed(packageName);
                        }

                        try
                        {
                            // The same URL-to-file-name mapping as onStartCommand is used, so the
                            // APK downloaded for this ad is removed once its package is installed.
                            // File errors are ignored.
                            File file = new File(downloadDir, FileUtil.getFileName(adTemplate.getFirstAdInfo().conversionInfo.appDownloadUrl));
                            if (file.exists())
                            {
                                file.delete();
                            }
                        }
                        catch (Exception e)
                        {
                        }

                        break;
                    }
                }
            }
        }
    };
    /**
     * Reports whether external storage is in the mounted state, the same test used to choose
     * downloadDir.
     */
    private static boolean isStorageMounted() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        return false;
    }

    /**
     * Sends code "30" for the ad matching the URL. It is called from the STARTED branch when the
     * start is not a resume.
     */
    private void reportStart(DownloadInfo DownloadInfo)
    {
        String appId = findPackageName(DownloadInfo.url);
        if (appId != null)
        {
            AdManager.getInstance().report(this, appId, "30");
        }
    }

    /**
     * Sends code "31" for the ad matching the URL. It is called from the SUCCEED branch before the
     * file is renamed.
     */
    private void reportComplete(DownloadInfo DownloadInfo)
    {
        String appId = findPackageName(DownloadInfo.url);
        if (appId != null)
        {
            AdManager.getInstance().report(this, appId, "31");
        }
    }
}
