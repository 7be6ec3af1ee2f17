/*
 * Maps the agreement dialog's two labels to the SDK's user language through one shared chooser;
 * neither label method reads its Context.
 */
package com.quavoto.util;

import android.content.Context;

import com.lemongame.android.LemonGame;

/** The agreement dialog's words in the SDK's language (LemonGame.USER_LANG); English for any other. */
public class LemonGameLemonLanguageManage {
	public static String LemonGameLanguageUseragreeAccept(Context context) {
		return pick("我已阅读并同意", "我已閱讀並同意", "읽고 동의합니다", "I have read and agree");
	}

	public static String LemonGameLanguageUseragreeOK(Context context) {
		return pick("确定", "確定", "확인", "OK");
	}

	/**
	 * The codes are tested in order with equals called on the literals, so a null
	 * LemonGame.USER_LANG, as before the SDK's init sets it, gives English.
	 */
	private static String pick(String zhCn, String zhTw, String ko, String en) {
		if ("zh-cn".equals(LemonGame.USER_LANG)) {
			return zhCn;
		} else if ("zh-tw2".equals(LemonGame.USER_LANG)) {
			return zhTw;
		} else if ("ko-kr".equals(LemonGame.USER_LANG)) {
			return ko;
		}
		return en;
	}
}
