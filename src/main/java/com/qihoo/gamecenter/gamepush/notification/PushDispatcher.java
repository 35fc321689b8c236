package com.qihoo.gamecenter.gamepush.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.a.PushContentEntity;
import com.qihoo.gamecenter.gamepush.notification.b.PushPrefUtils;
import com.qihoo.gamecenter.gamepush.notification.b.PushSoundsDownloadTask;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;

/** Shows a checked push as a notification: its picture and sound are fetched first. */
public class PushDispatcher {
    private static final String TAG = "PushDispatcher";
    private static final String CHANNEL_ID = "gamepush";
    private static PushDispatcher instance;
    private final Context context;

    private PushDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new PushDispatcher(context);
        }
        return instance;
    }

    public void dispatch(final Context context, final PushContentEntity entity, final ModuleLauncher.ReportListener reportListener) {
        String image = entity.getPushVersion() == 2 ? entity.getPureImage() : entity.getIcon();
        new PushSoundsDownloadTask(context, ".png", imagePath -> {
            if (!entity.hasSound()) {
                show(entity, imagePath, null, reportListener);
                return;
            }
            new PushSoundsDownloadTask(context, ".mp3", soundPath -> show(entity, imagePath, soundPath, reportListener))
                    .execute(entity.getSound());
        }).execute(image);
    }

    private void show(PushContentEntity entity, String imagePath, String soundPath, ModuleLauncher.ReportListener reportListener) {
        HashMap<String, String> content = new HashMap<String, String>();
        content.put("pushid", entity.getPushDeduplicationId());
        content.put("push_sdk_id", entity.getSdkPushId());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(entity.getTitle())
                .setContentText(entity.getDescription())
                .setContentIntent(PendingIntent.getActivity(context, 0, buildTarget(entity), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        if (imagePath != null) {
            if (entity.getPushVersion() == 2) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(BitmapFactory.decodeFile(imagePath)));
            } else {
                builder.setLargeIcon(BitmapFactory.decodeFile(imagePath));
            }
        }
        if (soundPath != null) {
            builder.setSound(Uri.parse("file://" + soundPath));
        }
        manager.notify(entity.getSdkPushId() == null ? 0 : entity.getSdkPushId().hashCode(), builder.build());
        PushPrefUtils.updateLastShownTime(context);
        CommonLog.debug(TAG, "shown ", entity.getSdkPushId());
        reportListener.report(context, entity.getSdkPushId(), 2L, content);
        reportListener.report(context, "360pushsdk_prefix_showed", content);
    }

    /** act_type 2 opens the push's web page; else the push's activity, or its package's start. */
    private Intent buildTarget(PushContentEntity entity) {
        Intent intent;
        if (entity.getAction() == 2 && !TextUtils.isEmpty(entity.getWebviewUrl())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getWebviewUrl()));
        } else if (!TextUtils.isEmpty(entity.getActivityClassName())) {
            intent = new Intent().setClassName(entity.getActivityPackageName(), entity.getActivityClassName());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(entity.getActivityPackageName());
            if (intent == null) {
                intent = new Intent();
            }
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
