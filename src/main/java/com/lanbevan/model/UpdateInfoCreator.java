package com.lanbevan.model;

import android.os.Parcel;
import android.os.Parcelable;

class UpdateInfoCreator implements Parcelable.Creator<UpdateInfo> {

    @Override
    public UpdateInfo createFromParcel(Parcel source) {
        UpdateInfo info = new UpdateInfo();
        info.title = source.readString();
        info.packageName = source.readString();
        info.size = source.readLong();
        info.savePath = source.readString();
        info.fileName = source.readString();
        info.url = source.readString();
        info.versionName = source.readString();
        info.md5 = source.readString();
        info.versionCode = source.readInt();
        info.lastModified = source.readLong();
        info.diffUrl = source.readString();
        info.diffMd5 = source.readString();
        info.saveSize = source.readLong();
        info.updateType = source.readInt();
        return info;
    }

    @Override
    public UpdateInfo[] newArray(int size) {
        return new UpdateInfo[size];
    }
}
