package com.lanbevan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.lanbevan.core.bean.DownloadInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoTest {

    private static UpdateInfo parse(String diffUrl, long saveSize) throws Exception {
        UpdateInfo info = new UpdateInfo();
        info.parseFromJson(new JSONObject().put("title", "Game").put("package_name", "a.b").put("version_code", 7)
                .put("url", "http://h/game.apk?x=1").put("md5", "m").put("size", 1000).put("new_version", true)
                .put("diff_cdn_url", diffUrl).put("diff_md5", "d").put("save_size", saveSize).put("updateType", 1));
        return info;
    }

    @Test
    public void parcelsAndParsesRoundTrip() throws Exception {
        UpdateInfo info = parse("http://h/game.patch", 400);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UpdateInfo back = UpdateInfo.CREATOR.createFromParcel(parcel);
        assertEquals("Game a.b 1000 game.apk 7 http://h/game.patch d 400 1",
                back.title + " " + back.packageName + " " + back.size + " " + back.fileName + " " + back.versionCode
                        + " " + back.diffUrl + " " + back.diffMd5 + " " + back.saveSize + " " + back.updateType);
        assertEquals(info.savePath, back.savePath);
    }

    @Test
    public void keepsADiffOnlyWhenItIsAPatchSmallerThanTheApk() throws Exception {
        DownloadInfo task = parse("http://h/game.patch2", 400).toDownloadTask();
        assertEquals("http://h/game.patch2 400 http://h/game.apk?x=1", task.sourceUrl + " " + task.totalSize + " " + task.url);
        assertNull(parse("http://h/game.patch", 1000).diffUrl);
        task = parse("http://h/game.zip", 400).toDownloadTask();
        assertEquals("http://h/game.apk?x=1 1000", task.sourceUrl + " " + task.totalSize);
        assertNull(task.patchUrl);
    }
}
