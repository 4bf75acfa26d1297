/*
 * Plugin method that passes an event name and data (params 0 and 1) to TalkingData.
 */
package com.jallatro.game;

import java.util.Vector;

import org.stubs.OutsideSdk;

public class Talking {
	public void onCollectTalkingDataInfo(Vector param) {
		OutsideSdk.request("TalkingData", (String) param.get(0), (String) param.get(1));
	}
}
