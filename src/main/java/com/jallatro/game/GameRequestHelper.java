/*
 * Plugin methods that PluginManager calls by name; for inviteFriends param 0 is a Lua callback
 * handle, for evaluation it is a store package id.
 */
package com.jallatro.game;

import java.util.Vector;

import org.stubs.OutsideSdk;

public class GameRequestHelper {
	public void inviteFriends(Vector param) {
		SDKManager.answer((Integer) param.get(0), OutsideSdk.request("Facebook", "inviteFriends", ""));
	}

	public void evaluation(Vector param) {
		SDKManager.getInstance().showAgreement("market://details?id=" + param.get(0));
	}
}
