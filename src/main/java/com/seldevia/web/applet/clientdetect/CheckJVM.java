/*
 * Applet that reports whether the client runs on Windows and which Java version it has, then sends
 * the browser to a server event URL. init reads the page parameters into fields. start gathers the
 * two facts, posts them as a deflate-compressed serialized stream to a result servlet, and then
 * redirects the page through postServerEvent. The redirect still happens when the upload fails,
 * because start only prints upload exceptions.
 */
package com.seldevia.web.applet.clientdetect;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

public class CheckJVM extends CheckVM
{
    private String m_strRequestId;
    private String m_strControlHandler;
    private String m_strActionUrl;
    private String m_strSuccessHandler;
    private String m_strHostName;

    public CheckJVM()
    {
        super();
        m_strRequestId = null;
        m_strControlHandler = null;
        m_strActionUrl = null;
        m_strSuccessHandler = null;
        m_strHostName = null;
    }

    public void init()
    {
        initConfiguration();
    }

    public void start()
    {
        // Element 0 is "true" or "false" for Windows and element 1 is the version, or "" when none
        // is known, so the receiver always gets two strings.
        Vector vResult = new Vector(2);
        vResult.addElement(String.valueOf(isWindowsPlatform()));
        String strJvmVersion = getJVMVersion();
        if (strJvmVersion == null)
            strJvmVersion = "";
        vResult.addElement(strJvmVersion);
        try
        {
            sendDataToSink(vResult);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        // Passes no handler arguments, so __dmfHandlerArgs goes out empty.
        postServerEvent(m_strSuccessHandler, null, null);
    }

    public boolean isWindowsPlatform()
    {
        String strOs = System.getProperty("os.name");
        return strOs.toLowerCase().indexOf("win") >= 0;
    }

    public String getJVMVersion()
    {
        String strJvmVersion = null;
        // Under the Microsoft VM the version is left null, and start sends it as "".
        if (!isMicrosoftVm())
            strJvmVersion = System.getProperty("java.version");
        return strJvmVersion;
    }

    protected void sendDataToSink(Object data)
            throws IOException, ClassNotFoundException
    {
        java.io.ObjectOutputStream out = null;
        java.io.ObjectInputStream in = null;
        try
        {
            // The servlet path is resolved against the document base. When JSESSN_ID is set, the
            // session id is added as a path parameter, as in "res;jsessionid=abc".
            String servlet = getParameter("RSLT_SRVLT");
            String sessionId = getParameter("JSESSN_ID");
            if (sessionId != null && sessionId.length() > 0)
                servlet += ";jsessionid=" + sessionId;
            java.net.URLConnection con = escape(new URL(getDocumentBase(), servlet)).openConnection();
            con.setRequestProperty("Content-Type", "application/x-deflated-java-serialized-object");
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);
            OutputStream uncomprssedStream = con.getOutputStream();
            DeflaterOutputStream stream = new DeflaterOutputStream(uncomprssedStream);
            out = new ObjectOutputStream(stream);
            // Writes the RSLT_KEY value first and the data object second, so the receiver reads
            // them in that order.
            out.writeObject(getParameter("RSLT_KEY"));
            out.writeObject(data);
            stream.finish();
            out.flush();
            InputStream in_stream = con.getInputStream();
            in = new ObjectInputStream(in_stream);
            // Reads exactly one serialized object back from the server and prints its string form
            // only when it is not empty.
            Object serverMessage = in.readObject();
            String strOut = serverMessage.toString();
            if (strOut != null && strOut.length() > 0)
                System.out.println(strOut);
        }
        finally
        {
            // Close failures are ignored so that they do not hide an exception from the body.
            if (out != null)
                try
                {
                    out.close();
                }
                catch (IOException e) { }
            if (in != null)
                try
                {
                    in.close();
                }
                catch (IOException e) { }
        }
    }

    private void initConfiguration()
    {
        // Must run before start, which relies on the handlers and URLs read here.
        m_strHostName = getCodeBase().getHost().toLowerCase();
        String strParam = getParameter("requestId");
        if (strParam != null && strParam.length() > 0)
            m_strRequestId = strParam;
        strParam = getParameter("action");
        if (strParam != null && strParam.length() > 0)
            m_strActionUrl = strParam;
        if (m_strActionUrl != null && !m_strActionUrl.startsWith("http:") && !m_strActionUrl.startsWith("https:"))
            try
            {
                if (m_strActionUrl.charAt(0) != '/')
                    m_strActionUrl = "/" + m_strActionUrl;
                m_strActionUrl = (new URL(getCodeBase(), m_strActionUrl)).toExternalForm();
            }
            catch (MalformedURLException e) { }
        strParam = getParameter("handler");
        if (strParam != null && strParam.length() > 0)
            m_strControlHandler = strParam;
        strParam = getParameter("successHandler");
        if (strParam != null && strParam.length() > 0)
            m_strSuccessHandler = strParam;
        else
            m_strSuccessHandler = "onComponentReturn";
    }

    private void postServerEvent(String strMethod, String strParameterName, String strParameterValue)
    {
        // Throws IllegalStateException from start when requestId, handler or action was absent or
        // empty.
        if (m_strRequestId == null || m_strRequestId.length() == 0)
            throw new IllegalStateException("Request Id must be specified to post a server event");
        if (m_strControlHandler == null || m_strControlHandler.length() == 0)
            throw new IllegalStateException("Control handler must be specified to post a server event");
        if (m_strActionUrl == null || m_strActionUrl.length() == 0)
            throw new IllegalStateException("Action URL must be specified to post a server event");
        if (strMethod == null || strMethod.length() == 0)
            throw new IllegalStateException("Method handler must be specified to post a server event");
        String strTempUrl;
        int i = (strTempUrl = m_strActionUrl).indexOf("?");
        if (i != -1)
            strTempUrl = strTempUrl.substring(0, i);
        else
        if ((i = strTempUrl.toLowerCase().indexOf("%3f")) != -1)
            strTempUrl = strTempUrl.substring(0, i);
        StringBuffer buffer = new StringBuffer(strTempUrl);
        buffer.append("?");
        buffer.append("__dmfRequestId");
        buffer.append("=");
        buffer.append(m_strRequestId);
        buffer.append("&");
        buffer.append("__dmfHandler");
        buffer.append("=");
        buffer.append(m_strControlHandler);
        buffer.append("&");
        buffer.append("__dmfAction");
        buffer.append("=");
        buffer.append(strMethod);
        buffer.append("&");
        buffer.append("__dmfHandlerArgs");
        buffer.append("=");
        // Arguments are added only when both name and value are non-empty, as one encoded
        // "name=value" string.
        if (strParameterName != null && strParameterName.length() > 0 && strParameterValue != null && strParameterValue.length() > 0)
        {
            StringBuffer args = new StringBuffer(strParameterName + "=" + strParameterValue);
            buffer.append(encode(args.toString()));
        }
        buffer.append("&Reload=").append(System.currentTimeMillis());
        redirect(buffer.toString());
    }

    public static String encode(String charArray)
    {
        return URLEncoder.encode(charArray);
    }

    protected void redirect(String strDestUrl)
    {
        if (strDestUrl == null || strDestUrl.length() == 0)
            throw new IllegalArgumentException();
        try
        {
            URL url = new URL(strDestUrl);
            // The "_self" target replaces the page that holds the applet.
            getAppletContext().showDocument(url, "_self");
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException();
        }
    }

    protected URL escape(URL url)
            throws MalformedURLException
    {
        // Replaces each space with '+', so "a b" becomes "a+b". A URL without spaces is returned
        // as the same object.
        String urlStr = url.toExternalForm();
        if (urlStr.indexOf(' ') != -1)
        {
            urlStr = urlStr.replace(' ', '+');
            return new URL(urlStr);
        } else
        {
            return url;
        }
    }

}
