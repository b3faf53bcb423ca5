/*
 * Builds the HTML head markup a web form needs: script tags, stylesheet links and small inline
 * scripts. At class load, a resource bundle of numbered script definitions is parsed once into a
 * list of Properties, one per script, and renderScriptIncludes walks that list on every request.
 * renderStyleSheetIncludes combines the theme's stylesheets with fixed IE 6, right-to-left, screen
 * and print sheets. renderLocaleScript, called from renderScriptIncludes, writes the right-to-left
 * flag at most once per request by marking a request-scope attribute.
 */
package com.seldevia.web.form;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.FileChecker;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.EnvironmentService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * @see WebformTag
 */
public class WebformIncludes
{
// --------------------------- CONSTANTS ----------------------------------

   // Scripts definitions
   private static final String WEBFORM_SCRIPTS = "com.seldevia.web.form.WebformScripts";

   /**
    * Property names read from each script definition. createIncludeDefsList fills KEY_NAME from
    * the bundle key; every other property name is whatever follows the dot in a bundle key.
    */
   private static final String KEY_NAME = "name";

   private static final String KEY_HREF = "href";

   /**
    * The script's MIME type is read from the bundle suffix "type"; if it is absent or empty,
    * text/javascript is used.
    */
   private static final String KEY_LANGUAGE = "type";

   /**
    * Only a case-insensitive "true" keeps tracing on for that script.
    */
   private static final String KEY_TRACE = "trace";

   /**
    * When "true", the script is emitted even if the request already carries the marker attribute
    * checked below.
    */
   private static final String KEY_INCLUDE = "forceinclude";

// --------------------- CLASS VARIABLES ----------------------------------

   private static ArrayList m_scriptDefs = createIncludeDefsList(WEBFORM_SCRIPTS);

   /* search paths for system css references */
   public static final String[] SYSTEM_CSS_PATHS = { "css/ie6/", "css/media/" };

// -------------------- PUBLIC METHODS DEFINITION -------------------------

   public static String renderScriptIncludes(PageContext p_pageContext) throws TagException
   {
      // Three buffers are filled in one pass and joined at the end: trace flags, then the locale
      // flag, then the script tags. The inline Trace_ variables therefore precede every included
      // script on the page.
      String contextPath = ((HttpServletRequest) p_pageContext.getRequest()).getContextPath();
      StringBuffer scripts = new StringBuffer(128);
      StringBuffer tags = new StringBuffer(896);
      StringBuffer buf = new StringBuffer(1024);

      for (Iterator I = m_scriptDefs.iterator(); I.hasNext();)
      {
         Properties p = (Properties) I.next();
         String name = p.getProperty(KEY_NAME);
         String href = p.getProperty(KEY_HREF);
         String lang = p.getProperty(KEY_LANGUAGE);
         String trace = p.getProperty(KEY_TRACE);
         String include = p.getProperty(KEY_INCLUDE);

         if (lang == null || lang.length() == 0)
            lang = "text/javascript";

         // Any other value, such as "yes" or an empty string, becomes false, while "TRUE" is kept
         // exactly as written.
         if ((trace == null) || (!trace.equalsIgnoreCase("true")))
            trace = "false";

         // A definition named calendar with trace=true yields var Trace_CALENDAR=true;. It is
         // declared even when the script tag itself is skipped below.
         scripts.append("var Trace_").append(name.toUpperCase()).append('=').append(trace).append(';');

         if (href != null && href.length() > 0)
         {
            // A request stored under this attribute takes precedence over the page's own request,
            // both for the marker lookup and for building the URL.
            HttpServletRequest req = (HttpServletRequest) p_pageContext.getRequest().getAttribute(
                  "javax.servlet.request");
            if (req == null)
               req = (HttpServletRequest) p_pageContext.getRequest();

            // A request attribute named after the bundle plus the href suppresses the tag unless
            // forceinclude is true; the trace variable for the script has already been written by
            // then.
            if (req.getAttribute(WEBFORM_SCRIPTS + "." + href) != null
                  && (include == null || !include.equalsIgnoreCase("true")))
            {
               Trace.println("Warning: The script " + href + " does not exist. This has not been included in the page.");
               continue;
            }
            // Scripts whose file is not found under the context path produce no tag and no
            // warning.
            if (FileChecker.isExist(contextPath + href, p_pageContext))
            {
               tags.append("<script src=\"");
               // In a portal environment the URL is the raw context path plus href; otherwise
               // Form.makeUrl builds it from the request.
               if (EnvironmentService.getEnvironment().isPortalEnvironment())
               {
                  tags.append(contextPath).append(href);
               }
               else
               {
                  tags.append(Form.makeUrl(req, href));
               }

               tags.append('"');
               tags.append(" type=\"").append(lang).append('"');
               tags.append("></script>\n");
            }
         }
      }

      buf.append("<script type=\"text/javascript\">").append(scripts.toString()).append("</script>\n");
      // This is empty when an earlier call in the same request has already written the locale
      // flag.
      buf.append(renderLocaleScript(p_pageContext));
      buf.append(tags.toString());
      return buf.toString();

   }

   /**
    * Theme stylesheets are existence-checked and warned about when missing. The IE 6, screen and
    * print sheets that follow are linked by their resolved theme path, with no check and no
    * Form.makeUrl.
    */
   public static String renderStyleSheetIncludes(PageContext p_pageContext) throws TagException
   {
      HttpServletRequest request = (HttpServletRequest) p_pageContext.getRequest();
      String contextPath = request.getContextPath();
      StringBuffer buf = new StringBuffer(512);
      String[] cssResources = BrandingService.getThemeResolver().getStylesheets();

      for (int i = 0; i < cssResources.length; i++)
      {
         if (FileChecker.isExist(contextPath + cssResources[i], p_pageContext))
         {
            buf.append("<link rel=\"stylesheet\" href=\"").append(Form.makeUrl(request, cssResources[i])).append(
                  "\" type=\"text/css\">\n");
         }
         else
         {
            Trace.println("Warning: The stylesheet " + cssResources[i]
                  + " does not exist. This has not been included in the page.");
         }
      }

      /* include the right to left stylesheets */
      buf.append("<!--[if lte IE 6]>\n");

      // For right-to-left locales the resolved IE 6 path may end in _rtl.css. The plain sheet is
      // then linked first: for example, css/ie6/webforms_ie6_rtl.css also pulls in
      // css/ie6/webforms_ie6.css, and the RTL sheet follows it.
      if (LocaleService.isRightToLeftLocale())
      {
         String basePath = BrandingService.getThemeResolver().getResourcePath(
               "css/ie6/webforms_ie6.css", p_pageContext, true);
         if (basePath.endsWith("_rtl.css"))
         {
            buf.append("<link rel=\"stylesheet\" href=\"");
            buf.append(basePath.substring(0, basePath.lastIndexOf("_rtl.css")) + ".css");
            buf.append("\" type=\"text/css\">\n");
         }
      }

      /* include the ie 6 stylesheet */
      buf.append("<link rel=\"stylesheet\" href=\"");
      buf.append(BrandingService.getThemeResolver().getResourcePath(
            "css/ie6/webforms_ie6.css", p_pageContext, true));
      buf.append("\" type=\"text/css\">");
      buf.append("\n<![endif]-->\n");

      /* allow for media specific stylesheets */
      buf.append("<link rel=\"stylesheet\" href=\"");
      buf.append(BrandingService.getThemeResolver().getResourcePath(
            "css/media/screen.css", p_pageContext, true));
      buf.append("\" media=\"screen\" type=\"text/css\">\n");

      buf.append("<link rel=\"stylesheet\" href=\"");
      buf.append(BrandingService.getThemeResolver().getResourcePath(
            "css/media/print.css", p_pageContext, true));
      buf.append("\" media=\"print\" type=\"text/css\">\n");

      return buf.toString();
   }

// -------------------- PRIVATE METHODS DEFINITION ------------------------

   private static ArrayList createIncludeDefsList(String p_scriptsBundleName)
   {
      // Bundle keys look like 3_calendar.href. The leading digits give the 1-based slot, the text
      // after the first underscore gives the name, and the text after the first dot names the
      // property that receives the bundle value.
      if (Trace.FORMTAG)
         Trace.println("WebformTag: Creating Include definitions list from " + p_scriptsBundleName);

      ArrayList list = new ArrayList(10);
      try
      {
         // A missing bundle is caught below and yields an empty list, so no scripts are included
         // at all.
         ResourceBundle bundle = ResourceBundle.getBundle(p_scriptsBundleName, LocaleService.getLocale());
         for (Enumeration E = bundle.getKeys(); E.hasMoreElements();)
         {
            String quotedKey = (String) E.nextElement();
            String quotedValue = bundle.getString(quotedKey);

            int k = quotedKey.indexOf('.');
            // Keys without a dot are skipped.
            if (k == -1)
               continue;

            String key = quotedKey.substring(0, k);
            String value = quotedKey.substring(k + 1);
            int digitsCount = 0;
            // Counts the leading digits of the part before the dot; for 3_calendar this stops at
            // the underscore with a count of 1.
            for (; Character.isDigit(key.charAt(digitsCount)); digitsCount++)
				;
            int index = Integer.parseInt(key.substring(0, digitsCount));

            // Pads the list with nulls up to the slot. For index 3 on a list of size 1, slots 1
            // and 2 are added, giving size 3. Numbers that are never used leave null gaps.
            if ((index - 1) >= list.size())
               for (int i = 0; i < index; i++)
                  if (i >= list.size())
                     list.add(null); // ensure list capacity

            k = quotedKey.indexOf('_');
            if (k != -1)
               key = key.substring(k + 1);

            // Several keys share one slot, such as 3_calendar.href and 3_calendar.trace. The first
            // key creates the Properties and stores the name; later keys only add properties.
            Properties o = (Properties) list.get(index - 1);
            if (o == null)
            {
               o = new Properties();
               o.setProperty(KEY_NAME, key);
               list.set(index - 1, o);

               if (Trace.FORMTAG)
                  Trace.println("WebformTag: Include file " + key + " defined");
            }
            o.setProperty(value, quotedValue);

            if (Trace.FORMTAG)
               Trace.println("WebformTag: Include file " + key + ": " + value + "=" + quotedValue);
         }
      }
      catch (MissingResourceException mre)
      {
         // ignore it
      }

      return list;
   }

   private static String renderLocaleScript(PageContext p_pageContext)
   {
      // Request scope makes this guard span every form tag and page include handled within the
      // same request.
      Boolean doRender = (Boolean) p_pageContext.getAttribute("initAppLocale",
            javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      StringBuffer buf = new StringBuffer(128);

      if (doRender == null || !doRender.booleanValue())
      {
         p_pageContext.setAttribute("initAppLocale", Boolean.TRUE, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
         // The flag is written as the quoted string 'true' or 'false', not as a JavaScript
         // boolean.
         buf.append("<script>var g_RTLLocale = '").append(LocaleService.isRightToLeftLocale() ? "true" : "false").append(
               "';</script>\n");
      }

      return buf.toString();
   }
}
