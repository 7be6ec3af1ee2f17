// Stand-in for the publisher SDK (a sign-in, billing and share service; not rebuilt, not served by a
// registry). Init answers 0; the login center answers "not signed in" and the web purchase answers
// unpaid unless a test's own call (signInForTest, setPaidForTest) says otherwise. Share and the
// lifecycle calls are logged under "LemonGame". asyncRequestWithoutTicket does the real HTTP request.
package com.lemongame.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class LemonGame {
	private static final String TAG = "LemonGame";
	public static String USER_LANG;
	private static String accountType;
	private static String accountData;
	private static boolean loggedIn = false;
	private static boolean paid = false;

	public interface IInitCallbackListener {
		void onComplete(int code, String message);
	}

	public interface ILemonLoginCenterListener {
		void onComplete(String type, int code, String message, String data);
	}

	public interface IPurchaseListener {
		void onComplete(int type, String message);
	}

	public interface IFacebookShareListener {
		void onComplete(int code, String message);
	}

	public interface IUseragreeListener {
		void oncomplete(int code, String message);
	}

	public interface IRequestWithoutTicketListener {
		void onComplete(String value);

		void onIOException(IOException ex);

		void onFileNotFoundException(FileNotFoundException ex);

		void onMalformedURLException(MalformedURLException ex);
	}

	/** A test's own call: the login center then signs in with this account (null type: none). */
	public static void signInForTest(String type, String data) {
		accountType = type;
		accountData = data;
		loggedIn = false;
	}

	/** A test's own call: the web purchase then answers paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static void init(Context context, String gameLanguage, String gameId, String clientVersion, String unionId,
			String unionSid, String gameCode, String userLanguage, IInitCallbackListener listener) {
		USER_LANG = userLanguage;
		Log.i(TAG, "init gameId " + gameId + " gameCode " + gameCode + " userLanguage " + userLanguage);
		listener.onComplete(0, "init ok");
	}

	public static void lemonLoginCenter(Context context, ILemonLoginCenterListener listener) {
		loggedIn = accountType != null;
		if (loggedIn) {
			listener.onComplete(accountType, 0, "login ok", accountData);
		} else {
			listener.onComplete("", 1, "not signed in", "");
		}
	}

	public static boolean isLogin() {
		return loggedIn;
	}

	public static void webPurchase(Activity activity, String payExt, String item, String serverId, IPurchaseListener listener) {
		Log.i(TAG, "webPurchase " + payExt + " " + item + " " + serverId);
		if (paid) {
			listener.onComplete(0, "cmd_finish");
		} else {
			listener.onComplete(1, "cmd_close");
		}
	}

	public static void facebookSharePicWithSdkDialog(Context context, String caption, Bitmap picture, String link,
			IFacebookShareListener listener) {
		Log.i(TAG, "facebookSharePicWithSdkDialog " + caption + " " + link);
	}

	public static void lemonSDKonstart(Activity activity) {
		Log.i(TAG, "lemonSDKonstart");
	}

	public static void lemonSDKonRestart(Activity activity) {
		Log.i(TAG, "lemonSDKonRestart");
	}

	public static void lemonSDKonPause(Activity activity) {
		Log.i(TAG, "lemonSDKonPause");
	}

	public static void lemonSDKonResume(Activity activity) {
		Log.i(TAG, "lemonSDKonResume");
	}

	public static void lemonSDKonStop(Activity activity) {
		Log.i(TAG, "lemonSDKonStop");
	}

	public static void lemonSDKonDestory(Activity activity) {
		Log.i(TAG, "lemonSDKonDestory");
	}

	/**
	 * Requests url on a background thread, the bundle's pairs URL-encoded into the query (GET) or the
	 * body (POST), and hands the UTF-8 body, or the failure, to the listener.
	 */
	public static void asyncRequestWithoutTicket(final String url, final Bundle params, final String method,
			final IRequestWithoutTicketListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(request(url, params, method));
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}).start();
	}

	private static String request(String url, Bundle params, String method) throws IOException {
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(Objects.toString(params.get(key), ""), "UTF-8"));
		}
		boolean post = "POST".equalsIgnoreCase(method);
		String target = post || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		connection.setRequestMethod(post ? "POST" : "GET");
		if (post) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(query.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
