/*
 * Classifies an account string as email (1), mobile number (2) or anything else (4), with email
 * checked first. The phone test goes through normalizePhone, so both agree on what counts as a
 * number.
 */
package com.qihoo.gamecenter.sdk.common.validate;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class AccountValidator {
    public static int getAccountType(String account) {
        try {
            if (isEmail(account)) {
                return 1;
            }
            if (isPhoneNumber(account)) {
                return 2;
            }
        } catch (Exception exception) {
            // treated as an unknown account type
        }
        return 4;
    }

    public static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        phone = phone.trim();
        if (phone.startsWith("+86")) {
            phone = phone.substring(3);
        }
        // Example: "+8613800000000" loses its prefix and returns the 11-character "13800000000",
        // which starts with 1. "+86 13800000000" keeps its space, has length 12 and fails.
        if ((phone.length() != 11) || (phone.charAt(0) != '1') || (!isAllDigits(phone))) {
            phone = null;
        }
        return phone;
    }

    public static boolean isAllDigits(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int i = text.length() - 1;
        while (i >= 0) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
            i -= 1;
        }
        return true;
    }

    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(normalizePhone(phone));
    }

    public static boolean isEmail(String email) {
        return (!TextUtils.isEmpty(email)) && (Pattern.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$", email));
    }
}
