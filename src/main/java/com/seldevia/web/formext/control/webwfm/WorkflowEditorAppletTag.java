/*
 * JSP tag that renders the workflow editor applet. setControlProperties copies the string tag
 * attributes onto a WorkflowEditorApplet control, parsing them first. renderStart then writes the
 * applet parameters: display settings, the workflow object, the user's credentials and the form
 * routing data the applet needs to post its response. The login ticket comes from the form's
 * Component session when there is one; otherwise a session is taken from the session manager and
 * released before renderStart returns.
 */
package com.seldevia.web.formext.control.webwfm;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Applet;
import com.seldevia.web.form.control.AppletTag;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class WorkflowEditorAppletTag extends AppletTag {

  //---------------------------------------------------------------------
  // Fields
  //---------------------------------------------------------------------
  private String m_viewOnly;
  /**
   * Tag attributes are kept as raw strings, null until set, and are only turned into control
   * values in setControlProperties.
   */
  private String m_traceLevel;
  private String m_successHandler;

  /**
   * Values sent in the "browser" applet parameter: "ie" for MSIE, "nn" for every other browser.
   */
  private static final String IE_STR = "ie";
  private static final String NETSCAPE_STR = "nn"; // netscape; moz, firefox too


  //---------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------

  /**
   * Standard release() method inherited from Tag.  All fields are set
   * to null.
   */
  public void release() {
    // The container may reuse a tag handler, so each attribute is cleared here; otherwise one
    // page's values would carry into the next use.
    super.release();
    m_viewOnly = null;
    m_traceLevel = null;
    m_successHandler = null;
  }

  /**
    * Sets viewOnly property.
    * @param view_only View only if ="true", Edit mode otherwise.
    */
   public void setViewonly(String view_only)
   {
     m_viewOnly = view_only;
   }


   /**
    * Sets trace level.
    * @param trace_level trace level
    */
   public void setTracelevel(String trace_level)
   {
     m_traceLevel = trace_level;
   }

   /**
    * Sets success handler name.
    * @param handler name of the success handler
    */
   public void setSuccesshandler(String handler)
   {
     m_successHandler = handler;
   }


  //---------------------------------------------------------------------
  // Protected methods
  //---------------------------------------------------------------------

  /**
   * Returns the control class that this tag corresponds to.
   */
  protected Class getControlClass() {
    // This class is created as the control, so getControl() can be cast to WorkflowEditorApplet in
    // renderStart.
    return WorkflowEditorApplet.class;
  }

  /**
   * Returns true if the class passed in has an associated NLSID handler or not.
   */
  protected boolean isNlsidHandlerClass(Class clsName) {
    // Class.equals matches only this exact class, so a subclass of WorkflowEditorApplet returns
    // false.
    return clsName.equals(WorkflowEditorApplet.class);
  }


  /**
   * Sets any properties on the control that were specified as tag
   * attributes.
   */
  protected void setControlProperties(Control control) {
    super.setControlProperties(control);
    WorkflowEditorApplet applet = (WorkflowEditorApplet) control;
    // A null or empty attribute leaves the control's default of true. Boolean.valueOf ignores case
    // and treats any other text as false, so "TRUE" gives view only and "yes" gives edit mode.
    if ((m_viewOnly != null) && (m_viewOnly.length() > 0)) {
      applet.setViewOnly(Boolean.valueOf(m_viewOnly).booleanValue());
    }
    if ((m_traceLevel != null) && (m_traceLevel.length() > 0)) {
      try {
      	// Text that is not a number, such as "high", throws NumberFormatException. That exception
      	// is swallowed, so the control keeps its trace level, which is 0 by default.
      	int traceLevel = Integer.parseInt(m_traceLevel);
      	applet.setTraceLevel(traceLevel);
      }
      catch (NumberFormatException nfe) {}
    }
    if ((m_successHandler != null) && (m_successHandler.length() > 0))
      applet.setSuccessHandler(m_successHandler);

  }


  protected void renderWidthHeightAttributes(Applet applet, JspWriter out)
    throws IOException {
    // The string forms are used so that a value such as "100%" reaches the tag unchanged; other
    // applets fall back to the parent's rendering.
    if (applet instanceof WorkflowEditorApplet) {
      WorkflowEditorApplet form = (WorkflowEditorApplet) applet;
      renderAttribute("height", form.getHeightStr(), out);
      renderAttribute("width", form.getWidthStr(), out);
    } else {
      super.renderWidthHeightAttributes(applet, out);
    }
  }

  /**
   * Outputs the non-null parameters which were set as tag attributes.
   */
  protected void renderStart(JspWriter out)
    throws IOException, JspTagException {
    super.renderStart(out);
    ClientInfo browser = ClientInfoService.getInfo();

    WorkflowEditorApplet applet = (WorkflowEditorApplet) this.getControl();

    // viewonly and tracelevel are always written, even when they hold their defaults (true and 0).
    renderAppletParameter("viewonly", String.valueOf(applet.getViewOnly()), out);
    renderAppletParameter("tracelevel", String.valueOf(applet.getTraceLevel()), out);
    renderAppletParameter("forweb", "true", out);
	renderAppletParameter("helpurl", applet.getHelpURL(), out);

    // set a different parameter for browser
    String parameterValue;
    if (browser.isBrowser(ClientInfo.MSIE))
      parameterValue = IE_STR;
    else
      parameterValue = NETSCAPE_STR;
    renderAppletParameter("browser", parameterValue, out);
    // relevant parameters
    renderAppletParameter("objectid", applet.getObjectId(), out);
    renderAppletParameter("path", applet.getPath(), out);
	renderAppletParameter("maxidleminute", String.valueOf(applet.getMaxIdleMinute()), out);
	
    // session is set only when it is acquired in this method, so the finally block releases that
    // session and never the Component's own session.
    IDfSession session = null;
    try
    {
    // from session
    final Form appletForm = getForm();
        IDfSession workflowSession = null;
        // instanceof is already false for null, so the null test adds no other case.
        if (appletForm != null && appletForm instanceof Component)
        {
          workflowSession = ((Component)appletForm).getDfSession();
        }
        else
        {
          session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
            workflowSession = session;
          
        }
        UserCacheUtil.UserIdentity userIdentity = UserCacheUtil.getCurrentUserIdentity();
	    String username = userIdentity.getName();

	    // This check runs before any credential parameter is written, so a missing username stops
	    // rendering with no partial login parameters.
	    if (null == username)
          throw new WrapperRuntimeException("Unable to get the current username");
        
	    renderAppletParameter("docbase", userIdentity.getCurrentDocbase(), out);
	    renderAppletParameter("username", userIdentity.getName(), out);
        // The ticket comes from whichever session was picked above, which is the Component's
        // session or the one acquired here.
        renderAppletParameter("ticket", workflowSession.getLoginTicket(),out);
        renderAppletParameter("domain", userIdentity.getDomain(), out);
        // docbroker is always sent empty.
        renderAppletParameter("docbroker", "", out);

		// server info information
        renderJSessionId(out); 
        renderAppletParameter("action", getFormActionURL(), out);
        renderAppletParameter("handler", applet.getForm().getElementName(), out);  
        // requestId ties the applet's posted response to this form request, together with handler
        // and action.
        renderAppletParameter("requestId", applet.getForm().getFormRequest().getRequestId().toString(), out);
		renderAppletParameter("successHandler", applet.getSuccessHandler(), out);
    }
    catch (DfException de)
    {
      // DfException is rethrown unchecked; the finally block still releases an acquired session
      // first.
      throw new WrapperRuntimeException(de);
    }
    finally
    {
      if (session != null)
        SessionManagerHttpBinding.getSessionManager().release(session);
    }
   
  }
}
