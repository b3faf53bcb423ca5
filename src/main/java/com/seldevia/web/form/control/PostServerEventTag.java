/*
 * Writes a JavaScript call, postServerEvent(...) or a namespaced form of that name, which posts an
 * event to a server-side handler. The JSP attribute setters fill the tag fields.
 * setControlProperties copies each non-null field onto the PostServerEvent control. renderEnd then
 * reads those values back from the control, quotes the IDs, the handler method and the argument
 * names, and prints the call. The client-side handler method differs: renderEnd reads it straight
 * from the tag field. Up to four name/value argument pairs are supported.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class PostServerEventTag extends ControlTag
{

  /**
   * Base JavaScript function name; renderEnd may replace it with a namespaced name before writing
   * it.
   */
  private static final String POSTSERVEREVENT = "postServerEvent";

  private String m_strFormId = null;

  private String m_strControlId = null;

  private String m_strHandlerId = null;

  /**
   * Read directly by renderEnd; setControlProperties does not copy it onto the control.
   */
  private String m_strClientSideHandlerMethod = null;

  private String m_strHandlerMethod = null;

  /**
   * Argument names are quoted at render time, but the matching values are written unquoted, so
   * each value appears in the script exactly as given.
   */
  private String m_strEventArgName = null;

  private String m_strEventArgValue = null;

  private String m_strEventArgName2 = null;

  private String m_strEventArgValue2 = null;

  private String m_strEventArgName3 = null;

  private String m_strEventArgValue3 = null;

  private String m_strEventArgName4 = null;

  private String m_strEventArgValue4 = null;

  public PostServerEventTag()
  {
    super();
  }

  /**
   * Clears the attribute fields so that a reused tag instance does not carry values from its
   * previous use into the next one.
   */
  public void release()
  {
    super.release();

    m_strFormId = null;
    m_strControlId = null;
    m_strHandlerId = null;
    m_strHandlerMethod = null;
    m_strEventArgName = null;
    m_strEventArgValue = null;
    m_strEventArgName2 = null;
    m_strEventArgValue2 = null;
    m_strEventArgName3 = null;
    m_strEventArgValue3 = null;
    m_strEventArgName4 = null;
    m_strEventArgValue4 = null;
  }

  public void setFormid(String strFormId)
  {
    m_strFormId = strFormId;
  }

  public void setControlid(String strControlId)
  {
    m_strControlId = strControlId;
  }

  public void setHandlerid(String strHandlerId)
  {
    m_strHandlerId = strHandlerId;
  }

  public void setHandlermethod(String strHandlerMethod)
  {
    m_strHandlerMethod = strHandlerMethod;
  }

  public void setClientsidehandlermethod(String strClientSideHandlerMethod)
  {
    m_strClientSideHandlerMethod = strClientSideHandlerMethod;
  }

  public void setEventargname(String strEventArgName)
  {
    m_strEventArgName = strEventArgName;
  }

  public void setEventargvalue(String strEventArgValue)
  {
    m_strEventArgValue = strEventArgValue;
  }

  public void setEventargname2(String strEventArgName2)
  {
    m_strEventArgName2 = strEventArgName2;
  }

  public void setEventargvalue2(String strEventArgValue2)
  {
    m_strEventArgValue2 = strEventArgValue2;
  }

  public void setEventargname3(String strEventArgName3)
  {
    m_strEventArgName3 = strEventArgName3;
  }

  public void setEventargvalue3(String strEventArgValue3)
  {
    m_strEventArgValue3 = strEventArgValue3;
  }

  public void setEventargname4(String strEventArgName4)
  {
    m_strEventArgName4 = strEventArgName4;
  }

  public void setEventargvalue4(String strEventArgValue4)
  {
    m_strEventArgValue4 = strEventArgValue4;
  }

  protected void renderEnd(JspWriter out) throws IOException
  {
    String strFormId, strControlID, strHandlerId, strHandlerMethod, strClientSideHandlerMethod, strEventArgName, strEventArgValue, strEventArgName2, strEventArgValue2, strEventArgName3, strEventArgValue3, strEventArgName4, strEventArgValue4;
    String strTemp;
    // The cast holds because getControlClass returns PostServerEvent; setControlProperties has
    // already copied the tag attributes onto this control.
    PostServerEvent postServerEvent = (PostServerEvent)getControl();
    StringBuffer strBuf;
    AbstractEnvironment env;
    
    strFormId = postServerEvent.getFormId();
    // With no explicit form id, the element name of the outermost form, reached through
    // getForm().getTopForm(), is used.
    if (strFormId == null)
    {
      strFormId = postServerEvent.getForm().getTopForm().getElementName();
    }

    // quoteString wraps non-null values in double quotes; a null stays null, and
    // StringBuffer.append then writes the text null into the call.
    strFormId = quoteString(strFormId);
    strControlID = postServerEvent.getControlId();
    strControlID = quoteString(strControlID);
    strHandlerId = postServerEvent.getHandlerId();
    strHandlerId = quoteString(strHandlerId);
    strHandlerMethod = postServerEvent.getHandlerMethod();
    strHandlerMethod = quoteString(strHandlerMethod);
    strClientSideHandlerMethod = m_strClientSideHandlerMethod;
    strEventArgName = postServerEvent.getEventArgName();
    strEventArgName = quoteString(strEventArgName);
    // Values do not pass through quoteString, unlike the names.
    strEventArgValue = postServerEvent.getEventArgValue();
    strEventArgName2 = postServerEvent.getEventArgName2();
    strEventArgName2 = quoteString(strEventArgName2);
    strEventArgValue2 = postServerEvent.getEventArgValue2();
    strEventArgName3 = postServerEvent.getEventArgName3();
    strEventArgName3 = quoteString(strEventArgName3);
    strEventArgValue3 = postServerEvent.getEventArgValue3();
    strEventArgName4 = postServerEvent.getEventArgName4();
    strEventArgName4 = quoteString(strEventArgName4);
    strEventArgValue4 = postServerEvent.getEventArgValue4();

    env = EnvironmentService.getEnvironment();
    strTemp = POSTSERVEREVENT;
    // Namespacing applies only when the current environment implements IRender and its
    // preProcess() returns true; otherwise the plain name postServerEvent is written.
    if ((env != null && env instanceof IRender
        && (((IRender)env).preProcess())))
      strTemp = ((IRender)env).namespaceJsMethodName(strTemp);

    strBuf = new StringBuffer(128);
    strBuf.append(strTemp);
    strBuf.append("(");
    strBuf.append(strFormId);
    strBuf.append(",");
    strBuf.append(strControlID);
    strBuf.append(",");
    strBuf.append(strHandlerId);
    strBuf.append(",");
    // Both method parts are optional; when neither is set, nothing follows the comma after the
    // handler id.
    if(strHandlerMethod!=null){
    	strBuf.append(strHandlerMethod);
    }
    if(strClientSideHandlerMethod!=null){
    	strBuf.append(strClientSideHandlerMethod);
    }
    // A pair is written only when both its name and value are set, and each pair is checked on its
    // own, so pair 3 can appear without pair 2. For example, formid f, controlid c, handlerid h,
    // handlermethod m, eventargname a and eventargvalue 5 give
    // postServerEvent("f","c","h","m","a",5);
    if (strEventArgName != null && strEventArgValue != null){
    	strBuf.append(",");
      strBuf.append(strEventArgName);
      strBuf.append(",");
      strBuf.append(strEventArgValue);
    }
    if (strEventArgName2 != null && strEventArgValue2 != null){
    	strBuf.append(",");
      strBuf.append(strEventArgName2);
      strBuf.append(",");
      strBuf.append(strEventArgValue2);
    }
    if (strEventArgName3 != null && strEventArgValue3 != null){
    	strBuf.append(",");
      strBuf.append(strEventArgName3);
      strBuf.append(",");
      strBuf.append(strEventArgValue3);
    }
    if (strEventArgName4 != null && strEventArgValue4 != null){
    	strBuf.append(",");
      strBuf.append(strEventArgName4);
      strBuf.append(",");
      strBuf.append(strEventArgValue4);
    }
    strBuf.append(");");
    out.print(strBuf.toString());
  }

  /**
   * Wraps the input in double quotes and returns null unchanged.
   */
  private String quoteString(String strInput)
  {
    if (strInput != null)
      strInput = "\"" + strInput + "\"";
    return strInput;
  }

  protected Class getControlClass()
  {
    return PostServerEvent.class;
  }

  /**
   * True only when given this tag's own class.
   */
  protected boolean isNlsidHandlerClass(Class ctlClass)
  {
    return ctlClass.equals(PostServerEventTag.class);
  }

  protected boolean isDatafieldHandlerClass(Class ctlClass)
  {
    return ctlClass.equals(PostServerEventTag.class);
  }

  /**
   * Only attributes that were set are copied, so the control keeps its current values for any
   * attribute left null.
   */
  protected void setControlProperties(Control ctl)
  {
    super.setControlProperties(ctl);
    	  PostServerEvent postServerEvent = (PostServerEvent)ctl;
	    if (m_strFormId != null)
	      postServerEvent.setFormId(m_strFormId);
	    if (m_strControlId != null)
	      postServerEvent.setControlId(m_strControlId);
	    if (m_strHandlerId != null)
	      postServerEvent.setHandlerId(m_strHandlerId);
	    if (m_strHandlerMethod != null)
	      postServerEvent.setHandlerMethod(m_strHandlerMethod);
	    if (m_strEventArgName != null)
	      postServerEvent.setEventArgName(m_strEventArgName);
	    if (m_strEventArgValue != null)
	      postServerEvent.setEventArgValue(m_strEventArgValue);
	    if (m_strEventArgName2 != null)
	      postServerEvent.setEventArgName2(m_strEventArgName2);
	    if (m_strEventArgValue2 != null)
	      postServerEvent.setEventArgValue2(m_strEventArgValue2);
	    if (m_strEventArgName3 != null)
	      postServerEvent.setEventArgName3(m_strEventArgName3);
	    if (m_strEventArgValue3 != null)
	      postServerEvent.setEventArgValue3(m_strEventArgValue3);
	    if (m_strEventArgName4 != null)
	      postServerEvent.setEventArgName4(m_strEventArgName4);
	    if (m_strEventArgValue4 != null)
	      postServerEvent.setEventArgValue4(m_strEventArgValue4);
  }
}
