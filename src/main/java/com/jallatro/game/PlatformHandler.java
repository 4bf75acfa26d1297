/*
 * Gives the Lua side of a Cocos2d-x game static entry points, which it reaches through
 * Cocos2dxLuaJavaBridge, passing Lua function handles as int arguments. Most methods forward to
 * SDKManager, or to PluginManager.executePluginMethod by plugin name, method name and a Vector of
 * arguments. Others answer at once by reading device state, such as locale, wifi, phone number or
 * a hashed device id, and then calling the Lua handle with a string. Android access goes through
 * the static AppActivity.mInstance, so it must be set before these calls. The recording methods
 * share the mPackStorage prefix, which setPackStoragePath should set first.
 */
package com.jallatro.game;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jallatro.game.util.HttpUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: the constructor ignores its Activity, and every bridge method is
 * static.
 */
public class PlatformHandler {
	public PlatformHandler(Activity activity) {
	}

	public static void getChannel(int cb) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
				cb,
				SDKManager.getInstance().getChannelName());
	}

	public static void getAppName(int cb) {
		// Resolves the app_name string resource by name at runtime, so the name shown follows the
		// packaged resources rather than a constant.
		int id = AppActivity.mInstance.getResources().getIdentifier("app_name", "string",
				AppActivity.mInstance.getPackageName());
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
				cb, AppActivity.mInstance.getString(id));
	}

	//录音部分 本目录
	private static String mPackStorage = "";
	public static void setPackStoragePath(final String path)
	{
		mPackStorage = path;
	}
	public static void startRecord()
	{
		// Releases any current playback or recording before starting. Every recording overwrites
		// the same file, lastRecord.caf.
		RecordControl.getInstance().releaseAll();
		RecordControl.getInstance().startRecord(mPackStorage+"lastRecord.caf");
	}
	public static void stopRecord(final int func)
	{
		// When nothing is recording, it returns without calling or releasing the Lua handle.
		if (!RecordControl.getInstance().isRecording()) return;
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, ""+RecordControl.getInstance().stopRecord()/1000);
		// The handle is released after its single callback, so a function passed here answers only
		// once.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(func);
	}
	public static void playRecord(String fileName, final int func)
	{
		RecordControl.getInstance().releaseAll();
		// Hands the Lua handle to RecordControl, which calls it back during or after playback.
		RecordControl.getInstance().playRecord(fileName, func);
	}

	public static void exit()
	{
		AppActivity.mInstance.finish();
		// Kills its own process right after finish(), so the app ends at once instead of waiting
		// for the activity lifecycle.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}// 关闭程序
	public static void restart()
	{
		Intent i = AppActivity.mInstance.getPackageManager().getLaunchIntentForPackage(
				AppActivity.mInstance.getPackageName() );
		// Relaunches the package's launcher activity, finishes this one and calls System.exit(0),
		// so no static state, such as AppActivity.mInstance, carries over to the new start.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AppActivity.mInstance.startActivity(i);
		AppActivity.mInstance.finish();
		System.exit(0);
	}

	public static String getUniqueId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		// Concatenates the secure Android id with Build.SERIAL before hashing, so both values feed
		// the id.
		String uniqueId = androidId + Build.SERIAL;
		try {
			// On success the id is 32 lowercase hex characters. If MD5 is unavailable, the raw
			// concatenation is returned unhashed.
			uniqueId = toMD5(uniqueId);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return uniqueId;
	}

	private static String toMD5(String text) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		// getBytes() uses the platform default charset, so the hash depends on it for non-ASCII
		// text.
		byte[] result = digest.digest(text.getBytes());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < result.length; i++) {
			int val = result[i] & 0xff;  // 避免负数
			String str = Integer.toHexString(val);
			// Pads single-digit values: byte value 10 gives "a", which becomes "0a", so each byte
			// adds exactly two characters.
			if (str.length() < 2) {
				sb.append(0);
			}
			sb.append(str);
		}
		return sb.toString();
	}
	public static void getDeviceID(final int func)
	{
		String deviceID = getUniqueId(AppActivity.mInstance);
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, deviceID);
	}
	public static void getPhoneNum(final int func)
	{
		TelephonyManager telephonyManager = (TelephonyManager)AppActivity.mInstance.getSystemService(Context.TELEPHONY_SERVICE);
		// Sentinel that Lua receives whenever no usable number is found.
		String phoneNum ="unknowed";
		String[] permissions = new String[]{
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_PHONE_NUMBERS,
		Manifest.permission.READ_CONTACTS,
		};
		// Runtime permission checks exist only from API 23. If any one of the three permissions is
		// missing, Lua gets "unknowed" at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for(int i=0;i<permissions.length;i++)
			{
				if(AppActivity.mInstance.checkSelfPermission(permissions[i])!= PackageManager.PERMISSION_GRANTED)
				{
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, phoneNum);
					return;
				}
			}
		}
		// A null, empty or shorter-than-5-character line number counts as missing and triggers the
		// fallback lookup in the device owner's profile data.
		phoneNum = telephonyManager.getLine1Number();
		if(phoneNum == null || phoneNum.equals("") || phoneNum.length() < 5)
		{
			//从联系人取
			final String[] PROJECTION = new String[] // 查询的列
					{
							ContactsContract.CommonDataKinds.Phone.NUMBER,     // 联系人的电话号码
							ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,     // 是否是首选号码
							ContactsContract.CommonDataKinds.Phone.LABEL,     // 类型为自定义下的类型名称
							ContactsContract.CommonDataKinds.Phone.TYPE,     // 类型为MOBILE、HOME等

							ContactsContract.Data.DATA1,     // 联系人的电话号码
							ContactsContract.Data.IS_PRIMARY,     // 是否是首选号码
							ContactsContract.Data.PHOTO_URI,
							ContactsContract.Data.MIMETYPE
					};
			// 联系人URI
			Cursor cursor = AppActivity.mInstance.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
							"data"), PROJECTION, "mimetype=?",
					new String[] { "vnd.android.cursor.item/phone_v2" },
					"is_primary DESC");

			// The query reads phone-type data rows of the owner profile with primary numbers
			// first. A null cursor leaves phoneNum unchanged.
			if (cursor != null) {
				if (cursor.moveToNext()) {
					// Only the first row (primary first) is kept. Index 4 is Data.DATA1 in PROJECTION, so
					// reordering the columns changes which value is read.
					phoneNum= cursor.getString(4);//号码
				}
				cursor.close();
			}
		}
		// Checks again, because the profile lookup may also find nothing or return a short value.
		if(phoneNum == null || phoneNum.equals("") || phoneNum.length() < 5)
		{
			phoneNum = "unknowed";
		}
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, phoneNum);
	}

	public static void checkWifiConnected(final int func)
	{
		ConnectivityManager cm = (ConnectivityManager)AppActivity.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);  
		android.net.NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		// Answers "Yes" only when a wifi network is present and connected. A null NetworkInfo, for
		// example on a device without wifi, gives "No".
		if (wifiInfo != null && wifiInfo.isConnected()){
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, "Yes");
        }else{
        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func, "No");
        }
	}
	
	public static void addPushNotification(final int type, final String key, final String bodyStr, final int delayTime) {
	}
	public static void addPushNotification2(final int type, final String key, final String bodyStr, final int delayTime,
											final int weekday, final int hour, final int minute,
			final String unlockTxt ,final   String subtitle) {
		Vector param = new Vector();
		param.add(unlockTxt);
		param.add(bodyStr);
		param.add(key);
		param.add(delayTime);
	}
	public static void onCollectTalkingDataInfo(final String strEventId, final String strEventInfo)
	{
		Vector param = new Vector();
		param.add(strEventId) ;
		param.add(strEventInfo) ;
		// Passes the event id and info as a two-element Vector in that order.
		PluginManager.getInstance().executePluginMethod("Talking", "onCollectTalkingDataInfo", param);
	}

	public static void onProfileModified(final String strJsonContent) {

	}

	public static void onAccountRegistered(final String uniqueAccountId) {

	}

	public static void onAccountLogined(final String uniqueAccountId) {

	}

	public static void onPaymentStarted(final String orderId, final String accountId, final String iapId,
			final int u3dCurrencyAmount) {
	}

	public static void onPaymentSuccess(final String orderId, final String accountId, final String iapId,
			final int u3dCurrencyAmount) {
	}

	public static void initSDK(final int cb) {
		Log.e("PlatformHandler", "initSDK:" + cb);
		// SDKManager keeps cb and calls it back once initialization finishes.
		SDKManager.getInstance().initSDK(cb);
	}

	public static void login(final int cb) {
		Log.e("PlatformHandler", "login:" + cb);
		// The one-argument overload passes -1 as the login type.
		SDKManager.getInstance().login(cb, -1);
	}

	public static void login(final int cb, final int type) {
		Log.e("PlatformHandler", "login:" + cb);
		SDKManager.getInstance().login(cb, type);
	}

	public static void logout() {
		Log.e("PlatformHandler", "logout:");
		SDKManager.getInstance().logout();
	}

	public static void switchAccount(final int cb) {
		SDKManager.getInstance().switchAccount(cb);
	}

	public static void pay(final String strOrderInfo, final String strUserInfo, final int cb)
	{
		Log.e("PlatformHandler", "pay:" + cb);
		// The argument order swaps here: order info comes first from Lua, but SDKManager.pay takes
		// user info first.
		SDKManager.getInstance().pay(strUserInfo, strOrderInfo, cb);
	}

    public static void setSwitchAccountListener(final int handler){
        Log.e("PlatformHandler", "setSwitchAccountListener:" + handler);
        // SDKManager stores the handler for later account-switch events rather than calling it
        // now.
        SDKManager.getInstance().setSwitchAccountHandler(handler);
    }
    
    public static void setLogoutListener(final int handler){
        Log.e("PlatformHandler", "setLogoutListener:" + handler);
        SDKManager.getInstance().setLogoutHandler(handler);
    }

	public static void setRoleData(final String strJsonContent) {
        Log.e("PlatformHandler", "setRoleData:" + strJsonContent);
		SDKManager.getInstance().setGameRoleInfo(strJsonContent);
	}
	
	public static void askExitGame(final int handler) {
        Log.e("PlatformHandler", "askExitGame:" + handler);
		// Unlike exit(), this leaves the exit decision to SDKManager and reports back through the
		// handler.
		SDKManager.getInstance().exit(handler);
	}
	
	//fb
	public static void bindFB(final int func) {
        Log.e("PlatformHandler", "bindFB:" + func);
		SDKManager.getInstance().bindFB(func);
	}
	
	public static void inviteFriends(final int func) {
		Vector param = new Vector();
		// The Lua handle is boxed into the Vector as an Integer.
		param.add(func);
		PluginManager.getInstance().executePluginMethod("GameRequestHelper", "inviteFriends", param);
	}
	
	//评价
	public static void evaluation(String appPkg) {
		Vector param = new Vector();
		param.add(appPkg);
		PluginManager.getInstance().executePluginMethod("GameRequestHelper", "evaluation", param);
	}
	
	//自定义事件 json格式
	public static void onCustomEvent(final String strEventName, final String strEventParam){
        Map<String, String> info = new HashMap<String, String>();
        try {
            // Any JSON error is caught and printed, so malformed input from Lua never reaches the
            // caller as an exception.
            JSONObject jsonObject = new JSONObject(strEventParam);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                info.put(key, jsonObject.getString(key)) ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	public static void copyToClipboard(final String strContent) {
		// Clipboard work is posted to the UI thread instead of running on the calling thread.
		AppActivity.mInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Gets a handle to the clipboard service.
				ClipboardManager clipboard = (ClipboardManager) AppActivity.mInstance
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// ClipData exists only from API 11, so older devices use the legacy setText call.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					clipboard.setText(strContent);
				} else {
					ClipData clip = ClipData.newPlainText("Label", strContent);
					clipboard.setPrimaryClip(clip);
				}

			}
		});
	}
	
	public static void showUserCenter() {
		SDKManager.getInstance().showUserCenter();
	}
	
	public static void showCustomerServer() {
		SDKManager.getInstance().showCustomerService();
	}

	public static void saveToImg(String paramStr){
		try {
			JSONObject json = new JSONObject(paramStr);
			// A missing "url" key throws JSONException, which is caught, so nothing is saved.
			String url = json.getString("url");
			SDKManager.getInstance().saveToImg(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void shareTo(String paramStr){
		try {
			JSONObject json = new JSONObject(paramStr);
			String target = json.getString("target");
			// Any target other than "qq", including misspelled ones, goes to gotoWeChat. Both
			// branches pass an empty string.
			if( target.equals("qq"))
			{
				SDKManager.getInstance().gotoQQ("");
			}else
			{
				SDKManager.getInstance().gotoWeChat("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void share(String paramStr) {
		Vector param = new Vector();
		try {
			JSONObject json = new JSONObject(paramStr);
			String type = json.getString("type");
			// Both "type" and "target" are required even when target is unused. Missing either
			// throws and nothing is shared.
			String target = json.getString("target");
			// Example: {"type":"custom","target":"wechat","url":u} calls gotoWeChat(u). Any other
			// target with type custom calls gotoQQ(u). A non-custom type ignores target and url
			// and sends "" and "moment" to the plugin's shareToMomment.
			if( type.equals("custom") )
			{
				if( target.equals("wechat"))
				{
					String url = json.getString("url");
					SDKManager.getInstance().gotoWeChat(url);
				}else
				{
					String url = json.getString("url");
					SDKManager.getInstance().gotoQQ(url);
				}
			}else {
				param.add("");
				param.add("moment");
				PluginManager.getInstance().executePluginMethod("WechatShare", "shareToMomment", param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public static void generateQRCode(final String strText, final int func){
		Vector param = new Vector();
		param.add(strText);
		// Arguments are ordered as text, then Lua handle. The plugin uses the handle to deliver
		// its result.
		param.add(func);
		PluginManager.getInstance().executePluginMethod("QRCode", "generate", param);
    }

	public static void gotoWeChat(String param){
		SDKManager.getInstance().gotoWeChat(param);
	}

	public static void getOpenInstallData( final int func ){
		Vector param = new Vector();
		param.add(func);
		// The plugin receives only the Lua handle and answers through it.
		PluginManager.getInstance().executePluginMethod("OpenInstall", "getInstallData", param);
	}

	public static void evaluation1( ){
		SDKManager.getInstance().evaluation1();
	}
	public static void getLocalLanguage(int cb)
	{
		// Sends only the language code, such as "en", without the country part.
		String lan = Locale.getDefault().getLanguage();//可以取到本地语言编码
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cb, lan);
	}

	public static void authName(int type, final int cb) {
		Log.e("PlatformHandler", "authName:" + cb);
		// type is passed through unchanged, and SDKManager answers through cb.
		SDKManager.getInstance().authName(type, cb);
	}
	public static void getCpChannelID(int cb)
	{
		// The result comes back through cb from SDKManager, not from this method.
		SDKManager.getInstance().getCpChannelID(cb);
	}
	public static void setThinkingData(String data)
	{
		SDKManager.getInstance().setThinkingData(data);
	}

	public static void gotoForum()
	{
		SDKManager.getInstance().gotoForum();
	}

	public static void showAgreement(String url)
	{
		SDKManager.getInstance().showAgreement(url);
	}
	public static void authName2(String paramStr, int cb) {
		try {
			JSONObject json = new JSONObject(paramStr);
			String url= "https://api.chinadatapay.com/communication/personal/1882";
			// Builds a form-encoded body. Name and id number are URI-encoded, so spaces and
			// symbols survive transport.
			String para = "key=YOUR_API_KEY&name="+Uri.encode(json.getString("name"))+"&idcard="+
					Uri.encode(json.getString("idcard"));

			// The HTTP request runs synchronously on the calling thread, and the raw response
			// string goes to Lua unchanged. A JSON error skips the callback entirely.
			String out = HttpUtils.httpRequest(url,"POST",para);
			System.out.println("out is" + out);
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cb, out);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public static void setHwEvent(String keyEvent, String jsonkey) {
		System.out.println("s1 " + keyEvent);
		// Passes both strings to SDKManager without parsing jsonkey here.
		SDKManager.getInstance().setHwEvent(keyEvent, jsonkey);
	}
}
