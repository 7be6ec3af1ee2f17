// Stand-in for the Cocos2d-x Lua-Java bridge (not rebuilt): there is no Lua VM. Each call is logged
// under the tag "Cocos2dxLuaJavaBridge" with the handle and the string, which is what Lua would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int retainLuaFunction(int luaFunctionId) {
		Log.i(TAG, "retainLuaFunction " + luaFunctionId);
		return 0;
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
		return 0;
	}
}
