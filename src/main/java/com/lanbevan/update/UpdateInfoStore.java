package com.lanbevan.update;

import android.content.Context;
import android.os.Parcel;
import android.util.Base64;

import com.lanbevan.model.UpdateInfo;
import com.lanbevan.utils.AppContext;

/** Keeps the latest update info of each package, parcelled, in the app's preferences. */
class UpdateInfoStore {
    static final String PREFS = "lanbevan_update";

    boolean save(UpdateInfo info) {
        if (info == null) {
            return false;
        }
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            String value = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(info.packageName, value).commit();
        } finally {
            parcel.recycle();
        }
    }
}
