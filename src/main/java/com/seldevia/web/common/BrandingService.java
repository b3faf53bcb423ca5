/*
 * Works out the UI theme for the current session and hands out the session's theme resolver. The
 * first resolver request in a session creates a resolver from the class named by the
 * "themeResolver" key of the "BrandingServiceProp" bundle, wraps it and caches the wrapper in
 * SessionState. getTheme takes the session attribute first, then the stored preference. It checks
 * that preference against the resolver's supported themes once per session and falls back to the
 * default theme, saving it when the session manager is connected. setTheme writes the preference
 * and marks the check as done. The wrapper rewrites resource paths around the real resolver's
 * lookup.
 */
package com.seldevia.web.common;

import com.seldevia.web.failover.IRecoveryListener;
import com.seldevia.web.form.IParams;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.servlet.ResponseHeaderControlFilter;

import java.io.Serializable;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class BrandingService implements IParams
{
  public static final String STR_THEME_RESOLVER = "com.seldevia.web.formext.config.ithemeresolver";
  public static final String STR_THEME_PREF_NAME = "theme";
  /**
   * Session key for the flag that records the stored theme name was already matched or set;
   * assigned in the static block at the end of the class.
   */
  private static final String STR_SESSIONVAR_THEMECHECKED;

  /**
   * Returns the session's wrapper, so resource paths come back restored and rewritten through
   * ResponseHeaderControlFilter.
   */
  public synchronized static IThemeResolver getThemeResolver()
  {
    return BrandingService.getThemeResolverWrapper();
  }

  /**
   * Returns the resolver inside the session's wrapper, so its resource paths skip the wrapper's
   * URL restore and rewrite.
   */
  public synchronized static IThemeResolver getNoClientCachingThemeResolver()
  {
    IThemeResolver themeResolver = BrandingService.getThemeResolverWrapper().unwrap();
    return themeResolver;
  }

  public static String getTheme()
  {
    // A non-empty value here wins outright, and the preference store is not read at all.
    String strThemeName = (String)SessionState.getAttribute("__dmfTheme");
    if (strThemeName == null || strThemeName.length() == 0)
    {
      IPreferenceStore prefStore = PreferenceService.getPreferenceStore();
      // Locking the store makes read, check and default-write one step against setTheme, which
      // locks the same object.
      synchronized(prefStore)
      {
        strThemeName = prefStore.readString(STR_THEME_PREF_NAME);

        // check if theme exists
        if (strThemeName != null && strThemeName.length() > 0 && SessionState.getAttribute(STR_SESSIONVAR_THEMECHECKED) == null)
        {
          boolean bThemeFound = false;
          // Exact, case-sensitive name comparison over the supported themes; the first match sets
          // the flag and stops the scan.
          ITheme[] themes = BrandingService.getThemeResolver().getSupportedThemes();
          for (int i = 0; i < themes.length; i++)
          {
            if (themes[i].getName().equals(strThemeName))
            {
              bThemeFound = true;
              SessionState.setAttribute(STR_SESSIONVAR_THEMECHECKED, Boolean.TRUE);
              break;
            }
          }

          // A stored name not among the supported themes becomes null and falls through to the
          // default below.
          if (bThemeFound == false)
            strThemeName = null;
        }

        // Example: stored "blue" is absent from the supported list, so it becomes null and the
        // default theme's name is returned instead.
        if (strThemeName == null || strThemeName.length() == 0)
        {
          strThemeName = BrandingService.getThemeResolver().getDefaultTheme().getName();
          // The default is written back only with a connected session manager. Otherwise it is
          // returned unsaved, the flag stays unset, and the next call repeats the lookup.
          if (SessionManagerHttpBinding.isConnected())
            BrandingService.setTheme(strThemeName);
        }
      }
    }
    return strThemeName;
  }

  public static void setTheme(String strTheme)
  {
    // Only null is rejected. An empty name is written, and getTheme then treats it as unset and
    // uses the default.
    if (strTheme == null)
      throw new IllegalArgumentException("strTheme is a mandatory parameter");
    
    IPreferenceStore prefStore = PreferenceService.getPreferenceStore();
    synchronized(prefStore)
    {
      prefStore.writeString(STR_THEME_PREF_NAME, strTheme);
      // Marking the session as checked makes getTheme accept this name without scanning the
      // supported themes.
      SessionState.setAttribute(STR_SESSIONVAR_THEMECHECKED, Boolean.TRUE);
      if (Trace.BRANDINGSERVICE)
        Trace.println("BrandingService: Theme set to " + strTheme);
    }
  }

  // ---- private methods ----

  private static ThemeResolverWrapper getThemeResolverWrapper()
  {
    // One wrapper per session, built on first use and reused from the session attribute after
    // that.
    ThemeResolverWrapper themeResolverWrapper = (ThemeResolverWrapper)SessionState.getAttribute(STR_THEME_RESOLVER);
    if (themeResolverWrapper == null)
    {
      try
      {
        // load resource bundle
        ResourceBundle resourceBundle = ResourceBundle.getBundle(BrandingService.class.getName()+"Prop");

        // load theme resolver class
        String strClass = resourceBundle.getString("themeResolver");
        // The named class needs an accessible no-arg constructor; the three checked reflection
        // failures below are rethrown as WrapperRuntimeException.
        IThemeResolver themeResolver = (IThemeResolver) Class.forName(strClass).newInstance();
        themeResolverWrapper = new ThemeResolverWrapper(themeResolver);
        SessionState.setAttribute(STR_THEME_RESOLVER, themeResolverWrapper);
      }
      catch(ClassNotFoundException cnfe)
      {
        throw new WrapperRuntimeException("Failed to create theme resolver, ClassNotFoundException", cnfe);
      }
      catch(InstantiationException ie)
      {
        throw new WrapperRuntimeException("Failed to create theme resolver, InstantiationException", ie);
      }
      catch(IllegalAccessException iae)
      {
        throw new WrapperRuntimeException("Failed to create theme resolver, IllegalAccessException", iae);
      }
    }
    return themeResolverWrapper;
  }

  // ---- private classes ----

  private static class ThemeResolverWrapper implements IThemeResolver, Serializable, IRecoveryListener
  {
    private ThemeResolverWrapper(IThemeResolver iThemeResolver)
    {
      m_iThemeResolver = iThemeResolver;
    }

    public void refresh()
    {
      m_iThemeResolver.refresh();
    }

    public ITheme[] getSupportedThemes()
    {
      return m_iThemeResolver.getSupportedThemes();
    }

    public ITheme getTheme()
    {
      return m_iThemeResolver.getTheme();
    }

    public ITheme getDefaultTheme()
    {
      return m_iThemeResolver.getDefaultTheme();
    }

    public String[] getStylesheets()
    {
      return m_iThemeResolver.getStylesheets();
    }

    public String getResourcePath(String strResourceUrl, PageContext pageContext, boolean bAnonymous)
    {
      // The page overload pulls out the servlet context and request so both overloads share one
      // restore-and-rewrite path.
      return getResourcePath(strResourceUrl, pageContext.getServletContext(), (HttpServletRequest)pageContext.getRequest(), bAnonymous);
    }

    public String getResourcePath(String strResourceUrl, ServletContext srvContext, HttpServletRequest servletRequest, boolean bAnonymous)
    {
      // restore the original url before resolving
      strResourceUrl = ResponseHeaderControlFilter.restoreOriginalUrl(strResourceUrl, servletRequest);

      // The wrapped resolver sees the restored URL. Below, a null result is returned as is, and
      // results starting with "http:" or "https:" skip makeUrl.
      String strLook = m_iThemeResolver.getResourcePath(strResourceUrl, srvContext, servletRequest, bAnonymous);

      // rewrite the url unless it is absolute
      if (strLook != null && !(strLook.startsWith("http:") || strLook.startsWith("https:")))
        strLook = ResponseHeaderControlFilter.makeUrl(strLook, servletRequest, false);

      return strLook;
    }

    public void onRecover()
    {
      // Recovery is forwarded only when the wrapped resolver implements IRecoveryListener;
      // otherwise nothing happens.
      if (m_iThemeResolver instanceof IRecoveryListener)
        ((IRecoveryListener)m_iThemeResolver).onRecover();
    }
  
  	private IThemeResolver unwrap(){
  		return this.m_iThemeResolver;
  	}
    private IThemeResolver m_iThemeResolver;
  }

  static 
  {
    // Session key for the once-per-session theme check, e.g.
    // "com.seldevia.web.common.BrandingService_themeExists".
    STR_SESSIONVAR_THEMECHECKED = BrandingService.class.getName() + "_themeExists";
  }
}
