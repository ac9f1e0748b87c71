/*
 * Sends one blocking form POST and reads the whole answer into a string.
 */
package com.talvevan.publiclib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/** Posts the form params in UTF-8 and returns the answer's body, or "" on any failure. */
	public static String doPost(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Connecting and each read are limited to ten seconds; a timeout lands in the catch
			// and gives an empty string.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(params.getBytes("UTF-8"));
			}
			// A non-200 answer yields the same empty string as a failure, so callers can't tell
			// either from an empty 200 body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("HttpUtil", "doPost " + url, e);
			return "";
		} finally {
			// conn stays null when the URL can't be opened, and then there is nothing to
			// disconnect.
			if (conn != null)
				conn.disconnect();
		}
	}
}
