/*
 * Maps a bank code to a drawable by reading a static int field named "bank_icon_" plus the
 * lowercased code from GSR through reflection, then asking the ResourceLoader for that id. When
 * the lookup fails, or the loader returns no drawable, the fixed fallback id 1073741841 is used
 * instead.
 */
package com.qihoo.gamecenter.sdk.pay.bankicon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.pay.res.GSR;
import com.qihoo.gamecenter.sdk.pay.res.ResourceLoader;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于通过银行名称获取银行图标
 */
public class BankIconLoader {
    /**
     * 通过银行的简称获取银行图标
     */
    public static Drawable getBankIcon(Context context, String sencondCardBankCode) {
        // Only codes made entirely of ASCII letters go on to the lookup. "ICBC" passes, while
        // "ICBC-1" or a code containing spaces returns null.
        Matcher m = Pattern.compile("[a-zA-Z]*").matcher(sencondCardBankCode);
        if (m.matches()) {
            ResourceLoader gsr = ResourceLoader.getInstance(context);
            if (gsr != null) {
                int id = getBankIconId(sencondCardBankCode);
                Drawable dr = gsr.getDrawable(id);
                if (dr == null) {
                    dr = gsr.getDrawable(1073741841);
                }
                return dr;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static int getBankIconId(String bankName) {
        try {
            bankName = bankName.trim().toLowerCase();
            // " ICBC " becomes the field name "bank_icon_icbc". A missing field throws
            // NoSuchFieldException, which the catch below turns into the fallback id.
            Field field = GSR.class.getField("bank_icon_" + bankName);
            // The Field is passed as the instance argument; for a static field that argument is
            // ignored, so the static value is read.
            return Integer.valueOf(field.getInt(field));
        } catch (Exception e) {
            return 1073741841;
        }
    }
}
