/*
 * Static pass-throughs to the 5_2_5 FixEncoding. Each method forwards its arguments unchanged and
 * returns that class's result, so all encoding behaviour, including null handling, is set there.
 */
package com.seldevia.web.contentxfer_5_2.common;

public class FixEncoding {

	//
	// Public Static Methods
	//
	
	public static String encode(String sHtml, String sCharSet) {
		return com.seldevia.web.contentxfer_5_2_5.common.FixEncoding.encode(sHtml,sCharSet);
	}

	public static String decode(String sHtml, String sCharSet) {
		return com.seldevia.web.contentxfer_5_2_5.common.FixEncoding.decode(sHtml,sCharSet);
	}

	public static String clientDecode(String sHtml, String sCharSet) {
		return com.seldevia.web.contentxfer_5_2_5.common.FixEncoding.clientDecode(sHtml,sCharSet);
	}

	/**
	 * The string is forwarded as given, so the hex format is whatever the 5_2_5 method produces.
	 */
	public static String encodeInHex(String str) {
		return com.seldevia.web.contentxfer_5_2_5.common.FixEncoding.encodeInHex(str);
	}
	
	public static String decodeFromHex(String str) {
		return com.seldevia.web.contentxfer_5_2_5.common.FixEncoding.decodeFromHex(str);
	}
}
