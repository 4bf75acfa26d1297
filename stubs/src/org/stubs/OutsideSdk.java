// Stand-in for the outside SDKs that can't run here: the channel account and payment SDK, real-name
// dialog, user centre, customer service, forum, Facebook, WeChat, TalkingData, ThinkingData, Huawei
// analytics and OpenInstall. It prints each request and answers plainly from it: a login or account
// switch gives a new account id, a payment is never paid, anything else is "ok".
package org.stubs;

import java.util.ArrayList;
import java.util.List;

public class OutsideSdk {
	public static final List<String> requests = new ArrayList<>();
	private static int accounts;

	public static String request(String sdk, String action, String data) {
		String line = sdk + " " + action + " " + data;
		System.out.println("sdk " + line);
		requests.add(line);
		if (action.equals("login") || action.equals("switchAccount")) {
			return "account" + ++accounts;
		}
		return action.equals("pay") ? "unpaid" : "ok";
	}
}
