/*
 * Describes one requested ad slot as a JSON object: slot id, size, ad count and click action, each
 * written to the JSON by its setter.
 */
package com.ij.f.d.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdSlot2
extends JSONObject {
  /**
   * 广告资源位ID
   * */
  private long posId;

  /**
   * 宽度
   * */
  public long width;

  /**
   * 高度
   * */
  public long height;

  /**
   * 请求的广告条数
   * */
  private long adNum;

  /**
   * 点击行为
   */
  private long action;

  private void setAction(long action)
  throws JSONException {
    this.action = action;
    put("action", action);
  }

  private void setWidth(long width)
  throws JSONException {
    this.width = width;
    // width and height are public fields, but only the setters write JSON; assigning a field
    // directly leaves the serialized value unchanged.
    put("width", width);
  }

  private void setHeight(long height)
  throws JSONException {
    this.height = height;
    put("height", height);
  }

  public final void setPosId(long posId)
  throws JSONException {
    this.posId = posId;
    put("posId", posId);
  }

  public final void setAdNum(long adNum)
  throws JSONException {
    this.adNum = adNum;
    put("adNum", adNum);
  }
}
