package com.seldevia.web.util;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class Help extends Form {
	
	private String helpURL = null;
	
	/* properties file to store the help url */
	protected static final String HELP_PROPERTY_FILE =
			"com.seldevia.help.helpProp";
	
    public Help(){

	}

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }

    public void onRender()
    {
        super.onRender();
        HttpServletRequest request = (HttpServletRequest) getPageContext()
			.getRequest();
        // Help entries come from the help-index component configuration.
        IConfigElement helpIndexConfig = ConfigService.getConfigLookup().lookupElement("component[id=help-index]", new Context());
        IConfigElement helpConfig = helpIndexConfig.getChildElement("help-entries"); //$NON-NLS-1$
        String fileLoc = getHelpURL(request);
        String page = null;
		// get the context
		String context = null;
		// In normal mode the lookup goes from view_context to context to "default", and the first
		// non-empty entry wins. With all accessibilities enabled, only the accessibilityfile entry
		// is used.
		if (!AccessibilityService.isAllAccessibilitiesEnabled()) {
			context = request.getParameter("context");
			String view = request.getParameter("view");
			String id = null;
			// try to load in this view context
			if (view != null && view.length() > 0) {
				id = view + "_" + context;
				page = helpConfig.getChildValue("entry[id=" + id + "]");
			}
			if (page == null || page.length() <= 0) {
				// try to load this context only
				id = context;
				page = helpConfig.getChildValue("entry[id=" + id + "]");
			}
			if (page == null || page.length() <= 0) {
				// try to load 'default'
				id = "default";
				page = helpConfig.getChildValue("entry[id=" + id + "]");
			}
		} else {
			page = helpConfig.getChildValue("entry[id=accessibilityfile]");
		}
        // if we got something load that page reference else throw
        // an exception
        if ((page != null) && (page.length() > 0)) {
            
            // fileLoc already ends in a separator, so the page name is appended directly.
            helpURL = fileLoc+page;
            
        } else {
            // Reaching here means no entry was found. In accessibility mode context is still null,
            // so the message shows empty quotes.
            throw new WrapperRuntimeException(
            		"Unable to retrieve help or 'default' page for '" +
					((context == null) ? "" : context) + "'");
        }
    }
	
	public String getHelpURL(){
		return helpURL;
	}
	
	/**
     * get the help URL path for the given request
     */
    public String getHelpURL(HttpServletRequest request){
    	   return getHelpURLPath(request);
    }

    /**
     * This method returns the complete path to the location of the help files.
     * It prefixes the context in the URL path to the relative url specified in
     * the HELP_PROPERTY_FILE for this locale.
     */
     public static String getHelpURLPath(HttpServletRequest request) {
        String helpFileLoc = null;
        Locale locale = LocaleService.getLocale();
        NlsResourceBundle helpProp = new NlsResourceBundle(HELP_PROPERTY_FILE);
        helpFileLoc = helpProp.getString("url", locale, true);
        // This is the context path followed by the locale's "url" property, e.g. "/app" + "/help"
        // gives "/app/help/" after the slash is added.
        helpFileLoc = request.getContextPath()+helpFileLoc;
        // A trailing separator is required, because callers append a page name directly.
        if(!helpFileLoc.endsWith("/") && !helpFileLoc.endsWith("\\")){   
     	   helpFileLoc += "/";
        }
        return helpFileLoc;
	}
}
