package com.seldevia.web.util;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/** <p>
 * Gathers some client configuration information and sends back the information
 * to the host specified by a url in the HTML <code>applet</code>
 * tag's parameter called NEXT_URL.
 * </p>
 * 
 * <p>
 * If there were other value pairs on the URL, they will be retained. Just add
 * an & and the rest of the query string after NEXT_URL. For example:
 * <code>param name=&quotNEXT_URL&quot http://localhost/x/y?a=1&b=2&c=</code>
 * </p> 
 * @example <!-- 
 * <applet code="com.seldevia.web.util.ClientDetector" archive=
 * "/path/client.jar" width="200" height="60"> 
 * <param name="NEXT_URL" value="/path/hiddenframe">
 *   <param name="NEXT_URL_TARGET" value="Ajax"> 
 * </applet> 
 * -->
 */
public class ClientDetector extends Applet {
    /** The name of an <applet> parameter. */
    public static final String NEXT_URL = "NEXT_URL";

    /** The name of an <applet> parameter. */
    public static final String NEXT_URL_TARGET = "NEXT_URL_TARGET";

    /**
     * The names of the system properties that should be included in the
     * generated URL.
     */
    public static final String[] propertyNames =
        new String[] {
            "file.separator", "line.separator", "path.separator",
            "java.class.version", "java.vendor", "java.vendor.url",
            "java.version", "os.name", "os.arch", "os.version", };

    private StringBuffer clientInfo = null;

    /***************************************************************************
     * This method is called by the applet loader. We build an encoded string of
     * client information from the System properties that will be included in
     * the generated URL.
     */
    public void init() {
        String c = "";

        // The buffer starts with "&", and the first-property flag keeps a second "&" out. The
        // result looks like "&file.separator=%2F&line.separator=...".
        clientInfo = new StringBuffer("&");

        boolean firstProperty = true;

        for (int i = 0; i < propertyNames.length; i++) {
            // A property the applet may not read throws before anything is appended for it. It is
            // left out entirely rather than sent empty.
            try {
                String value = System.getProperty(propertyNames[i]);

                if (!firstProperty) {
                    clientInfo.append('&');
                }

                clientInfo.append(propertyNames[i]);
                clientInfo.append('=');

                clientInfo.append(URLEncoder.encode(value));

                firstProperty = false;
            }
            catch (SecurityException e) {
            }
        }
    }

    /***************************************************************************
     * This method is called by the applet loader after the init() method has
     * been called. Here we generate the new URL and ask the browser to show
     * it, in the target frame if one is given.
     */
    public void start() {
        String nextURLString = getParameter(NEXT_URL);

        if (nextURLString != null) {
            try {
                URL nextURL = null;

                if (clientInfo.length() > 0) {
                    clientInfo.insert(0, nextURLString);

                    // A relative URL is resolved against the document base. A malformed one is
                    // caught below, and then no page is shown.
                    nextURL = new URL(getDocumentBase(), clientInfo.toString());
                }
                else {
                    nextURL = new URL(getDocumentBase(), nextURLString);
                }

                String nextURLTarget = getParameter(NEXT_URL_TARGET);

                if (nextURLTarget != null) {
                    getAppletContext().showDocument(nextURL, nextURLTarget);
                }
                else {
                    getAppletContext().showDocument(nextURL);
                }
            }
            catch (MalformedURLException x) {
            }
        }
    }
}
