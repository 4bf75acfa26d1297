// Stand-in for the Cocos2d-x engine's Lua bridge: prints each value handed to a Lua function handle
// and keeps the last one per handle, and which handles were released, so a run or a test sees them.
package org.cocos2dx.lib;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Cocos2dxLuaJavaBridge {
	public static final Map<Integer, String> values = new TreeMap<>();
	public static final Set<Integer> released = new TreeSet<>();

	/**
	 * Returns 0 and runs no Lua, unlike the engine's native call.
	 */
	public static int callLuaFunctionWithString(int handle, String value) {
		System.out.println("lua " + handle + " <- " + value);
		values.put(handle, value);
		return 0;
	}

	public static int releaseLuaFunction(int handle) {
		System.out.println("lua " + handle + " released");
		released.add(handle);
		return 0;
	}
}
