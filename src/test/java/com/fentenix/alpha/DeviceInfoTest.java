package com.fentenix.alpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fentenix.alpha.utils.AlphaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void reportsTheDeviceFactsItReads() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        DeviceInfo info = DeviceInfo.getInstance();
        info.attachContext(app);
        assertEquals("860000000000001 a1b2 " + Build.MODEL + " " + Build.VERSION.RELEASE + " ",
                info.getDeviceId() + " " + info.getAndroidId() + " " + info.getModel() + " " + info.getOsVersion()
                        + " " + info.getUserName());
        assertEquals(AlphaHelper.instance.getDeviceKey(), DeviceInfo.getDeviceKey());
        assertEquals(AlphaHelper.instance.mobileNetwork.getAddress(), info.getUniqueId());
    }
}
