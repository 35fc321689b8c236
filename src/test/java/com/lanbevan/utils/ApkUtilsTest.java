package com.lanbevan.utils;

import static org.junit.Assert.assertFalse;

import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilsTest {

    @Test
    public void installFailsWhenNoInstallerStarts() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
        Files.copy(new File("target/mmm.ap_").toPath(), apk.toPath());
        ContextWrapper noInstaller = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException();
            }
        };
        assertFalse(ApkUtils.install(noInstaller, apk.getPath()));
    }
}
