package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.UnsupportedEncodingException;

/**
 *
 * This class will encode every character of a string to UTF-8 and change the string
 * in the format like "teap%c3%a1t". The FixEncoding.decode() method does the decoding
 * byte by byte for the given format.
 *
 */
public class FixEncoding {

	/**
	 * Encode all of the characters of the given unicode String to UTF-8 and
	 * modify the string to be put in to an html file by encoding the
	 * characters > 127 to % form.
	 *
	 * @param sHtml String - the html string to be put in to an html file.
	 * @param sCharSet String - the character set of the webpage to be encoded to.
	 * @return String - the new string, which is encoded to UTF-8.
	 */
	public static String encode(String sHtml, String sCharSet) {

		// Only the three UTF-8 spellings trigger encoding; any other charset returns sHtml
		// unchanged. A null sCharSet throws. Unlike decode, a null sHtml also throws here when the
		// charset is UTF-8.
		String sEncodedString = "";   // new UTF-8 encoded String

		// charset=UTF-8 || charset=UTF8 || charset=UTF_8
		if ((sCharSet.equalsIgnoreCase("UTF-8")) || (sCharSet.equalsIgnoreCase("UTF8")) || (sCharSet.equalsIgnoreCase("UTF_8"))) {
			try {
				// convert the String to UTF-8
				byte[] htmlBytes = sHtml.getBytes("UTF8");  // UTF8 is the name of UTF-8 Character Encoding Scheme according to the doc.

				// Example: "á" is U+00E1, whose UTF-8 bytes 0xC3 0xA1 become "%c3%a1", while bytes
				// up to 127 are copied as their ASCII character. A byte above 127 is at least
				// 0x80, so toHexString always yields two digits without padding.
				for (int i = 0; i < htmlBytes.length; i++) {
					// The & 0xFF maps the signed byte to 0..255. Without it every byte from 0x80
					// up is negative and never exceeds 127.
					if ((htmlBytes[i] & 0xFF) > 127)
						sEncodedString += "%" + Long.toHexString(htmlBytes[i] & 0xFF);
					else {
						// ISO8859_1 - the character encoding for Latin Alphabet No. 1 which is used for western languages.
						sEncodedString += new String(htmlBytes, i, 1, "ISO8859_1");
					}
				}
			}
			catch (UnsupportedEncodingException e) {
				System.out.println("[FixEncoding.encode()] - Logging the otherwise unhandled exception: " + e.toString());
				// On failure the unconverted input is returned.
				sEncodedString = sHtml;
			}
		}
		else {
			sEncodedString = sHtml;
		}
		return sEncodedString;
	}

	/**
	 * Create bytearray of the given String and put them in to the UTF-8 format.
	 *
	 * @param sHtml String - the string to be modified. It can be the UTF-8 encoded String (the Strings with special languages).
	 *                                        or it can be a word such as 'ferret'
	 * @param sCharSet String - the character set of the page.
	 * @return String - decoded string in the UTF-8 format.
	 */
	public static String decode(String sHtml, String sCharSet) {

		String sDecodedString = "";  // new UTF-8 decoded String

		// charset=UTF-8 || charset=UTF8 || charset=UTF_8
		if ((sHtml != null) && (sCharSet.equalsIgnoreCase("UTF-8") || sCharSet.equalsIgnoreCase("UTF8") || sCharSet.equalsIgnoreCase("UTF_8"))) {
			// Each char's low byte is taken as one UTF-8 byte, so the chars 0xC3 0xA1 ("Ã¡")
			// decode to "á". A null sHtml is returned as null.
			try {
				// convert the String to UTF-8
				// UTF8 is the name of UTF-8 Character Encoding Scheme according to the doc.
				byte[] byteArray = getBytesArray(sHtml);
				sDecodedString = new String(byteArray, "UTF8");
			}
			catch (UnsupportedEncodingException e) {
				System.out.println("[FixEncoding.decode()] - Logging the otherwise unhandled exception: " + e.toString());
				sDecodedString = sHtml;
			}
		}
		else {
			sDecodedString = sHtml;
		}
		return sDecodedString;
	}

	/**
	 * Create bytearray of the given String and put them in to the UTF-8 format.
	 *
	 * @param sHtml String - the string to be modified. It can be the UTF-8 encoded String (the Strings with special languages).
	 *                                        or it can be a word such as 'ferret'
	 * @param sCharSet String - the character set of the page.
	 * @return String - decoded string in the UTF-8 format.
	 */
	public static String clientDecode(String sHtml, String sCharSet) {

		// Same conversion as decode; only the logging on failure differs.
		String sDecodedString = "";  // new UTF-8 decoded String

		// charset=UTF-8 || charset=UTF8 || charset=UTF_8
		if ((sHtml != null) && (sCharSet.equalsIgnoreCase("UTF-8") || sCharSet.equalsIgnoreCase("UTF8") || sCharSet.equalsIgnoreCase("UTF_8"))) {
			try {
				// convert the String to UTF-8
				// UTF8 is the name of UTF-8 Character Encoding Scheme according to the doc.
				byte[] byteArray = getBytesArray(sHtml);
				sDecodedString = new String(byteArray, "UTF8");
			}
			catch (UnsupportedEncodingException e) {
				System.out.println(e);
				sDecodedString = sHtml;
			}
		}
		else {
			sDecodedString = sHtml;
		}
		return sDecodedString;
	}

	/**
	 * Returns the hex representation of the UTF-8 bytes of the string, as used
	 * for strings passed between the applet and the servlet.
	 */
	public static String encodeInHex(String str) {
		String strEncoded = str;
		try {
			// Example: "é" gives the bytes 0xC3 0xA9 and the string "c3a9". Each byte is always
			// two hex digits, which hexToUTF8 depends on when it reads pairs.
			strEncoded = toHex(str.getBytes("UTF8"));
		} catch (UnsupportedEncodingException e) {
			strEncoded = str;
		}

		return strEncoded;
	}

	/**
	 * Decodes a given a string passed from the applet or servlet
	 * @param str encoded (in hex) UTF-8 string
	 * @return original string
	 */
	public static String decodeFromHex(String str) {
		String strDecoded = str;
		// A null str throws NullPointerException inside hexToUTF8. Its null result on an
		// unsupported encoding is passed straight through.
		strDecoded = hexToUTF8(str);
		return strDecoded;
	}

	/**
	 * Turns the given String in to an array of bytes, keeping the low byte of each character.
	 *
	 * @param sbuf String - the string to be changed in to the bytearray.
	 * @return byte[] - ByteArray is returned by this method.
	 */
	private static byte[] getBytesArray(String sbuf)
	{
		char[] charray = sbuf.toCharArray();
		byte[] result = new byte[charray.length];
		char  c;
		for(int i = 0 ; i < charray.length ; i++)
		{
			c = charray[i];
			// Chars above U+00FF lose their high byte here, so only strings of chars 0..255
			// survive unchanged.
			result[i] = (byte)(c & 0xff);
		}
		return result;
	}

	/**
	 * Turns the given bytes array into a hex representation.
	 * @param codes array of bytes representing
	 * @return hex representation of the original bytes array
	 */
	private static String toHex(byte[] codes) {
		// Guards the codes[0] read below.
		if (codes.length == 0) {
			return "";
		}
		// getting the first byte and padding it with zeros to two places
		String hex = pad0(Integer.toHexString(codes[0] & 0xFF), 2 );
		for (int i = 1; i < codes.length; i++) {
			hex += pad0(Integer.toHexString(codes[i] & 0xFF), 2);
		}

		return hex;
	}

	/**
	 * Pads a string with zeros in front of the string for the number of places
	 * indicated by size
	 * @param s incoming string
	 * @param size
	 * @return padded String
	 */
	private static String pad0(String s, int size) {
		// size must be at least s.length(), or the array size is negative and this throws. With
		// size 2 and a byte's hex form of one or two digits, that always holds.
		char[] zeros = new char[size - s.length()];
		for (int i = 0; i < zeros.length; i++) zeros[i] = '0';
		return new String(zeros) + s;
	}

	/**
	 * Decodes a hex string to a regular UTF-8 String
	 * @param strHex '35B0' etc
	 * @return original string
	 */
	private static String hexToUTF8(String strHex) {
		// An odd-length input fails on its last, incomplete pair with an index exception.
		byte ptrUC[] = new byte[strHex.length() / 2];
		byte[] hexBytes = strHex.getBytes();
		String z = null;
		for (int i = 0; i * 2 < strHex.length(); i++) {
			z = new String(hexBytes, i * 2, 2);
			// Each pair parses to 0..255, and byteValue keeps the bit pattern, so "c3" becomes
			// -61, that is 0xC3. Non-hex characters throw NumberFormatException.
			ptrUC[i] = (byte) (Integer.valueOf(z, 16)).byteValue();
		}
		try {
			return new String(ptrUC, "UTF8");
		}
		catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
