/*
 * One shared, stateless instance sends a Get or a Post with form-encoded UTF-8 parameters and
 * returns the whole response body as a UTF-8 string. Every failure comes out as an AppException
 * with a user-facing message: a non-200 status gives the busy message, and any IOException gives
 * the network message.
 */
package com.lanritia.zzbusydt.http;

import com.lanritia.zzbusydt.exception.AppException;
import com.lanritia.zzbusydt.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * http 请求工具类
 */
public class HttpUtility {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	private static final HttpUtility instance = new HttpUtility();

	private HttpUtility() {
	}

	public static HttpUtility getInstance() {
		return instance;
	}

	/**
	 * 发送请求，返回应答正文（UTF-8）。Post 把参数放进表单正文，Get 把参数拼到地址后面。
	 * 设置了系统属性 zzbus.server 时，用它替换地址的协议、主机和端口。
	 */
	public String executeNormalTask(HttpMethod method, String url,
			HashMap<String, String> params) throws AppException {
		HttpURLConnection conn = null;
		try {
			String query = encode(params);
			// An empty parameter map gives an empty query, so the URL is left as it is. A URL that
			// already has a query gets &key=value appended instead of ?key=value.
			if (method == HttpMethod.Get && query.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
			URL u = new URL(url);
			String server = System.getProperty("zzbus.server");
			if (server != null) {
				// getFile keeps the path and query, so only the scheme, host and port come from
				// the property.
				u = new URL(new URL(server), u.getFile());
			}
			AppLogger.d(method + " " + u);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (method == HttpMethod.Post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			// Reading the status sends the request; for a Post, the form body has already been
			// written and closed by this point.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// AppException is not an IOException, so this passes the catch below unchanged,
				// and finally still disconnects.
				throw new AppException("服务器繁忙，查询失败，请稍后重试", null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The bytes are collected in full before decoding, so a multi-byte character split
			// across two reads is not broken.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			// 连不上、超时、地址不对
			AppLogger.d("request failed", e);
			throw new AppException("查询失败，请检查网络连接后重试", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String encode(HashMap<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
