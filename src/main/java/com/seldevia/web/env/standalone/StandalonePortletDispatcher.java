package com.seldevia.web.env.standalone;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Toy portlet container that is able to use WDK components as portlets just to see if
 * we are able to have them respect the portlet development rules. In case of a production
 * environment, we actually should wrap objects that function as part of the container/environment
 * in the objects of this class.
 */
public class StandalonePortletDispatcher extends HttpServlet implements IStandaloneConstants{
	
	
	/**
	 * These attributes are prefixed with the class name so they cannot clash with other request or
	 * session attributes. The page info is also stored in the session, suffixed with the trimmed
	 * URI.
	 */
	private static String STR_ATTRIBUTE_PAGEINFO = StandalonePortletDispatcher.class.getName() + ".pageinfo";
	private static String STR_ATTRIBUTE_RENDER_COUNT = StandalonePortletDispatcher.class.getName() + ".rendercount";
	
	/**
	 * The container is transient, so a page info that has been deserialized from the session has a
	 * null container. Such a page info is rebuilt before it is used.
	 */
	static class PortletsPageInfo implements Serializable{
		transient StandalonePortletContainer		m_containerImpl;
		String	m_strPageId;
		String	m_strPageLayout;
		String  m_strDefaultComponentId;
		String	m_strPageURI;
	}

	public StandalonePortletDispatcher() {
		super();
	}
	
	public void init() throws ServletException {
		super.init();
		
		//make any app context configuration available via our portlet context wrapper around the ServletContext
		DmPortletContextImpl.setServletContext(getServletContext());
	}		

	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * this method is reentrant. To paint a portal page, it gets included again and again by the layout, and it
	 * does this to do a couple of things
	 * 
	 * <UL>
	 * <LI>
	 * to perform the portlet processAction event, when a portlet is on an action url. In the first
	 * call the configuration of the portal page is done, the attribute of the request is set, and the layout
	 * is included, which comes back into this method to serve the portlets.
	 * <LI>
	 * to perform the render of the portlet, to serve the content of the portlet
	 * </UL>
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// we are reentrant, so a portlet has already been requested to be rendered on the page by the layout. No need to
		// find the configuration of the page, we have it already available as an attribute.
		PortletsPageInfo info = (PortletsPageInfo)request.getAttribute(STR_ATTRIBUTE_PAGEINFO);

		// When page info is already on the request, this call is a nested include from the layout,
		// so it renders one portlet instead of setting up the page.
		if (info != null){
			// we get called when we included.
			renderPortlet(info, request, response);
		}
		else{
			try{
				request.setCharacterEncoding("UTF-8");
			}
			catch(UnsupportedEncodingException ex){};
			// this is the request when setting up the portlet environment
			String strURI = request.getRequestURI();
			strURI = trimURI(strURI);
			
			// see if we already have a page info cached in the session object
			HttpSession httpSession = request.getSession();
			String strAtt = STR_ATTRIBUTE_PAGEINFO + strURI;
			info = (PortletsPageInfo)httpSession.getAttribute(strAtt);
			// The first request for a URI only builds and caches the page info. Actions are
			// processed only on later requests that carry "portletId".
			if (info == null || info.m_containerImpl == null){
				info = createPortalPage(strURI, request);
				httpSession.setAttribute(strAtt, info);
			}
			else{
				// portlet url, let the wdk component do its job and set portlet mode to edit, show a menu
				// with other specific portlet info or so on
				String strPortletID = request.getParameter("portletId");
				if (strPortletID != null){
					// the component id precedes the '$' in the portlet id
					String strComponentID = strPortletID.substring(0, strPortletID.indexOf('$'));
					info.m_containerImpl.processaction(strPortletID, strComponentID, info.m_strPageURI, request, response);
				}
			}
			// Must be set before the layout is included so that each nested include takes the
			// render branch.
			request.setAttribute(STR_ATTRIBUTE_PAGEINFO, info);

			response.setContentType("text/html; charset=UTF-8");

			// now include the portal page layout
			ServletContext servletContext = httpSession.getServletContext();
			RequestDispatcher requestDispatcher = servletContext.getRequestDispatcher(info.m_strPageLayout);
			requestDispatcher.include(request, response);
		}
	}
	
	/**
	 * Trims spaces, removes one leading slash and all trailing slashes, so " /a/b// " becomes
	 * "a/b". Null becomes the empty string.
	 */
	private String trimURI(String strURI){
		if (strURI == null){
			strURI = "";
		}
		else{
			strURI = strURI.trim();
			if (strURI.startsWith("/")){
				strURI = strURI.substring(1);
			}
			strURI = strURI.trim();
			while(strURI.endsWith("/")){
				strURI = strURI.substring(0, strURI.length() -1);
			}
			strURI = strURI.trim();
		}
		return strURI;
	}
	
	/**
	 * create a portalpage configuration for locating in the app config file, and also
	 * give in info about the implicit id of the page given to it by having it be the 
	 * pathInfo of the URL, as described by the servlet spec.
	 */	
	private PortletsPageInfo createPortalPage(String strRequestURI, HttpServletRequest request) throws ServletException, IOException{
		PortletsPageInfo info = new PortletsPageInfo();

		// get the path info of the request as id of the portal page
		String strPageID = request.getPathInfo();
		if (strPageID != null){
			strPageID = trimURI(strPageID);
			if (strPageID.length() == 0){
				strPageID = null;
			}
		}
		
		// remember the page id
		if (strPageID == null){
			strPageID = "home";
		}
		info.m_strPageId = strPageID;

		// we need to have a wdk component container for each page that will serve as the
		// portlet container for that page.
		info.m_containerImpl = new StandalonePortletContainer();
		
		// the base uri is needed for the includes, since the original uri of the caller isn't available
		// when included
		info.m_strPageURI = "/" + strRequestURI;

		// now for lookup the portalpage configuration, requires the context to have been set up
		// correctly with the proper virtual roles.
		Context context = Context.getSessionContext();

		// find the portal page configuration in the app configuration
		String strQuery = "portletspage[id=" + strPageID + ']';
		IConfigLookup configLookup = ConfigService.getConfigLookup();
		IConfigElement portletspageElem = configLookup.lookupElement(strQuery, context);

		// if we get no page, and the page id is a component id, we assume that we
		// should get the the site for testing components. That site has a configuration
		// with default portlet id to be the component in question
		if (portletspageElem == null){
			// try matching the id with a component id
			strQuery = "component[id=" + strPageID + ']';
			IConfigElement componentElement = configLookup.lookupElement(strQuery, context);
			if (componentElement == null){
				throw new ServletException("the component named '" + strPageID + "' doesn't exist");
			}
			info.m_strDefaultComponentId = strPageID;
			strPageID = "componenttest";
			info.m_strPageId = "componenttest";

			strQuery = "portletspage[id=" + strPageID + ']';
			portletspageElem = configLookup.lookupElement(strQuery, context);
			if (portletspageElem == null){
				throw new ServletException("a portal page named '" + strPageID + "' doesn't exist for component testing");
			}	
		}
		else{
			// if the page id is also a component id, use it as the default component of the page
			strQuery = "component[id=" + strPageID + ']';
			IConfigElement componentElement = configLookup.lookupElement(strQuery, context);
			if (componentElement != null){
				info.m_strDefaultComponentId = strPageID;
			}
		}
		
		// the jsp for the layout of the portal page, which we will include
		String strLayout = portletspageElem.getDescendantValue("layout");
		if (strLayout == null || strLayout.length() == 0){
			throw new ServletException("a portal page named '" + strPageID + "' has no layout defined");
		}
		
		info.m_strPageLayout = strLayout;
		return info;
	}
	
	/**
	 * Called once for each portlet include in the layout. It resolves the component from the
	 * include path info, or uses the page default, and gives it a unique portlet id.
	 */
	private void renderPortlet(PortletsPageInfo info, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// we are included in a page via the <jsp:include> tag: 
		//		<jsp:include page name="/" flush="true" />
		// where name is the servlet alias that we give to this servlet. That means that the name of
		// a component will be the path info of this request.
		//
		// So the path info is the component to render. If it isn't there we use the default defined for the site.
		// No component specified is an error
		String strComponentId = info.m_strDefaultComponentId;
		String strPathInfo = (String) request.getAttribute("javax.servlet.include.path_info");
		if (strPathInfo != null){
			strPathInfo = trimURI(strPathInfo);
			if (strPathInfo != null && strPathInfo.length() > 0){
				strComponentId = strPathInfo;
				
				Context context = Context.getSessionContext();
				String strQuery = "component[id=" + strComponentId + ']';
				IConfigLookup configLookup = ConfigService.getConfigLookup();
				IConfigElement componentElement = configLookup.lookupElement(strQuery, context);
				if (componentElement == null){
					throw new ServletException("component '" + strComponentId + "' doesn't exist for including as a portlet");
				}
			}
		}
		
		if (strComponentId == null){
			// we didn't get a component to render
			throw new ServletException("no component for the included layout is defined");
		}
		
		// there may be several instances of our components on the same page, so we need to uniquely identify 
		// a component per usage on the page. See if we've rendered something already, and if so, have the 
		// number of that available for the id.
		int nCount = 0;
		Integer intObj = (Integer)request.getAttribute(STR_ATTRIBUTE_RENDER_COUNT);
		if (intObj != null){
			nCount = intObj.intValue();
		}
		// The number is 1-based. For example, the second render of "drilldown" on page "home" gets
		// the id "drilldown$home2".
		String strPortletId = strComponentId + "$" + info.m_strPageId + Integer.toString(nCount + 1);
	
		// The include query string is passed on as the ini params and only affects preferences
		// created the first time.
		String strQueryString = (String) request.getAttribute("javax.servlet.include.query_string");
		
        // let the component container do its job of rendering the component it has been assigned for the page
        // and make sure the output so far is written before and after rendering
  		response.getWriter().flush();
        info.m_containerImpl.renderPortlet(strPortletId, strComponentId, info.m_strPageURI, strQueryString, request, response);
  		response.getWriter().flush();
        
        // remember we rendered
        nCount++;
		// The counter is per request and shared by all components, so the ids count every portlet
		// render on the page.
		request.setAttribute(STR_ATTRIBUTE_RENDER_COUNT, nCount);
	}
}
