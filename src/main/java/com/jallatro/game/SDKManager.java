/*
 * Sends account, payment, analytics and page requests to OutsideSdk as (sdk, action, data)
 * strings, and hands the replies to Lua callback handles. It also runs local jobs that need the
 * activity: string resources, share and view intents, and saving a downloaded image. One-shot
 * callbacks go through answer, which delivers a value and then releases the handle. The logout and
 * switch-account listeners are stored handles that are called without being released. Every
 * Android call goes through AppActivity.mInstance, so nothing here works before that activity's
 * onCreate has run.
 */
package com.jallatro.game;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.stubs.OutsideSdk;

/** Channel SDK and local jobs; a Lua callback gets one answer, the two listeners are kept. */
public class SDKManager {
	private static SDKManager instance;
	/**
	 * A value of 0 means no listener is set, which is also the int default. A handle stays set
	 * until it is replaced.
	 */
	private int logoutHandler;
	private int switchAccountHandler;

	public static SDKManager getInstance() {
		if (instance == null) {
			instance = new SDKManager();
		}
		return instance;
	}

	/**
	 * The value is delivered first and the handle is released after, so each one-shot handle must
	 * pass through here exactly once.
	 */
	static void answer(int cb, String value) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cb, value);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(cb);
	}

	private static String string(String name) {
		Context context = AppActivity.mInstance;
		// The resource is looked up by name at run time. An unknown name makes getIdentifier
		// return 0, and getString(0) then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public String getChannelName() {
		return string("channel_name");
	}

	public void getCpChannelID(int cb) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cb, string("cp_channel_id"));
	}

	public void initSDK(int cb) {
		answer(cb, OutsideSdk.request("account", "init", ""));
	}

	public void login(int cb, int type) {
		// The type is sent as decimal text; for example, type 1 gives "account login 1".
		answer(cb, OutsideSdk.request("account", "login", "" + type));
	}

	public void logout() {
		// The SDK logout runs even with no listener, and its result reaches Lua only through that
		// listener.
		String out = OutsideSdk.request("account", "logout", "");
		if (logoutHandler != 0) {
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutHandler, out);
		}
	}

	public void switchAccount(int cb) {
		// The same reply goes to the listener and to cb. With the stub, both get the new account
		// id.
		String out = OutsideSdk.request("account", "switchAccount", "");
		if (switchAccountHandler != 0) {
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(switchAccountHandler, out);
		}
		answer(cb, out);
	}

	public void setLogoutHandler(int handler) {
		logoutHandler = handler;
	}

	public void setSwitchAccountHandler(int handler) {
		switchAccountHandler = handler;
	}

	public void pay(String userInfo, String orderInfo, int cb) {
		// The two strings are joined by one space, with userInfo first.
		answer(cb, OutsideSdk.request("account", "pay", userInfo + " " + orderInfo));
	}

	public void setGameRoleInfo(String json) {
		OutsideSdk.request("account", "setRoleData", json);
	}

	public void exit(int handler) {
		answer(handler, OutsideSdk.request("account", "exit", ""));
	}

	public void bindFB(int func) {
		answer(func, OutsideSdk.request("Facebook", "bind", ""));
	}

	public void authName(int type, int cb) {
		answer(cb, OutsideSdk.request("realName", "authName", "" + type));
	}

	public void showUserCenter() {
		OutsideSdk.request("account", "userCenter", "");
	}

	public void showCustomerService() {
		OutsideSdk.request("customerService", "show", "");
	}

	public void gotoForum() {
		OutsideSdk.request("forum", "show", "");
	}

	public void setThinkingData(String data) {
		OutsideSdk.request("ThinkingData", "track", data);
	}

	public void setHwEvent(String keyEvent, String json) {
		OutsideSdk.request("HuaweiAnalytics", keyEvent, json);
	}

	public void gotoQQ(String text) {
		send("com.tencent.mobileqq", text);
	}

	public void gotoWeChat(String text) {
		send("com.tencent.mm", text);
	}

	private void send(String pkg, String text) {
		// setPackage limits the intent to that one app. If the app is not installed, startActivity
		// throws ActivityNotFoundException.
		AppActivity.mInstance.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.setPackage(pkg).putExtra(Intent.EXTRA_TEXT, text));
	}

	public void evaluation1() {
		// This opens the store page for this app's own package.
		showAgreement("market://details?id=" + AppActivity.mInstance.getPackageName());
	}

	public void showAgreement(String url) {
		AppActivity.mInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void saveToImg(String url) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, Uri.parse(url).getLastPathSegment());
		try (InputStream in = new URL(url).openStream()) {
			// The directory is created only after the URL opened, so an unreachable URL leaves
			// storage untouched. REPLACE_EXISTING overwrites an image of the same name.
			dir.mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The scan makes the new file visible to gallery apps.
			MediaScannerConnection.scanFile(AppActivity.mInstance, new String[] { file.getPath() }, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
