package com.seldevia.web.common;

import com.seldevia.web.formext.config.ConfigService;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Finds and opens the files of the application: class-path resources (string bundles, version
 * information) and files of the web application, which is made of application layers (one
 * folder per application, each extending its parent, as given by ConfigService).
 */
public class ResourceFileUtil
{
    /** Folder (on the class path) that holds the string bundles. */
    private static final String STRINGS_FOLDER = "strings/";

    /** The servlet context last seen through a request bound to the thread. */
    private static ServletContext s_servletContext = null;

    /**
     * Opens the properties file of a bundle, e.g. "com.x.FooNlsProp" for
     * "com/x/FooNlsProp.properties", looked up in the strings folder and then on the class path.
     *
     * @param strBundleName the bundle name
     * @return the open stream, or null if there is no such file
     */
    public static InputStream getPropertiesAsStream(String strBundleName)
    {
        // "com.x.FooNlsProp" becomes "com/x/FooNlsProp.properties", which is tried first as
        // "strings/com/x/FooNlsProp.properties".
        String strPath = strBundleName.replace('.', '/') + ".properties";
        InputStream stream = getClassPathResource(STRINGS_FOLDER + strPath, null);
        if (stream == null)
        {
            stream = getClassPathResource(strPath, null);
        }
        return stream;
    }

    /**
     * Opens a resource.
     *
     * @param strPath the resource path
     * @param bSearchApps true to look for the path in the application layers of the web
     *        application first (see findFile); otherwise, or if not found there, the path is
     *        looked up on the class path
     * @return the open stream, or null if there is no such resource
     */
    public static InputStream getResourceAsStream(String strPath, boolean bSearchApps) throws IOException
    {
        InputStream stream = null;
        if (bSearchApps)
        {
            // A file in an application layer takes priority over a class-path resource with the
            // same path.
            String strFound = findFile(strPath, true);
            ServletContext context = getServletContext();
            // Until a servlet context has been seen, the layers are not searched and only the
            // class path is used.
            if (strFound != null && context != null)
            {
                stream = context.getResourceAsStream(strFound);
            }
        }
        if (stream == null)
        {
            stream = getClassPathResource(strPath, null);
        }
        return stream;
    }

    /**
     * Opens a class-path resource.
     *
     * @param strPath the resource path
     * @param loader the class loader to use; null for the one of the application
     * @return the open stream, or null if there is no such resource
     */
    public static InputStream getResourceAsStream(String strPath, ClassLoader loader)
    {
        return getClassPathResource(strPath, loader);
    }

    /**
     * Finds a file of the web application in the current application layer and, if asked, in
     * the layers it extends.
     *
     * @param strPath path relative to an application layer, e.g. "theme/x/images/logo.gif"
     * @param bSearchParentApps true to look in the parent layers too
     * @return the path of the file relative to the web application, e.g.
     *         "/myapp/theme/x/images/logo.gif"; null if not found
     */
    public static String findFile(String strPath, boolean bSearchParentApps)
    {
        // The leading '/' is dropped so that "/a" and "a" resolve the same.
        String strRelative = strPath.startsWith("/") ? strPath.substring(1) : strPath;
        String strApp = ConfigService.getAppName();
        // The search walks from the current application through its parents until a name is null
        // or empty, and the first match wins. So a child layer's file overrides its parent's. With
        // app "child" extending "base", "img/x.gif" tries "/child/img/x.gif", then
        // "/base/img/x.gif".
        while (strApp != null && strApp.length() > 0)
        {
            String strCandidate = "/" + strApp + "/" + strRelative;
            if (webResourceExists(strCandidate))
            {
                return strCandidate;
            }
            if (!bSearchParentApps)
            {
                break;
            }
            strApp = ConfigService.getParentAppName(strApp);
        }
        return null;
    }

    /**
     * Tells whether a URL of the web application refers to an existing file.
     *
     * @param strUrl the URL, with or without the context path and query string
     * @param strContextPath the context path of the web application
     * @return true if the file exists
     */
    public static boolean resourceExists(String strUrl, String strContextPath)
    {
        if (strUrl == null)
        {
            return false;
        }
        return webResourceExists(toWebAppPath(strUrl, strContextPath));
    }

    /**
     * Removes the context path (if the URL starts with it) and the query string from a URL.
     *
     * @return the path relative to the web application, starting with '/'
     */
    static String toWebAppPath(String strUrl, String strContextPath)
    {
        String strPath = strUrl;
        int query = strPath.indexOf('?');
        if (query != -1)
        {
            strPath = strPath.substring(0, query);
        }
        // The context path is only stripped when a '/' follows it, so "/ctxother/a" is kept whole.
        // With "/ctx", "/ctx/a.gif?v=1" gives "/a.gif", and "a.gif" gives "/a.gif".
        if (strContextPath != null && strContextPath.length() > 0 && strPath.startsWith(strContextPath + "/"))
        {
            strPath = strPath.substring(strContextPath.length());
        }
        if (!strPath.startsWith("/"))
        {
            strPath = "/" + strPath;
        }
        return strPath;
    }

    /**
     * Tells whether a file of the web application exists.
     */
    static boolean webResourceExists(ServletContext context, String strPath)
    {
        if (context == null)
        {
            return false;
        }
        try
        {
            // getResource returns null for a missing file. A malformed path is also treated as
            // missing.
            return context.getResource(strPath) != null;
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }

    private static boolean webResourceExists(String strPath)
    {
        return webResourceExists(getServletContext(), strPath);
    }

    /**
     * @return the servlet context, taken from the request bound to the thread (and remembered
     *         for calls made outside a request); null if none has been seen yet
     */
    static ServletContext getServletContext()
    {
        HttpServletRequest request = ThreadLocalCache.getHttpRequest();
        if (request != null)
        {
            // getSession(false) never creates a session, so a request without one leaves the
            // remembered context unchanged.
            HttpSession session = request.getSession(false);
            if (session != null)
            {
                s_servletContext = session.getServletContext();
            }
        }
        return s_servletContext;
    }

    private static InputStream getClassPathResource(String strPath, ClassLoader loader)
    {
        // ClassLoader resource names take no leading '/', so it is stripped.
        String strName = strPath.startsWith("/") ? strPath.substring(1) : strPath;
        // A loader passed in is the only one tried, with no fallback.
        if (loader != null)
        {
            return loader.getResourceAsStream(strName);
        }
        // The thread's context loader is tried first, then this class's own loader if it differs.
        loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
        {
            loader = ResourceFileUtil.class.getClassLoader();
        }
        InputStream stream = loader.getResourceAsStream(strName);
        if (stream == null && loader != ResourceFileUtil.class.getClassLoader())
        {
            stream = ResourceFileUtil.class.getClassLoader().getResourceAsStream(strName);
        }
        return stream;
    }
}
