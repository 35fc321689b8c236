/*
 * Carries optional user traits (age, gender, interests) as a JSON object, with each setter writing
 * its key immediately.
 */
package com.ij.f.d.data.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo
extends JSONObject {

  /**
   * 年龄
   * */
  private long age;

  /**
   * 性别
   * */
  private String gender;

  /**
   * 兴趣爱好
   * */
  private List<String> interest;

  private void setAge(long age)
  throws JSONException {
    this.age = age;
    put("age", age);
  }

  private void setGender(String gender)
  throws JSONException {
    this.gender = gender;
    put("gender", gender == null ? NULL : gender);
  }

  private void setInterest(List<String> interest)
  throws JSONException {
    this.interest = interest;

    // Null and empty interest lists both become JSON null. Otherwise the strings are copied into a
    // new array, so later changes to the list are not reflected.
    if (interest != null && interest.size() > 0) {
      JSONArray jsonArray = new JSONArray();
      for (String ls: interest) {
        jsonArray.put(ls);
      }
      put("interest", jsonArray);
    } else {
      put("interest", NULL);
    }
  }
}
