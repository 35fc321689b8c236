/*
 * Holds one push message parsed from a JSON payload and decides whether it may be displayed.
 * parseEntity builds an instance from a push id and JSON text, copying only the keys that are
 * present and keeping the raw text. shouldShow then applies the version, type and action rules,
 * passing field checks to isDataComplete and the installed-game check to NotiUtils.isAppInstalled.
 * shouldShow also changes the entity: it fills an empty target package name from the context, so
 * later getters see that value. Fields with no matching JSON key keep their declared defaults.
 */
package com.qihoo.gamecenter.gamepush.notification.a;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.b.ContentDecoder;
import com.qihoo.gamecenter.gamepush.notification.b.NotiUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushContentEntity {

    /**
     * Display fields read by isDataComplete; parseEntity stores title and description already
     * decoded, while icon and sound are stored exactly as received.
     */
    private String icon;
    private String title;
    private String description;
    private String sound;

    /**
     * shouldShow reads this only for version 1: type 2 needs an installed game from pushOnGames,
     * types 1, 3 and 4 need only complete data, and any other value is never shown. It stays 0
     * when the JSON has no push_type key, and 0 is rejected.
     */
    private int pushType;

    /**
     * Set from the pushId argument of parseEntity, not from the JSON; the JSON's push_id key goes
     * to sdkPushId instead.
     */
    private String pushDeduplicationId;
    /**
     * parseEntity never sets these flags, so they start as false.
     */
    private boolean visible = false;
    private boolean enabled = false;
    private boolean background = false;

    private String extraInfo; // 自定义扩展字段
    private String extraUrl; // 自定义扩展字段

    /**
     * Only the value 2 has a meaning here: it makes isDataComplete require webviewUrl instead of
     * the package name, and it lets a version 2 image push pass when it has a web view URL.
     */
    private int action; // 2 open webview

    private String activityClassName;

    private String webviewUrl; // the url for webview act->show

    private String activityPackageName; // 跳转的activity类所属包名

    /**
     * Defaults to 1, so JSON without a version key follows the version 1 rules in shouldShow; only
     * versions 1 and 2 can ever be shown.
     */
    private int pushVersion = 1;

    private String downloadUrl; // game download url

    /**
     * Game package names separated by '#', e.g. "com.a#com.b"; shouldShow shows a type 2 push if
     * any one of them is installed.
     */
    private String pushOnGames; // 收到的推送是针对哪几个游戏包名

    private String sdkPushId; // push id
    /**
     * Defaults to true, and parseEntity does not change it.
     */
    private boolean runningInHost = true;

    /**
     * A non-empty value moves a version 2 push onto the image rule in shouldShow; a version 2 push
     * without it is not shown.
     */
    public String pureImage;
    private boolean pushForce = false;

    /**
     * Starts as an empty string rather than null, and parseEntity never fills it.
     */
    private String customContent = "";

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getPushDeduplicationId() {
        return pushDeduplicationId;
    }

    public void setPushDeduplicationId(String pushDeduplicationId) {
        this.pushDeduplicationId = pushDeduplicationId;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * True only for a non-null sound with at least one non-whitespace character, so a value made
     * of spaces counts as no sound.
     */
    public boolean hasSound() {
        return sound != null && !TextUtils.isEmpty(sound.trim());
    }

    public boolean isBackground() {
        return background;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public int getPushVersion() {
        return pushVersion;
    }

    public void setPushVersion(int pushVersion) {
        this.pushVersion = pushVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPushOnGames(String pushOnGames) {
        this.pushOnGames = pushOnGames;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public String getSdkPushId() {
        return sdkPushId;
    }

    public void setSdkPushId(String sdkPushId) {
        this.sdkPushId = sdkPushId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public void setActivityClassName(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    public String getWebviewUrl() {
        return webviewUrl;
    }

    public void setWebviewUrl(String webviewUrl) {
        this.webviewUrl = webviewUrl;
    }

    public String getActivityPackageName() {
        return activityPackageName;
    }

    public void setActivityPackageName(String activityPackageName) {
        this.activityPackageName = activityPackageName;
    }

    public boolean isPushForce() {
        return pushForce;
    }

    public void setPushForce(boolean pushForce) {
        this.pushForce = pushForce;
    }

    public String getPureImage() {
        return pureImage;
    }

    public void setPureImage(String pureImage) {
        this.pureImage = pureImage;
    }

    public boolean isRunningInHost() {
        return runningInHost;
    }

    public void setRunningInHost(boolean runningInHost) {
        this.runningInHost = runningInHost;
    }

    /**
     * Returns null when pushId is empty, when data is empty, or when data is not a JSON object.
     * Otherwise it copies every known key that is present and leaves absent keys at the field
     * defaults. optInt gives 0 for a value that is not a number, so "act_type":"x" still sets
     * action to 0.
     */
    public static PushContentEntity parseEntity(String pushId, String data) {
        if (TextUtils.isEmpty(pushId)) {
            CommonLog.debug(TAG, "pushid is empty,in parse2Entity().");
            return null;
        }

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                PushContentEntity entity = new PushContentEntity();
                entity.setPushDeduplicationId(pushId);

                // The description is trimmed and passed through ContentDecoder.decode, but unlike
                // the title it is not URL-decoded first.
                if (obj.has("description")) {
                    String description = obj.optString("description").trim();
                    description = ContentDecoder.decode(
                            description, true);
                    entity.setDescription(description);
                }
                if (obj.has("title")) {
                    String title = obj.optString("title").trim();
                    try {
                        // Resolves percent-escapes and turns '+' into a space, e.g. "Hi%21+there"
                        // becomes "Hi! there". A malformed escape throws IllegalArgumentException,
                        // and then the trimmed raw title goes on to the ContentDecoder step.
                        title = URLDecoder.decode(title);
                    } catch (IllegalArgumentException e) {
                        CommonLog.debug(TAG, "title url decode failed, keep raw title");
                    }
                    title = ContentDecoder.decode(title, true);
                    entity.setTitle(title);
                }
                if (obj.has("icon")) {
                    entity.setIcon(obj.optString("icon"));
                }
                if (obj.has("sound")) {
                    entity.setSound(obj.optString("sound"));
                }
                if (obj.has("webview_url")) {
                    entity.setWebviewUrl(obj.optString("webview_url"));
                }
                if (obj.has("package_name")) {
                    entity.setActivityPackageName(obj
                            .optString("package_name"));
                }
                if (obj.has("activity")) {
                    entity.setActivityClassName(obj.optString("activity"));
                }

                if (obj.has("act_type")) {
                    entity.setAction(obj.optInt("act_type"));
                }

                if (obj.has("push_type")) {
                    entity.setPushType(obj.optInt("push_type"));
                }

                if (obj.has("version")) {
                    entity.setPushVersion(obj.optInt("version"));
                }

                if (obj.has("pname")) {
                    entity.setPushOnGames(obj.optString("pname"));
                }

                if (obj.has("download_url")) {
                    entity.setDownloadUrl(obj.optString("download_url"));
                }

                if (obj.has("push_id")) {
                    entity.setSdkPushId(obj.optString("push_id"));
                }

                // A push_notice of 1 keeps forceNoti true and any other value sets it false;
                // without the key it stays at its default of true.
                if (obj.has("push_notice")) {
                    entity.setForceNoti(1 == obj.optInt("push_notice"));
                }

                if (obj.has("pure_image")) {
                    entity.setPureImage(obj.optString("pure_image"));
                }

                // Unlike push_notice, push_force defaults to false, so only a value of 1 turns it
                // on.
                if (obj.has("push_force")) {
                    entity.setPushForce(1 == obj.optInt("push_force"));
                }

                // The unchanged input is kept so getRawJson can return the exact payload.
                entity.setRawJson(data);
                return entity;
            } catch (JSONException e) {
                // A parse failure is logged and falls through to the null return.
                CommonLog.error(TAG, e);
            }
        }
        return null;
    }

    /**
     * Returns false for a null context. Otherwise the result depends on pushVersion first, then on
     * pureImage, action or pushType.
     */
    public boolean shouldShow(Context context) {
        if (context == null) {
            return false;
        }
        CommonLog.debug(TAG, "pushVersion:", pushVersion, ",pushType:", pushType, ",action:", action);

        // Side effect: an empty target package is replaced with the host application's package
        // name, and that value then also meets the package check in isDataComplete.
        if (TextUtils.isEmpty(activityPackageName)) {
            activityPackageName = context.getApplicationContext().getPackageName();
        }

        // Image push rule: with version 2 and a pure image, the push is shown when action is 2
        // with a web view URL, or when a target package name is set. Title, description and icon
        // are not checked on this path.
        if (2 == getPushVersion() && (!TextUtils.isEmpty(this.pureImage))) {
            if ((2 != this.action || TextUtils.isEmpty(this.webviewUrl))
                    && TextUtils.isEmpty(this.activityPackageName)) {
                return false;
            }
            return true;
        } else if (1 == getPushVersion()) {
            // Type 2 checks each package in order and returns the data check at the first
            // installed one. For "com.a#com.b" with only com.b installed, com.a fails and com.b
            // decides the result. An empty list, or one with nothing installed, reaches the final
            // return false.
            if (2 == pushType) {
                // pushOnGames 为 '#' 分隔的游戏包名，任一已安装即可展示
                if (!TextUtils.isEmpty(pushOnGames)) {
                    String pack[] = pushOnGames.trim().split("#");
                    if (pack != null) {
                        for (int i = 0; i < pack.length; i++) {
                            CommonLog.debug(TAG, "checkIsAppInstalled,pkgname:", pack[i]);
                            if (NotiUtils.isAppInstalled(context, pack[i])) {
                                CommonLog.debug(TAG, " App  is  Installed,pkgname:", pack[i]);
                                return isDataComplete();
                            }
                        }
                    } else {
                        return false;
                    }
                }
            } else if (1 == pushType ||
                    3 == pushType ||
                    4 == pushType) {
                return isDataComplete();
            } else {
                return false;
            }
        } else {
            // Every version other than 1 ends here, including version 2 without a pure image.
            CommonLog.debug(TAG, "当前只支持version==1的push，不支持的 pushVersion:", pushVersion);
            return false;
        }

        return false;
    }


    /**
     * Title, description and icon are required in every case; action 2 also needs webviewUrl, and
     * every other action needs activityPackageName.
     */
    private boolean isDataComplete() {

        if (2 == action) { // 跳转WebView的行为，actvwebiewurl不能为空
            if (TextUtils.isEmpty(title)
                    || TextUtils.isEmpty(description)
                    || TextUtils.isEmpty(icon) || TextUtils.isEmpty(webviewUrl)) {
                return false;
            }
        } else {
            if (TextUtils.isEmpty(title)
                    || TextUtils.isEmpty(description)
                    || TextUtils.isEmpty(icon) || TextUtils.isEmpty(activityPackageName)) {
                return false;
            }
            if (2 == action) {
                TextUtils.isEmpty(webviewUrl);
            }
        }

        return true;
    }

    private String rawJson;
    /**
     * Defaults to true, so a payload without push_notice reports true through isForceNoti.
     */
    private boolean forceNoti = true;

    public boolean isForceNoti() {
        return forceNoti;
    }

    public void setForceNoti(boolean forceNoti) {
        this.forceNoti = forceNoti;
    }


    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    /**
     * Multi-line dump for logging; some labels differ from the field names, e.g. description
     * prints as content and sound as mp3Url.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("pushDeduplicationId:").append(pushDeduplicationId)
                .append("----title:").append(title).append("----content:")
                .append(description).append("\r\n").append("----icon:")
                .append(icon).append("\r\n").append("----mp3Url:")
                .append(sound).append("\r\n").append("----action:")
                .append(action).append("----actvClassName:")
                .append(activityClassName).append("\r\n")
                .append("----actvPkgName:")
                .append(activityPackageName).append("----actWebviewUrl:")
                .append(webviewUrl).append("\r\n")
                .append("----pushVersion:").append(pushVersion)
                .append("\r\n")
                .append("----downloadUrl:").append(downloadUrl)
                .append("\r\n")
                .append("----pushOnGames:").append(pushOnGames)
                .append("\r\n")
                .append("----sdkPushId:").append(sdkPushId)
                .append("\r\n")
                .append("----isRunningInHost:").append(runningInHost)
                .append("\r\n")
                .append("----pure_image:").append(pureImage)
                .append("\r\n")
                .append("----isForceNoti:").append( forceNoti )
                .append("\r\n")
                .append("---------------------------------------------------------------------------------------------");
        return sb.toString();
    }

    private static String TAG = "PushContentEntity";
}
