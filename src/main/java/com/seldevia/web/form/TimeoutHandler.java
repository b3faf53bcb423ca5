/*
 * Adds session-timeout support to every rendered form by writing two inline scripts into the page
 * once rendering finishes. A private singleton helper reads the enable flag, the warning lead time
 * in minutes and the list of exclusions from application configuration, and reads them again
 * whenever the configuration refreshes. The render listener reads those static settings and
 * combines them with the request's context path, form URL, session id and maximum inactive
 * interval. It then fills a shared timeout object on the top-level window and calls a client-side
 * initializer.
 */
package com.seldevia.web.form;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IFormRenderListener;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class TimeoutHandler implements IFormRenderListener{

    /**
     * Does nothing here, so the script is only written after the form's own markup.
     */
    public void notifyFormRenderStart(Form form) {}

	@SuppressWarnings("deprecation")
	public void notifyFormRenderFinish(Form form){
		   TimeoutHandlerHelper timeoutHandlerInstance = TimeoutHandlerHelper.getInstance();
		   // Alerts are on when the configuration flag is set or when all accessibility features
		   // are enabled, even if the flag is off.
		   boolean timeoutEnable = timeoutHandlerInstance.timeoutEnableFlag || AccessibilityService.isAllAccessibilitiesEnabled();
		   if (timeoutEnable){
			   String excludeList = timeoutHandlerInstance.excludeList;
				 String contextPath = ((HttpServletRequest)form.getPageContext().getRequest()).getContextPath();
				 String url = form.getUrl();  
				 String sessionId = (((HttpServletRequest) form.getPageContext().getRequest()).getSession()).getId();
				 String urlToRefresh = contextPath+"/wdk/dummyInlineRefresh.jsp";
				 // Maximum inactive interval in seconds; the servlet API uses -1 here for a
				 // session that never expires.
				 int timeout = form.getPageContext().getSession().getMaxInactiveInterval();
				 int timeoutWarningInt = timeoutHandlerInstance.timeoutWarningInt;
				 
				 // No script is written for a session without expiry, because there is no deadline
				 // to warn about.
				 if (timeout!=-1) {
					  // The warning is configured in minutes and converted to seconds. With a 1800
					  // s session and a 5-minute warning, 1800-300 > 0 gives 300. A 30-minute
					  // warning gives 1800-1800 = 0, which turns the warning off.
					  if (timeout - timeoutWarningInt*60 <= 0) {
						   timeoutWarningInt= 0;
						  }else{
							   timeoutWarningInt = timeoutWarningInt*60;
						  }     
					 
					  NlsResourceClass nls = new NlsResourceBundle("com.seldevia.web.form.TimeoutHandlerNlsProp");
					  String daysInWeek = nls.getString("DAYS_IN_WEEK",LocaleService.getLocale());
					  
					  // Divides the seconds back into minutes for the message, so 300 shows as 5,
					  // and a disabled warning shows as 0.
					  String msg_timeout_warning =  nls.getString("MSG_TIMEOUT_WARNING", new Object[]{Integer.valueOf(timeoutWarningInt/60)},LocaleService.getLocale());
					  String msg_timeout_message = nls.getString("MSG_TIMEOUT_MESSAGE",LocaleService.getLocale());
					  String msg_timeout_new_window_confirmmessage =  nls.getString("MSG_TIMEOUT_NEW_WINDOW_CONFIRMMESSAGE",LocaleService.getLocale());
					   
					  // escape messages for use inside script string literals
   					  msg_timeout_warning = SafeHTMLString.escapeScriptLiteral(msg_timeout_warning);
   					  msg_timeout_message = SafeHTMLString.escapeScriptLiteral(msg_timeout_message);
   					  msg_timeout_new_window_confirmmessage = SafeHTMLString.escapeScriptLiteral(msg_timeout_new_window_confirmmessage);
					  
					  // Creates the wdk.timeout namespace on the top-level window, or reuses it if
					  // it exists. Pages in frames therefore share one timer object, and each
					  // render overwrites its fields.
					  StringBuffer buf=new StringBuffer("\n<script type=\"text/javascript\">\n");
					  buf.append("var topWindow = getTopLevelWnd();\n")
					     .append("if (topWindow['wdk'] == undefined || topWindow['wdk'] == null)\n")
					     .append("{\n")
					     .append("\ttopWindow.wdk = {};\n")
					     .append("}\n")
					     .append("if(topWindow.wdk.timeout == undefined)\n")
					     .append("{\n")
					     .append("\ttopWindow.wdk.timeout = {};\n")
					     .append("}\n")
					     .append("var _timer=topWindow.wdk.timeout;\n")
					     .append("_timer.url='").append(SafeHTMLString.escapeScriptLiteral(url)).append("';\n")   	
	 					 .append("_timer.contextPath='").append(SafeHTMLString.escapeScriptLiteral(contextPath)).append("';\n")
					     .append("_timer.urlToRefresh='").append(SafeHTMLString.escapeScriptLiteral(urlToRefresh)).append("';\n")
                         .append("_timer.daysInWeek='").append(daysInWeek).append("';\n")
					     .append("_timer.sessionId='").append(sessionId).append("';\n")
					     .append("_timer.timeout='").append(timeout).append("';\n")
					     .append("_timer.timeoutWarningInt='").append(timeoutWarningInt).append("';\n")
					     .append("_timer.excludeList='").append(excludeList).append("';\n")
					     .append("_timer.msg_timeout_warning='").append(msg_timeout_warning).append("';\n")
					     .append("_timer.msg_timeout_message='").append(msg_timeout_message).append("';\n")
					     .append("_timer.msg_timeout_new_window_confirmmessage='").append(msg_timeout_new_window_confirmmessage).append("';\n")	
	 	               	 .append("</script>");
					  
					  // A separate script that calls the initializer. It is written after the
					  // values are assigned, so the initializer reads this render's settings.
					  StringBuffer callingbuf=new StringBuffer("\n<script type=\"text/javascript\">\n");
					  callingbuf.append(" initTimeoutOnFormRefresh();\n")
					            .append("</script>\n");
					
						 try
						 {
						  // The settings script must come before the calling script.
						  form.getPageContext().getOut().println(buf);
						  form.getPageContext().getOut().println(callingbuf);
						 }
						 catch (IOException e)
						 {
						  // The listener method cannot throw IOException, so the checked exception
						  // is wrapped.
						  throw new WrapperRuntimeException(e);
						 }
							}    
		   }
		}
    
    private static class TimeoutHandlerHelper implements IConfigRefreshListener 
    {
    	/**
    	 * Created when the helper class is first used. The constructor reads the configuration and
    	 * registers for refreshes.
    	 */
    	private static final TimeoutHandlerHelper s_instance = new TimeoutHandlerHelper();
    	
    	public static TimeoutHandlerHelper getInstance() 
    	{
    		synchronized (s_instance) 
    		{
    			return s_instance;
    		}
    	}
    	
    	/**
    	 * Re-reads all settings after a configuration refresh.
    	 */
    	public void onPostRefresh()
    	{
    		synchronized (this) 
    		{
    			initialize();
    		}
    	}
    	
		/**
		 * These are static and are read directly by the render listener. Until configuration
		 * supplies values they are false, 0 and null.
		 */
		private static boolean timeoutEnableFlag;
		private static int timeoutWarningInt;
		private static String excludeList;
		
		private TimeoutHandlerHelper() 
		{
			initialize();
			ConfigService.addRefreshListener(this);
		}
		
		private void initialize()
		{
			IConfigLookup lookup = ConfigService.getConfigLookup();
			
			Context context = new Context();
			
			String timeoutEnableFlagStr = lookup.lookupString("application.session_config.timeout_control.enable_session_timeout_alerts",context);
			// A missing or empty value keeps the previous setting rather than resetting it.
			if (timeoutEnableFlagStr != null && (!timeoutEnableFlagStr.equals("")))
			{
				timeoutEnableFlag = Boolean.parseBoolean(timeoutEnableFlagStr);
			}
			

			String timeoutWarningIntStr = lookup.lookupString("application.session_config.timeout_control.client_warning_session_timeout",context);
			if (timeoutWarningIntStr != null && (!timeoutWarningIntStr.equals("")))
			{
				// A non-numeric value throws NumberFormatException out of initialize.
				timeoutWarningInt = Integer.parseInt(timeoutWarningIntStr);
			}

			
			IConfigElement fileExtElem = lookup.lookupElement("application.session_config.timeout_control.timeout_exclude_list", new Context());
			// Cleared first so that each refresh rebuilds the list. Two exclude children a and b
			// give "a,b", and with none the list stays null.
			excludeList = null;
			if (fileExtElem != null)
			{
			    for (Iterator iter = fileExtElem.getChildElements("exclude"); iter.hasNext();)
			    {
				    IConfigElement elemFormat = (IConfigElement) iter.next();
				    if (excludeList == null) 
				    {
				    	excludeList = elemFormat.getValue();
				    }
				    else 
				    {					    
				    	excludeList = excludeList + ","+ elemFormat.getValue();
				    }
			    }
			}
		}
    }
}
