/*
 * Treats the login agreement as enabled only when its stored flag is exactly 1.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

public class LoginConfig {
    public static boolean isAgreementEnabled(Context ctx) {
        return LoginPrefs.getAgreementOpen(ctx, 0) == 1;
    }
}
