/*
 * Assembles the top-level ad request: protocol version, app, device, network, location and user
 * sections, plus the list of requested slots. Child sections are themselves JSONObjects and are
 * put by reference. A change made through a child's setter after it is attached therefore still
 * shows up when the request is serialized.
 */
package com.ij.f.d.data.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KsRequest
extends JSONObject {
  /**
   * 协议版本号
   */
  private String protocolVersion;

  /**
   * 应用信息
   */
  private AppInfo appInfo;

  /**
   * 广告位信息
   */
  private List<AdSlot2> impInfo;

  /**
   * 设备信息
   */
  private DeviceRequest deviceInfo;

  /**
   * 网络信息
   */
  private NetworkInfo2 networkInfo;

  /**
   * 定位信息
   */
  private GeoInfo geoInfo;

  /**
   * 用户信息
   */
  private UserInfo userInfo;

  private void setGeoInfo(GeoInfo geoInfo)
  throws JSONException {
    this.geoInfo = geoInfo;
    put("geoInfo", geoInfo == null ? NULL : geoInfo);
  }

  private void setNetworkInfo(NetworkInfo2 networkInfo)
  throws JSONException {
    this.networkInfo = networkInfo;
    put("networkInfo", networkInfo == null ? NULL : networkInfo);
  }

  private void setUserInfo(UserInfo userInfo)
  throws JSONException {
    this.userInfo = userInfo;
    put("userInfo", userInfo == null ? NULL : userInfo);
  }

  public final void setAppInfo(AppInfo appInfo)
  throws JSONException {
    this.appInfo = appInfo;
    // appInfo, deviceInfo and protocolVersion are put without NULL substitution; a null removes
    // the key instead of writing JSON null.
    put("appInfo", appInfo);
  }

  public final void setDeviceInfo(DeviceRequest deviceInfo)
  throws JSONException {
    this.deviceInfo = deviceInfo;
    put("deviceInfo", deviceInfo);
  }

  public final void setProtocolVersion(String protocolVersion)
  throws JSONException {
    this.protocolVersion = protocolVersion;
    put("protocolVersion", protocolVersion);
  }

  public final void setImpInfo(List<AdSlot2> impInfo)
  throws JSONException {
    this.impInfo = impInfo;

    // impInfo must not be null, since size() is called on it directly; an empty list is sent as
    // JSON null.
    if (impInfo.size() > 0) {
      JSONArray jsonArray = new JSONArray();
      for (AdSlot2 adSlot2: impInfo) {
        jsonArray.put(adSlot2);
      }
      put("impInfo", jsonArray);
    } else {
      put("impInfo", NULL);
    }
  }
}
