/*
 * Tries a TLS handshake with a host on port 443 once for each protocol in PROTOCOLS, in array
 * order. Each attempt publishes the negotiated protocol and then details of each peer certificate.
 * runDiagnosis applies the same empty-host and no-network guards as the other tasks. testSsl
 * catches its own errors, so one failing protocol does not stop the rest. Success is therefore
 * true once the loop finishes, even if every protocol failed.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SslTestTask extends NetDiagnoseTask {

	private String host;
	/**
	 * The order of this array is the order in which the protocols are tested and reported.
	 */
	private static final String[] PROTOCOLS = new String[] { "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2" };

	public SslTestTask(String host) {
		this.host = host;
	}

	@Override
	protected TaskResult runDiagnosis() {
		TaskResult result = new TaskResult();
		if (TextUtils.isEmpty(host)) {
			result.message = "未指定host";
			return result;
		}
		if (!isNetAvailable()) {
			result.message = "没有可用的网络链接";
			return result;
		}

		try {
			// Each call catches and publishes its own failure, so the outer catch only sees errors
			// thrown outside testSsl.
			for (String protocol : PROTOCOLS) {
				testSsl(protocol, host, 443);
			}
			result.success = true;
		} catch (Throwable e) {
			e.printStackTrace();
			Log2.e("SSLTestTask", "exec error: ", e);
			publish(NetDiagnoseTask.FLAG_ALL, "ERROR_SSLTestTask", "exec error: ", e, "\n");
		}
		return result;
	}

	// 用指定协议连接host，输出会话协议和证书链信息
	private void testSsl(String protocol, String host, int port) {
		publish(NetDiagnoseTask.FLAG_ALL, "", "SSL测试协议: ", protocol, " HOST: ", host,
				" :\n");
		SSLSocket socket = null;
		try {
			// getInstance throws when the platform provides no such protocol. The catch below
			// publishes that as a per-protocol error.
			SSLContext context = SSLContext.getInstance(protocol);
			context.init(null, new TrustManager[] { trustManager }, null);
			socket = (SSLSocket) context.getSocketFactory().createSocket();
			// Enabling only the requested protocol means the handshake either uses it or fails.
			// setEnabledProtocols throws if the socket does not support the protocol at all.
			socket.setEnabledProtocols(new String[] { protocol });
			// The 15000 ms limit applies to the TCP connect only.
			socket.connect(new InetSocketAddress(host, port), 15000);
			// getSession runs the handshake. On handshake failure it returns an invalid session
			// instead of throwing, and the protocol check below catches that case.
			SSLSession session = socket.getSession();
			publish(NetDiagnoseTask.FLAG_ALL, "", "会话使用协议: " + session.getProtocol(), "\n");
			// A negotiated protocol that differs from the requested one, as with an invalid
			// session, is reported as unsupported, and the certificate listing is skipped.
			if (!protocol.equalsIgnoreCase(session.getProtocol())) {
				publish(NetDiagnoseTask.FLAG_ALL, "", "不支持协议 ", protocol, "！\n");
				return;
			}
			int i = 1;
			// Certificates are numbered from 1 in the order the peer sent them.
			for (Certificate cert : session.getPeerCertificates()) {
				publish(NetDiagnoseTask.FLAG_ALL, "", "证书", i++, ":\n    类型: ", cert.getType(),
						"\n");
				if (cert instanceof X509Certificate) {
					X509Certificate x509 = (X509Certificate) cert;
					publish(NetDiagnoseTask.FLAG_ALL, "",
							TextFormatter.format("subject: " + x509.getSubjectDN() + "\n", 1));
					publish(NetDiagnoseTask.FLAG_ALL, "",
							TextFormatter.format("Issuer: " + x509.getIssuerDN() + "\n", 1));
					publish(NetDiagnoseTask.FLAG_ALL, "",
							TextFormatter.format("SigAlg: " + x509.getSigAlgName() + "\n", 1));
					publish(NetDiagnoseTask.FLAG_ALL, "",
							TextFormatter.format("NotBefore: " + x509.getNotBefore() + "\n", 1));
					publish(NetDiagnoseTask.FLAG_ALL, "",
							TextFormatter.format("NotAfter: " + x509.getNotAfter() + "\n", 1));
					publish(NetDiagnoseTask.FLAG_ALL, "",
							TextFormatter.format("SigAlgOID: " + x509.getSigAlgOID() + "\n", 1));
					// The DER bytes are written as a PEM-style block. Base64.DEFAULT inserts line
					// breaks, so the END marker lands on its own line.
					byte[] encoded = x509.getEncoded();
					if (encoded != null && encoded.length > 0) {
						publish(NetDiagnoseTask.FLAG_STREAM, "", "证书内容: \n");
						publish(NetDiagnoseTask.FLAG_STREAM, "", "-----BEGIN CERTIFICATE-----\n");
						publish(NetDiagnoseTask.FLAG_STREAM, "", new String(Base64.encode(encoded,
								Base64.DEFAULT)));
						publish(NetDiagnoseTask.FLAG_STREAM, "", "-----END CERTIFICATE-----\n");
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log2.e("SSLTestTask", "ssl test error: ", e);
			publish(NetDiagnoseTask.FLAG_ALL, "ERROR_SSLTestTask", "ssl test error: ", e, "\n");
		} finally {
			// Runs on every path, including the early return for an unsupported protocol.
			IoUtils.close(socket);
		}
	}

	private X509TrustManager trustManager = new X509TrustManager() {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};
}
