/*
 * Plugin method that sends params 0 and 1, joined by a space, to WeChat.
 */
package com.jallatro.game;

import java.util.Vector;

import org.stubs.OutsideSdk;

public class WechatShare {
	public void shareToMomment(Vector param) {
		OutsideSdk.request("WeChat", "shareToMomment", param.get(0) + " " + param.get(1));
	}
}
