package com.lanbevan.model;

import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.PathHelper;
import com.lanbevan.utils.PathUtils;

import org.json.JSONObject;

public class BaseUpdateInfo {

    public String title;
    public String packageName;
    public String savePath;
    public String fileName;
    public String url;
    public String versionName;
    public String md5;
    public long size;
    public long lastModified;
    public int versionCode;

    public boolean parseFromJson(JSONObject object) {
        title = object.optString("title");
        packageName = object.optString("package_name");
        url = object.optString("url");
        versionName = object.optString("version_name");
        versionCode = object.optInt("version_code");
        md5 = object.optString("md5");
        size = object.optLong("size");
        lastModified = System.currentTimeMillis();
        fileName = FileUtils.getFileName(url);
        savePath = PathHelper.getBasePath(AppContext.getContext());
        return true;
    }

    /** Where the finished download is kept. */
    public String getFilePath() {
        return PathUtils.getTargetPath(fileName);
    }
}
