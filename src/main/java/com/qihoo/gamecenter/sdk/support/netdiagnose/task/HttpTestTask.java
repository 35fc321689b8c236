/*
 * Checks basic HTTP reachability of a host by opening a plain TCP socket to port 80, sending a
 * minimal GET for the root path and publishing the whole reply with its elapsed time. An empty
 * host or no network sets a message and returns an unsuccessful result before any socket is
 * opened. Any throwable is published with an error tag and leaves success false. The finally block
 * closes the output stream, input stream and socket, each in its own try, so one failed close does
 * not skip the others.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HttpTestTask extends NetDiagnoseTask {

	private String host;

	public HttpTestTask(String host) {
		this.host = host;
	}

	@Override
	protected TaskResult runDiagnosis() {
		Log2.d("HttpTestTask", "doExec entry!");
		TaskResult result = new TaskResult();
		if (TextUtils.isEmpty(host)) {
			result.message = "未指定host\n";
			return result;
		}
		if (!isNetAvailable()) {
			result.message = "没有可用的网络链接";
			return result;
		}

		Socket socket = null;
		InputStream iS = null;
		OutputStream oS = null;
		try {
			socket = new Socket(host, 80);
			// Each read blocks at most 15 seconds; a stalled server makes read throw, which the
			// catch below turns into a failed result.
			socket.setSoTimeout(15000);
			oS = socket.getOutputStream();
			iS = socket.getInputStream();

			String httpHost = host;
			publish(NetDiagnoseTask.FLAG_ALL, "", "发送HTTP GET请求到: ", httpHost, "\n");
			// The timer starts after the socket is connected, so the reported time covers sending
			// the request and reading the reply, not connection setup.
			long current = System.currentTimeMillis();
			// 要求服务器响应后关闭连接，否则读取会一直等到超时
			oS.write(("GET / HTTP/1.1\r\n" + "Host: " + httpHost + "\r\n" + "Connection: close\r\n\r\n").getBytes());
			oS.flush();
			byte[] tmp = new byte[4096];
			int readed;
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// Reads until read returns -1 at end of stream, which arrives once the server closes
			// the connection. All chunks collect in bOut.
			while ((readed = iS.read(tmp)) > 0) {
				bOut.write(tmp, 0, readed);
			}
			bOut.toString();
			// Decodes with the platform default charset.
			String response = new String(bOut.toByteArray());
			current = System.currentTimeMillis() - current;
			publish(NetDiagnoseTask.FLAG_ALL, "", "HTTP服务器响应（耗时：", current, "ms）:\n");
			publish(NetDiagnoseTask.FLAG_ALL, "", response, "\n");
			// Success is set only after the full response has been read and published.
			result.success = true;
		} catch (Throwable e) {
			e.printStackTrace();
			Log2.d("HttpTestTask", "exec error: ", e);
			publish(NetDiagnoseTask.FLAG_ALL, "ERROR_HttpTestTask", "exec error: ", e, "\n");
		} finally {
			if (oS != null) {
				try {
					oS.close();
				} catch (Throwable ignore) {
				}
			}
			if (iS != null) {
				try {
					iS.close();
				} catch (Throwable ignore) {
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (Throwable ignore) {
				}
			}
		}
		return result;
	}
}
