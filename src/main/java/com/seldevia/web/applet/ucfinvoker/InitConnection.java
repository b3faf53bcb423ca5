/*
 * Finds the LaunchRuntime applet on the same page whose session request key equals this applet's
 * UCF_REQ_KEY_VALUE parameter, and takes its UCF session id. If an id is found, it sends it to the
 * server with a GET request to blank.jsp under the configured context path, carrying the servlet
 * session id and the UCF id. The response body is read and discarded. Progress and failures are
 * logged through the matched LaunchRuntime, so the send happens only when one was found.
 */
package com.seldevia.web.applet.ucfinvoker;

import com.seldevia.web.applet.util.UrlUtils;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;

public class InitConnection extends Applet
{

    public void init()
    {
        try
        {
            LaunchRuntime lr = null;
            String ucfSessionId = null;
            // Scans every applet in the page context and stops at the first LaunchRuntime whose
            // request key matches; if none matches, ucfSessionId stays null and nothing is sent.
            Enumeration en = getAppletContext().getApplets();
            do
            {
                if(!en.hasMoreElements())
                    break;
                Applet applet = (Applet)en.nextElement();
                if(applet instanceof LaunchRuntime)
                {
                    lr = (LaunchRuntime)applet;
                    if(lr.getSessionRequestKey().equals(getParameter("UCF_REQ_KEY_VALUE")))
                    {
                        ucfSessionId = lr.getUcfSessionId();
                        break;
                    }
                }
            } while(true);
            // An empty id, a null id and the literal text "null" are all treated as "no session
            // yet", so no request is made.
            if(ucfSessionId != null && ucfSessionId.length() > 0 && !ucfSessionId.equals("null"))
            {
                // Encodes the id so it can sit in the query string; the single-argument form uses
                // the platform default encoding.
                ucfSessionId = URLEncoder.encode(ucfSessionId);
                String strPath = getParameter("CONTX_PATH");
                URL url = new URL(getDocumentBase(), strPath);
                url = UrlUtils.escapeSpaces(url);
                String jsessionid = getParameter("JSESSN_ID");
                strPath = (new StringBuffer()).append(url.toExternalForm()).append("/wdk/blank.jsp;jsessionid=").append(jsessionid).append("?").append("__dmfUcfClientId=").append(ucfSessionId).toString();
                lr.log((new StringBuffer()).append("submitting id: ").append(strPath).toString());
                url = new URL(strPath);
                URLConnection huc = url.openConnection();
                // Caching is disabled so every call reaches the server; the connection is
                // input-only, a plain GET.
                huc.setUseCaches(false);
                huc.setDoOutput(false);
                huc.setDoInput(true);
                InputStream is;
                // Reading to end of stream completes the request. Any failure is only logged, and
                // "id submitted" is still logged afterwards.
                try
                {
                    is = huc.getInputStream();
                    while(is.read() != -1);
                }
                catch(Throwable ignore)
                {
                    lr.log("", ignore);
                }
                lr.log((new StringBuffer()).append("id submitted: ").append(ucfSessionId).toString());
            }
        }
        catch(IOException e)
        {
            // Malformed URLs and other I/O errors are printed, and applet initialisation returns
            // normally.
            e.printStackTrace();
        }
    }
}
