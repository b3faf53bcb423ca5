package com.seldevia.web.common;

import com.seldevia.web.form.IParams;
import com.seldevia.web.form.WebformIncludes;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * The theme resolver of the application (named in the BrandingServiceProp bundle).
 * <br><br>
 * The themes are listed in the configuration:
 * <pre>
 * &lt;application&gt;
 *   &lt;themes&gt;
 *     &lt;theme&gt;
 *       &lt;name&gt;documentum&lt;/name&gt;      folder name, stored in the preferences
 *       &lt;label&gt;Documentum&lt;/label&gt;    shown to the user (default: the name)
 *       &lt;basetheme&gt;...&lt;/basetheme&gt;  theme whose resources this one inherits (optional)
 *       &lt;modalpopup&gt;...&lt;/modalpopup&gt;  see ModalPopupService
 *     &lt;/theme&gt;
 *   &lt;/themes&gt;
 * </pre>
 * The first theme listed is the default. Without a themes element every folder theme/&lt;name&gt;/
 * of the application layers is a theme.
 * <br><br>
 * The resources of a theme lie in the folder theme/&lt;name&gt;/ of an application layer, e.g.
 * /wdk/theme/documentum/images/space.gif. A resource is looked up in the theme, then in its base
 * themes; for each theme in the running application layer first, then in the layers it extends.
 * In a right-to-left locale the variant "&lt;name&gt;_rtl.&lt;ext&gt;" of a resource is preferred.
 * The style sheets of a theme are the .css files below its css/ folder, except the system style
 * sheets (WebformIncludes.SYSTEM_CSS_PATHS) which the pages include themselves.
 */
public class ThemeResolver implements IThemeResolver, Serializable
{
    /**
     * Clears the themes and both path caches together, so no cached path or style sheet list
     * outlives the theme list it came from.
     */
    public void refresh()
    {
        synchronized (ThemeResolver.class)
        {
            s_themes = null;
            s_resolved.clear();
            s_stylesheets.clear();
        }
    }

    public ITheme[] getSupportedThemes()
    {
        return (ITheme[])getThemes().values().toArray(new ITheme[0]);
    }

    public ITheme getTheme()
    {
        // A theme name in the preferences that is not configured falls back to the default theme.
        ITheme theme = (ITheme)getThemes().get(BrandingService.getTheme());
        if (theme == null)
        {
            theme = getDefaultTheme();
        }
        // Remembered for requests resolved without the user's session (see getResourcePath).
        m_strLastTheme = (theme != null) ? theme.getName() : null;
        return theme;
    }

    public ITheme getDefaultTheme()
    {
        // The map keeps insertion order, so this is the first configured theme, or without
        // configuration the first folder found; null when there are no themes.
        Iterator themes = getThemes().values().iterator();
        return themes.hasNext() ? (ITheme)themes.next() : null;
    }

    public String[] getStylesheets()
    {
        ITheme theme = getTheme();
        boolean bRtl = LocaleService.isRightToLeftLocale();
        ServletContext context = ResourceFileUtil.getServletContext();
        // Keyed by theme and direction, e.g. "documentum|" and "documentum|rtl|", so both
        // directions are cached apart.
        String strKey = theme.getName() + (bRtl ? RTL_KEY : "|");
        synchronized (ThemeResolver.class)
        {
            String[] stylesheets = (String[])s_stylesheets.get(strKey);
            if (stylesheets == null)
            {
                // the names of the style sheets of the theme and its base themes
                Set names = new TreeSet();
                // The sorted set merges the names found in every layer of the theme and its base
                // themes, so a sheet present in several places is listed once, in name order.
                for (ITheme t = theme; t != null; t = t.getBaseTheme())
                {
                    for (String strApp = ConfigService.getAppName(); strApp != null && strApp.length() > 0;
                         strApp = ConfigService.getParentAppName(strApp))
                    {
                        String strFolder = "/" + strApp + THEME_FOLDER + t.getName() + "/";
                        collectStylesheets(context, strFolder, strFolder + CSS_FOLDER, names);
                    }
                }

                List list = new ArrayList();
                for (Iterator it = names.iterator(); it.hasNext(); )
                {
                    String strName = (String)it.next();
                    // Resolved from the theme itself, so the copy nearest to the theme and the
                    // running layer wins. The plain name is looked up with bRtl false, so the
                    // plain sheet is never swapped for its variant.
                    String strPath = findFile(context, theme, strName, false);
                    if (strPath != null)
                    {
                        list.add(strPath);
                    }
                    // In a right-to-left locale the variant comes right after its plain sheet, so
                    // its rules come later and take precedence.
                    if (bRtl)
                    {
                        strPath = findFile(context, theme, toRtlName(strName), false);
                        if (strPath != null)
                        {
                            list.add(strPath);
                        }
                    }
                }
                stylesheets = (String[])list.toArray(new String[list.size()]);
                s_stylesheets.put(strKey, stylesheets);
            }
            // A copy, so callers cannot change the cached array.
            return (String[])stylesheets.clone();
        }
    }

    public String getResourcePath(String strResourceUrl, PageContext pageContext, boolean bAnonymous)
    {
        return getResourcePath(strResourceUrl, pageContext.getServletContext(), (HttpServletRequest)pageContext.getRequest(), bAnonymous);
    }

    public String getResourcePath(String strResourceUrl, ServletContext srvContext, HttpServletRequest servletRequest, boolean bAnonymous)
    {
        // A null or empty URL gives null.
        if (strResourceUrl == null || strResourceUrl.length() == 0)
        {
            return null;
        }
        // Absolute http and https URLs are returned unchanged.
        if (strResourceUrl.startsWith("http:") || strResourceUrl.startsWith("https:"))
        {
            return strResourceUrl;
        }

        String strContextPath = servletRequest.getContextPath();
        if (strResourceUrl.startsWith("/"))
        {
            // a path of the web application, not of a theme
            if (strContextPath.length() > 0 && strResourceUrl.startsWith(strContextPath + "/"))
            {
                // Already carries the context path, e.g. "/webtop/wdk/x.gif" with context
                // "/webtop"; otherwise "/wdk/x.gif" becomes "/webtop/wdk/x.gif".
                return strResourceUrl;
            }
            return strContextPath + strResourceUrl;
        }

        // Without the user's session the theme last resolved for this session is used (it is not
        // read from the preferences), else the default theme.
        ITheme theme = null;
        if (bAnonymous)
        {
            // The session's theme attribute comes first, then this resolver's last theme, then the
            // default.
            String strTheme = (String)SessionState.getAttribute(IParams.THEME_SESSION_VAR);
            if (strTheme == null)
            {
                strTheme = m_strLastTheme;
            }
            theme = (strTheme != null) ? (ITheme)getThemes().get(strTheme) : null;
            if (theme == null)
            {
                theme = getDefaultTheme();
            }
        }
        else
        {
            theme = getTheme();
        }
        if (theme == null)
        {
            return null;
        }

        String strPath = findFile(srvContext, theme, strResourceUrl, LocaleService.isRightToLeftLocale());
        // The path found is relative to the web application, so the context path is put in front.
        return (strPath != null) ? strContextPath + strPath : null;
    }

    // ---- private methods ----

    /**
     * @return the path in the web application of a resource of the theme (or of its base themes),
     *         e.g. "/wdk/theme/documentum/images/space.gif"; null if there is none
     */
    private static String findFile(ServletContext context, ITheme theme, String strResource, boolean bRtl)
    {
        // The key joins theme, direction and resource, e.g. "documentum|rtl|images/space.gif".
        String strKey = theme.getName() + (bRtl ? RTL_KEY : "|") + strResource;
        synchronized (ThemeResolver.class)
        {
            String strPath = (String)s_resolved.get(strKey);
            if (strPath == null)
            {
                // A miss is cached as the NOT_FOUND marker too, so a missing resource is not
                // searched again until refresh. The marker is compared by reference.
                strPath = NOT_FOUND;
                String strRtlResource = bRtl ? toRtlName(strResource) : null;
                // Theme is the outer loop, so the theme in any layer wins over its base theme in
                // the running layer. Both loops stop at the first hit.
                for (ITheme t = theme; t != null && strPath == NOT_FOUND; t = t.getBaseTheme())
                {
                    for (String strApp = ConfigService.getAppName(); strApp != null && strApp.length() > 0 && strPath == NOT_FOUND;
                         strApp = ConfigService.getParentAppName(strApp))
                    {
                        String strFolder = "/" + strApp + THEME_FOLDER + t.getName() + "/";
                        // In each folder the right-to-left variant is tried before the plain
                        // resource.
                        if (strRtlResource != null && ResourceFileUtil.webResourceExists(context, strFolder + strRtlResource))
                        {
                            strPath = strFolder + strRtlResource;
                        }
                        else if (ResourceFileUtil.webResourceExists(context, strFolder + strResource))
                        {
                            strPath = strFolder + strResource;
                        }
                    }
                }
                s_resolved.put(strKey, strPath);
            }
            return (strPath == NOT_FOUND) ? null : strPath;
        }
    }

    /**
     * "css/ie6/webforms_ie6.css" -> "css/ie6/webforms_ie6_rtl.css"
     */
    private static String toRtlName(String strResource)
    {
        int iDot = strResource.lastIndexOf('.');
        // A dot only counts in the last path segment. With none (both indexes -1 included) the
        // suffix is appended, e.g. "css/v1.2/print" -> "css/v1.2/print_rtl".
        if (iDot <= strResource.lastIndexOf('/'))
        {
            return strResource + RTL_SUFFIX;
        }
        return strResource.substring(0, iDot) + RTL_SUFFIX + strResource.substring(iDot);
    }

    /**
     * Adds the names (relative to the theme folder) of the style sheets below a folder, leaving
     * out the system style sheets and the right-to-left variants.
     */
    private static void collectStylesheets(ServletContext context, String strThemeFolder, String strFolder, Set names)
    {
        // getResourcePaths lists only the direct children, with folders ending in "/". It gives
        // null for a missing folder, as does a missing servlet context here.
        Set paths = (context != null) ? context.getResourcePaths(strFolder) : null;
        if (paths == null)
        {
            return;
        }
        for (Iterator it = paths.iterator(); it.hasNext(); )
        {
            String strPath = (String)it.next();
            // Relative to the theme folder, e.g. "css/main.css", the form findFile takes.
            String strName = strPath.substring(strThemeFolder.length());
            if (strPath.endsWith("/"))
            {
                boolean bSystem = false;
                for (int i = 0; i < WebformIncludes.SYSTEM_CSS_PATHS.length; i++)
                {
                    // A folder equal to a system style sheet path is skipped with everything below
                    // it.
                    bSystem |= strName.equals(WebformIncludes.SYSTEM_CSS_PATHS[i]);
                }
                if (!bSystem)
                {
                    collectStylesheets(context, strThemeFolder, strPath, names);
                }
            }
            else if (strName.endsWith(".css") && !strName.endsWith(RTL_SUFFIX + ".css"))
            {
                // Right-to-left variants are left out here, as getStylesheets adds each one next
                // to its plain sheet.
                names.add(strName);
            }
        }
    }

    /**
     * @return the themes by name, in the configured order (read once, until refresh)
     */
    private static Map getThemes()
    {
        synchronized (ThemeResolver.class)
        {
            if (s_themes == null)
            {
                Map themes = new LinkedHashMap();
                Map baseNames = new HashMap();
                IConfigElement themesElement = ConfigService.getConfigLookup().lookupElement(
                        "application.themes", Context.getApplicationContext());
                if (themesElement != null)
                {
                    for (Iterator it = themesElement.getChildElements("theme"); it.hasNext(); )
                    {
                        IConfigElement themeElement = (IConfigElement)it.next();
                        String strName = themeElement.getChildValue("name");
                        // Themes without a name are skipped. A repeated name replaces the earlier
                        // entry but keeps the first one's position.
                        if (strName != null && strName.length() > 0)
                        {
                            String strLabel = themeElement.getChildValue("label");
                            // The label defaults to the name when it is missing or empty.
                            themes.put(strName, new Theme(strName, (strLabel != null && strLabel.length() > 0) ? strLabel : strName));
                            baseNames.put(strName, themeElement.getChildValue("basetheme"));
                        }
                    }
                }
                else
                {
                    // the theme folders of the application layers
                    ServletContext context = ResourceFileUtil.getServletContext();
                    // The running layer comes first, then its parents, so a theme name seen in
                    // several layers keeps the position of its first sighting. Within a layer the
                    // folders come in name order.
                    for (String strApp = ConfigService.getAppName(); context != null && strApp != null && strApp.length() > 0;
                         strApp = ConfigService.getParentAppName(strApp))
                    {
                        String strFolder = "/" + strApp + THEME_FOLDER;
                        Set paths = context.getResourcePaths(strFolder);
                        if (paths != null)
                        {
                            for (Iterator it = new TreeSet(paths).iterator(); it.hasNext(); )
                            {
                                String strPath = (String)it.next();
                                if (strPath.endsWith("/"))
                                {
                                    // The folder path "/<app>/theme/<name>/" minus the prefix and
                                    // the trailing slash gives the name.
                                    String strName = strPath.substring(strFolder.length(), strPath.length() - 1);
                                    if (!themes.containsKey(strName))
                                    {
                                        themes.put(strName, new Theme(strName, strName));
                                    }
                                }
                            }
                        }
                    }
                }

                // Base themes are linked only after all themes are read, so a base may be listed
                // after the theme using it. An unknown base, or a theme naming itself, leaves the
                // theme without a base.
                for (Iterator it = baseNames.entrySet().iterator(); it.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    Theme base = (Theme)themes.get(entry.getValue());
                    if (base != null && !entry.getKey().equals(entry.getValue()))
                    {
                        ((Theme)themes.get(entry.getKey())).m_baseTheme = base;
                    }
                }
                s_themes = themes;
            }
            return s_themes;
        }
    }

    // ---- private classes ----

    private static class Theme implements ITheme, Serializable
    {
        private Theme(String strName, String strLabel)
        {
            m_strName = strName;
            m_strLabel = strLabel;
        }

        public String getName()
        {
            return m_strName;
        }

        public String getLabel()
        {
            return m_strLabel;
        }

        public ITheme getBaseTheme()
        {
            return m_baseTheme;
        }

        private final String m_strName;
        private final String m_strLabel;
        /**
         * Set by getThemes once the base theme is known; null for none.
         */
        private Theme m_baseTheme = null;
    }

    // ---- members ----

    /** the theme this resolver last returned for its session */
    private String m_strLastTheme = null;

    private static final String THEME_FOLDER = "/theme/";
    private static final String CSS_FOLDER = "css/";
    private static final String RTL_SUFFIX = "_rtl";
    private static final String RTL_KEY = "|rtl|";
    /**
     * Marker for a cached miss; findFile tells it apart from a path by reference.
     */
    private static final String NOT_FOUND = "";

    /** the themes by name; null until read */
    private static Map s_themes = null;
    /** theme name + direction + resource -> path in the web application (NOT_FOUND if none) */
    private static final Map s_resolved = new HashMap();
    /** theme name + direction -> style sheets */
    private static final Map s_stylesheets = new HashMap();
}
