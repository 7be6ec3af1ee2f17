// Stand-in for the publisher SDK's log helper (the SDK is not served by a registry): android.util.Log.
package com.lemongame.android.utils;

import android.util.Log;

public class LemonGameLogUtil {
	public static void i(String tag, String value) {
		Log.i(tag, String.valueOf(value));
	}

	public static void i(String tag, int value) {
		Log.i(tag, String.valueOf(value));
	}
}
