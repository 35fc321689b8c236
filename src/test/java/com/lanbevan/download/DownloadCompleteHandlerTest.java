package com.lanbevan.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbevan.utils.PathUtils;
import com.lanbevan.utils.downloader.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadCompleteHandlerTest {

    @Test
    public void finishedDownloadMovesToItsTargetOnlyWithTheRightMd5() throws Exception {
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
        Files.write(temp.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        DownloadTask task = new DownloadTask();
        task.path = temp.getPath();
        File target = new File(PathUtils.getTargetPath("game.apk"));

        new DownloadCompleteHandler(new DownloadManager(), "00000000000000000000000000000000", false)
                .onDownloadFinished(task, false);
        assertTrue(temp.exists());
        assertFalse(target.exists());

        new DownloadCompleteHandler(new DownloadManager(), "900150983cd24fb0d6963f7d28e17f72", false)
                .onDownloadFinished(task, false);
        assertFalse(temp.exists());
        assertEquals("abc", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }
}
