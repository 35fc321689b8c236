/*
 * Starts an alliance SDK and three external services by explicit component name, so a caller can
 * wake all of them with one call to startAll. Each starter wraps its work in a try/catch on
 * Throwable and logs before and after. A failure is therefore logged and never reaches the caller.
 * The starters share no state.
 */
package com.qihoo.gamecenter.sdk.support.alliance;

import android.content.Context;
import android.content.Intent;

import com.qihoo.alliance.AllianceConfig;
import com.qihoo.alliance.AllianceSdk;
import com.qihoo.alliance.AllianceStartCallback;
import com.qihoo.alliance.AllianceStartResult;
import com.qihoo.alliance.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

public class AllianceHelper {
    /**
     * Runs the four starters in a fixed order. Each one catches its own errors, so a failing
     * starter does not stop the ones after it.
     */
    public static void startAll(Context context){
        startAllianceSDK(context);
        startAppStoreService(context);
        startGuardHelperService(context);
        startGameUnionService(context);
    }

    public static void startAllianceSDK(final Context context) {
        Log2.debug("AllianceHelper", "startAllianceSDK");
        try {
            // Set before start, so the SDK's debug setting matches the app's debug flag from the
            // first call onward.
            AllianceConfig.debug = DebugFlags.isDebug();
            // The application context is passed rather than the caller's, so a short-lived context
            // such as an Activity is not handed to the SDK.
            AllianceSdk.start(context.getApplicationContext(), new AllianceStartCallback() {
                @Override
                public void onStartSuccess(AllianceStartResult result) {
                    Log2.debug("AllianceHelper", "startAllianceSDK onStartSuccess: ", result);
                    // The success callback only logs; a null result or a null app list is skipped
                    // rather than iterated.
                    if (result != null && result.appInfos != null) {
                        for (AppInfo appInfo : result.appInfos) {
                            Log2.debug("AllianceHelper", "allicance appInfo: ", appInfo.appName, "", appInfo.versionName, "", appInfo.versionCode, "", appInfo.qSDKVersion, "", appInfo.timeStamp);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            Log2.error("AllianceHelper", "startAllianceSDK error: ", t);
        }

        Log2.debug("AllianceHelper", "startAllianceSDK finish");
    }

    public static void startAppStoreService(Context context) {
        Log2.debug("AllianceHelper", "startAppStoreService");

        try {
            Intent intent = new Intent();
            intent.setClassName("", "com.qihoo.express.mini.service.DaemonCoreService");
            // Explicit-component intent with an integer startType extra. Exceptions thrown by
            // startService, such as SecurityException or IllegalStateException, are caught and
            // logged below.
            intent.putExtra("startType", 2000);
            context.startService(intent);
        } catch (Throwable t) {
            Log2.error("AllianceHelper", "startAppStoreService error: ", t);
        }

        Log2.debug("AllianceHelper", "startAppStoreService finish");
    }

    public static void startGuardHelperService(Context context) {
        Log2.debug("AllianceHelper", "startSafeService");

        try {
            Intent intent = new Intent();
            // Same pattern as the other service starters, but the extra is p_from instead of
            // startType, and the log lines call it the safe service.
            intent.putExtra("p_from", 6);
            intent.setClassName("", "com.qihoo360.mobilesafe.service.helper.GuardHelperService");
            context.startService(intent);
        } catch (Throwable t) {
            Log2.error("AllianceHelper", "startSafeService error: ", t);
        }

        Log2.debug("AllianceHelper", "startSafeService finish");
    }

    public static void startGameUnionService(Context context) {
        Log2.debug("AllianceHelper", "startGameUnionService");

        try {
            Intent intent = new Intent();
            intent.setClassName("", "com.qihoo.gameunion.service.AssistantService");
            intent.putExtra("startType", 1000);
            context.startService(intent);
        } catch (Throwable t) {
            Log2.error("AllianceHelper", "startGameUnionService error: ", t);
        }

        Log2.debug("AllianceHelper", "startGameUnionService finish");
    }
}
