package com.seldevia.web.formext.control.webwfm;

import com.seldevia.web.form.control.Applet;

import javax.servlet.http.HttpServletRequest;

/**
 * This applet displays workflow in graphical (diagram) mode and allows the builder
 * to modify the graph.
 * <P><B>Parameters:</B><BR>
 * <BR><PRE>
 * <TABLE WIDTH=70% BORDER=1>
 * <TR>
 * <TD VALIGN=TOP><I>objectid*</I></TD><TD VALIGN=TOP>objectid of the workflow.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>docbase*</I></TD><TD VALIGN=TOP>docbase name.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>username*</I></TD><TD VALIGN=TOP>login username.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>ticket*</I></TD><TD VALIGN=TOP>login ticket.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>handler*</I></TD><TD VALIGN=TOP>handler name required to process the response.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>action*</I></TD><TD VALIGN=TOP>action to post the response to.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>jsessionid*</I></TD><TD VALIGN=TOP>session id for the user.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>requestId*</I></TD><TD VALIGN=TOP>request id for the session </TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>path</I></TD><TD VALIGN=TOP>path to the document.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>helpurl</I></TD><TD VALIGN=TOP>URL for the help page.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>browser</I></TD><TD VALIGN=TOP>ie or nn (default).</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>viewonly</I></TD><TD VALIGN=TOP>view (default) or edit.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>tracelevel</I></TD><TD VALIGN=TOP>set tracing level.</TD>
 * </TR>
 * <TR>
 * <TD VALIGN=TOP><I>maxidleminute</I></TD><TD VALIGN=TOP>maximum idle time.</TD>
 * </TR>
 * </TABLE></PRE>
 */
public class WorkflowEditorApplet extends Applet
{
  /**
   * These remain null until set; the tag renders whatever value they hold as an applet parameter.
   */
  private String m_objectId;
  private String m_path;
  private String m_helpURL;

  /**
   * Defaults to true, so the applet opens read-only unless the tag supplies a viewonly attribute.
   */
  private boolean m_viewOnly = true;
  /**
   * Both numbers default to 0 and are still rendered, as the string "0", when never set.
   */
  private int m_traceLevel = 0;
  private int m_maxIdleMinute = 0;
  private String m_noEmbedMsg;
  private String m_successHandler = null;

  /** The height of the applet, as a string */
  private String m_heightStr = "100%";

  /** The width of the applet, as a string */
  private String m_widthStr = "100%";

  /**
   * Sets up this applet to use tag-based rendering.
   */
  public WorkflowEditorApplet()
  {
    setTagMode(2);
  }

  /**
   * Sets the height of the Applet from an integer; the value is stored
   * as the heightStr value.
   */
  public void setHeight(int height)
  {
    // Replaces any string value, including a percentage; setHeight(400) stores "400", and
    // whichever height setter runs last wins.
    m_heightStr = String.valueOf(height);
  }

  /**
   * Sets the width of the Applet from an integer; the value is stored
   * as the widthStr value.
   */
  public void setWidth(int width)
  {
    // Replaces any string value, including a percentage; setWidth(600) stores "600", and whichever
    // width setter runs last wins.
    m_widthStr = String.valueOf(width);
  }

  /**
   * Returns the value that will be used for the WIDTH attribute of the applet
   * tag. This returns the exact string that was set using setWidthStr(), and this
   * string may not represent an integer.
   */
  public String getWidthStr()
  {
    return m_widthStr;
  }

  /**
   * Setter for the width attribute of the applet tag.
   * @param widthStr the value of the width property of the tag, which must be an integer or a percentage string
   */
  public void setWidthStr(String widthStr)
  {
    m_widthStr = widthStr;
  }

  /**
   * Returns the value that will be used for the HEIGHT attribute of the applet
   * tag. This returns the exact string that was set using setHeightStr(), and this
   * string may not represent an integer.
   */
  public String getHeightStr()
  {
    return m_heightStr;
  }

  /**
   * Setter for the height attribute of the applet tag.
   * @param heightStr the value of the height property of the tag, which must be an integer or a percentage string
   */
  public void setHeightStr(String heightStr)
  {
    m_heightStr = heightStr;
  }

  /**
   * Returns the URI specifying the path for the applet's class bytecodes. Subclasses of
   * this Applet may override this method to provide a custom codebase.
   */
  public String getCodebase()
  {
    // Needs a page context, so this only works while rendering; a context path of "/app" gives
    // "/app/wdk/webwfm".
    HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
    String codebaseStr = request.getContextPath() + "/wdk/" + "webwfm";
    return (codebaseStr);
  }

  /**
   * Returns the value of the path to JAR archive for this applet.
   */
  public String getArchive()
  {
    // ARCHIVE takes a comma-separated list, and both jars are looked up relative to the codebase.
    return "webwfde.jar,jloox20.jar";
  }

  /**
   * Returns the name of the applet class.
   */
  public String getCode()
  {
    // This is the applet class name without the ".class" suffix, loaded from the archives above.
    return "WorkflowEditor";
  }

  /**
   * Returns the objectid of the workflow.
   * @return objectid of the workflow
   */
  public String getObjectId()
  {
    return(m_objectId);
  }

  /**
   * Sets the objectid of the workflow.
   * @param objid objectid of the workflow
   */
  public void setObjectId(String objid)
  {
    m_objectId = objid;
  }

  /**
   * Returns the path to the workflow.
   * @return path to the workflow
   */
  public String getPath()
  {
    return(m_path);
  }

  /**
   * Sets the path to the workflow.
   * @param path path to the workflow
   */
  public void setPath(String path)
  {
    m_path = path;
  }

  /**
   * Returns the viewonly boolean.
   * @return true if viewonly
   */
  public boolean getViewOnly()
  {
    return(m_viewOnly);
  }

  /**
   * Sets the viewonly boolean.
   * @param viewonly true if viewonly
   */
  public void setViewOnly(boolean viewonly)
  {
    m_viewOnly = viewonly;
  }

  /**
   * Gets the URL for the HTML help page.
   * @return Help page URL
   */
  public String getHelpURL()
  {
    return(m_helpURL);
  }

  /**
   * Sets the URL for the HTML help page.
   * @param url Help page URL
   */
  public void setHelpURL(String url)
  {
    m_helpURL = url;
  }

  /**
   * Gets the message displayed when the applet cannot run (i.e. the client machine
   * does not have a java runtime, or java is disabled in Web browser).
   * @return no-embed message
   */
  public String getNoEmbedMsg()
  {
    return(m_noEmbedMsg);
  }

  /**
   * Sets the message displayed if the client does not have a Java runtime, or if Java
   * is disabled in the Web browser.
   * @param msg no-embed Message
   */
  public void setNoEmbedMsg(String msg)
  {
    m_noEmbedMsg = msg;
  }

  /**
   * Returns the tracelevel.
   * @return trace level
   */
  public int getTraceLevel()
  {
    return(m_traceLevel);
  }

  /**
   * Sets the tracelevel.
   * @param level trace level
   */
  public void setTraceLevel(int level)
  {
    m_traceLevel = level;
  }

  /**
   * Return the maxIdleMinute, maximum number of idle minutes passed to the applet.
   * @return Max idle minutes
   */
  public int getMaxIdleMinute()
  {
    return(m_maxIdleMinute);
  }

  /**
   * Sets the maxIdleMinute, maximum number of idle minutes passed to the applet.
   * @param minute Max idle minutes
   */
  public void setMaxIdleMinute(int minute)
  {
    m_maxIdleMinute = minute;
  }

  /**
   * Returns the name of the event handler that is invoked on the server when the
   * applet has finished its work.
   * @return name of the event handler
   */
  public String getSuccessHandler()
  {
    return(m_successHandler);
  }

  /**
   * Sets the event handler that is to be called when the applet has finished its work.
   * @param handler name of the event handler
   */
  public void setSuccessHandler(String handler)
  {
    m_successHandler = handler;
  }

}
