/*
 * Checks AppActivity's static bridge between Lua and the SDKs by reading the log, where the Lua
 * bridge, the SDK and the push interface each record their calls; logged and luaGot search those
 * entries. Each test starts an AppActivity, calls a static method, and idles the main looper so
 * queued work, including Lua callbacks, runs first. tearDown resets the sign-in, the payment
 * answer and the default locale, which are static and would carry into later tests.
 */
package com.zenmelin.low;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.lemongame.android.LemonGame;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Captured before any test changes the default locale, so tearDown can restore it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		// A null account makes the login center answer not signed in again.
		LemonGame.signInForTest(null, null);
		LemonGame.setPaidForTest(false);
		Locale.setDefault(locale);
	}

	private static ActivityController<AppActivity> start() {
		return Robolectric.buildActivity(AppActivity.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String tag, String message) {
		// Only an exact match of the whole message counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	private static boolean luaGot(int handler, String value) {
		// For example, luaGot(21, "{\"code\":1}") looks for "callLuaFunctionWithString 21
		// {"code":1}".
		return logged("Cocos2dxLuaJavaBridge", "callLuaFunctionWithString " + handler + " " + value);
	}

	@Test
	public void startInitsSdkThenLuaThenPushAndRegistersReceiver() {
		// Set before start because creating the activity runs SDK init, whose completion calls
		// this handler with an empty string.
		AppActivity.setInitLuaCallbak(11);
		AppActivity activity = start().get();

		// Init received the locale-derived language the activity reports.
		assertEquals(AppActivity.getUserLanguage(), LemonGame.USER_LANG);
		assertTrue(luaGot(11, ""));
		// The notification builder is registered under id 1 with defaults 6.
		assertTrue(logged("JPush", "setPushNotificationBuilder 1 defaults 6"));
		assertFalse(AppActivity.getRegistrationID().isEmpty());
		// The message receiver is registered for the push action during start.
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(AppActivity.MESSAGE_RECEIVED_ACTION)).stream()
				.anyMatch(r -> r instanceof AppActivity.MessageReceiver));
	}

	@Test
	public void signInGivesLuaTheAccountWithCodeAndTypeOrOnlyTheCode() {
		start();
		AppActivity.setLoginLuaCallback(21);

		AppActivity.lemonLoginCenter();
		idle();
		// Not signed in, Lua gets only the failure code 1.
		assertTrue(luaGot(21, "{\"code\":1}"));

		LemonGame.signInForTest("fb", "{\"uid\":\"7\"}");
		AppActivity.lemonLoginCenter();
		idle();
		// The account data's fields come first, then code 0 and the type: {"uid":"7"} with "fb"
		// becomes {"uid":"7","code":0,"type":"fb"}.
		assertTrue(luaGot(21, "{\"uid\":\"7\",\"code\":0,\"type\":\"fb\"}"));
	}

	@Test
	public void buyNotifiesLuaOnlyWhenSignedInAndPaid() {
		start();
		AppActivity.setPayLuaCallback(31);

		AppActivity.webPurchase("ext", "gem1", "s1");
		idle();
		// Before any sign-in, the purchase never reaches the SDK.
		assertFalse(logged("LemonGame", "webPurchase ext gem1 s1"));

		LemonGame.signInForTest("fb", "{}");
		// signInForTest clears the logged-in state, so the login center must run before a purchase
		// is allowed.
		AppActivity.lemonLoginCenter();
		AppActivity.webPurchase("ext", "gem1", "s1");
		idle();
		assertTrue(logged("LemonGame", "webPurchase ext gem1 s1"));
		// An unpaid answer, cmd_close, sends Lua nothing.
		assertFalse(luaGot(31, ""));

		LemonGame.setPaidForTest(true);
		AppActivity.webPurchase("ext", "gem1", "s1");
		idle();
		// A paid answer, cmd_finish, calls the pay handler with an empty string.
		assertTrue(luaGot(31, ""));
	}

	@Test
	public void shareReachesTheSdkDialog() {
		start();
		AppActivity.facebookShare();
		// The two spaces show both caption and link were empty strings; a null would print as
		// "null".
		assertTrue(logged("LemonGame", "facebookSharePicWithSdkDialog  "));
	}

	@Test
	public void pushTagIsTheOneTagAndIdIsInitsId() {
		start();
		AppActivity.setJPushTag("vip");
		// The new tag replaces the set, so the log shows only vip.
		assertTrue(logged("JPush", "setTags [vip]"));
		// The id Lua reads is the one init logged.
		assertTrue(logged("JPush", "init registrationId " + AppActivity.getRegistrationID()));
	}

	@Test
	public void pushMessageBroadcastIsTakenWithAndWithoutExtras() {
		AppActivity activity = start().get();
		activity.sendBroadcast(new Intent(AppActivity.MESSAGE_RECEIVED_ACTION).putExtra(AppActivity.KEY_MESSAGE, "hi"));
		activity.sendBroadcast(new Intent(AppActivity.MESSAGE_RECEIVED_ACTION).putExtra(AppActivity.KEY_MESSAGE, "hi")
				.putExtra(AppActivity.KEY_EXTRAS, "{\"k\":1}"));
		// Nothing is asserted about the broadcasts beyond their handling not throwing.
		idle();

		assertTrue(ExampleUtil.isEmpty(null));
		// Trimming makes whitespace-only text count as empty.
		assertTrue(ExampleUtil.isEmpty(" \t"));
		assertFalse(ExampleUtil.isEmpty("{}"));
	}

	@Test
	public void deviceAndLocaleInfo() {
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress(null);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		start();
		// A null MAC address gives an empty id.
		assertEquals("", AppActivity.getUniqueid());
		shadowOf(wifiInfo).setMacAddress("AA:BB:CC:00:11:22");
		// Started again because the id is read when the activity starts.
		start();
		// Colons are dropped and letters lowered: "AA:BB:CC:00:11:22" becomes "aabbcc001122".
		assertEquals("aabbcc001122", AppActivity.getUniqueid());

		// Each row is language, country and the expected code; any other pair falls back to en.
		String[][] cases = { { "zh", "CN", "zh-cn" }, { "zh", "TW", "zh-tw2" }, { "ko", "KR", "ko-kr" }, { "fr", "FR", "en" } };
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0], c[1]));
			assertEquals(c[2], AppActivity.getUserLanguage());
		}
		// The loop leaves the locale at fr-FR.
		assertEquals("fr", AppActivity.getLocalLanguage());
		assertEquals("FR", AppActivity.getLocalCountry());
		assertEquals(Build.MODEL, AppActivity.getPhoneModel());
		assertEquals(Build.MANUFACTURER, AppActivity.getPhoneManufacturer());
		assertEquals(Build.VERSION.RELEASE, AppActivity.getSystemVersion());
	}

	@Test
	public void openUrlStartsAViewActivity() {
		AppActivity activity = start().get();
		AppActivity.openUrl("https://example.org/x");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.org/x"), started.getData());
	}

	@Test
	public void lifecycleReachesSdkAndPushAndSetsForeground() {
		ActivityController<AppActivity> controller = start();
		controller.pause();
		// Pausing clears the foreground flag and reaches both the SDK and the push interface.
		assertFalse(AppActivity.isForeground);
		assertTrue(logged("LemonGame", "lemonSDKonPause") && logged("JPush", "onPause"));

		controller.stop().restart().start().resume();
		// Resuming sets the flag again.
		assertTrue(AppActivity.isForeground);
		controller.pause().stop().destroy();
		// The names follow the SDK's own spelling, such as onDestory.
		for (String call : new String[] { "onstart", "onRestart", "onResume", "onStop", "onDestory" }) {
			assertTrue(call, logged("LemonGame", "lemonSDK" + call));
		}
		assertTrue(logged("JPush", "onResume"));
	}
}
