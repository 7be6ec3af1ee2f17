/*
 * Drives LemonGameUserAgree.lemonGameUserAgreeNotice against a local HTTP server whose /agree
 * handler records each query and answers the text held in answer, or 404 when answer is null.
 * Before each test the agreement address is pointed at that server and an AppActivity is started.
 * The tests then poll the main looper until the static dialog shows. The first test walks the
 * confirm rules, the listener and the saved per-user flag; the second covers answers and settings
 * that show no dialog.
 */
package com.quavoto.useragree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemongame.android.LemonGame;
import com.sun.net.httpserver.HttpServer;
import com.unionconfig.constant.LemonGameURLMessage;
import com.zenmelin.low.AppActivity;
import com.zenmelin.low.R;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LemonGameUserAgreeTest {
	/**
	 * a1 and a2 are each a JSON string that itself holds a title and content, so the text is
	 * escaped twice; the first test expects a1's pair in the linear1 views and a2's in linear2.
	 */
	private static final String AGREEMENT = "{\"a1\":\"{\\\"title\\\":\\\"Terms\\\",\\\"content\\\":\\\"Play fair.\\\"}\","
			+ "\"a2\":\"{\\\"title\\\":\\\"Privacy\\\",\\\"content\\\":\\\"We keep your id.\\\"}\"}";
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads it while the test thread swaps it between
	 * calls.
	 */
	private volatile String answer = AGREEMENT;
	/**
	 * Written on the server thread and read on the test thread, hence a copy-on-write list.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<String>();
	private final List<String> listened = new CopyOnWriteArrayList<String>();
	/**
	 * Records each callback as code, a space and the message, for example "0 useragree--OK".
	 */
	private final LemonGame.IUseragreeListener listener = (code, message) -> listened.add(code + " " + message);
	/**
	 * Kept so the first test can destroy this activity before building another.
	 */
	private ActivityController<AppActivity> controller;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which the next steps read back into the
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/agree", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells the server there is no body, which is what the 404 case sends.
			exchange.sendResponseHeaders(answer == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, answer == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Set before any notice call, since the notice reads this address each time it runs.
		LemonGameURLMessage.UserAgree = "http://127.0.0.1:" + server.getAddress().getPort() + "/agree";
		// setup() runs create, start and resume, so the activity has a window for the dialog.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// stop(0) returns without waiting for exchanges still open.
		server.stop(0);
	}

	/** Runs the main looper until the dialog shows, or for the given time; answers whether it shows. */
	private static boolean showsWithin(long millis) throws InterruptedException {
		// A do-while loop, so the looper is idled at least once even for a short wait; the sleep
		// gives the request's background thread time to answer.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// The dialog field is static and may hold one from an earlier call, so only a showing
			// dialog counts.
			if (LemonGameUserAgree.dialogUserAgree != null && LemonGameUserAgree.dialogUserAgree.isShowing()) {
				return true;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/**
	 * Idling after the click runs anything it posted before the next check.
	 */
	private static void click(int id) {
		LemonGameUserAgree.dialogUserAgree.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(int id) {
		return ((TextView) LemonGameUserAgree.dialogUserAgree.findViewById(id)).getText().toString();
	}

	private boolean agreed(String userId) {
		// Defaults to false, so a user id never stored reads as not agreed.
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(userId, false);
	}

	@Test
	public void agreementShowsAndConfirmsOnlyWithBothBoxesTicked() throws Exception {
		LemonGameUserAgree.lemonGameUserAgreeNotice(activity, "u1", listener);
		assertTrue(showsWithin(10000));
		// The notice's only request carries the SDK's language as its single query pair.
		assertEquals("user_lang=en", queries.get(0));
		assertEquals("Terms", text(R.id.linear1_text_title));
		assertEquals("Play fair.", text(R.id.linear1_webview));
		assertEquals("Privacy", text(R.id.linear2_text_title));
		assertEquals("We keep your id.", text(R.id.linear2_webview));
		assertEquals("I have read and agree", text(R.id.linear2_check_box_text));
		assertEquals("OK", text(R.id.com_funapps_useragree_sure));
		WindowManager.LayoutParams size = LemonGameUserAgree.dialogUserAgree.getWindow().getAttributes();
		// The window is 80% of the display each way, truncated by the cast; a 480-pixel width
		// gives 384.
		assertEquals((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8), size.width);
		assertEquals((int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.8), size.height);

		// Confirming with no box ticked, then with only the first, leaves the dialog open and the
		// listener silent.
		click(R.id.com_funapps_useragree_sure);
		click(R.id.linear1_check_box);
		click(R.id.com_funapps_useragree_sure);
		assertTrue(LemonGameUserAgree.dialogUserAgree.isShowing());
		assertTrue(listened.isEmpty());

		click(R.id.linear2_check_box);
		click(R.id.com_funapps_useragree_sure);
		assertFalse(LemonGameUserAgree.dialogUserAgree.isShowing());
		// Code 0 with the OK message is sent only once both boxes are ticked.
		assertEquals(List.of("0 useragree--OK"), listened);
		assertTrue(agreed("u1"));

		// Without a listener the ticks are kept, so confirm acts at once.
		LemonGameUserAgree.lemonGameUserAgreeNotice(activity, "u2");
		assertTrue(showsWithin(10000));
		click(R.id.com_funapps_useragree_sure);
		assertFalse(LemonGameUserAgree.dialogUserAgree.isShowing());
		// The flag is stored for u2 even with no listener to tell.
		assertTrue(agreed("u2"));

		// A new activity, after the first is gone, gets a dialog of its own.
		controller.destroy();
		Activity next = Robolectric.buildActivity(AppActivity.class).setup().get();
		LemonGameUserAgree.lemonGameUserAgreeNotice(next, "u4", listener);
		assertTrue(showsWithin(10000));
		// Equal window tokens show the dialog was built for the new activity rather than reused
		// from the destroyed one.
		assertEquals(next.getWindow().getAttributes().token, LemonGameUserAgree.dialogUserAgree.getWindow().getAttributes().token);
	}

	@Test
	@Config(qualifiers = "land")
	public void noDialogWithoutBothTextsOrOnFailureOrWithoutAddress() throws Exception {
		// This answer holds only a1, and with one text missing no dialog shows.
		answer = "{\"a1\":\"{\\\"title\\\":\\\"Terms\\\",\\\"content\\\":\\\"x\\\"}\"}";
		LemonGameUserAgree.lemonGameUserAgreeNotice(activity, "u3", listener);
		assertFalse(showsWithin(1500));

		// A null answer makes the server send 404, so the request fails.
		answer = null;
		LemonGameUserAgree.lemonGameUserAgreeNotice(activity, "u3", listener);
		assertFalse(showsWithin(1500));
		// Two recorded queries show both requests reached the server, so the missing dialog comes
		// from the answers.
		assertEquals(2, queries.size());

		// Landscape picks the side-by-side layout; the labels follow the SDK's language.
		LemonGameURLMessage.UserAgree = "";
		LemonGame.USER_LANG = "zh-tw2";
		LemonGameUserAgree.lemonGameUserAgreeNotice(activity, "u3", listener);
		// With an empty address the dialog is built but never shown; its labels below prove it
		// came from this call.
		assertFalse(showsWithin(500));
		Dialog dialog = LemonGameUserAgree.dialogUserAgree;
		// The title's grandparent is the row holding both agreement parts.
		LinearLayout parts = (LinearLayout) dialog.findViewById(R.id.linear1_text_title).getParent().getParent();
		assertEquals(LinearLayout.HORIZONTAL, parts.getOrientation());
		assertEquals("確定", text(R.id.com_funapps_useragree_sure));
		assertTrue(listened.isEmpty());
		// Nothing was confirmed, so no flag is stored for u3.
		assertFalse(agreed("u3"));
	}
}
