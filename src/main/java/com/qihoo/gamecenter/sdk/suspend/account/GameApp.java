/*
 * Holds one game app's metadata and download state and carries it between components as a
 * Parcelable. Only 20 of its fields cross a Parcel: writeToParcel writes them and the Parcel
 * constructor reads them back in the same order, so any field outside that set comes back at its
 * initializer value after a round trip. equals treats two instances as the same app when their
 * package names match, or when the URL chosen by this instance's type matches. hashCode uses the
 * package name alone.
 */
package com.qihoo.gamecenter.sdk.suspend.account;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class GameApp implements Parcelable {
    private String appIcon;
    private String appName;
    private String baikeName;
    private String baikename;
    private String diffUrl;
    private String downloadLink;
    private long downSize = 0;
    private String downloadTimes;
    private String endState;
    private long fileSize = 0;
    private int hasGift;
    private int hasStrategy;
    private int hasFetched;
    private String id;
    private boolean isLocal;
    private String localLogo;
    private String logoUrl;
    private String mirrorLink;
    private String onlineVersionName;
    private String operateType2;
    private String packageName;
    private String rating;
    private boolean temp;
    private String unique;
    private String updateDownloadUrl;
    private String url;
    private int versionCode;
    private String versionName;
    private boolean hazeDiff = false;
    private int category;
    private int operateType = 0;
    private int onlineVersionCode;
    private String savePath;
    /**
     * type also decides which URL equals compares: 1 uses url, 2 uses updateDownloadUrl and 3 uses
     * diffUrl. With the default 0, only the package name counts. status starts at -1.
     */
    private int type = 0;
    private int status = -1;
    private long updateSize = 0;
    private long speed = 0;
    private long lastTriggerDuration = 0;
    private long lastTriggerTime = 0;
    private long diffSize = 0;
    private boolean needWriteDataBase;
    private long updateTime = 0;
    private String softId;
    private String updateWords;
    private String sourceDir;
    private Bitmap logoBmp = null;
    private String shortWords;
    private String giftInfo;
    /**
     * Android uses this to rebuild instances through the Parcel constructor. newArray returns an
     * array whose slots are all null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public GameApp createFromParcel(Parcel in) {
            return new GameApp(in);
        }

        @Override // android.os.Parcelable.Creator
        public GameApp[] newArray(int size) {
            return new GameApp[size];
        }
    };
    private String tagOne;
    private String tagTwo;
    private String tagThree;
    private String tagFour;
    private String tagFive;
    private String tagSix;

    public GameApp() {
    }

    /**
     * Reads must follow the exact order and types of writeToParcel. If a field is inserted in only
     * one of the two methods, every later read picks up a shifted value. Fields not read here keep
     * their initializers because those run before this body: downloadLink stays null, updateTime
     * stays 0 and hazeDiff stays false.
     */
    public GameApp(Parcel re) {
        this.url = re.readString();
        this.updateDownloadUrl = re.readString();
        this.diffUrl = re.readString();
        this.type = re.readInt();
        this.savePath = re.readString();
        this.status = re.readInt();
        this.fileSize = re.readLong();
        this.downSize = re.readLong();
        this.appIcon = re.readString();
        this.appName = re.readString();
        this.packageName = re.readString();
        this.speed = re.readLong();
        this.sourceDir = re.readString();
        this.onlineVersionCode = re.readInt();
        this.tagOne = re.readString();
        this.tagTwo = re.readString();
        this.tagThree = re.readString();
        this.tagFour = re.readString();
        this.tagFive = re.readString();
        this.tagSix = re.readString();
    }

    /**
     * downloadLink and mirrorLink are not parceled, so on a copy rebuilt from a Parcel both
     * getters return null.
     */
    public String getDownloadLink() {
        return this.downloadLink;
    }

    public String getMirrorLink() {
        return this.mirrorLink;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        // The order and types here define the wire layout that the Parcel constructor reads.
        // versionCode, versionName, downloadLink, mirrorLink, giftInfo and logoBmp are among the
        // fields left out.
        out.writeString(this.url);
        out.writeString(this.updateDownloadUrl);
        out.writeString(this.diffUrl);
        out.writeInt(this.type);
        out.writeString(this.savePath);
        out.writeInt(this.status);
        out.writeLong(this.fileSize);
        out.writeLong(this.downSize);
        out.writeString(this.appIcon);
        out.writeString(this.appName);
        out.writeString(this.packageName);
        out.writeLong(this.speed);
        out.writeString(this.sourceDir);
        out.writeInt(this.onlineVersionCode);
        out.writeString(this.tagOne);
        out.writeString(this.tagTwo);
        out.writeString(this.tagThree);
        out.writeString(this.tagFour);
        out.writeString(this.tagFive);
        out.writeString(this.tagSix);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownloadLink(String link) {
        this.downloadLink = link;
    }

    public void setMirrorLink(String link) {
        this.mirrorLink = link;
    }

    public void setSourceDir(String path) {
        this.sourceDir = path;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override // java.lang.Object
    public String toString() {
        // Prints most fields for logging. downloadurl is always printed as an empty string, and
        // updateTime and the six tag fields are not printed at all.
        StringBuilder append = new StringBuilder().append("GameApp [gift=").append(this.giftInfo).append(", url=").append(this.url).append(", savePath=").append(this.savePath).append(", status=").append(this.status).append(", fileSize=").append(this.fileSize).append(", downSize=").append(this.downSize).append(", appicon=").append(this.appIcon).append(", appName=").append(this.appName).append(", packageName=").append(this.packageName).append(", speed=").append(this.speed).append(", needWriteDataBase=").append(this.needWriteDataBase).append(", rating=").append(this.rating).append(", lastTriggerDuration=").append(this.lastTriggerDuration).append(", localLogo=").append(this.localLogo).append(", logoBmp=").append(this.logoBmp).append(", versionName=").append(this.versionName).append(", shortWords=").append(this.shortWords).append(", download_times=").append(this.downloadTimes).append(", baikeName=").append(this.baikeName).append(", end_state=").append(this.endState).append(", unique=").append(this.unique).append(", logoUrl=").append(this.logoUrl).append(", onLineVersionCode=").append(this.onlineVersionCode).append(", onLineVersionName=").append(this.onlineVersionName).append(", updateDownLoadUrl=").append(this.updateDownloadUrl).append(", diffUrl=").append(this.diffUrl).append(", updateWords=").append(this.updateWords).append(", diff_size=").append(this.diffSize).append(", update_size=").append(this.updateSize).append(", hazeDiff=").append(this.hazeDiff).append(", category=").append(this.category).append(", baikename=").append(this.baikename).append(", hasGift=").append(this.hasGift).append(", hasStrategy=").append(this.hasStrategy).append(", id=").append(this.id).append(", downloadurl=").append("").append(", versionCode=").append(this.versionCode).append(", soft_id=").append(this.softId).append(", lastTriggerTime=").append(this.lastTriggerTime).append(", operateType=").append(this.operateType).append(", isLocal=").append(this.isLocal).append(", operateType2=").append(this.operateType2).append(", temp=").append(this.temp).append(", sourceDir=").append(this.sourceDir).append(", hasFetched=").append(this.hasFetched).append("]");
        return append.toString();
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Any of the four conditions makes the result true. For example, if this.type is 2 and
        // both updateDownloadUrl values are "a", the instances are equal even when their package
        // names differ. Only this instance's type is checked, not the other's, and two null
        // package names do not count as a match.
        GameApp other = (GameApp) o;
        boolean _flag = this.packageName != null && this.packageName.equals(other.packageName);
        boolean _flag2 = this.url != null && this.url.equals(other.url) && this.type == 1;
        boolean _flag3 = this.updateDownloadUrl != null && this.updateDownloadUrl.equals(other.updateDownloadUrl) && this.type == 2;
        boolean _flag4 = this.diffUrl != null && this.diffUrl.equals(other.diffUrl) && this.type == 3;
        return _flag || _flag2 || _flag3 || _flag4;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Depends only on packageName: the result is 31 plus the name's hash, or 31 when the name
        // is null.
        int result = (1 * 31) + (this.packageName == null ? 0 : this.packageName.hashCode());
        return result;
    }
}
