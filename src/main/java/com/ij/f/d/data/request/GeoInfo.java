/*
 * Holds a latitude and longitude pair as a JSON object; each setter stores the float and puts it
 * under the key of the same name.
 */
package com.ij.f.d.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoInfo
extends JSONObject {

  /**
   * 纬度
   * */
  private float latitude;

  /**
   * 经度
   * */
  private float longitude;

  private void setLatitude(float latitude)
  throws JSONException {
    this.latitude = latitude;
    put("latitude", latitude);
  }

  private void setLongitude(float longitude)
  throws JSONException {
    this.longitude = longitude;
    put("longitude", longitude);
  }
}
