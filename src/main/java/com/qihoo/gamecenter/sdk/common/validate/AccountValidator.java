package com.qihoo.gamecenter.sdk.common.validate;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class AccountValidator {
    public static int getAccountType(String paramString) {
        try {
            if (isEmail(paramString)) {
                return 1;
            }
            if (isPhoneNumber(paramString)) {
                return 2;
            }
        } catch (Exception exception) {
            // treated as an unknown account type
        }
        return 4;
    }

    public static String normalizePhone(String paramString) {
        if (paramString == null) {
            return null;
        }
        paramString = paramString.trim();
        if (paramString.startsWith("+86")) {
            paramString = paramString.substring(3);
        }
        if ((paramString.length() != 11) || (paramString.charAt(0) != '1') || (!isAllDigits(paramString))) {
            paramString = null;
        }
        return paramString;
    }

    public static boolean isAllDigits(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return false;
        }
        int i = paramString.length() - 1;
        while (i >= 0) {
            if (!Character.isDigit(paramString.charAt(i))) {
                return false;
            }
            i -= 1;
        }
        return true;
    }

    public static boolean isPhoneNumber(String paramString) {
        return !TextUtils.isEmpty(normalizePhone(paramString));
    }

    public static boolean isEmail(String paramString) {
        return (!TextUtils.isEmpty(paramString)) && (Pattern.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$", paramString));
    }
}
