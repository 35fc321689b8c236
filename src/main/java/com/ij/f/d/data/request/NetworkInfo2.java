/*
 * Holds connection type, operator type, IP and MAC as a JSON object whose keys are written by the
 * matching setters.
 */
package com.ij.f.d.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkInfo2
extends JSONObject {
  /**
   * 连接类型
   */
  private long connectionType;

  /**
   * 运营商类型
   */
  private long operatorType;

  /**
   * ip:type=string
   * */
  private String ip;

  /**
   * mac:type=string
   *
   * 始终传空
   * */
  private String mac;

  private void setConnectionType(long connectionType)
  throws JSONException {
    this.connectionType = connectionType;
    put("connectionType", connectionType);
  }

  private void setIp(String ip) throws JSONException {
    this.ip = ip;
    // A null IP is sent as JSON null, so the key is kept.
    put("ip", ip == null ? NULL : ip);
  }

  private void setOperatorType(long operatorType)
  throws JSONException {
    this.operatorType = operatorType;
    put("operatorType", operatorType);
  }

  private void setMac(String mac)
  throws JSONException {
    this.mac = mac;
    // The argument is kept in the field, but the JSON entry is always NULL whatever is passed.
    put("mac", NULL);
  }
}
