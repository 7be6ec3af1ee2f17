// Stand-in for the push SDK (not served by a registry; there is no push server). init gives the
// device a registration id, builders and tags are kept, and each call is logged under "JPush".
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPush";
	private static String registrationId = "";
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();
	private static Set<String> tags = new HashSet<String>();

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void init(Context context) {
		if (registrationId.isEmpty()) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		Log.i(TAG, "init registrationId " + registrationId);
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
		Log.i(TAG, "setPushNotificationBuilder " + id + " defaults " + builder.notificationDefaults);
	}

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = new HashSet<String>(newTags);
		Log.i(TAG, "setTags " + tags);
		callback.gotResult(0, null, tags);
	}

	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}
}
