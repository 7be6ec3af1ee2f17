package com.zenmelin.low;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game under Robolectric (create, start, resume) and prints the app's log. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartGame.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		AppActivity.setInitLuaCallbak(1);
		Robolectric.buildActivity(AppActivity.class).setup();
	}
}
