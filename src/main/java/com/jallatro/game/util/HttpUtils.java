/*
 * Sends one blocking HTTP request with HttpURLConnection and returns the body decoded as UTF-8.
 * Any I/O failure gives null.
 */
package com.jallatro.game.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/** Returns the response body, or null when the request fails. */
	public static String httpRequest(String url, String method, String params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Only POST writes params as the body; other methods ignore params.
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.getBytes("UTF-8"));
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getInputStream throws IOException for an error status such as 404 or 500, so such
			// replies also give null.
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
