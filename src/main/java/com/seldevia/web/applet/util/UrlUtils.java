/*
 * Resolves URL strings against an applet's document base, optionally rewriting each space as %20.
 */
package com.seldevia.web.applet.util;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils
{

    public UrlUtils()
    {
    }

    
    public static URL escapeSpaces(URL url)
        throws MalformedURLException
    {
        String urlStr = url.toExternalForm();
        // Returns the same URL object when no space is present, so no new URL is built.
        if(urlStr.indexOf(' ') == -1)
            return url;
        int len = urlStr.length();
        // Capacity len + 3 fits exactly one escaped space; more spaces just grow the buffer.
        StringBuffer strbuf = new StringBuffer(len + 3);
        for(int i = 0; i < len; i++)
        {
            char c;
            if((c = urlStr.charAt(i)) == ' ')
                strbuf.append("%20");
            else
                strbuf.append(c);
        }

        return new URL(strbuf.toString());
    }

    public static URL getAbsoluteURL(Applet parent, String url, boolean escapeSpaces)
        throws MalformedURLException
    {
        // Null or empty input resolves to the root path of the document base's host.
        if(url == null || url.length() == 0)
            url = "/";
        URL resURL = new URL(parent.getDocumentBase(), url);
        if(escapeSpaces)
            resURL = escapeSpaces(resURL);
        return resURL;
    }

    public static URL getAbsoluteURL(Applet parent, String url)
        throws MalformedURLException
    {
        return getAbsoluteURL(parent, url, false);
    }
}
