package com.qihoo.gamecenter.sdk.support.cservice.faq;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqLoadTaskTest extends SdkServerTest {

	@Test
	public void fetchesTheFaqForItsCallback() throws Exception {
		String[] faq = new String[1];
		new FaqLoadTask(context, null).executeWith(new ResultCallback() {
			@Override
			public void onResult(String result, Context ctx) {
				faq[0] = result;
			}
		});
		await(() -> faq[0] != null);
		assertTrue(faq[0], faq[0].contains("How do I change my password?"));
	}
}
