/*
 * Runs a script of PlatformHandler calls under Robolectric. A "sleep N" line advances the main
 * looper by N seconds, and blank lines are skipped. After each call, pending main-thread tasks run
 * and every activity the call started is printed. The run stops when the process is marked killed
 * or when a call throws. start also sets up the shared environment that PlatformHandlerTest uses.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.jallatro.game.PlatformHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.stubs.RealNameServer;

/** Plays the Lua engine: calls PlatformHandler a line of the file -Dlua names (README). */
@RunWith(RobolectricTestRunner.class)
public class LuaHost {
	/** Starts the app with the permissions it asks for granted; System.exit throws instead. */
	static AppActivity start() throws Exception {
		// setup() drives the activity through create, start and resume, which sets
		// AppActivity.mInstance.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Every permission in the manifest is granted, and a test may deny one afterwards, as
		// phoneNumber does with READ_CONTACTS.
		shadowOf(activity.getApplication()).grantPermissions(activity.getPackageManager().getPackageInfo(
				activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Every media source reports 3000 ms, so playback completes 3 s of looper time after it
		// starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// start returns at once if the server already runs, so each test may call it.
		RealNameServer.start();
		return activity;
	}

	@Test
	public void run() throws Exception {
		ShadowApplication app = shadowOf(start().getApplication());
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("lua")))) {
				// For example, "login 5 1" becomes ["login", "5", "1"], and an empty line gives
				// [""].
				String[] words = line.trim().split("\\s+");
				System.out.println("> " + line);
				if (words[0].equals("sleep")) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.parseInt(words[1])));
				} else if (!words[0].isEmpty()) {
					try {
						call(words);
						shadowOf(Looper.getMainLooper()).idle();
					} finally {
						// The finally block prints the activities started before a call that
						// throws, too.
						for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
							System.out.println("android started " + intent.toUri(0));
						}
					}
				}
				if (ShadowProcess.wasKilled(Process.myPid())) {
					System.out.println("process killed");
					break;
				}
			}
		} catch (InvocationTargetException e) {
			System.out.println("process ended: " + e.getCause());
		} finally {
			// Removing the manager lets later code and the JVM exit normally.
			System.setSecurityManager(null);
		}
	}

	/**
	 * This picks the first public method with the word's name and arity. For example, "login 5 1"
	 * matches login(int, int), not login(int). int parameters are parsed and all others get the
	 * raw String. invoke with null suits only static methods.
	 */
	private static void call(String[] words) throws Exception {
		for (Method method : PlatformHandler.class.getMethods()) {
			if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
				Object[] args = new Object[words.length - 1];
				for (int i = 0; i < args.length; i++) {
					args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
				}
				method.invoke(null, args);
				return;
			}
		}
		// This exception is not an InvocationTargetException, so an unknown line fails the test
		// instead of ending the script quietly.
		throw new NoSuchMethodException(String.join(" ", words));
	}
}
