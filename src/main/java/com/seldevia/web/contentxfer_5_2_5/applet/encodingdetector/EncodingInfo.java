/*
 * Holds a detection result: the encoding name, whether a BOM appeared, and the BOM's encoding.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

public class EncodingInfo {
    public String mimeEncoding;
    public boolean had_bom;
	public String bomEncodingName;
}
