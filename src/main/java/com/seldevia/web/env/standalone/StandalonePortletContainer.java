package com.seldevia.web.env.standalone;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.env.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletURL;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StandalonePortletContainer implements IStandaloneConstants{

	public StandalonePortletContainer() {
		super();
	}

	// preference key marking that ini params were appended to the view preference
	private static String STR_HAS_INIPARAM = StandalonePortletContainer.class.getName() + ".initparams";

	// this is a very crude mechanism to keep track of portlet modes an preferences. It does
	// not have any hierarchy for the page, user or portlet specific prefs, and is not
	// even thread safe. This all is just to enforce the portlet assumptions of state
	// maintenance between invocations of the portlet, such as preferences and portlet modes.
	private PortletManager m_portletManager = new PortletManager();

	
	/**
	 * Keeps per-portlet mode, preferences and render parameters in one map, keyed by the portlet
	 * id plus a suffix, so one portlet's entries never collide with another's. One instance lives
	 * per portal page container.
	 */
	private static class PortletManager{
		PortletManager(){
			// An id that was never stored returns null from every getter, and callers treat that
			// as "not set yet".
			m_hashPortlets = new HashMap(2);
		}
		
		public void setPortletMode(String strPortletID, PortletMode mode){
			m_hashPortlets.put(strPortletID + MODE_KEY, mode);
		}

		public PortletMode getPortletMode(String strPortletID){
			PortletMode mode = (PortletMode)m_hashPortlets.get(strPortletID + MODE_KEY);
			return mode;
		}
		
		public void setPortletPrefs(String strPortletID, PortletPreferences prefs){
			m_hashPortlets.put(strPortletID + PREFS_KEY, prefs);
		}

		public PortletPreferences getPortletPrefs(String strPortletID){
			PortletPreferences prefs = (PortletPreferences)m_hashPortlets.get(strPortletID + PREFS_KEY);
			return prefs;
		}
        
        public void setPortletRenderParams(String strPortletID, Map renderParams){
            m_hashPortlets.put(strPortletID + RENDERPARAMS_KEY, renderParams);
        }

        public Map getPortletRenderParams(String strPortletID){
            return (Map)m_hashPortlets.get(strPortletID + RENDERPARAMS_KEY);
        }
        
        private HashMap         m_hashPortlets;   
        
        private static final String MODE_KEY = ".mode";
        private static final String PREFS_KEY = ".prefs";
        private static final String RENDERPARAMS_KEY = ".renderparams";
	}
	
	/**
	 * Runs the portlet's action phase and stores the resulting mode, preferences and render
	 * parameters so the next render of the same portlet id sees them. Any IOException or
	 * PortletException is printed into the response instead of being propagated.
	 */
	protected void processaction(String strPortletID, String strComponentID, String strPageURI, HttpServletRequest request, HttpServletResponse response){
		try {
			// we need to create a wrapped request which the wdk components will treat as if it is
			// out of the scope of the container. That will insure for example that the components
			// will not store data in the application or session, or set a different view name. Portlet
			// support for that is only offered via the PortletContext, PortletSession, PortletRequest
			// and PortletResponse objects.
			HttpServletRequest wrappedRequest = new PortletScopedHttpRequestWrapper(request);
			DmPortletSessionImpl dmPortletSession = new DmPortletSessionImpl(wrappedRequest.getSession(), strPortletID);
			// Passing null for the ini params means a first action before any render creates view
			// preferences holding only the component id.
			PortletPreferences prefs = getDocumentumComponentPreferences(strPortletID, strComponentID, null);
			PortletConfig portletConfig = DmPortletConfigImpl.getInstance(strComponentID);
			ActionRequest actionRequest = new DmActionRequestImpl(wrappedRequest, dmPortletSession, portletConfig, prefs);
			ActionResponse actionResponse = new DmActionResponseImpl(response, strPortletID, strPageURI);
			
			// in the Portlet API, any servlet request attribute is also a portlet scoped attribute.
			wrappedRequest.setAttribute("javax.servlet.request", wrappedRequest);
			
			Portlet portlet = DmPortletConfigImpl.getPortletImplementation(strComponentID);
			if (portlet != null){
				portlet.processAction(actionRequest, actionResponse);
			}
			else{
				response.getWriter().println("Unable to process action for portlet "
                    + escapeHtml(portletConfig.getPortletName()) + "; ID=" + escapeHtml(strPortletID));
			}
			
			// something crude for the portlet mode
			DmActionResponseImpl actionResponseImpl = (DmActionResponseImpl)actionResponse;
			PortletMode mode = actionResponseImpl.getPortletMode();
			// A mode set by the portlet during processAction wins over the "portletMode" request
			// parameter.
			if (mode != null){
				m_portletManager.setPortletMode(strPortletID, mode);
			}

            else{
    			// Any mode string other than "edit" or "help" falls back to VIEW. A missing
    			// parameter leaves the stored mode as it was.
    			String strMode = wrappedRequest.getParameter("portletMode");
    			if (strMode != null){
    				PortletMode currentMode = PortletMode.VIEW;
    				if (strMode.equals(PortletMode.EDIT.toString())){
    					currentMode = PortletMode.EDIT;
    				}
    				else if (strMode.equals(PortletMode.HELP.toString())){
    					currentMode = PortletMode.HELP;
    				}
    				
    				m_portletManager.setPortletMode(strPortletID, currentMode);
    			}
            }

			PortletPreferences prefsNew = actionRequest.getPreferences();
			if (prefsNew != null){
				m_portletManager.setPortletPrefs(strPortletID, prefsNew);
			}

            // This is stored even when null, so render parameters from an earlier action are
            // replaced on every action.
            Map renderParams = actionResponseImpl.getRenderParameters(); 
            m_portletManager.setPortletRenderParams(strPortletID, renderParams);   
		} catch (IOException e) {
			try {
				e.printStackTrace(response.getWriter());
			} catch (IOException ioexception) {
				e.printStackTrace();
			}
		} catch (PortletException e) {
			try {
				e.printStackTrace(response.getWriter());
			} catch (IOException ioexception) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Renders one portlet inside a bordered table with VIEW, EDIT and, when a help context exists,
	 * HELP links in its title bar. Errors are printed into the response.
	 */
	protected void renderPortlet(String strPortletID, 
								String strComponentID, 
								String strPageURI, 
								String strIniParams, 
                                HttpServletRequest request, 
                                HttpServletResponse response){
		try {
			// we need to create a wrapped request which the wdk components will treat as if it is
			// out of the scope of the container. That will insure for example that the components
			// will not store data in the application or session, or set a different view name. Portlet
			// support for that is only offered via the PortletContext, PortletSession, PortletRequest
			// and PortletResponse objects.
			HttpServletRequest wrappedRequest = new PortletScopedHttpRequestWrapper(request);
			DmPortletSessionImpl dmPortletSession = new DmPortletSessionImpl(wrappedRequest.getSession(), strPortletID);
			PortletPreferences prefs = getDocumentumComponentPreferences(strPortletID, strComponentID, strIniParams);
			PortletConfig portletConfig = DmPortletConfigImpl.getInstance(strComponentID);
			RenderRequest renderRequest = new DmRenderRequestImpl(wrappedRequest, dmPortletSession, portletConfig, prefs);
			RenderResponse renderResponse = new DmRenderResponseImpl(response, strPortletID, strPageURI);
			
			// in the Portlet API, any servlet request attribute is also a portlet scoped attribute.
			wrappedRequest.setAttribute("javax.servlet.request", wrappedRequest);

			// something crude for the portlet mode
			PortletMode currentMode = m_portletManager.getPortletMode(strPortletID);
			// A portlet that has never gone through an action starts in VIEW mode.
			if (currentMode == null){
				currentMode = PortletMode.VIEW;
			}

            DmRenderRequestImpl renderRequestImpl = (DmRenderRequestImpl)renderRequest;	
            // A null map is passed through when no action has run yet for this portlet id.
            renderRequestImpl.setParameterMap(m_portletManager.getPortletRenderParams(strPortletID));         

			// Preference writes for the edit or help target only happen when the stored mode
			// differs from the request's mode.
			if (!currentMode.equals(renderRequestImpl.getPortletMode())){
				// only set the portlet mode if there is a change
				if (currentMode.equals(PortletMode.EDIT)){
					renderRequestImpl.setPortletMode(PortletMode.EDIT);
					try{
						String strName = mapComponentToEditComponentId(portletConfig.getPortletName());
						renderRequest.getPreferences().setValue("edit", strName);
					}
					catch(ReadOnlyException ex){
						if (Trace.PORTLETDISPATCHER){
							Trace.println("Couldn't write the component id portlet_preferences to the edit preference as it is read only.");		
						}
					}
				}
				else if (currentMode.equals(PortletMode.HELP)){
					renderRequestImpl.setPortletMode(PortletMode.HELP);
					String portletName = portletConfig.getPortletName();
					// mapComponentToHelpConextId calls equals on its argument, so a null name must
					// not reach it here.
					if (portletName != null && portletName.length() > 0){
						String strName = mapComponentToHelpConextId(portletName);
						if (strName != null && strName.length() > 0){
							try{
								renderRequest.getPreferences().setValue("help", strName);
							}
							catch(ReadOnlyException ex){
								if (Trace.PORTLETDISPATCHER){
									Trace.println("Couldn't write the help context id " + strName + " to the " + "help" + " preference as it is read only.");		
								}
							}
						}
					}
				}
				else{
					renderRequestImpl.setPortletMode(PortletMode.VIEW);
				}
			}
			 
			Portlet portlet = DmPortletConfigImpl.getPortletImplementation(strComponentID);
			if (portlet != null){
				PrintWriter out = response.getWriter();
				out.println("<table width=80% style='border: 1px solid blue' cellspacing=0 cellpadding=0>");
				out.println("<tr style='background-color: blue;'><td style='color: white;'>" + escapeHtml(portletConfig.getPortletName()) + "(" + escapeHtml(strPortletID) +")</td><td class='rightAlignment' style='color: white;'>");

				out.println(renderModeLink(wrappedRequest, PortletMode.VIEW, currentMode, (RenderResponse)renderResponse));
				out.println("|");
				out.println(renderModeLink(wrappedRequest, PortletMode.EDIT, currentMode, (RenderResponse)renderResponse));
				// There is no null guard on this call, so a null portlet name would throw a
				// NullPointerException here.
				String strHelpContextID = mapComponentToHelpConextId(portletConfig.getPortletName());
				if (strHelpContextID != null && strHelpContextID.length() > 0){
					out.println("|");
					out.println(renderModeLink(wrappedRequest, PortletMode.HELP, currentMode, (RenderResponse)renderResponse));
				}
				
				out.println("</td></tr>");
				out.println("<tr><td colspan=2>");
				// Portlet output is written inside the table cell. The dispatcher flushes the
				// writer before and after so that layout output and portlet output stay in order.
				portlet.render(renderRequest, renderResponse);	
				out.println("</td></tr>");
				out.println("</table>");
			}
			else{
				response.getWriter().println("Unable to get portlet");
			}
			
			PortletPreferences prefsNew = renderRequest.getPreferences();
			if (prefsNew != null){
				m_portletManager.setPortletPrefs(strPortletID, prefsNew);
			}
			
			// if we had ini params, they were attached directly to the view preference.
			// Once connected, change the view back to the component only and remove
			// the ini param marker, so later renders don't keep the ini info.
			if (SessionManagerHttpBinding.isConnected()
                        && prefs.getValue(STR_HAS_INIPARAM, null) != null){
				String strView = prefs.getValue("view", strComponentID);
				int nQueryIndex = strView.indexOf("?");
				// The check is "> 0" rather than ">= 0", so a view that starts with '?' is left
				// unchanged.
				if (nQueryIndex > 0){
					prefs.setValue("view", strView.substring(0, nQueryIndex));
				}
                prefs.setValue(STR_HAS_INIPARAM, null);
            }
		} catch (IOException e) {
			try {
				e.printStackTrace(response.getWriter());
			} catch (IOException ioexception) {
				e.printStackTrace();
			}
		} catch (PortletException e) {
			try {
				e.printStackTrace(response.getWriter());
			} catch (IOException ioexception) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the preferences on first use for a portlet id and caches them. Later calls return
	 * the cached object and ignore strIni. For example, component "drilldown" with ini "a=1" gives
	 * the view "drilldown?a=1" and sets the marker.
	 */
	private PortletPreferences getDocumentumComponentPreferences(String strPortletID, String strComponentID, String strIni) throws ReadOnlyException{
		// first get the prefs from our admittedly very crude portlet manager
		PortletPreferences prefs = m_portletManager.getPortletPrefs(strPortletID);
		if (prefs == null){
			prefs = new DmPortletPreferencesImpl();
			String strView = strComponentID;
			if (strIni != null && strIni.length() > 0){
				strView += '?' + strIni;
                prefs.setValue(STR_HAS_INIPARAM, STR_HAS_INIPARAM);
			}
			prefs.setValue("view", strView);
			m_portletManager.setPortletPrefs(strPortletID, prefs);
		}
		return prefs;		
	}
	
	/**
	 * Escapes the five HTML-significant characters so that names and ids are safe inside element
	 * text and quoted attributes. A null input returns null.
	 */
	private static String escapeHtml(String strText){
		if (strText == null){
			return null;
		}
		// The 16 extra characters of capacity leave room for a few entity expansions before the
		// buffer has to grow.
		StringBuffer strBuff = new StringBuffer(strText.length() + 16);
		for (int i = 0; i < strText.length(); i++){
			char c = strText.charAt(i);
			switch (c){
				case '<': strBuff.append("&lt;"); break;
				case '>': strBuff.append("&gt;"); break;
				case '&': strBuff.append("&amp;"); break;
				case '"': strBuff.append("&quot;"); break;
				case '\'': strBuff.append("&#39;"); break;
				default: strBuff.append(c);
			}
		}
		return strBuff.toString();
	}
	
	private String mapComponentToEditComponentId(String strComponentID){
		// every portlet uses the same hardcoded edit component
		return "portlet_preferences";
	}
	
	
	/**
	 * Maps a known component id to its help context name and returns null for any other id. A null
	 * argument throws a NullPointerException.
	 */
	private String mapComponentToHelpConextId(String strComponentID){
		String strHelpID = null;
		if (strComponentID.equals("drilldown")){
			strHelpID = "cabinets";
		}
		
		if (strComponentID.equals("categorydrilldown")){
			strHelpID = "categories";
		}
		
		if (strComponentID.equals("inboxdrilldown")){
			strHelpID = "inbox";
		}

		if (strComponentID.equals("homecabinet_drilldown")){
			strHelpID = "home cabinet";
		}

		if (strComponentID.equals("subscriptions_drilldown")){
			strHelpID = "subscriptions";
		}

		if (strComponentID.equals("myobjects_drilldown")){
			strHelpID = "recent files";
		}

		if (strComponentID.equals("workflowstatusdrilldown")){
			strHelpID = "workflows";
		}

		if (strComponentID.equals("portalsearchcontainer")){
			strHelpID = "search";
		}
		
		if (strComponentID.equals("advsearchcontainer")){
			strHelpID = "advanced search";
		}

		return strHelpID;	
	}
	
	private String renderModeLink(HttpServletRequest request, PortletMode modeLink, PortletMode currentMode, RenderResponse response){
		// The link for the current mode is plain text. When no mode is set, VIEW counts as the
		// current one.
		boolean bNoLink = (currentMode != null && currentMode.equals(modeLink)) || (currentMode == null && modeLink.equals(PortletMode.VIEW));
		NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.env.standalone.StandalonePortletDispatcherNlsProp");
		PortletURL portletURL = response.createRenderURL();
		StringBuffer strBuff = new StringBuffer(128);
		try{
			portletURL.setPortletMode(modeLink);
			if (!bNoLink){
				strBuff.append("<a style='color: white;' href=\"");
				strBuff.append(portletURL.toString());
				strBuff.append("\">");
			}
			
			if (modeLink.equals(PortletMode.VIEW)){
				strBuff.append(bundle.getString("MSG_VIEW", request.getLocale()));
			}
			if (modeLink.equals(PortletMode.EDIT)){
				strBuff.append(bundle.getString("MSG_EDIT", request.getLocale()));
			}
			if (modeLink.equals(PortletMode.HELP)){
				strBuff.append(bundle.getString("MSG_HELP", request.getLocale()));
			}
			if (!bNoLink){
				strBuff.append("</a>");
			}
		}
		catch(PortletModeException ex){
			try {
				ex.printStackTrace(response.getWriter());
			} catch (IOException e) {
				ex.printStackTrace();
			}
		}
		return strBuff.toString();
	}
}
