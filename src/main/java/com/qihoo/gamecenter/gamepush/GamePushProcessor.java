/*
 * Takes one raw push payload, reports that it arrived, then runs it through a fixed chain of gates
 * before handing it to PushDispatcher. The gates are: parsing, push version and image check,
 * shouldShow, already-shown check, notification permission, and the daily limit for non-forced
 * pushes. Every rejection adds an "errmsg" to the shared defaultContent map, reports code 5 plus a
 * show-failed event, and returns. The same map object is passed to every report, so keys put in
 * earlier stay in it for later reports. The push is recorded as shown before the permission and
 * daily-limit gates, so a push stopped there still counts as shown.
 */
package com.qihoo.gamecenter.gamepush;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.PushDispatcher;
import com.qihoo.gamecenter.gamepush.notification.a.PushContentEntity;
import com.qihoo.gamecenter.gamepush.notification.b.NotiUtils;
import com.qihoo.gamecenter.gamepush.notification.b.PushPrefUtils;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;

public class GamePushProcessor {

    /**
     * fromHost only changes the log wording and the "isFromHost" report value. A null context, an
     * empty payload or a null listener returns silently, without any report.
     */
    public void handlePush(Context context, final String id, String data, boolean fromHost, ModuleLauncher.ReportListener reportListener) {
        if (context == null || TextUtils.isEmpty(data) || reportListener == null) {
            return;
        }
        CommonLog.debug("GamePushBizEnter", "======= 由" + (fromHost ? "母体" : "插件") + "处理本次Push解析操作 (开始) =======");
        HashMap<String, String> defaultContent = new HashMap<String, String>();
        CommonLog.debug("GamePushBizEnter", "接收到来自" + (fromHost ? "母体" : "插件") + "的推送消息，doPush : " + "id：" + id + ", data：" + data);
        final String sdksid;
        // When parsing fails, sdksid falls back to "0" so the reports still carry an id, and the
        // raw payload goes under "content" instead of the push fields.
        PushContentEntity pushBean = PushContentEntity.parseEntity(id, data);
        if (pushBean != null) {
            sdksid = pushBean.getSdkPushId();
            defaultContent.put("pushid", id);
            defaultContent.put("push_sdk_id", sdksid);
            defaultContent.put("pushtype", "" + pushBean.getPushType());
        } else {
            sdksid = "0";
            defaultContent.put("content", data);
        }
        defaultContent.put("isFromHost", "" + fromHost);
        // These receive reports run before any validation, so every non-empty payload is counted
        // as received even if it is rejected later.
        reportListener.report(context, sdksid, 110L, defaultContent);
        reportListener.report(context, sdksid, 1L, defaultContent);
        //上报接收成功
        reportListener.report(context, "360pushsdk_prefix_receive", defaultContent);

        if (pushBean == null) {
            CommonLog.debug("GamePushBizEnter", (fromHost ? "母体" : "插件") + "错误的推送JSON信息");
            defaultContent.put("errmsg", "错误的推送JSON信息");
            reportListener.report(context, sdksid, 5L, defaultContent);
            //上报展示失败
            reportListener.report(context, "360pushsdk_prefix_showed_failed", defaultContent);
            CommonLog.debug("GamePushBizEnter", "======= 由" + (!fromHost ? "插件" : "母体") + "处理本次Push解析操作 (结束1) =======");
            return;
        } else {
            // Version 2 is accepted only with a non-empty pure image, version 1 passes straight
            // on, and any other value is rejected. For example, version 3 falls through to the
            // branch below and reports the unsupported-version errmsg.
            if (pushBean.getPushVersion() == 2) {
                CommonLog.debug("GamePushBizEnter", (fromHost ? "母体" : "插件") + "本版本支持push_type=1,push_type=2的版本");
                //如果是push_type=2的模式，如果pure_image为空的话，不处理推送
                if (TextUtils.isEmpty(pushBean.getPureImage())) {
                    defaultContent.put("errmsg", "本版本不支持Pure_image 为空。");
                    reportListener.report(context, sdksid, 5L, defaultContent);
                    //上报展示失败
                    reportListener.report(context, "360pushsdk_prefix_showed_failed", defaultContent);
                    CommonLog.debug("GamePushBizEnter", "======= 由" + (!fromHost ? "插件" : "母体") + "处理本次Push解析操作 (结束2) =======");
                    return;
                }
            } else {
                if (pushBean.getPushVersion() != 1) {
                    CommonLog.debug("GamePushBizEnter", (fromHost ? "母体" : "插件") + "本版本不支持push_type=1之外的版本");

                    defaultContent.put("errmsg", "本版本不支持push_type=1之外的版本");
                    reportListener.report(context, sdksid, 5L, defaultContent);
                    //上报展示失败
                    reportListener.report(context, "360pushsdk_prefix_showed_failed", defaultContent);
                    CommonLog.debug("GamePushBizEnter", "======= 由" + (!fromHost ? "插件" : "母体") + "处理本次Push解析操作 (结束2) =======");
                    return;
                }
            }
        }
        // Both values are set on the entity before shouldShow and dispatch, which receive the
        // entity.
        pushBean.setPushDeduplicationId(id);
        pushBean.setRunningInHost(fromHost);
        CommonLog.debug("GamePushBizEnter", pushBean.toString());
        if (!pushBean.shouldShow(context)) {
            CommonLog.debug("GamePushBizEnter", (fromHost ? "母体" : "插件") + "不完整的推送JSON信息");

            defaultContent.put("errmsg", "不完整的推送JSON信息");
            reportListener.report(context, sdksid, 5L, defaultContent);
            //上报展示失败
            reportListener.report(context, "360pushsdk_prefix_showed_failed", defaultContent);
            CommonLog.debug("GamePushBizEnter", "======= 由" + (!fromHost ? "插件" : "母体") + "处理本次Push解析操作 (结束3) =======");
            return;
        }

        // The already-shown check is keyed by the SDK push id from the payload, not by the
        // incoming id argument.
        if (PushPrefUtils.isPushShown(context, pushBean.getSdkPushId())) {
            CommonLog.debug("GamePushBizEnter", (fromHost ? "母体" : "插件") + "24小时内已经显示过该push了");
            defaultContent.put("errmsg", "24小时内已经显示过该push了");
            reportListener.report(context, sdksid, 5L, defaultContent);
            //上报展示失败
            reportListener.report(context, "360pushsdk_prefix_showed_failed", defaultContent);
            CommonLog.debug("GamePushBizEnter", "======= 由" + (!fromHost ? "插件" : "母体") + "处理本次Push解析操作 (结束4) =======");
            return;
        }
        // Recording happens here, ahead of the permission and daily-limit checks, so a push
        // rejected by those later gates is still marked as shown.
        PushPrefUtils.recordShown(context, pushBean.getSdkPushId());

        if (!NotiUtils.isNotificationEnabled(context)) {
            defaultContent.put("errmsg", "手机未开启通知权限");
            reportListener.report(context, sdksid, 5L, defaultContent);
            //上报展示失败
            reportListener.report(context, "360pushsdk_prefix_showed_failed", defaultContent);
            CommonLog.debug("GamePushBizEnter", "======= 由" + (fromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束5) =======");
            return;
        }

        // A forced push skips the daily limit. Any other push is shown only when PushPrefUtils
        // reports that a day has passed.
        if (!pushBean.isPushForce() && !PushPrefUtils.isOneDayPassed(context)) {

            defaultContent.put("errmsg", "客户端24小时内展示过其他push，本次不展示.");
            reportListener.report(context, sdksid, 5L, defaultContent);
            //上报展示失败
            reportListener.report(context, "360pushsdk_prefix_showed_failed", defaultContent);
            CommonLog.debug("GamePushBizEnter", "======= 由" + (fromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束6) =======");
            return;
        }

        //分派push展示操作
        PushDispatcher.getInstance(context).dispatch(context, pushBean, reportListener);
        CommonLog.debug("GamePushBizEnter", "======= 由" + (fromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束5-正常可显示通知栏) =======");

    }

}
