/*
 * Checks PlatformHandler end to end, the way Lua calls it. Results are read from what the bridge
 * stub recorded per handle, from the SDK requests the stub logged, and from Robolectric shadows
 * for intents, files, clipboard and the process. Each test gets a fresh activity from
 * LuaHost.start. The stub records are static, so they are cleared before every test.
 */
import static java.util.Arrays.asList;
import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.released;
import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.values;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract.Profile;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jallatro.game.PlatformHandler;
import com.jallatro.game.util.HttpUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.stubs.OutsideSdk;

/** The jobs as Lua calls them; the bridge stand-in shows what each Lua handle got. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHandlerTest {
	private AppActivity activity;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		activity = LuaHost.start();
		app = shadowOf(activity.getApplication());
		// The recorder maps are static and live for the whole JVM, so leftovers from another test
		// would break the equality checks.
		values.clear();
		released.clear();
		OutsideSdk.requests.clear();
	}

	@After
	public void tearDown() {
		// This undoes the exit-blocking manager that LuaHost.start installed.
		System.setSecurityManager(null);
	}

	@Test
	public void appAndDeviceInfo() {
		// The German default locale is expected to come back as "de".
		Locale.setDefault(Locale.GERMAN);
		PlatformHandler.getAppName(1);
		PlatformHandler.getLocalLanguage(2);
		PlatformHandler.getChannel(3);
		PlatformHandler.getCpChannelID(4);
		String[] androidIds = { "a", "b", "a" };
		for (int i = 0; i < 3; i++) {
			Settings.Secure.putString(activity.getContentResolver(), "android_id", androidIds[i]);
			PlatformHandler.getDeviceID(5 + i);
		}
		// values is a TreeMap keyed by handle, so subList(0, 4) holds the answers for handles 1 to
		// 4. The expected strings come from the app's resources.
		assertEquals(asList("Game", "de", "official", "1001"), new ArrayList<>(values.values()).subList(0, 4));
		// Handles 5 and 7 saw the same android_id, "a", and handle 6 saw "b". The device id must
		// follow android_id and be stable for equal input.
		assertNotEquals(values.get(5), values.get(6));
		assertEquals(values.get(5), values.get(7));
	}

	@Test
	public void phoneNumber() {
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setLine1Number("13800138000");
		PlatformHandler.getPhoneNum(1);
		shadowOf(telephony).setLine1Number("123");
		// The test expects the short line number "123" to be rejected, which here gives
		// "unknowed".
		PlatformHandler.getPhoneNum(2);
		shadowOf(activity.getContentResolver()).setCursor(Uri.withAppendedPath(Profile.CONTENT_URI, "data"), new BaseCursor() {
			private int row = -1;

			@Override
			public boolean moveToNext() {
				// The cursor yields one row: row goes from -1 to 0, which is below 1, and the next
				// call gives 1, which is not.
				return ++row < 1;
			}

			@Override
			public String getString(int column) {
				// Only column 4 carries a number, and the test expects it to be used when the SIM
				// number is rejected.
				return column == 4 ? "13900139000" : null;
			}

			@Override
			public void close() {
			}
		});
		PlatformHandler.getPhoneNum(3);
		// Without READ_CONTACTS the profile lookup gives no number, so "unknowed" is expected
		// again.
		app.denyPermissions(Manifest.permission.READ_CONTACTS);
		PlatformHandler.getPhoneNum(4);
		assertEquals(asList("13800138000", "unknowed", "13900139000", "unknowed"), new ArrayList<>(values.values()));
	}

	@Test
	public void wifiClipboardExitAndRestart() {
		// No Wi-Fi network info is set yet, so the answer expected is "No".
		PlatformHandler.checkWifiConnected(1);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		PlatformHandler.checkWifiConnected(2);
		assertEquals(asList("No", "Yes"), new ArrayList<>(values.values()));
		PlatformHandler.copyToClipboard("code");
		assertEquals("code", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		PlatformHandler.exit();
		assertTrue(activity.isFinishing());
		// ShadowProcess records the kill instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// restart ends in System.exit, which the LuaHost manager turns into SecurityException. Its
		// relaunch intent has already been started by then.
		assertThrows(SecurityException.class, PlatformHandler::restart);
		Intent launch = app.getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void accountFlowAndPay() {
		PlatformHandler.setLogoutListener(1);
		PlatformHandler.setSwitchAccountListener(2);
		// Handles 3 to 10 are one-shot, and the test expects them all released. Listener handles 1
		// and 2 are kept and not released.
		PlatformHandler.initSDK(3);
		PlatformHandler.login(4);
		PlatformHandler.login(5, 1);
		PlatformHandler.switchAccount(6);
		PlatformHandler.logout();
		PlatformHandler.pay("{\"order\":1}", "{\"user\":2}", 7);
		PlatformHandler.setRoleData("{}");
		PlatformHandler.askExitGame(8);
		PlatformHandler.bindFB(9);
		PlatformHandler.authName(2, 10);
		PlatformHandler.showUserCenter();
		PlatformHandler.showCustomerServer();
		PlatformHandler.gotoForum();
		PlatformHandler.setThinkingData("{}");
		PlatformHandler.setHwEvent("level", "{}");
		// login(4) is expected to send type -1. The pay arguments arrive at the SDK with the
		// second string first.
		assertEquals(asList("account init ", "account login -1", "account login 1", "account switchAccount ",
				"account logout ", "account pay {\"user\":2} {\"order\":1}", "account setRoleData {}", "account exit ",
				"Facebook bind ", "realName authName 2", "account userCenter ", "customerService show ", "forum show ",
				"ThinkingData track {}", "HuaweiAnalytics level {}"), OutsideSdk.requests);
		// The stub gives a new account id per login, so handles 4 and 5 differ. Handle 6 and
		// listener 2 both got the switch result.
		assertNotEquals(values.get(4), values.get(5));
		assertEquals(values.get(2), values.get(6));
		// Listener 1 received logout's "ok", and the stub never marks a payment paid.
		assertEquals(asList("ok", "unpaid"), asList(values.get(1), values.get(7)));
		assertEquals(asList(3, 4, 5, 6, 7, 8, 9, 10), new ArrayList<>(released));
	}

	/**
	 * Builds the toUri(0) text of a plain-text ACTION_SEND aimed at com.tencent plus pkg.
	 */
	private static String send(String pkg, String text) {
		return "#Intent;action=android.intent.action.SEND;type=text/plain;package=com.tencent." + pkg
				+ ";S.android.intent.extra.TEXT=" + text + ";end";
	}

	@Test
	public void shareAndStorePages() {
		PlatformHandler.shareTo("{\"target\":\"qq\"}");
		PlatformHandler.shareTo("{\"target\":\"wx\"}");
		// With no target, sharing is expected to go to WeChat ("mm") with empty text.
		PlatformHandler.shareTo("{}");
		PlatformHandler.share("{\"type\":\"custom\",\"target\":\"wechat\",\"url\":\"u1\"}");
		PlatformHandler.share("{\"type\":\"custom\",\"target\":\"qq\",\"url\":\"u2\"}");
		PlatformHandler.gotoWeChat("hi");
		PlatformHandler.evaluation1();
		PlatformHandler.evaluation("com.other");
		PlatformHandler.showAgreement("https://a/b");
		List<String> started = new ArrayList<>();
		for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
			// getNextStartedActivity hands back the latest intent first, so inserting at index 0
			// restores call order.
			started.add(0, intent.toUri(0));
		}
		assertEquals(asList(send("mobileqq", ""), send("mm", ""), send("mm", "u1"), send("mobileqq", "u2"), send("mm", "hi"),
				"market://details?id=com.jallatro.game", "market://details?id=com.other", "https://a/b"), started);
	}

	@Test
	public void saveToImg() throws Exception {
		File image = File.createTempFile("photo", ".png");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		// The file URI points at a local temp file, so the download runs without a network.
		PlatformHandler.saveToImg("{\"url\":\"" + image.toURI() + "\"}");
		// JSON without a url is expected to save nothing, so exactly one path is scanned.
		PlatformHandler.saveToImg("{}");
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), image.getName());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(saved.toPath()));
		assertEquals(asList(saved.getPath()), new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths()));
	}

	@Test
	public void pluginsAndQRCode() throws Exception {
		PlatformHandler.onCollectTalkingDataInfo("start", "{}");
		// An empty target and type "moment" are expected to reach WeChat as "" and "moment", which
		// gives the double space.
		PlatformHandler.share("{\"type\":\"moment\",\"target\":\"\"}");
		PlatformHandler.inviteFriends(1);
		PlatformHandler.getOpenInstallData(2);
		PlatformHandler.generateQRCode("hello", 3);
		assertEquals(asList("TalkingData start {}", "WeChat shareToMomment  moment", "Facebook inviteFriends ",
				"OpenInstall getInstallData "), OutsideSdk.requests);
		assertEquals(asList(1, 2, 3), new ArrayList<>(released));
		// Handle 3 got the PNG path. The image is read back and decoded with ZXing to prove it
		// holds "hello".
		BufferedImage png = ImageIO.read(new File(values.get(3)));
		int width = png.getWidth();
		int[] pixels = png.getRGB(0, 0, width, png.getHeight(), null, 0, width);
		assertEquals("hello", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, png.getHeight(), pixels)))).getText());
	}

	@Test
	public void voiceMessage() {
		// Stopping before any recording is expected to answer nothing and leave handle 1
		// unreleased.
		PlatformHandler.stopRecord(1);
		PlatformHandler.setPackStoragePath(activity.getFilesDir() + "/");
		PlatformHandler.startRecord();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PlatformHandler.stopRecord(2);
		PlatformHandler.playRecord("voice", 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After 2 s of playback the 3000 ms clip has not ended, so only the recording length "2"
		// has been answered.
		assertEquals(asList("2"), new ArrayList<>(values.values()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// By 4 s the clip has completed, and the completion answer carries the played name.
		assertEquals("voice", values.get(3));
		assertEquals(asList(2, 3), new ArrayList<>(released));
	}

	@Test
	public void realNameCheck() {
		PlatformHandler.authName2("{\"name\":\"Li\",\"idcard\":\"11010519491231002X\"}", 1);
		PlatformHandler.authName2("{\"name\":\"Li\",\"idcard\":\"110105194912310021\"}", 2);
		// Without an idcard no answer is expected, so values holds only the two server replies.
		PlatformHandler.authName2("{\"name\":\"Li\"}", 3);
		assertEquals(asList("{\"name\":\"Li\",\"idcard\":\"11010519491231002X\",\"valid\":true}",
				"{\"name\":\"Li\",\"idcard\":\"110105194912310021\",\"valid\":false}"), new ArrayList<>(values.values()));
		// Nothing listens on port 1, so the connection fails and httpRequest gives null.
		assertNull(HttpUtils.httpRequest("https://127.0.0.1:1/", "POST", ""));
	}
}
