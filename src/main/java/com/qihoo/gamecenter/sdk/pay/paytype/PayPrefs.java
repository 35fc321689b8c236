package com.qihoo.gamecenter.sdk.pay.paytype;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

/** The pay screens' flags per user and the pay-method list's stamp, in the SDK's preferences. */
class PayPrefs {
    static void setUserFlag(Context context, String userId, boolean set) {
        PrefUtils.putBoolean(context, "pay_user_flag_" + userId, set);
    }

    static boolean isUserFlagSet(Context context, String userId) {
        return PrefUtils.getBoolean(context, "pay_user_flag_" + userId, false);
    }

    static void setPersistedFlag(Context context, String userId, boolean set) {
        PrefUtils.putBoolean(context, "pay_persisted_flag_" + userId, set);
    }

    static boolean isPersistedFlagSet(Context context, String userId) {
        return PrefUtils.getBoolean(context, "pay_persisted_flag_" + userId, false);
    }

    static long getLastModified(Context context) {
        return PrefUtils.getLong(context, "pay_types_last_modified", 0L);
    }

    static void setLastModified(Context context, long lastModified) {
        PrefUtils.putLong(context, "pay_types_last_modified", lastModified);
    }
}
