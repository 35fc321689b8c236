package com.lanbevan.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanbevan.core.bean.DownloadInfo;

import org.json.JSONObject;

public class UpdateInfo extends BaseUpdateInfo implements Parcelable {

    public String diffUrl;
    public String diffMd5;
    public long saveSize;
    public int updateType;
    public boolean newVersion;
    public String updateText;

    @Override
    public boolean parseFromJson(JSONObject object) {

        super.parseFromJson(object);
        newVersion = object.optBoolean("new_version");
        updateText = object.optString("update_txt");
        diffUrl = object.optString("diff_cdn_url");
        diffMd5 = object.optString("diff_md5");
        saveSize = object.optLong("save_size");
        updateType = object.optInt("updateType");

        // Patch data is kept only if the URL ends in .patch or .patch2 and saveSize is below size.
        // For example, size 8,000,000 with save_size 9,000,000 clears all three fields, so
        // hasDiffUrl is false afterwards.
        if (!hasDiffPatch() || saveSize >= size) {
            diffUrl = null;
            diffMd5 = null;
            saveSize = 0;
        }
        return true;
    }

    public boolean hasDiffPatch() {
        return !TextUtils.isEmpty(diffUrl) && (diffUrl.endsWith(".patch") || diffUrl.endsWith(".patch2"));
    }

    public boolean hasDiffUrl(){
        return !TextUtils.isEmpty(diffUrl);
    }

    public DownloadInfo toDownloadTask() {
        final DownloadInfo task = new DownloadInfo();
        task.title = title;
        task.mimeType = "application/vnd.android.package-archive";
        task.status = -2;
        task.totalSize = size;
        task.downloadedSize = 0;
        task.mimeType = "application/vnd.android.package-archive";
        task.extra = "";
        task.dir = savePath;
        task.fileName = fileName;
        task.type = 1;
        // In patch mode, sourceUrl and totalSize describe the patch (saveSize), while url, path
        // and size keep the full package. Type 1 is the value UpdateEngine checks before
        // auto-installing.
        if (hasDiffUrl()) {
            // 差分更新时同时保留完整包的信息。
            task.patchUrl = diffUrl;
            task.patchMd5 = diffMd5;
            task.patchSize = saveSize;
            task.url = url;
            task.path = savePath;
            task.size = size;
            task.sourceUrl = diffUrl;
            task.totalSize = saveSize;
        } else {
            task.sourceUrl = url;
            task.patchUrl = null;
            task.patchMd5 = null;
            task.patchSize = 0L;
            task.url = null;
            task.path = null;
            task.size = 0L;
            task.totalSize = size;
        }
        task.filePath = getFilePath();
        return task;
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new UpdateInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeLong(size);
        dest.writeString(savePath);
        dest.writeString(fileName);
        dest.writeString(url);
        dest.writeString(versionName);
        dest.writeString(md5);
        dest.writeInt(versionCode);
        dest.writeLong(lastModified);
        dest.writeString(diffUrl);
        dest.writeString(diffMd5);
        dest.writeLong(saveSize);
        dest.writeInt(updateType);
    }
}
