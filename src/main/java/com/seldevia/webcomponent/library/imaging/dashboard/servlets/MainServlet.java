package com.seldevia.webcomponent.library.imaging.dashboard.servlets;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.library.imaging.dashboard.Constants;
import com.seldevia.webcomponent.library.imaging.dashboard.bam.BamUserAdapter;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.InvalidDocbaseException;
import com.seldevia.webcomponent.library.imaging.dashboard.nls.DashboardResourceBundle;

import java.beans.XMLEncoder;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * MainServlet Main class.  Contains all the common functions that all servlet share.
 *
 */
public class MainServlet extends HttpServlet {

	 NlsResourceBundle m_resourceBundle = DashboardResourceBundle.getResourceBundle();
	 
	 /**
	 	* Send error message to the client.
	 	*
	 	* @param HttpServletRequest request
		 * @param HttpServletResponse response
	 	* @param String msg
	 	* @param int errorCode
	 	*/
	protected void sendBrowserError(HttpServletRequest request, HttpServletResponse response, String msg, int errorCode) {
		 DfLogger.error(null, msg, null, null);
		 try {
			String app = request.getParameter("app");
			 HttpSession session = request.getSession();
		     // The session value replaces the request parameter read just above. The parameter is
		     // never used.
		     app = (String)session.getAttribute("app");
			 response.setContentType(Constants.DEFAULT_OUTPUT_TYPE);
			 PrintWriter out = response.getWriter();
			 // msg is written into the XML as is, so any markup characters in it become part of
			 // the document.
			 out.print("<error><message>"+msg+"</message>" +
					 "<code>"+errorCode+"</code>"+
					 "<errorJsp>" +request.getContextPath() + getErrorJsp(app,msg,errorCode) + "</errorJsp></error>");
		 	 out.close();
		 }catch(Exception e) {}
	}
	
	
	/**
		 * Forward the client to the session timeout page.
		 *
		 * @param HttpServletRequest request
		 * @param HttpServletResponse response
		 */
	protected void sendTimeoutError(HttpServletRequest request, HttpServletResponse response){
			 
		// Code 4 is what getErrorJsp maps to the timeout page instead of the generic error page.
		this.forwardErrorJsp(request, response, "BAM_ERROR_SESSION_TIME_OUT", 4) ;
			 
	}
 
	/**
		 * Forward the client to the error page.
		 *
		 * @param HttpServletRequest request
		 * @param HttpServletResponse response
		 * @param String msg
		 * @param int errorCode
		 */
	protected void forwardErrorJsp(HttpServletRequest request, HttpServletResponse response, String msg, int errorCode) {
			 DfLogger.error(null, msg, null, null);
			 try {
				 HttpSession session = request.getSession();
			      String app = (String)session.getAttribute("app");
			      // This forwards rather than writes, so it can only work if the response has not
			      // been committed yet.
			      forward2JSP(getErrorJsp(app, msg, errorCode), request, response, this.getServletContext());
			 }catch(Exception e) {}
					 
	}
			 
	/**
		 * Build the path of the error page.
		 *
		 * @param String userApp
		 * @param String errorMsg
		 * @param int errorCode
		 * @return String path of the error jsp.
		 */
	protected String getErrorJsp(String userApp, String errorMsg, int errorCode) {
			 String result="";
			 // errorCode 4 is the timeout case. Every other code goes to the generic page with the
			 // message, code and app appended as query parameters.
			 if(errorCode == 4) {
				 result = "/taskspace/library/dashboard/dashboardTimeout.jsp";
			 }else {
				 // The values are appended as they are, not URL-encoded. For example, msg "X",
				 // code 2 and app "a" give "...customeError.jsp?errorMsg=X&errorCode=2&userApp=a".
				 result = "/taskspace/library/dashboard/customeError.jsp?errorMsg="+errorMsg+"&"+"errorCode"+"="+errorCode+"&"+"userApp"+"="+userApp;
			 }
			 return result;
			 
	}
		
	/**
		 * Send xml to client.
		 *
		 * @param HttpServletRequest request
		 * @param HttpServletResponse response
		 * @param String xml
	*/
	protected void sendXmlToClient(HttpServletRequest request, HttpServletResponse response, String xml) {
			 
			 try {
				 response.setContentType(Constants.XML_BROWSER_OUTPUT);
				 PrintWriter out = response.getWriter();
				 out.print(xml);
				 out.close();
			 }catch(Exception e) {}					 
	}
		
	/**
		 * Send html to client.
		 *
		 * @param HttpServletRequest request
		 * @param HttpServletResponse response
		 * @param String html
	*/
	protected void sendHtmlToClient(HttpServletRequest request, HttpServletResponse response, String html) {
			 
		 try {
			 response.setContentType(Constants.DEFAULT_OUTPUT_TYPE);
			 PrintWriter out = response.getWriter();
			 out.print(html);
			 out.close();
		 }catch(Exception e) {}					 
	}
		
	/**
	 * Send svg to client.
	 *
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @param String svg
	 */
	protected void sendSvgToClient(HttpServletRequest request, HttpServletResponse response, String svg) {
			 
		 try {
			 response.setContentType(Constants.SVG_OUTPUT_TYPE);
			 PrintWriter out = response.getWriter();
			 out.print(svg);
			 out.close();
		 }catch(Exception e) {}					 
	}
	
		/**
		 * Send object to client in xml format.
		 *
		 * @param HttpServletRequest request
		 * @param HttpServletResponse response
		 * @param Object xmlBean
	 */
	protected void sendXmlObejctToClient(HttpServletRequest request, HttpServletResponse response, Object xmlBean) {
			 
		 try {
			 response.setContentType(Constants.XML_BROWSER_OUTPUT);
			 // The bean is written with java.beans.XMLEncoder, so it must follow JavaBean
			 // conventions to be encoded.
			 XMLEncoder  encoder = new XMLEncoder(response.getOutputStream());
	         encoder.writeObject(xmlBean);
	         encoder.close();
		 }catch(Exception e) {}					 
	}

	 
	 protected void sendSimulateFileToClient(HttpServletResponse response,String fileName,String message) throws Exception{
			 
		 try {
			 			 
			 response.setContentType("application/xs8"); 
		     // The filename goes into the header as is, without quotes.
		     response.setHeader("Content-disposition", "attachment; filename="+fileName);
			 
			 PrintWriter out = response.getWriter();
			
			 // A null message still produces an empty attachment instead of an error.
			 if(message != null)
			 out.print(message);
			 out.close();
		 }catch(Exception e) {}		
	   }	
	
	protected BamUserAdapter initBamUserAdapter(HttpServletRequest request) throws InvalidDocbaseException, Exception{
	 		
		 HttpSession session = request.getSession(true);
		 BamUserAdapter adapter = new BamUserAdapter(request);
		 session.setAttribute("BamUserAdapter", adapter);
		 return adapter;
	 }
	 	
	/**
	 * Synchronization covers the session lookup and the creation, so a session gets one adapter.
	 */
	private synchronized BamUserAdapter loadBamContext(HttpServletRequest request) throws InvalidDocbaseException,Exception{
			 	
		HttpSession session = request.getSession(true);
		BamUserAdapter adapter = (BamUserAdapter)session.getAttribute("BamUserAdapter");
		if (null == adapter){
			 adapter = initBamUserAdapter(request);
	   	}
			 
			return adapter;
	 }
	 
		/**
		* Get a new or existing BamUserAdapter.
		*
		* @param HttpServletRequest request
		* @return BamUserAdapter
		*/
	protected BamUserAdapter bamUserAdapter(HttpServletRequest request) throws InvalidDocbaseException,Exception {
			
		 HttpSession session = request.getSession(true);
		 // Looking in the session first means each user gets its own adapter, which is created on
		 // first use only.
		 BamUserAdapter adapter = (BamUserAdapter)session.getAttribute("BamUserAdapter");
		 if (null==adapter){
		 	adapter = loadBamContext(request);
		 }
		 return adapter;
	}
		
	 /** Forwards the user to a given URL
	 * @param url the URL to forward to
	 * @param req the servlet request
	 * @param resp the servlet response
	 * @param servletContext servlet context
	 * @throws ServletException if a servlet exception occurs
	 * @throws IOException if an I/O exception occurs
	 */
	public void forward2JSP(String url, HttpServletRequest req,
	 		HttpServletResponse resp, ServletContext servletContext)
	 	throws ServletException, IOException {
			
	 	// RequestDispatcher paths from a ServletContext must be context-relative, so any path
	 	// without a leading slash is rejected before dispatch.
	 	if(!url.startsWith("/")){
	 		throw new ServletException("JSP "
	 			+ " path must begin with a \'/\' and it is relative to the ServletContext root");
	 				}
	 	RequestDispatcher rd = servletContext.getRequestDispatcher(url);
		 	if ( rd == null ){
		 		throw new ServletException("No resource can be resolved based on the given path \'"
		 				+ url + "\'");
			 }
	 			
	 	rd.forward(req, resp);
	 			
	}
	 		
	 protected NlsResourceClass createNlsClass(String className) {
	 	return NlsResourceClass.getResource(className);
	}
	
	
	  /**
     * Read from the resource bundle
     * @param key
     * @return a string from the resource bundle
     */
    protected String getMsg(String key){
            try {
            	
            	return m_resourceBundle.getString(key, LocaleService.getLocale());
            } catch (Exception e) {
                    DfLogger.error(null, "Failed to load m_resourceBundle: " + e.getMessage(), null, e);
            }
            // This marker string is returned instead of null when the lookup throws.
            return "!!error!!";
    }
		
}
