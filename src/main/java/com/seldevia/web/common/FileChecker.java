package com.seldevia.web.common;

import com.seldevia.web.servlet.ResponseHeaderControlFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Checks whether files of the web application exist.
 */
public class FileChecker
{
    /**
     * @param strPath URL or path of the file, with or without the context path
     * @param pageContext the page being rendered
     * @return true if the file exists in the web application
     */
    public static boolean isExist(String strPath, PageContext pageContext)
    {
        // A null or empty path is false without touching the request.
        if (strPath == null || strPath.length() == 0)
        {
            return false;
        }
        String strContextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
        // restoreOriginalUrl() runs before toWebAppPath() strips the context path.
        strPath = ResponseHeaderControlFilter.restoreOriginalUrl(strPath, (HttpServletRequest)pageContext.getRequest());
        return ResourceFileUtil.webResourceExists(pageContext.getServletContext(),
                                                  ResourceFileUtil.toWebAppPath(strPath, strContextPath));
    }
}
