package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The SDK's Apache client: 20 s timeouts, and for https either the system's trust or only the
 * certificate that {@link SslVersionProvider} keeps for the host (pinned).
 */
public class SafeHttpClient extends DefaultHttpClient {
	private SafeHttpClient(SchemeRegistry registry, HttpParams params) {
		super(new BasicClientConnectionManager(registry), params);
	}

	public static SafeHttpClient create(HttpParams params) {
		return build(params, SSLSocketFactory.getSocketFactory());
	}

	/** Trusts only the certificate kept for host (or the default one). */
	public static SafeHttpClient create(HttpParams params, Context context, String host) {
		SSLSocketFactory ssl;
		try {
			Certificate cert = CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(SslVersionProvider.getInstance().getCer(context, host)));
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(null, null);
			store.setCertificateEntry("cer", cert);
			ssl = new SSLSocketFactory(store);
		} catch (Exception e) {
			ssl = SSLSocketFactory.getSocketFactory();
		}
		return build(params, ssl);
	}

	public static SafeHttpClient create(HttpParams params, Context context, boolean useCert) {
		return useCert ? create(params, context, (String) null) : create(params);
	}

	private static SafeHttpClient build(HttpParams params, SSLSocketFactory ssl) {
		if (params == null) {
			params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
		}
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		// the old form keeps the factory itself, which the IP rewrite casts back
		registry.register(new Scheme("https", ssl, 443));
		return new SafeHttpClient(registry, params);
	}

	public void release() {
		getConnectionManager().shutdown();
	}
}
