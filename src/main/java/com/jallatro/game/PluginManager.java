/*
 * Routes a string call from Lua to one of five plugin objects. The objects are created once, when
 * the singleton is first fetched. Each plugin method takes the whole argument Vector and reads its
 * own positions.
 */
package com.jallatro.game;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** Calls the public method(Vector) of the plugin registered under a name. */
public class PluginManager {
	private static PluginManager instance;
	private final Map<String, Object> plugins = new HashMap<>();

	/**
	 * These keys are the plugin names that callers must pass, spelled exactly, because HashMap
	 * lookup is case sensitive.
	 */
	private PluginManager() {
		plugins.put("Talking", new Talking());
		plugins.put("GameRequestHelper", new GameRequestHelper());
		plugins.put("WechatShare", new WechatShare());
		plugins.put("QRCode", new QRCode());
		plugins.put("OpenInstall", new OpenInstall());
	}

	public static PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	public void executePluginMethod(String plugin, String method, Vector param) {
		Object target = plugins.get(plugin);
		try {
			// getMethod finds only a public method with exactly one Vector parameter. An exception
			// thrown inside the plugin arrives as InvocationTargetException, which is a
			// ReflectiveOperationException, so it is printed here and not passed on.
			target.getClass().getMethod(method, Vector.class).invoke(target, param);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
