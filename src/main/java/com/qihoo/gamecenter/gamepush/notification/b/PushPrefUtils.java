/*
 * Stores, in one private SharedPreferences file, which push ids were shown today and when a push
 * was last shown. Shown ids live in one string such as "#a,5000#b,6000#", where each entry is an
 * id and the millisecond time it was recorded. isPushShown and recordShown both read that string
 * through getValidRecords, which empties the whole list once any entry is older than today's
 * midnight. A separate long holds the last display time for the one-day check.
 */
package com.qihoo.gamecenter.gamepush.notification.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.Calendar;

public class PushPrefUtils {

    private static final String PUSH_SP_NAME = "qihoo_push_plugin_sdk_push_rp_sp";
    private static final String KEY_SHOW_RCRDS = "qihoo_push_plugin_sdk_showed_record";
    private static final String KEY_LAST_SHOWTS = "qihoo_push_plugin_sdk_showed_last_time";
    private static final String DEFAULT_SHOW_RCRDS = "";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int before
     * widening to long.
     */
    private static final long DELTA_ONE_DAY = 24 * 60 * 60 * 1000;

    private static String getShowedRecords(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPref = context
                .getSharedPreferences(
                        PUSH_SP_NAME,
                        Context.MODE_PRIVATE);

        return sharedPref.getString(KEY_SHOW_RCRDS, DEFAULT_SHOW_RCRDS);
    }

    /**
     * 记录pushid到本地
     */
    public static void recordShown(Context context, String pushid) {
        if (context == null) {
            return;
        }

        // Entries from before today are dropped first, so the stored list only grows within a
        // single day.
        String content = getValidRecords(context);

        if (TextUtils.isEmpty(content)) {
            // Makes the list start with '#', which isPushShown relies on when it searches for
            // "#id,".
            content = "#";
        }

        if (!TextUtils.isEmpty(pushid)) {
            // An empty pushid appends nothing, so the call only writes back the cleaned list;
            // otherwise "#" plus id "a" at time 5000 gives "#a,5000#".
            content = content + pushid + "," + System.currentTimeMillis() + "#";  //#pushid,timemills#
        }

        SharedPreferences sharedPref = context
                .getSharedPreferences(
                        PUSH_SP_NAME,
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes to storage synchronously before returning.
        editor.putString(KEY_SHOW_RCRDS, content).commit();
    }

    private static long getLastShownTime(Context context) {
        if (context == null) {
            return 0l;
        }
        SharedPreferences sharedPref = context
                .getSharedPreferences(
                        PUSH_SP_NAME,
                        Context.MODE_PRIVATE);
        return sharedPref.getLong(KEY_LAST_SHOWTS, 0l);
    }

    private static void saveLastShownTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPref = context
                .getSharedPreferences(
                        PUSH_SP_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(KEY_LAST_SHOWTS, System.currentTimeMillis()).commit();
    }

    /**
     * Splitting "#a,5000#b,6000#" on '#' gives "", "a,5000" and "b,6000"; pieces without a comma
     * or with an empty id are skipped. If any timestamp is before today's midnight, the method
     * returns an empty string and drops every entry, not just the old one. Long.parseLong throws
     * NumberFormatException for a non-numeric time, and this method does not catch it.
     */
    private static String getValidRecords(Context context) {
        String records;
        records = getShowedRecords(context);

        if (!TextUtils.isEmpty(records)) {
            String temp[] = records.split("#");
            CommonLog.debug(TAG, "records:",records);
            // check all records ,to get valid records
            for (int i = 0; i < temp.length; i++) {
                int index = temp[i].indexOf(",");
                CommonLog.debug(TAG, "records[",i,"]:", temp[i]);
                if (index != -1) {
                    String pushid = temp[i].substring(0, index);

                    if (TextUtils.isEmpty(pushid)) {
                        CommonLog.debug(TAG, "pushid:", pushid, "  is null or empty,so continue.");
                        continue;
                    }

                    long ts = Long.parseLong(temp[i].substring(index + 1));
                    long delta = ts - getTodayStartMillis();
                    CommonLog.debug(TAG, "delta = ", delta);
                    if (delta < 0) { // 今天零点之前
                        records = "";
                        break;
                    }
                }
            }
        }
        return records;
    }

    // 当天0点 对应的毫秒数
    private static long getTodayStartMillis() {
        // Midnight is computed in the default time zone of the device.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);

        calendar.set(year, month, date, 0, 0, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * 检查信息是否已经显示
     *
     * @return true 显示过，flase 未显示过
     */
    public static boolean isPushShown(Context context, String pushid) {
        boolean isShown = false;
        String content;

        if (context == null || TextUtils.isEmpty(pushid)) {
            CommonLog.debug(TAG, "params is empty.so return at checkIsPushShowed().");
            return isShown;
        }

        content = getValidRecords(context);

        CommonLog.debug(TAG, "pushid:", pushid);
        CommonLog.debug(TAG, "content:", content);
        if (!TextUtils.isEmpty(content)) {
            // The match needs both delimiters, so id "1" does not match an entry "#12,…".
            if (content.indexOf("#" + pushid + ",") != -1) {
                isShown = true;
            }
        } else {
            // When the list is empty, this stores a lone "#" so the record starts in its delimited
            // form.
            recordShown(context, "");
        }

        return isShown;
    }

    /**
     * 判断距最后一次展示的时间是否已超过一天
     */
    public static boolean isOneDayPassed(Context context) {
        // With nothing saved, the default 0 makes delta equal to the whole current time, so the
        // first check returns true.
        long last_ts = getLastShownTime(context);
        if (0 > last_ts) {
            return false;
        }

        long cur_ts = System.currentTimeMillis();
        long delta = cur_ts - last_ts;
        CommonLog.debug(TAG, " last_ts:", last_ts, ", cur_ts:",
                cur_ts, ", diff:", delta);
        // A gap of exactly 86,400,000 ms counts as a day passed.
        if (delta >= DELTA_ONE_DAY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新最后一次展示的时间
     */
    public static void updateLastShownTime(Context context) {
        if (context == null) {
            CommonLog.debug(TAG, " context is empty,so return. ");
            return;
        }

        saveLastShownTime(context);
    }

    private static String TAG = "PushPrefUtils";
}
