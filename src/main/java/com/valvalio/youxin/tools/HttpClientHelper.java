/*
 * Lazily builds one HttpClient for the whole process, with a thread-safe connection manager so
 * concurrent callers can share it. Requests use HTTP/1.1 and UTF-8 content, with a 10 s connect
 * timeout and a 20 s read timeout. Only the plain http scheme on port 80 is registered. The getter
 * is synchronized, so two threads never build two clients.
 */
package com.valvalio.youxin.tools;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 全局共享的线程安全HttpClient
 */
public class HttpClientHelper {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
			HttpConnectionParams.setSoTimeout(params, 20 * 1000);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schReg), params);
		}
		return httpClient;
	}
}
