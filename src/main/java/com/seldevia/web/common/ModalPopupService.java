/*
 * Supplies settings for modal popup windows: whether they may be used, the named window sizes
 * available in the current theme, and the pixel width and height of each size. Sizes come from
 * each theme's modalpopup.windowsizelist element in the application configuration. A theme that
 * lacks a size follows its base theme chain, and a size found in no theme of the chain falls back
 * to 550 by 450. Size lists and dimensions are cached in static maps and the enabled flag in a
 * transient session attribute; an instance registered at class load clears these after a
 * configuration refresh. FormRenderListener writes the size table into each rendered form as
 * script calls, so client code can look sizes up by name.
 */
package com.seldevia.web.common;

import com.seldevia.web.env.IFormRenderListener;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This service is for reading the "modal popup" tweakable settings
 * from the application.xml.
 */
public class ModalPopupService implements IConfigRefreshListener
{
   public static boolean isModalPopupAllowed()
   {
      // The configuration value is read once and kept as a transient session attribute, so later
      // calls skip the lookup until a refresh removes it.
      Boolean isModalPopupAllowed = (Boolean) SessionState.getTransientAttribute(STR_IS_MODALPOPUP_ALLOWED);

      if (isModalPopupAllowed == null)
      {
         isModalPopupAllowed =
            ConfigService.getConfigLookup().lookupBoolean(STR_IS_MODALPOPUP_ALLOWED,
                                                          Context.getApplicationContext());
         // A missing setting counts as FALSE, so popups stay off unless configured.
         isModalPopupAllowed = (isModalPopupAllowed == null ? Boolean.FALSE : isModalPopupAllowed);

         SessionState.setTransientAttribute(STR_IS_MODALPOPUP_ALLOWED, isModalPopupAllowed);
      }

      // All conditions must hold: not all accessibility modes are enabled, the client supports
      // modal popups, and the setting is true.
      return !AccessibilityService.isAllAccessibilitiesEnabled() &&
             ClientInfoService.getClientSupport().isModalPopupSupported() &&
             isModalPopupAllowed != null &&
             isModalPopupAllowed.booleanValue();
   }

   public static List<String> getModalPopupWindowSizeList()
   {
      // Uses the theme currently resolved by the branding service, which must be available at call
      // time.
      return getThemeWindowSizeList(BrandingService.getThemeResolver().getTheme());
   }

   public static List<String> getRefreshParentWindowList()
   {
      // Returns a read-only view of the three fixed choices always, onok and never, in that order.
      return Collections.unmodifiableList(g_arrNamedRefreshParentWindow);
   }

   public static String convertModalPopupSizeToDimension(String size)
   {
      // Joins the two dimensions with the delimiter; for example, a size "large" configured as 800
      // by 600 gives "800*600", while null or an unknown name gives "550*450".
      return getModalPopupWindowWidth(size) + "*" + getModalPopupWindowHeight(size);
   }

   /**
    * Clears the cached sizes and removes the stored enabled flag, so each is re-read from the
    * refreshed configuration on next use.
    */
   public void onPostRefresh()
   {
      s_mapPopupWindowWidthLookup.clear();
      s_mapPopupWindowHeightLookup.clear();
      g_mapPopupWindowSizeListByTheme.clear();
      SessionState.removeAttribute(STR_IS_MODALPOPUP_ALLOWED);
   }

   private static List<String> getThemeWindowSizeList(ITheme theme)
   {
      //ASSERT: BrandingService is initialized at this point

      ArrayList<String> listWindowSize = g_mapPopupWindowSizeListByTheme.get(theme.getName());

      // Built on the first request per theme name: the theme's own size names in configuration
      // order, then each base-theme name not already present; for example, own [small, large] and
      // base [small, medium] give [small, large, medium].
      if (listWindowSize == null)
      {
         listWindowSize = new ArrayList<String>();

         //Find and parse XML element
         Iterator itThemes = ConfigService.getConfigLookup().lookupElement("application.themes", Context.getApplicationContext()).getChildElements("theme");
         while (itThemes.hasNext())
         {
            IConfigElement cfgThemeElement = (IConfigElement) itThemes.next();
            String strThemeName = cfgThemeElement.getChildValue("name");

            if (strThemeName != null && strThemeName.equals(theme.getName()))
            {
               IConfigElement sizeElement = cfgThemeElement.getDescendantElement(STR_CFG_POPUP_WINDOW_SIZELIST);
               if (sizeElement != null)
               {
                  Iterator itSizeElement = sizeElement.getChildElements(STR_CFG_POPUP_WINDOW_SIZE);
                  while (itSizeElement.hasNext())
                  {
                     String strSizeName = ((IConfigElement) itSizeElement.next()).getChildValue(STR_CFG_POPUP_WINDOW_SIZE_NAME);
                     if (strSizeName != null && strSizeName.length() > 0)
                        listWindowSize.add(strSizeName);
                  }
               }
               // Stops at the first theme element whose name matches; later elements with the same
               // name are ignored.
               break;
            }
         }

         ITheme baseTheme = theme.getBaseTheme();
         if (baseTheme != null)
         {
            // The recursion follows the base chain, so the base list already includes its
            // ancestors' names and is cached under the base theme's name too.
            List<String> listBaseWindowSize = getThemeWindowSizeList(baseTheme);
            for (int iBase = 0; iBase < listBaseWindowSize.size(); iBase++)
            {
                String strBaseSize = listBaseWindowSize.get(iBase);
                if (!listWindowSize.contains(strBaseSize))
                   listWindowSize.add(strBaseSize);
            }
         }

         // The cached list is the one returned, wrapped read-only so callers cannot alter the
         // cache.
         g_mapPopupWindowSizeListByTheme.put(theme.getName(), listWindowSize);
      }

      return Collections.unmodifiableList(listWindowSize);
   }

   private static int getModalPopupWindowWidth(String strSizeName)
   {
      //ASSERT: If referencing Theme, BrandingService is must be initialized already at this point
      int nWidth = s_nDefPopupWindowWidth;
      // A null size name skips the lookup and returns the default width without caching.
      if (strSizeName != null)
      {
         ITheme theme = BrandingService.getThemeResolver().getTheme();
         // The cache key is the theme name followed directly by the size name; for example, theme
         // "blue" and size "large" give "bluelarge".
         String strKey = theme.getName() + strSizeName;

         Integer iWidth = s_mapPopupWindowWidthLookup.get(strKey);
         // Searches the current theme, then its base theme, and so on until a width is found or
         // the chain ends.
         while (theme != null && iWidth == null)
         {
            Iterator itThemes = ConfigService.getConfigLookup().lookupElement("application.themes", Context.getApplicationContext()).getChildElements("theme");
            while (itThemes.hasNext())
            {
               IConfigElement cfgThemeElement = (IConfigElement) itThemes.next();
               String strThemeName = cfgThemeElement.getChildValue("name");

               if (strThemeName != null && strThemeName.equals(theme.getName()))
               {
                  IConfigElement cfgSizeListElement = cfgThemeElement.getDescendantElement(STR_CFG_POPUP_WINDOW_SIZELIST);
                  if (cfgSizeListElement != null)
                  {
                     Iterator itSizeElements = cfgSizeListElement.getChildElements(STR_CFG_POPUP_WINDOW_SIZE);
                     while (itSizeElements.hasNext())
                     {
                        IConfigElement cfgSizeElement = (IConfigElement) itSizeElements.next();
                        String strWindowSizeName = cfgSizeElement.getChildValue(STR_CFG_POPUP_WINDOW_SIZE_NAME);
                        if (strWindowSizeName != null && strSizeName.equals(strWindowSizeName))
                        {
                           // Takes the width of the first matching size element; if that yields
                           // null, the search moves on to the base theme.
                           iWidth = cfgSizeElement.getChildValueAsInteger(STR_CFG_POPUP_WINDOW_SIZE_WIDTH);
                           break;
                        }
                     }
                  }
                  break;
               }
            }

            if (iWidth == null)
               theme = theme.getBaseTheme();
         }

         // A miss across the whole chain is cached as the default, so later requests for the same
         // key skip the search.
         if (iWidth != null)
         {
             //cache it
             s_mapPopupWindowWidthLookup.put(strKey, iWidth);
             nWidth = iWidth.intValue();
         }
         else
         {
             //cache it
             s_mapPopupWindowWidthLookup.put(strKey, nWidth);
         }
      }

      return nWidth;
   }

   private static int getModalPopupWindowHeight(String strSizeName)
   {
      //ASSERT: If referencing Theme, BrandingService is must be initialized already at this point
      int nHeight = s_nDefPopupWindowHeight;
      if (strSizeName != null)
      {
         ITheme theme = BrandingService.getThemeResolver().getTheme();
         String strKey = theme.getName() + strSizeName;

         Integer iHeight = s_mapPopupWindowHeightLookup.get(strKey);
         // Mirrors the width search but reads the height child; because the two searches and
         // caches are separate, a size can take its width from one theme and its height from
         // another in the chain.
         while (theme != null && iHeight == null)
         {
            Iterator itThemes = ConfigService.getConfigLookup().lookupElement("application.themes", Context.getApplicationContext()).getChildElements("theme");
            while (itThemes.hasNext())
            {
               IConfigElement cfgThemeElement = (IConfigElement) itThemes.next();
               String strThemeName = cfgThemeElement.getChildValue("name");

               if (strThemeName != null && strThemeName.equals(theme.getName()))
               {
                  IConfigElement cfgSizeListElement = cfgThemeElement.getDescendantElement(STR_CFG_POPUP_WINDOW_SIZELIST);
                  if (cfgSizeListElement != null)
                  {
                     Iterator itSizeElements = cfgSizeListElement.getChildElements(STR_CFG_POPUP_WINDOW_SIZE);
                     while (itSizeElements.hasNext())
                     {
                        IConfigElement cfgSizeElement = (IConfigElement) itSizeElements.next();
                        String strWindowSizeName = cfgSizeElement.getChildValue(STR_CFG_POPUP_WINDOW_SIZE_NAME);
                        if (strWindowSizeName != null && strSizeName.equals(strWindowSizeName))
                        {
                           iHeight = cfgSizeElement.getChildValueAsInteger(STR_CFG_POPUP_WINDOW_SIZE_HEIGHT);
                           break;
                        }
                     }
                  }
                  break;
               }
            }

            if (iHeight == null)
               theme = theme.getBaseTheme();
         }

         // As with width, a miss across the chain caches the default height under the key.
         if (iHeight != null)
         {
             //cache it
             s_mapPopupWindowHeightLookup.put(strKey, iHeight);
             nHeight = iHeight;
         }
         else
         {
             //cache it
             s_mapPopupWindowHeightLookup.put(strKey, nHeight);
         }
      }

      return nHeight;
   }

   /**
    * As a form render listener, writes one script block at the start of each form's rendering; the
    * finish callback does nothing.
    */
   public static class FormRenderListener implements IFormRenderListener {
     public void notifyFormRenderStart(Form form)
     {
         List<String> listNamedPopupWindowSize = ModalPopupService.getModalPopupWindowSizeList();

         StringBuilder sb = new StringBuilder(512);
         sb.append("\n<script type='text/javascript'>");    // NOI18N
         // Emits one register call per size name, for example
         // wdk.modalPopupConfig.WindowSize.register('medium', 550, 450); for a size with no
         // configured dimensions.
         for (int i = 0; i < listNamedPopupWindowSize.size(); i++)
         {
            String strSizeName = listNamedPopupWindowSize.get(i);
            sb.append("wdk.modalPopupConfig.WindowSize.register('").     // NOI18N
                    append(strSizeName).append("', ").                   // NOI18N
                    append(ModalPopupService.getModalPopupWindowWidth(strSizeName)).
                            append(", ").                                // NOI18N
                    append(ModalPopupService.getModalPopupWindowHeight(strSizeName)).
                            append("); ");                               // NOI18N
         }

         sb.append("</script>\n"); // NOI18N

         try
         {
            // An IOException from the page output is rethrown unchecked, since this method
            // declares no checked exceptions.
            form.getPageContext().getOut().println(sb);
         }
         catch(IOException e)
         {
            throw new WrapperRuntimeException(e);
         }
     }

     public void notifyFormRenderFinish(Form form)
     {
     }
   }

   /**
    * Keyed by theme name. These static maps are synchronized, so each lookup and store is safe
    * across threads.
    */
   private static Map<String, ArrayList<String>> g_mapPopupWindowSizeListByTheme = Collections.synchronizedMap(new HashMap<String, ArrayList<String>>(3));

   public static final String STR_DEF_NAMEDPOPUPWINDOWSIZE = "medium";
   public static final String REFRESH_PARENT_WINDOW_ALWAYS = "always";
   public static final String REFRESH_PARENT_WINDOW_ON_OK = "onok";
   public static final String REFRESH_PARENT_WINDOW_NEVER = "never";
   private static String[] g_strNamedRefreshParentWindow = {
                   REFRESH_PARENT_WINDOW_ALWAYS,
                   REFRESH_PARENT_WINDOW_ON_OK,
                   REFRESH_PARENT_WINDOW_NEVER
               };
   /**
    * Fixed-size list view backed by the array above.
    */
   private static List<String> g_arrNamedRefreshParentWindow = Arrays.asList(g_strNamedRefreshParentWindow);
   public static final String STR_DEF_REFRESHPARENTWINDOW = "always";
   private static final String STR_CFG_POPUP_WINDOW_SIZELIST = "modalpopup.windowsizelist";
   private static final String STR_CFG_POPUP_WINDOW_SIZE = "windowsize";
   private static final String STR_CFG_POPUP_WINDOW_SIZE_NAME = "name";
   private static final String STR_CFG_POPUP_WINDOW_SIZE_WIDTH = "width";
   private static final String STR_CFG_POPUP_WINDOW_SIZE_HEIGHT = "height";

   /**
    * Keyed by theme name plus size name; each holds either the resolved pixel value or the default
    * after a miss.
    */
   private static Map<String, Integer> s_mapPopupWindowWidthLookup = Collections.synchronizedMap(new HashMap<String, Integer>(3));
   private static Map<String, Integer> s_mapPopupWindowHeightLookup = Collections.synchronizedMap(new HashMap<String, Integer>(3));

   private static final String STR_IS_MODALPOPUP_ALLOWED = "application.modalpopup.enabled";
   /**
    * Fallback pixel sizes used when a named size resolves in no theme of the chain.
    */
   private static int s_nDefPopupWindowWidth = 550;
   private static int s_nDefPopupWindowHeight = 450;

   /**
    * Loading the class creates one instance only to receive refresh notifications.
    */
   static
   {
       ConfigService.addRefreshListener(new ModalPopupService());
   }

   public static final String MODAL_POPUP_SIZE_DELIMITER = "*";
}
