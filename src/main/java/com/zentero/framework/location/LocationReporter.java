package com.zentero.framework.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.zentero.framework.Logger;
import com.zentero.framework.MD5;
import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.json.ResponseCallback;
import com.zentero.framework.util.DeviceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationReporter {
    public static final String TAG = "b";
    public static String POSITION_URL = System.getProperty("mmm.server", "http://content.sdk.example") + "/index/position";
    private static String cachedDeviceId = "";
    public static final int TIMEOUT_MS = 1000 * 15;

    public static void requestLocation(Context context, final ResponseCallback callback, String appId,
                                       final String key, String appKey) {
        AsyncHttpClient client = new AsyncHttpClient(context);
        String url = buildRequestUrl(context, POSITION_URL, false);
        client.setTimeout(TIMEOUT_MS);
        String wifiPos = "";
        String listPos = "";
        String stationPos = "";

        try {
            if (isWifiConnected(context)) {
                wifiPos = getWifiConnectionInfo(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isWifiEnabled3(context))
                listPos = buildWifiScanList(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stationPos = getCellLocationInfo(context);
            if (null == stationPos) stationPos = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("wm", wifiPos);
        params.put("wf", listPos);
        params.put("bt", stationPos);
        params.put("ie", DeviceUtil.getImei(context));
        params.put("im", DeviceUtil.getImsi(context));
        params.put("sm", DeviceUtil.getMacAddress());
        params.put("ip", DeviceUtil.getIpAddress());
        long t = System.currentTimeMillis();
        params.put("t", String.valueOf(t));
        params.put("ad", "1");
        params.put("md", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);

        // sign the sorted non-empty parameters with appKey, then encrypt them with key
        LinkedHashMap q = params.getParams();
        List names = new ArrayList(q.keySet());
        Collections.sort(names);
        StringBuilder sbComma = new StringBuilder();

        for (Object name : names) {
            String value = (String) q.get(name);
            if (TextUtils.isEmpty(value))
                continue;
			sbComma.append(name).append('=').append(value).append('&');
        }
		sbComma.deleteCharAt(sbComma.length() - 1);
        String unsign = MD5.getMD5(sbComma.toString() + appKey);
        sbComma.append("&").append("sign").append('=').append(unsign);
        RequestParams ps = new RequestParams();

        ps.put("secure_paras", ParamEncryptor.encrypt(sbComma.toString(), key));
        ps.put("appid", appId);
        client.post(url, ps, new ResponseCallback() {
            @Override
            public void onResponse(Header[] headers, String s) {
                if (null == s) {
                    onFailed(8);
                    return;
                }
                JSONObject jo = null;
                try {
                    jo = new JSONObject(ParamEncryptor.decrypt(s, key));
                    Logger.debug("LocationRequest onSuccess", jo.toString());
                } catch (Exception ignored) {
                    onFailed(8);
                    return;
                }

                String code = jo.optString("result_code");
                if (!"0000".equals(code)) {
                    try {
                        onFailed(Integer.valueOf(code));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                JSONObject result = null;
                try {
                    result = jo.getJSONObject("record");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(8);
                    return;
                }
                if (null != result) {
                    callback.onResponse(headers, result.toString());
                } else {
                    onFailed(8);
                }
            }

            @Override
            public void onFailed(int errCode) {
                callback.onFailed(errCode);
            }
        });

    }

    public static String buildRequestUrl(Context context, String u, boolean toSeconds) {
        return u + "/platform/580F04523A3FD?" + buildCommonParams(context,
                toSeconds);
    }

    public static String buildCommonParams(Context context, boolean toSeconds) {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            String deviceId = getDeviceId(context);
            String androidId = getAndroidId(context);
            String sn = getSerialNumber();
            StringBuilder devStr = new StringBuilder(deviceId)
                    .append(androidId).append(sn);
            if (!TextUtils.isEmpty(devStr.toString())) {
                cachedDeviceId = MD5.getMD5(devStr.toString());
            }
        }

        // add common parameters
        StringBuilder sb = new StringBuilder("dev=").append(cachedDeviceId);
        sb.append("&version=").append("254");
        sb.append("&appver=").append("111");
        sb.append("&os=android");
        // add timestamp
        long t = System.currentTimeMillis();
        sb.append("&ts=").append(String.valueOf(toSeconds ? t / 1000 : t));
        return sb.toString();
    }

    public static String getSerialNumber() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            serial = "";
        }
        return serial;
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }

        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        String imei = null;
        if (context != null) {
            imei = DeviceUtil.getImei(context);
            if (TextUtils.isEmpty(imei)) {
                imei = DeviceUtil.getMacAddress();
            }
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "default";
        }
        return imei;
    }

    public static String getWifiConnectionInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return buildWifiEntry(MacUtil.format(info.getBSSID()), info.getRssi());
    }

    public static String buildWifiEntry(String BSSID, int level) {
        String wMac = MacUtil.format(BSSID);
        String ss = formatSignalLevel(level);
        return wMac + ss;
    }

    public static String formatSignalLevel(int level) {
        int ss = Math.abs(level);
        if (ss < 1) {
            return "00";
        } else if (ss < 10) {
            return "0" + ss;
        } else if (ss >= 100) {
            return "99";
        }
        return String.valueOf(ss);
    }

    public static ArrayList getWifiScanResults(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        return (ArrayList) wifiManager.getScanResults();
    }

    public static String buildWifiScanList(Context context) {
        ArrayList list = getWifiScanResults(context);
        StringBuilder sb = new StringBuilder();
        for (Object r : list) {
            sb.append(LocationReporter.buildWifiEntry(((ScanResult) r).BSSID,
                    ((ScanResult) r).level));
            sb.append("+");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private static String getCellLocationInfo(Context context) {
        int cellSs = PrefUtils.getInt(context, "pre_cell_rssi", 50);

        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String operatorStr = getOperatorInfo(mTelephonyManager);
        CellLocation cellLocation = mTelephonyManager.getCellLocation();
        if (cellLocation == null)
            return null;
        else if (cellLocation instanceof GsmCellLocation) {
            if (operatorStr == null) {
                return null;
            }
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            int cid = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            if (!isValidCellValue(cid) || !isValidCellValue(lac)
                    || (cid == 0 && lac == 0)) {
                return null;
            }
            return new StringBuilder(operatorStr).append(",").append(lac)
                    .append(",").append(cid).append(",").append(cellSs)
                    .toString();

        } else if (cellLocation instanceof CdmaCellLocation) {
            if (operatorStr == null) {
                return null;
            }
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
            int bid = cdmaCellLocation.getBaseStationId();
            int sid = cdmaCellLocation.getSystemId();
            int nid = cdmaCellLocation.getNetworkId();
            if (!isValidCellValue(sid) || !isValidCellValue(nid)
                    || !isValidCellValue(bid)) {
                return null;
            }

            if (sid == 0 && nid == 0 && bid == 0) {
                return null;
            }
            return new StringBuilder(operatorStr).append(",").append(sid)
                    .append(",").append(nid).append(",").append(bid)
                    .append(",").append(cellSs).toString();

        } else {
            return null;
        }
    }

    private static String getOperatorInfo(TelephonyManager telephonyManager) {
        int mcc = 0;
        int mnc = 0;
        try {
            String operator = telephonyManager.getNetworkOperator();
            if (operator != null && operator.length() >= 5) {
                mcc = Integer.parseInt(operator.substring(0, 3));
                mnc = Integer.parseInt(operator.substring(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (mcc == 0 && mnc == 0) {
            return null;
        }

        return new StringBuilder(String.valueOf(mcc)).append(",").append(mnc)
                .toString();
    }

    private static boolean isValidCellValue(int value) {
        return value != -1 && value != Integer.MAX_VALUE
                && value != 0x0FFFFFFF;
    }

    public static boolean isWifiEnabled3(Context ctx) {
        boolean flag = ((WifiManager) ctx.getSystemService("wifi"))
                .isWifiEnabled();
        return flag;
    }

    public static boolean isWifiConnected(Context mContext) {
        boolean isWifiConnect = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (nInfo.isConnected()) {
            isWifiConnect = true;
        }
        return isWifiConnect;
    }

}
