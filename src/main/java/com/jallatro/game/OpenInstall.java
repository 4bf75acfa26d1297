/*
 * Plugin method that asks OpenInstall for install data and answers the callback in param 0.
 */
package com.jallatro.game;

import java.util.Vector;

import org.stubs.OutsideSdk;

public class OpenInstall {
	public void getInstallData(Vector param) {
		SDKManager.answer((Integer) param.get(0), OutsideSdk.request("OpenInstall", "getInstallData", ""));
	}
}
