package com.seldevia.web.common;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Resolves resources (images, style sheets) for the current theme. The implementation class is
 * named by the "themeResolver" key of the BrandingServiceProp bundle; BrandingService keeps one
 * per session.
 */
public interface IThemeResolver
{
    /**
     * Re-reads the theme definitions.
     */
    public void refresh();

    /**
     * @return the themes the user can choose from
     */
    public ITheme[] getSupportedThemes();

    /**
     * @return the current theme of the session
     */
    public ITheme getTheme();

    /**
     * @return the theme used when the user has chosen none
     */
    public ITheme getDefaultTheme();

    /**
     * @return the URLs of the style sheets of the current theme
     */
    public String[] getStylesheets();

    /**
     * Resolves a resource of the current theme.
     *
     * @param strResourceUrl the resource path relative to the theme, e.g. "images/paging/first.gif"
     * @param pageContext the page being rendered
     * @param bAnonymous true to resolve without the user's session (e.g. before login)
     * @return the URL of the resource, or null if the theme has none
     */
    public String getResourcePath(String strResourceUrl, PageContext pageContext, boolean bAnonymous);

    /**
     * Resolves a resource of the current theme.
     *
     * @param strResourceUrl the resource path relative to the theme
     * @param srvContext the servlet context of the application
     * @param servletRequest the current request
     * @param bAnonymous true to resolve without the user's session
     * @return the URL of the resource, or null if the theme has none
     */
    public String getResourcePath(String strResourceUrl, ServletContext srvContext, HttpServletRequest servletRequest, boolean bAnonymous);
}
