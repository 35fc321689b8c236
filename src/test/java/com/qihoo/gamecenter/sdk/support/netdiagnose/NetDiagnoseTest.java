package com.qihoo.gamecenter.sdk.support.netdiagnose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsConstants;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsMessage;
import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.HttpTestTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetInfoTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.SslTestTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.TracerouteTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnoseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnoseTest extends SdkServerTest {

	@Test
	public void tasksWriteTheirReportsToTheStream() throws Exception {
		List<Boolean> results = new ArrayList<Boolean>();
		NetDiagnoseTask.TaskListener listener = new NetDiagnoseTask.TaskListener() {
			@Override
			public void onMessage(String message) {
			}

			@Override
			public void onResult(boolean success, String message) {
				results.add(success);
			}
		};
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		ByteArrayOutputStream http = new ByteArrayOutputStream();
		ByteArrayOutputStream ssl = new ByteArrayOutputStream();
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		new NetInfoTask().setOutputStream(info).start3(RuntimeEnvironment.getApplication(), listener);
		new HttpTestTask("127.0.0.1").setOutputStream(http).start3(RuntimeEnvironment.getApplication(), listener);
		new SslTestTask("127.0.0.1").setOutputStream(ssl).start3(RuntimeEnvironment.getApplication(), listener);
		new TracerouteTask("127.0.0.1").setOutputStream(trace).start3(RuntimeEnvironment.getApplication(), listener);
		for (int i = 0; i < 1500 && results.size() < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(4, results.size());
		assertTrue(info.toString(), info.toString().startsWith("网络接口列表:\n") && info.toString().contains("外网IP: 127.0.0.1\n"));
		assertTrue(http.toString(), http.toString().contains("HttpTestTask"));
		assertTrue(ssl.toString(), ssl.toString().contains("127.0.0.1"));
		assertTrue(trace.toString(), trace.toString().startsWith("Trace to 127.0.0.1:\n"));
	}

	@Test
	public void dnsMessageBuildsAndParses() {
		byte[] query = DnsMessage.newQuery(0x1234, "example.org", DnsConstants.RecordType.A).toBytes();
		assertArrayEquals(new byte[] {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 3, 'o', 'r', 'g', 0, 0, 1, 0, 1}, query);
		// the answer to it: the question, then one A record whose name points back at it
		byte[] answer = new byte[query.length + 16];
		System.arraycopy(query, 0, answer, 0, query.length);
		answer[2] = (byte) 0x81;
		answer[3] = (byte) 0x80;
		answer[7] = 1;
		byte[] record = {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 93, (byte) 184, (byte) 216, 34};
		System.arraycopy(record, 0, answer, query.length, record.length);
		DnsMessage message = DnsMessage.parse(answer, 0, answer.length);
		assertTrue(message.valid);
		assertEquals("example.org.", message.answers.get(0).name);
		assertTrue(message.toSummary(), message.toSummary().contains("example.org. A 93.184.216.34"));
	}
}
