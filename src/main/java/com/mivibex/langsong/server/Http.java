/*
 * Blocking HttpURLConnection helpers. get and post return the body text, or null on any failure.
 * postForm and buildQuery make a sorted, URL-encoded form body. postSigned takes the time from the
 * server's Date header, adds it as request_time, and appends a SHA-256 sign of the body before
 * posting.
 */
package com.mivibex.langsong.server;

import app.config.StringUtils;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Http {

	public final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * HTTP Get request
	 */
	public static String get(String uri) {
		HttpURLConnection con = null;
		try {
			URL url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			// Any failure, including an error status that makes getInputStream throw, is printed
			// and ends in null.
			return StringUtils.readAll(con.getInputStream());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		return null;
	}

	/**
	 * HTTP Post request
	 */
	public static String post(String uri, String body) {
		HttpURLConnection con = null;
		try {
			URL url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.write(body);
			out.flush();
			int responseCode = con.getResponseCode();
			con.getResponseMessage();
			String bodyMsg = null;
			// Any status other than exactly 200, even another 2xx, returns null without reading
			// the body.
			if (responseCode == HttpURLConnection.HTTP_OK)
				bodyMsg = StringUtils.readAll(con.getInputStream());
			return bodyMsg;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		return null;
	}
	// sign = lowercase hex of SHA-256 over the UTF-8 bytes of the form body before "&sign=" (sorted, URL-encoded, with request_time).
	private static String getSign(String str) {
		try {
			return StringUtils.toHex(MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encodeParam(String key,String value, boolean encoding) {
		StringBuilder builder = new StringBuilder();
		builder.append(key).append("=");
		// Only values are encoded, as UTF-8 with spaces turned into +; keys are always written as
		// given. If encoding throws, the raw value is used.
		if (encoding) {
			try {
				builder.append(URLEncoder.encode(value, "UTF-8"));
			} catch (Exception e) {
				builder.append(value);
			}
		} else {
			builder.append(value);
		}
		return builder.toString();
	}

	public static String postForm(String url, HashMap<String, String> parts) {
		String query = buildQuery(parts);
		return post(url, query);
	}

	public static String buildQuery(Map<String, String> params) {
		// Keys are sorted so the body, and so the sign, is the same whatever the map's order; for
		// example {b=2, a="x y"} gives a=x+y&b=2. The map must have at least one entry, because
		// with none names.get(-1) throws.
		ArrayList<String> names = new ArrayList<>(params.keySet());
		Collections.sort(names);
		StringBuilder builder = new StringBuilder();

		int i;
		String name;
		// Every name except the last gets a trailing &, so the body never ends with a separator.
		for(i = 0; i < names.size()-1; ++i) {
			name = names.get(i);
			builder.append(encodeParam(name, params.get(name), true)).append("&");
		}

		name = names.get(names.size()-1);
		builder.append(encodeParam(name, params.get(name), true));
		return builder.toString();
	}

	public static HttpResult postSigned(String uri, HashMap<String, String> params) {
		HttpResult response = new HttpResult();

		HttpURLConnection con = null;
		long time = 0;
		try {
			URL url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			// The first connection only reads the server's Date header as milliseconds, or 0 if it
			// is missing. request_time therefore follows the server clock and not the device's.
			time = con.getHeaderFieldDate("date", 0);
			con.disconnect();

			url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			PrintWriter out = new PrintWriter(con.getOutputStream());
			// This adds request_time to the caller's own map before the body is built, so the time
			// is part of the signed text.
			params.put("request_time", time + "");

			String body = buildQuery(params);
			out.write(body + "&sign="+getSign(body));
			out.flush();
			response.code = con.getResponseCode();
			response.message = con.getResponseMessage();

			if (response.code == HttpURLConnection.HTTP_OK){
				String bodyMsg = StringUtils.readAll(con.getInputStream());
				// On a 200 the result is replaced by one built from the body text; any other
				// status keeps only the code and message set above.
				response = new HttpResult(bodyMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		// After an exception, the result keeps whatever fields were set before the failure, for
		// example an empty HttpResult if the connection never opened.
		return response;
	}

}
