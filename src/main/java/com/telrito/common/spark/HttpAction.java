/*
 * Sends GET or POST requests to a URL that a caller-supplied HttpActionPaser builds from host,
 * port, action and an https flag. The response body comes back as text, or null when there is
 * none. Clients are built lazily and cached in a static concurrent map keyed by the https flag, so
 * at most two exist and all callers share them.
 */
package com.telrito.common.spark;

import com.telrito.common.util.ConcurrentMapUtil;
import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.functions.F1E;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public abstract class HttpAction {
	/**
	 * Abstract with a private constructor, so no instance can exist; all use is through static
	 * methods.
	 */
	private HttpAction() {
	}

	/**
	 * Plain GET over http; this overload has no https switch.
	 */
	public static String getHttpAction(String sparkClusterHost, int port, String action,
			HttpActionPaser submissionParser) throws IOException {
		return sendHttpAction(sparkClusterHost, port, action, submissionParser, null, false, false);
	}

	public static String getHttpAction(String sparkClusterHost, int port, String action,
			HttpActionPaser submissionParser, boolean ishttps) throws IOException {
		return sendHttpAction(sparkClusterHost, port, action, submissionParser, null, false, ishttps);
	}

	/**
	 * Each call builds a new client; the https one uses the browser-compatible hostname verifier.
	 * The send path goes through the cache rather than calling this every time.
	 */
	public static HttpClient getHttpClient(boolean isHttps) throws GeneralSecurityException {
		HttpClient client = null;
		if (isHttps) {
			SSLContext sslcontext = SSLContexts.custom().useSSL().build();
			SSLConnectionSocketFactory factory = new SSLConnectionSocketFactory(sslcontext,
					SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			client = HttpClients.custom().setSSLSocketFactory(factory).build();
		} else {
			client = HttpClientBuilder.create().build();
		}
		return client;
	}

	// one shared client per protocol (http / https)
	static ConcurrentMapUtil<Boolean, HttpClient> mapHttps2Clien = new ConcurrentMapUtil<Boolean, HttpClient>(
			new LVConcurrentHashMap<Boolean, HttpClient>(4));

	public static String postHttpAction(String sparkClusterHost, int port, String action,
			HttpActionPaser submissionParser, String paramter, boolean isHttps) throws IOException {
		return sendHttpAction(sparkClusterHost, port, action, submissionParser, paramter, true, isHttps);
	}

	/**
	 * The request is built before the client is fetched. The JSON content-type header goes on GETs
	 * as well. Because the return expression reads the body before finally runs, releaseConnection
	 * frees the connection only after the text is read, and also on any failure.
	 */
	private static String sendHttpAction(String sparkClusterHost, int port, String action,
			HttpActionPaser submissionParser, String paramter, boolean isPost, boolean isHttps) throws IOException {
		String actionUrl = submissionParser.getHttpAction(sparkClusterHost, port, action, isHttps);
		HttpRequestBase v = null;
		HttpClient httpClient = null;
		if (isPost) {
			v = new HttpPost(actionUrl);
			// A null parameter sends a POST with no body.
			if (paramter != null) {
				StringEntity se = new StringEntity(paramter, "UTF-8");
				((HttpPost) v).setEntity(se);
			}
		} else {
			v = new HttpGet(actionUrl);
		}
		try {
			// A GeneralSecurityException from building an https client is rethrown as IOException.
			httpClient = mapHttps2Clien.getOrGenerate(isHttps, new F1E<Boolean, HttpClient, GeneralSecurityException>() {
				@Override
				public HttpClient f(Boolean isHttps) throws GeneralSecurityException {
					return getHttpClient(isHttps);
				}
			});
			v.addHeader("content-type", "application/json;charset=UTF-8");
			HttpResponse response = httpClient.execute(v);

			int statusCode = response.getStatusLine().getStatusCode();
			final HttpEntity entity = response.getEntity();

			// Only a non-2xx reply without a body throws; a 500 carrying an error body returns
			// that body just like a success.
			if (statusCode < 200 || statusCode >= 300) {

				if (entity == null)
					throw new IOException("post failed fro + " + actionUrl + "  ==> errorCode:" + statusCode);
			}

			// a 2xx reply may come without a body
			return entity == null ? null : EntityUtils.toString(entity);

		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			v.releaseConnection();
		}
	}

	/**
	 * Whatever URL this returns goes straight into the HttpGet or HttpPost constructor, which
	 * throws IllegalArgumentException for a malformed URI.
	 */
	public static interface HttpActionPaser {
		public String getHttpAction(String sparkClusterHost, int port, String action, boolean isHttps);

	}
}
