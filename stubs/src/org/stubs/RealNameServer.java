// Stand-in for the real-name check API that PlatformHandler.authName2 posts to: an HTTPS server on
// 127.0.0.1:443 with the self-signed certificate that pom.xml names as key and trust store, and
// whose hosts file points the API's host name here. It answers whether the id card is valid (GB 11643).
package org.stubs;

import android.net.Uri;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class RealNameServer {
	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", exchange -> {
			Uri form = Uri.parse("?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String idcard = form.getQueryParameter("idcard");
			byte[] body = String.format("{\"name\":%s,\"idcard\":%s,\"valid\":%b}", JSONObject.quote(form.getQueryParameter("name")),
					JSONObject.quote(idcard), valid(idcard)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** 17 digits and a check character: the weights are 2^(17-i) mod 11, the sum mod 11 picks it. */
	static boolean valid(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[\\dX]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		return "10X98765432".charAt(sum % 11) == idcard.charAt(17);
	}
}
