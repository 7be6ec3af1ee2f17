// Stand-in for the publisher SDK's JSON helper (the SDK is not served by a registry).
package com.lemongame.android;

import org.json.JSONException;
import org.json.JSONObject;

public class LemonGameUtil {
	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}
}
