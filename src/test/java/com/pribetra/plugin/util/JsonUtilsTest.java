package com.pribetra.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void readsJsonSafelyAndLogsOnlyWhenEnabled() throws Exception {
        JSONObject json = new JSONObject("{\"n\":\"x\",\"s\":\"v\",\"b\":false}");
        assertEquals(5, JsonUtils.optInt(json, "n", 5));
        assertEquals(5, JsonUtils.optInt(json, "missing", 5));
        assertEquals("v null", JsonUtils.optString(json, "s") + " " + JsonStringReader.optString(json, "missing"));
        assertFalse(JsonUtils.optBoolean(json, "b"));
        assertTrue(JsonUtils.optBoolean(json, "n"));
        assertEquals("ab", JsonUtils.removeUnderscores("a_b"));

        DebugLog.enabled = false;
        DebugLog.error("t", "hidden");
        assertTrue(ShadowLog.getLogsForTag("t").isEmpty());
        DebugLog.enabled = true;
        DebugLog.error("t", "shown");
        DebugLog.enabled = false;
        assertEquals("shown", ShadowLog.getLogsForTag("t").get(0).msg);
    }
}
