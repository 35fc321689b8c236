/*
 * Builds the device section of a request as a JSON object: screen size, identifiers, OS, language
 * and an optional list of installed apps. Every setter updates a field and the matching JSON key
 * in one step, so the object can be nested in a request without a separate serialization pass.
 */
package com.ij.f.d.data.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceRequest
extends JSONObject {

  /**
   * 屏幕宽度，单位：像素
   */
  private long screenWidth;

  /**
   * 屏幕高度 ，单位：像素
   */
  private long screenHeight;

  /**
   * imei；type=string
   */
  private String imei;

  /**
   * 操作系统类型；type=string
   */
  private String osType;

  /**
   * 操作系统版本型号
   */
  private String osVersion;

  /**
   * 手机语言 type=string
   */
  private String language;

  /**
   * Android ID
   * type=String
   */
  private String androidId;

  /**
   * 设备手机所安装应用列表
   */
  private List<AppPackageInfo> appPackage;

  private void setAppPackage(List<AppPackageInfo> appPackage) throws JSONException {
    this.appPackage = appPackage;

    // Null and empty lists both become JSON null instead of an empty array.
    if (appPackage != null && appPackage.size() > 0) {
      JSONArray jsonArray = new JSONArray();
      // Only the items present now are copied into the new array, so adding to the list later
      // changes the field but not the JSON. Each element is itself a JSONObject, so it nests as an
      // object.
      for (AppPackageInfo appPackageInfo: appPackage) {
        jsonArray.put(appPackageInfo);
      }
      put("appPackage", jsonArray);
    } else {
      put("appPackage", NULL);
    }
  }

  /**
   * iOS端 idfa type=string
   */
  private String idfa;

  private void setIdfa(String idfa) throws JSONException {
    this.idfa = idfa;
    put("idfa", idfa == null ? NULL : idfa);
  }

  public final void setScreenWidth(long screenWidth) throws JSONException {
    this.screenWidth = screenWidth;
    put("screenWidth", screenWidth);
  }

  public final void setImei(String imei) throws JSONException {
    this.imei = imei;
    put("imei", imei == null ? NULL : imei);
  }

  public final void setScreenHeight(long screenHeight) throws JSONException {
    this.screenHeight = screenHeight;
    put("screenHeight", screenHeight);
  }

  public final void setOsType(String osType) throws JSONException {
    this.osType = osType;
    // osType is put without NULL substitution, so a null value removes the key rather than writing
    // JSON null.
    put("osType", osType);
  }

  public final void setOsVersion(String osVersion) throws JSONException {
    this.osVersion = osVersion;
    put("osVersion", osVersion == null ? NULL : osVersion);
  }

  public final void setLanguage(String language) throws JSONException {
    this.language = language;
    put("language", language == null ? NULL : language);
  }

  public final void setAndroidId(String androidId) throws JSONException {
    this.androidId = androidId;
    put("androidId", androidId == null ? NULL : androidId);
  }

}
