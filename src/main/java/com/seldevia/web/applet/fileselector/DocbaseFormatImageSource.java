/*
 * Looks up an image for a key through the inherited source and, only when that yields null, builds
 * a URL from the FILEFORMAT_SRVLT applet parameter and fetches it.
 */
package com.seldevia.web.applet.fileselector;

import java.applet.Applet;
import java.awt.Image;

public class DocbaseFormatImageSource extends ServerImageSource {

	public DocbaseFormatImageSource(Applet parentApplet) {
		super(parentApplet);
	}

	public Image getImage(Object key) {
		Image image = super.getImage(key);
		if (image == null) {
			String formatResolverURL = getParentApplet().getParameter(
					"FILEFORMAT_SRVLT");
			formatResolverURL = formatResolverURL + "/fileExt/"
					+ key.toString() + "/file.gif";

			String sessionId = getParentApplet().getParameter("JSESSN_ID");
			// A missing or empty JSESSN_ID adds no session suffix.
			if (sessionId != null && sessionId.length() > 0) {
				formatResolverURL = formatResolverURL + ";jsessionid="
						+ sessionId;
			}

			image = getImageFromURL(formatResolverURL);
		}

		return image;
	}
}
