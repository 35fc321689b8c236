package com.qihoo.qpush.report.persist;

import static org.junit.Assert.assertEquals;

import com.qihoo.qpush.report.ReportUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonPersisterTest {
	@Test
	public void keepsValuesInItsFile() {
		ReportUtils.init(RuntimeEnvironment.getApplication());
		JsonPersister persister = JsonPersister.getInstance();
		persister.putString("channel", "qihu").putLong("launches", 7L);
		persister.data = null;
		persister.load();
		assertEquals("qihu", persister.getString("channel"));
		assertEquals(Long.valueOf(7L), persister.getLong("launches"));

		// as when the singleton was made before the context: the first put keeps the saved values
		persister.file = null;
		persister.data = new org.json.JSONObject();
		persister.putLong("launches", 8L);
		persister.data = null;
		persister.load();
		assertEquals("qihu", persister.getString("channel"));
		assertEquals(Long.valueOf(8L), persister.getLong("launches"));
	}
}
