package com.quavoto.useragree;

import android.content.Context;
import android.preference.PreferenceManager;

/** Keeps, per user id, whether that user accepted the agreement, in the app's shared preferences. */
public class LemonGameUserAgreeSharedPreferences {
	public static void LemonGameUserAgreeSetBool(Context context, String userId, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(userId, value).apply();
	}
}
