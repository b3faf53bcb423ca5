/*
 * Builds the help link: the web application's context path plus the locale-specific url entry from
 * the help resource bundle, normalized to end in a slash, with a fixed subfolder appended.
 */
package com.seldevia.webcomponent.library.appintghelp;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.util.Help;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class AppIntgHelp extends Help
{

    public AppIntgHelp()
    {
    }

    public void onRender()
    {
        super.onRender();
    }

    public String getHelpURL(HttpServletRequest request)
    {
        Locale locale = LocaleService.getLocale();
        NlsResourceBundle nlsBundle = new NlsResourceBundle("com.seldevia.help.helpProp");
        String helpRoot = request.getContextPath() + nlsBundle.getString("url", locale, true);
        // A root ending in either slash style is left alone; otherwise one forward slash is added
        // before the subfolder.
        if(!helpRoot.endsWith("/") && !helpRoot.endsWith("\\"))
            helpRoot = helpRoot + "/";
        String helpUrl = helpRoot + "Documentum Application Connectors/";
        return helpUrl;
    }
}
