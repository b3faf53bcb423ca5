package com.seldevia.web.common;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.servlet.ResponseHeaderControlFilter;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Information about the images of the web application: whether they exist, their size, and
 * their alternative text, which is shown when the user has alternative text switched on (an
 * accessibility setting kept per session).
 */
public class ImageService
{
    /**
     * Prefixed with the class name so the session key cannot clash with other attributes.
     */
    private static final String STR_SESSIONVAR_ALTTEXT = ImageService.class.getName() + ".altTextEnabled";

    /** Image path -> Dimension, for the images already measured. */
    private static final Map s_dimensions = new HashMap();

    /**
     * @param strImagePath URL or path of the image, with or without the context path
     * @param pageContext the page being rendered
     * @return true if the image file exists
     */
    public static boolean isExist(String strImagePath, PageContext pageContext)
    {
        return FileChecker.isExist(strImagePath, pageContext);
    }

    /**
     * @param strImagePath URL or path of the image, with or without the context path
     * @param pageContext the page being rendered
     * @return the width and height of the image; 0 x 0 if it cannot be read
     */
    public static Dimension getDimensions(String strImagePath, PageContext pageContext)
    {
        if (strImagePath == null)
            return new Dimension(0, 0);
        String strContextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
        // The cache key is the path within the web application, so different spellings share one
        // entry. With context "/ctx", both "/ctx/images/a.gif?v=2" and "images/a.gif" become
        // "/images/a.gif".
        String strPath = ResourceFileUtil.toWebAppPath(ResponseHeaderControlFilter.restoreOriginalUrl(strImagePath,
            (HttpServletRequest)pageContext.getRequest()), strContextPath);
        // The cache is shared by all sessions and threads, hence the lock. Entries are never
        // removed, so a size measured once, including 0 x 0 for a failed read, stays for the life
        // of the class.
        synchronized (s_dimensions)
        {
            Dimension dim = (Dimension)s_dimensions.get(strPath);
            if (dim == null)
            {
                dim = readDimensions(pageContext.getServletContext(), strPath);
                s_dimensions.put(strPath, dim);
            }
            // A copy is returned so that a caller changing the Dimension cannot alter the cached
            // one.
            return new Dimension(dim);
        }
    }

    /**
     * The text is looked up in the resource class under the file name of the image, e.g.
     * "first.gif".
     *
     * @param strImagePath URL or path of the image
     * @param pageContext the page being rendered
     * @param nlsClass the resource class of the form that shows the image
     * @return the alternative text; empty when alternative text is switched off or the resource
     *         class has none for the image
     */
    public static String getAltText(String strImagePath, PageContext pageContext, NlsResourceClass nlsClass)
    {
        if (strImagePath == null || nlsClass == null || !isAltTextEnabled())
        {
            return "";
        }
        String strName = strImagePath;
        int query = strName.indexOf('?');
        if (query != -1)
        {
            strName = strName.substring(0, query);
        }
        // For example, "/ctx/images/paging/first.gif?x=1" gives "first.gif". A path ending in '/'
        // gives an empty name, which yields "".
        strName = strName.substring(strName.lastIndexOf('/') + 1);
        if (strName.length() == 0 || !nlsClass.stringExists(strName, LocaleService.getLocale()))
        {
            return "";
        }
        return nlsClass.getString(strName, LocaleService.getLocale());
    }

    /**
     * Switches alternative text on or off for the session.
     */
    public static void setAltTextEnabled(boolean bEnabled)
    {
        SessionState.setAttribute(STR_SESSIONVAR_ALTTEXT, Boolean.valueOf(bEnabled));
    }

    /**
     * @return true if alternative text is switched on for the session
     */
    public static boolean isAltTextEnabled()
    {
        // A missing attribute, as in a new session or with no session bound, counts as switched
        // off.
        return Boolean.TRUE.equals(SessionState.getAttribute(STR_SESSIONVAR_ALTTEXT));
    }

    private static Dimension readDimensions(ServletContext context, String strPath)
    {
        // A missing file, no servlet context, or a format ImageIO cannot read (read returns null)
        // all give 0 x 0. Only an IOException is logged.
        InputStream in = (context == null) ? null : context.getResourceAsStream(strPath);
        if (in == null)
        {
            return new Dimension(0, 0);
        }
        try
        {
            BufferedImage image = ImageIO.read(in);
            return (image == null) ? new Dimension(0, 0) : new Dimension(image.getWidth(), image.getHeight());
        }
        catch (IOException e)
        {
            Trace.error("ImageService: cannot read image " + strPath, e);
            return new Dimension(0, 0);
        }
        finally
        {
            // A failure to close is ignored, since the result is already decided.
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
