/*
 * Approximates a traceroute with ping. For each hop number from 1 to 30 it sends one probe with
 * that TTL, and parses the output for the replying address and for whether the target answered.
 * writeToStream publishes each hop as it goes and keeps the raw ping output in a StringBuilder,
 * published in one block after the loop. The loop stops at the first hop whose summary line lacks
 * "100%". runDiagnosis applies the usual empty-host and no-network guards first.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

public class TracerouteTask extends NetDiagnoseTask {

	private String host;

	public TracerouteTask(String host) {
		this.host = host;
	}

	@Override
	protected TaskResult runDiagnosis() {
		Log2.d("TracerouteTask", "doExec entry!");
		TaskResult result = new TaskResult();
		if (TextUtils.isEmpty(host)) {
			result.message = "未指定host\n";
			return result;
		}
		if (!isNetAvailable()) {
			result.message = "没有可用的网络链接";
			return result;
		}
		// Success mirrors writeToStream, which is false only when an exception escaped the hop
		// loop.
		result.success = writeToStream(host);
		publish(NetDiagnoseTask.FLAG_ALL, "", "\n");
		return result;
	}

	// 逐跳增大TTL执行ping，记录每一跳的响应地址
	private boolean writeToStream(String host) {

		try {
			// count becomes the -w deadline in seconds: 10 on Wi-Fi, 15 otherwise.
			int count = 10;
			if (!isWifiNetwork()) {
				count = 15;
			}
			publish(NetDiagnoseTask.FLAG_ALL, "", "Trace to ", host);
			publish(NetDiagnoseTask.FLAG_CALLBACK, "", "（此处可能比较耗时，请耐心等待）");
			publish(NetDiagnoseTask.FLAG_ALL, "", ":\n");

			// The %d is filled with the hop number; for example, hop 3 on Wi-Fi runs "ping -c 1 -w
			// 10 -t 3 <host>".
			String command = "ping -c 1 -w " + count + " -t %d " + host;
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= 30; i++) {
				publish(NetDiagnoseTask.FLAG_ALL, "", TextFormatter.format(i + ". ", 1));
				String currentCommand = String.format(command, i);
				// Labels each raw-output entry, such as "w10,t3 :" for that same hop.
				sb.append("w").append(count).append(",t").append(i).append(" :\n");
				PingResult pr = parsePingOutput(runCommand(currentCommand));
				publish(NetDiagnoseTask.FLAG_ALL, "", TextFormatter.format(pr.address, 1), "\n");
				sb.append("响应：\n").append(pr.response).append("\n");
				// When reached is true, the host name is printed under the hop's address and the
				// loop ends.
				if (pr.reached) {
					publish(NetDiagnoseTask.FLAG_ALL, "", TextFormatter.format(host, 2), "\n");
					break;
				}
			}
			publish(NetDiagnoseTask.FLAG_STREAM, "", "Trace原始数据:\n");
			publish(NetDiagnoseTask.FLAG_STREAM, "", TextFormatter.format(sb.toString(), 1));
			// Returns true even when the host was never reached within 30 hops.
			return true;
		} catch (Throwable t) {
			Log2.e("TracerouteTask", "pingTrace error: ", t);
			publish(NetDiagnoseTask.FLAG_ALL, "ERROR_TracerouteTask", "pingTrace error:", t, "\n");
			return false;
		}
	}

	/**
	 * Empty-string defaults keep the publish calls working when the output has no "from" line.
	 */
	private static class PingResult {
		public boolean reached = false;
		public String address = "";
		public String response = "";
	}

	private PingResult parsePingOutput(final String result) {
		PingResult pr = new PingResult();
		pr.response = result;
		if (!TextUtils.isEmpty(result)) {
			String[] lines = result.split("\n");
			if (lines != null && lines.length > 0) {
				String tmp;
				for (String line : lines) {
					tmp = line.toLowerCase();
					Log2.d("TracerouteTask", "tmp: ", tmp);
					if (tmp.contains("from")) {
						int begin = tmp.indexOf("from ") + 5;
						int end = tmp.indexOf(" ", begin);
						// When no space follows the address, the rest of the line is taken as the
						// address.
						if (end > 0) {
							StringBuilder sb = new StringBuilder();
							sb.append(line.substring(begin, end));
							end++;
							int next = tmp.indexOf(" ", end);
							String part;
							if (next > 0) {
								part = line.substring(end, next);
							} else {
								part = line.substring(end);
							}
							// 只追加括号中的地址部分
							if (part.startsWith("(")) {
								sb.append(part);
							}
							pr.address = sb.toString();
						} else {
							pr.address = line.substring(begin);
						}
					}
					// Only the ping summary line contains all three words. Any loss figure other
					// than "100%" counts as reaching the host.
					if (tmp.contains("transmitted") && tmp.contains("received") && tmp.contains("loss")) {
						if (tmp.contains("100%")) {
							pr.reached = false;
						} else {
							pr.reached = true;
						}
					}
				}
			}
		}
		return pr;
	}
}
