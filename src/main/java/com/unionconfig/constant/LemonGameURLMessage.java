package com.unionconfig.constant;

/** Server addresses the SDK calls. Empty until set: no address is written into the code. */
public class LemonGameURLMessage {
	/** The agreement server that LemonGameUserAgree GETs its texts from. */
	public static String UserAgree = "";
}
