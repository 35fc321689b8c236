/*
 * Turns a server reply string into an error code, an error message, a data string and the JSON
 * text it was read from. The constructor keeps the input in rawJson and then calls parse, which
 * reads from the object under "content" if there is one, and otherwise from the root. For each
 * field, the first key found among several alternatives wins. Fixed codes mark failures: 10000 for
 * null input, 10002 for text that is not JSON, and 10001 when the code is 0 but data is empty.
 */
package com.qihoo.gamecenter.sdk.common.https.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    /**
     * Stays 0 when no code key is present in the object being read.
     */
    public int errorCode;
	public String errorMsg;
	public String data;
	/**
	 * parse never sets this field.
	 */
	public String extra = null;
	/**
	 * Holds the input until parse replaces it with the serialized text of the object the fields
	 * were read from.
	 */
	public String rawJson;

	public ApiResponse(String responseJson) {
		rawJson = responseJson;
		parse(rawJson);
	}

    private void parse(String jsonStr) {
        // Returning early leaves rawJson null and skips the empty-data check at the end.
        if (jsonStr == null) {
            errorCode = 10000;
            return;
        }
        try {
            JSONObject jsonRoot = new JSONObject(jsonStr);
            // has is true even when "content" is a string or number, but optJSONObject then
            // returns null and control goes to the else branch.
            if (jsonRoot.has("content")) {
                JSONObject jsonContent = jsonRoot.optJSONObject("content");
                if (jsonContent != null) {
                    // Only the inner object is kept, so any fields beside "content" at the root
                    // are dropped from rawJson.
                    rawJson = jsonContent.toString();

                    if (jsonContent.has("errno")) {
                        errorCode = jsonContent.optInt("errno");
                    } else if (jsonContent.has("error_code")) {
                        errorCode = jsonContent.optInt("error_code");
                    }

                    if (jsonContent.has("errmsg")) {
                        errorMsg = jsonContent.optString("errmsg");
                    } else if (jsonContent.has("error_msg")) {
                        errorMsg = jsonContent.optString("error_msg");
                    } else if (jsonContent.has("error")) {
                        errorMsg = jsonContent.optString("error");
                    }

                    // optString turns a nested object or array into its JSON text.
                    if (jsonContent.has("data")) {
                        data = jsonContent.optString("data");
                    } else if (jsonContent.has("content")) {
                        data = jsonContent.optString("content");
                    }
                } else {
                    rawJson = jsonRoot.toString();

                    if (jsonRoot.has("errno")) {
                        // The 10001 fallback applies only when the value cannot be read as an int,
                        // e.g. "errno":"x"; the other branches fall back to 0.
                        errorCode = jsonRoot.optInt("errno", 10001);
                    } else if (jsonRoot.has("error_code")) {
                        errorCode = jsonRoot.optInt("error_code", 10001);
                    }

                    if (jsonRoot.has("errmsg")) {
                        errorMsg = jsonRoot.optString("errmsg");
                    } else if (jsonRoot.has("error_msg")) {
                        errorMsg = jsonRoot.optString("error_msg");
                    } else if (jsonRoot.has("error")) {
                        errorMsg = jsonRoot.optString("error");
                    }

                    if (jsonRoot.has("data")) {
                        data = jsonRoot.optString("data");
                    } else if (jsonRoot.has("content")) {
                        // Here "content" is a non-object value, so {"errno":0,"content":"abc"}
                        // gives data "abc".
                        data = jsonRoot.optString("content");
                    }
                }
            } else {
                rawJson = jsonRoot.toString();

                if (jsonRoot.has("errno")) {
                    errorCode = jsonRoot.optInt("errno");
                } else if (jsonRoot.has("error_code")) {
                    errorCode = jsonRoot.optInt("error_code");
                }

                if (jsonRoot.has("errmsg")) {
                    errorMsg = jsonRoot.optString("errmsg");
                } else if (jsonRoot.has("error_msg")) {
                    errorMsg = jsonRoot.optString("error_msg");
                } else if (jsonRoot.has("error")) {
                    errorMsg = jsonRoot.optString("error");
                }

                if (jsonRoot.has("data")) {
                    data = jsonRoot.optString("data");
                } else if (jsonRoot.has("content")) {
                    data = jsonRoot.optString("content");
                }
            }

            // For example, {"errno":0} leaves data null, so the code becomes 10001. A reply with
            // no code key and no data also ends here.
            if (errorCode == 0 && TextUtils.isEmpty(data)) {
                errorCode = 10001;
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, so errorMsg and data stay null and
            // rawJson keeps the original text.
            errorCode = 10002;
        }
    }
}
