// Stand-in for the push SDK's notification builder (the SDK is not served by a registry): it holds
// the Notification.DEFAULT_* flags that notifications get.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
