/*
 * Shows a two-part user agreement dialog and reports acceptance. A public entry point stores the
 * context, user id and listener in static fields. It builds and sizes the dialog on the UI thread,
 * then sends a GET request for the texts. The request callback stores the titles and contents in
 * the shared map and posts message 1, which fills the views, then message 2, which shows the
 * dialog. When both parts are ticked, confirm posts message 3, which dismisses the dialog, saves a
 * per-user flag and calls the listener. All messages run on the main looper, and message 1 expects
 * the views to be bound already.
 */
package com.quavoto.useragree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lemongame.android.LemonGame;
import com.lemongame.android.LemonGameUtil;
import com.lemongame.android.utils.LemonGameLogUtil;
import com.lemongame.android.utils.LemonGameRhelper;
import com.quavoto.util.LemonGameLemonLanguageManage;
import com.unionconfig.constant.LemonGameURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a two-part user agreement dialog whose texts are fetched from the server. The confirm
 * button works only when both parts are ticked. All state is static, so a single dialog is shared
 * across calls from the same activity.
 */
public class LemonGameUserAgree {
	private static String TAG = LemonGameUserAgree.class.getSimpleName();

	// 协议弹窗
	static Dialog dialogUserAgree;
	static TextView linear1_text_title;
	static TextView linear2_text_title;
	static ScrollView linear1_scrol;
	static ScrollView linear2_scrol;
	/**
	 * Body text views for each part; message 1 fills them from the map.
	 */
	static TextView linear1_webview;
	static TextView linear2_webview;

	/**
	 * Buttons that act as checkboxes. The tick state lives in the matching linearN_checked flag
	 * and is drawn by swapping background drawables.
	 */
	static Button linear1_check_box;
	static Button linear2_check_box;

	static TextView linear1_check_box_text;
	static TextView linear2_check_box_text;
	static Button com_funapps_useragree_sure;

	private static Context mContext;
	private static String mUserId;

	private static LemonGame.IUseragreeListener mUseragreeListener = null;

	/**
	 * The listener overload resets both flags to false. The two-argument overload leaves them as
	 * the last use set them.
	 */
	static boolean linear1_checked = true;
	static boolean linear2_checked = true;
	/**
	 * Keys titleA1, contentA1, titleA2 and contentA2 are written by the request callback before
	 * messages 1 and 2 are sent, and read only by message 1.
	 */
	static HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * Bound to the main looper, so view work runs on the UI thread whatever thread sends the
	 * message. Code 1 fills the texts, 2 shows the dialog and 3 accepts.
	 */
	static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 1:

				String titleA1 = map.get("titleA1");
				String contentA1 = map.get("contentA1");

				String titleA2 = map.get("titleA2");
				String contentA2 = map.get("contentA2");

				linear1_text_title.setText(titleA1);
				linear1_webview.setText(contentA1);

				linear2_text_title.setText(titleA2);
				linear2_webview.setText(contentA2);

				break;

			case 2:
				dialogUserAgree.show();
				break;
			case 3:

				// This is the only dismiss in the class, because the dialog is not cancelable.
				dialogUserAgree.dismiss();

				// Records acceptance as true under mUserId before the listener is told.
				LemonGameUserAgreeSharedPreferences.LemonGameUserAgreeSetBool(mContext, mUserId, true);

				if (mUseragreeListener != null) {
					// Code 0 with this message means the user accepted. This runs only when a
					// listener was passed.
					mUseragreeListener.oncomplete(0, "useragree--OK");
					LemonGameLogUtil.i(TAG, "useragree--OK");
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Builds the dialog once per activity and reuses it. Each call sets the layout again for the current
	 * orientation and rebinds every view and listener. Only portrait or landscape picks a layout.
	 */
	private static void lemonInitUserAgreeNoticeView(final Context context) {
		// Dialog wraps its context in a theme wrapper, so the base context is compared with the
		// caller. A second call from the same activity reuses the dialog; a call from another
		// activity builds a new one.
		if (dialogUserAgree == null || ((ContextWrapper) dialogUserAgree.getContext()).getBaseContext() != context) {
			// The style is looked up by name at runtime; getIdentifier returns 0 when no such
			// style exists.
			dialogUserAgree = new Dialog(context,
					context.getResources().getIdentifier("UserAgreeTranslucent_NoTitle", "style", context.getPackageName()));
		}

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			LemonGameLogUtil.i(TAG, "当前是竖屏");

			dialogUserAgree.setContentView(LemonGameRhelper.getLayoutResIDByName(context, "com_funapps_useragree_img_port"));
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			LemonGameLogUtil.i(TAG, "当前是横屏");

			dialogUserAgree.setContentView(LemonGameRhelper.getLayoutResIDByName(context, "com_funapps_useragree_img_land"));
		}

		// Back presses and outside taps cannot close the dialog, so only the confirm path ends it.
		dialogUserAgree.setCancelable(false);

		// Views are looked up again on every call because setContentView above replaced the view
		// tree.
		linear1_text_title = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear1_text_title"));
		linear2_text_title = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear2_text_title"));

		linear1_scrol = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear1_scollview"));
		linear2_scrol = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear2_scollview"));

		linear1_webview = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear1_webview"));
		linear2_webview = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear2_webview"));

		linear1_check_box = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear1_check_box"));
		linear2_check_box = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear2_check_box"));

		linear1_check_box_text = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear1_check_box_text"));
		linear2_check_box_text = dialogUserAgree.findViewById(LemonGameRhelper.getIdResIDByName(context, "linear2_check_box_text"));

		com_funapps_useragree_sure = dialogUserAgree
				.findViewById(LemonGameRhelper.getIdResIDByName(context, "com_funapps_useragree_sure"));

		// Both parts use the same localized accept label.
		linear1_check_box_text.setText(LemonGameLemonLanguageManage.LemonGameLanguageUseragreeAccept(context));
		linear2_check_box_text.setText(LemonGameLemonLanguageManage.LemonGameLanguageUseragreeAccept(context));

		com_funapps_useragree_sure.setText(LemonGameLemonLanguageManage.LemonGameLanguageUseragreeOK(context));

		// Unticking always greys the confirm button. Ticking restores the OK selector only if the
		// other part is ticked. Example: after a reset both flags are false; ticking part 1 leaves
		// confirm grey, and ticking part 2 then sets the selector.
		linear1_check_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (linear1_checked) {

					linear1_check_box
							.setBackgroundResource(LemonGameRhelper.getDrawableResIDByName(context, "com_funapps_useragree_checkbox_no"));

					com_funapps_useragree_sure
							.setBackgroundResource(LemonGameRhelper.getDrawableResIDByName(context, "com_funapps_useragree_grey"));

					linear1_checked = false;

				} else if (!linear1_checked) {
					linear1_check_box
							.setBackgroundResource(LemonGameRhelper.getDrawableResIDByName(context, "com_funapps_useragree_checkbox_yes"));

					if (linear2_checked) {
						com_funapps_useragree_sure
								.setBackgroundResource(LemonGameRhelper.getDrawableResIDByName(context, "com_funapps_useragree_ok_selector"));
					}

					linear1_checked = true;
				}

			}

		});

		// Mirror of the part 1 listener, with the flags swapped.
		linear2_check_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (linear2_checked) {

					linear2_check_box
							.setBackgroundResource(LemonGameRhelper.getDrawableResIDByName(context, "com_funapps_useragree_checkbox_no"));

					com_funapps_useragree_sure
							.setBackgroundResource(LemonGameRhelper.getDrawableResIDByName(context, "com_funapps_useragree_grey"));

					linear2_checked = false;

				} else if (!linear2_checked) {
					linear2_check_box
							.setBackgroundResource(LemonGameRhelper.getDrawableResIDByName(context, "com_funapps_useragree_checkbox_yes"));

					if (linear1_checked) {

						com_funapps_useragree_sure
								.setBackgroundResource(LemonGameRhelper.getDrawableResIDByName(context, "com_funapps_useragree_ok_selector"));
					}

					linear2_checked = true;
				}

			}

		});

		// Confirm checks the flags, not the drawn background. The dismiss, save and callback are
		// deferred to handler message 3.
		com_funapps_useragree_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LemonGameLogUtil.i(TAG, "flag1:" + linear1_checked);
				LemonGameLogUtil.i(TAG, "flag2:" + linear2_checked);
				if (linear1_checked && linear2_checked) {

					Message msg3 = new Message();
					msg3.what = 3;
					handler.sendMessage(msg3);

				}
			}
		});

	}

	/**
	 * The context is cast to Activity, so it must be one. Both flags are reset to false, so each
	 * showing needs two fresh ticks.
	 */
	static public void lemonGameUserAgreeNotice(final Context context, final String userid, LemonGame.IUseragreeListener useragreeListener) {
		linear1_checked = false;
		linear2_checked = false;
		mUseragreeListener = useragreeListener;
		mContext = context;
		mUserId = userid;

		// Building the view inside runOnUiThread lets this be called from any thread; sizing must
		// follow init because it reads dialogUserAgree.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					lemonInitUserAgreeNoticeView(context);
					lemonSetNoticeViewWidthHeight(context);

				}
			});
		}
		// When no agreement URL is configured, the dialog is built but never shown and the
		// listener is never called.
		if (!TextUtils.isEmpty(LemonGameURLMessage.UserAgree)) {

			Bundle bundle = new Bundle();
			// The server picks the text language from user_lang.
			bundle.putString("user_lang", LemonGame.USER_LANG);
			LemonGame.asyncRequestWithoutTicket(LemonGameURLMessage.UserAgree, bundle, "GET", new LemonGame.IRequestWithoutTicketListener() {

				// The three failure callbacks do nothing, so on a failed request the dialog stays
				// hidden and no result is reported.
				@Override
				public void onMalformedURLException(MalformedURLException ex) {

				}

				@Override
				public void onIOException(IOException ex) {

				}

				@Override
				public void onFileNotFoundException(FileNotFoundException ex) {

				}

				@Override
				public void onComplete(String value) {

					LemonGameLogUtil.i(TAG, value);
					try {

						JSONObject json = new JSONObject(value);
						// Both a1 and a2 must be present and non-null; otherwise nothing is shown.
						// getString returns a nested object as its JSON text, so parseJson gets
						// JSON text in either case.
						if (!json.isNull("a1") && !json.isNull("a2")) {
							String a1 = json.getString("a1");
							String a2 = json.getString("a2");

							JSONObject jsonObjectA1 = LemonGameUtil.parseJson(a1);

							// A missing title or content key throws JSONException, which is caught
							// below; the map is left unchanged and nothing is shown.
							String titleA1 = jsonObjectA1.getString("title");
							String contentA1 = jsonObjectA1.getString("content");

							LemonGameLogUtil.i(TAG, "a1.title:" + titleA1);
							LemonGameLogUtil.i(TAG, "a1.content:" + contentA1);

							JSONObject jsonObjectA2 = LemonGameUtil.parseJson(a2);

							String titleA2 = jsonObjectA2.getString("title");
							String contentA2 = jsonObjectA2.getString("content");

							LemonGameLogUtil.i(TAG, "a1.title:" + titleA2);
							LemonGameLogUtil.i(TAG, "a1.content:" + contentA2);

							map.put("titleA1", titleA1);

							map.put("contentA1", contentA1);

							map.put("titleA2", titleA2);

							map.put("contentA2", contentA2);

							// Both messages go to the same handler in this order, so the texts are
							// set before the dialog appears.
							Message msg1 = new Message();
							msg1.what = 1;
							handler.sendMessage(msg1);

							Message msg2 = new Message();
							msg2.what = 2;
							handler.sendMessage(msg2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	/**
	 * Same flow as the listener overload, except no listener is kept and the tick flags are not
	 * reset. On accept, only the preference flag is saved.
	 */
	static public void lemonGameUserAgreeNotice(final Context context, final String userid) {
		mUseragreeListener = null;
		mContext = context;
		mUserId = userid;

		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					lemonInitUserAgreeNoticeView(context);
					lemonSetNoticeViewWidthHeight(context);

				}
			});
		}
		if (!TextUtils.isEmpty(LemonGameURLMessage.UserAgree)) {

			Bundle bundle = new Bundle();
			bundle.putString("user_lang", LemonGame.USER_LANG);
			LemonGame.asyncRequestWithoutTicket(LemonGameURLMessage.UserAgree, bundle, "GET", new LemonGame.IRequestWithoutTicketListener() {

				@Override
				public void onMalformedURLException(MalformedURLException ex) {

				}

				@Override
				public void onIOException(IOException ex) {

				}

				@Override
				public void onFileNotFoundException(FileNotFoundException ex) {

				}

				@Override
				public void onComplete(String value) {

					LemonGameLogUtil.i(TAG, value);
					try {

						JSONObject json = new JSONObject(value);
						// As in the listener overload, both keys must be non-null or nothing is
						// shown.
						if (!json.isNull("a1") && !json.isNull("a2")) {
							String a1 = json.getString("a1");
							String a2 = json.getString("a2");

							JSONObject jsonObjectA1 = LemonGameUtil.parseJson(a1);

							String titleA1 = jsonObjectA1.getString("title");
							String contentA1 = jsonObjectA1.getString("content");

							LemonGameLogUtil.i(TAG, "a1.title:" + titleA1);
							LemonGameLogUtil.i(TAG, "a1.content:" + contentA1);

							JSONObject jsonObjectA2 = LemonGameUtil.parseJson(a2);

							String titleA2 = jsonObjectA2.getString("title");
							String contentA2 = jsonObjectA2.getString("content");

							LemonGameLogUtil.i(TAG, "a1.title:" + titleA2);
							LemonGameLogUtil.i(TAG, "a1.content:" + contentA2);

							map.put("titleA1", titleA1);

							map.put("contentA1", contentA1);

							map.put("titleA2", titleA2);

							map.put("contentA2", contentA2);

							// Fill first, then show, through the same handler.
							Message msg1 = new Message();
							msg1.what = 1;
							handler.sendMessage(msg1);

							Message msg2 = new Message();
							msg2.what = 2;
							handler.sendMessage(msg2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}
	}

	// 设置协议弹窗大小为屏幕的0.8并居中
	protected static void lemonSetNoticeViewWidthHeight(Context context) {
		// Needs dialogUserAgree to exist, so it runs after init. Each side is set to 80% of the
		// display, truncated: for 1920x1080 in landscape, the window becomes 1536x864. Other
		// orientations leave the size unchanged.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			LemonGameLogUtil.i(TAG, "当前是横屏");

			Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

			Window dialogWindow = dialogUserAgree.getWindow();

			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.height = (int) (display.getHeight() * 0.8); // 高度设置为屏幕的0.8

			lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			LemonGameLogUtil.i(TAG, "当前是竖屏");
			// 获取手机屏幕的窗口大小
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

			int screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

			LemonGameLogUtil.i(TAG, "screenWidth：" + screenWidth);

			LemonGameLogUtil.i(TAG, "screenHeigth：" + screenHeight);

			// These lines only log; in portrait the applied size is still 80% by 80%. For a width
			// of 1080, the log shows 864 and then 864*4/3 = 1152, which is not used.
			LemonGameLogUtil.i(TAG, "screenWidth：" + screenWidth * 8 / 10);

			LemonGameLogUtil.i(TAG, "screenlength：" + (screenWidth * 8 / 10) * 4 / 3);

			Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

			Window dialogWindow = dialogUserAgree.getWindow();

			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

			// Same 0.8 factor as landscape. A 1080x2340 screen gives 864 wide by 1872 high.
			lp.height = (int) (display.getHeight() * 0.8); // 高度设置为屏幕的0.8

			lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8

			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);

		}

	}

}
