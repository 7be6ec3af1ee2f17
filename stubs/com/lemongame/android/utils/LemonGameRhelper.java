// Stand-in for the publisher SDK's resource lookup (the SDK is not served by a registry): a
// resource's id by its name in the context's package.
package com.lemongame.android.utils;

import android.content.Context;

public class LemonGameRhelper {
	public static int getLayoutResIDByName(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return get(context, name, "drawable");
	}

	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
