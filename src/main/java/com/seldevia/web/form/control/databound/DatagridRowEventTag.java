/*
 * Configures a DatagridRowEvent control from tag attributes. At tag end it registers a dblclick or
 * select handler on the enclosing DatagridRowTag. The handler is the named eventhandler, or an
 * action wrapped in an onaction handler. When neither attribute is set, it is the first handler
 * found on a control nested in this tag's body. Body processing goes to a private
 * DatagridRowModifierTag that shares this tag's page context and body content, so each lifecycle
 * call here is paired with the same call on it. While a test step is recorded or a test case is
 * driven, the handler arguments are also stored on the control.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

public class DatagridRowEventTag extends BodyControlTag
{
  // Body handling is delegated to this nested modifier tag
  private final DatagridRowModifierTag m_panel = new DatagridRowModifierTag();
  private String eventname;
  private String eventhandler;
  private String action;
  /**
   * Null means the attribute was not given, so setControlProperties leaves the control's own
   * setting unchanged.
   */
  private Boolean m_bRunAtClient;

  protected Class getControlClass()
  {
    return DatagridRowEvent.class;
  }

  /**
   * Runs after the superclass has applied the common properties. No handler is attached unless an
   * event name is set, and an action attribute adds an onaction handler.
   */
  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);
    DatagridRowEvent event = (DatagridRowEvent)control;
    if (eventname != null) {
      event.setEventName(eventname);
      if (action != null) {
        event.setEventHandler("onaction", "onaction", null);
      }
      if (eventhandler != null) {
        event.setEventHandler(eventname, eventhandler, null);
      }
    }
    if (m_bRunAtClient != null) {
      event.setRunAtClient(m_bRunAtClient.booleanValue());
    }
  }

  public void setParent(Tag t) {
    super.setParent(t);
    // The panel's parent is this tag, not t, so its ancestor searches pass through this tag before
    // reaching the row and datagrid tags.
    m_panel.setParent(this);
  }

  public void setBodyContent(BodyContent b) {
    super.setBodyContent(b);
    // The panel writes or clears this same body content in its doAfterBody.
    m_panel.setBodyContent(b);
  }

  public void setPageContext(PageContext pc) {
    super.setPageContext(pc);
    m_panel.setPageContext(pc);
  }

  /**
   * Clears every attribute so a reused tag instance does not keep values from an earlier use; the
   * panel is released along with it.
   */
  public void release()
  {
    super.release();
    m_panel.release();
    action = null;
    eventhandler = null;
    eventname = null;
    m_bRunAtClient = null;
  }

  public void addEventArg(String name, String value)
  {
    getEventArgs().add(name, value);
  }

  public int doStartTag()
    throws JspTagException
  {
    // Only dblclick is checked here; its handler is later registered on the nearest DatagridRowTag
    // in doEndTag.
    if (("dblclick".equals(getEventname())) && 
      (findAncestorWithClass(this, com.seldevia.web.form.control.databound.DatagridRowTag.class) == null)) {
      throw new JspTagException("'dblclick' has to be nested inside a datagridrow tag");
    }
    try
    {
      // With skipbody false, the panel evaluates and writes the body even when the grid has row
      // selection enabled, and listens for the controls initialized in it.
      m_panel.setSkipbody("false");

      return m_panel.doStartTag();
    } catch (JspException e) {
      throw new JspTagException(e);
    }
  }

  public void doInitBody()
    throws JspException
  {
    m_panel.doInitBody();
  }

  public int doAfterBody()
    throws JspException
  {
    m_panel.doAfterBody();

    // 0 is SKIP_BODY, so the body is processed in a single pass.
    return 0;
  }

  /**
   * Handler choice runs in this order: the wrapped child control (neither attribute set), then
   * eventhandler, then action, and other event names register nothing. For example, eventname
   * "select" with action set reaches setSelectActionHandler, which throws
   * UnsupportedOperationException.
   */
  public int doEndTag() throws JspTagException {
    String eventname = getEventname();
    if ("dblclick".equals(eventname)) {
      if (isWrappingTargetCtrl())
        setWrappedEventHandler(eventname);
      else if (eventhandler != null)
        setDblclickEventHandler(this.eventname, getEventArgs(), getControl());
      else if (action != null)
        setDblclickActionHandler(this.action, getEventArgs(), getControl());
    }
    else if ("select".equals(eventname)) {
      if (isWrappingTargetCtrl())
        setWrappedEventHandler(eventname);
      else if (eventhandler != null)
        setSelectEventHandler(this.eventname, getEventArgs(), getControl());
      else if (action != null)
      {
        setSelectActionHandler(this.action, getEventArgs(), getControl());
      }
    }
    try
    {
      // The panel ends after registration so its control listener is removed; 6 is EVAL_PAGE.
      m_panel.doEndTag();

      return 6;
    } catch (JspException e) {
      throw new JspTagException(e);
    }
  }

  /**
   * Scans the controls contained in this tag's control and takes the first one with a handler
   * method for any of its event names. That handler name is registered and the scan stops. If no
   * contained control has one, nothing is registered.
   */
  private void setWrappedEventHandler(String eventname)
  {
    Iterator controlIterator = getControl().getContainedControls();
    while (controlIterator.hasNext()) {
      Control ctrl = (Control)controlIterator.next();
      String[] eventnames = ctrl.getEventNames();
      for (int i = 0; i < eventnames.length; i++)
        if (ctrl.getEventHandlerMethod(eventnames[i]) != null) {
          if ("dblclick".equals(eventname))
            setDblclickWrappedEventHandler(eventnames[i], getEventArgs(), ctrl);
          else if ("select".equals(eventname)) {
            setSelectWrappedEventHandler(eventnames[i], getEventArgs(), ctrl);
          }
          return;
        }
    }
  }

  private boolean isWrappingTargetCtrl() {
    // True only when neither attribute was given, meaning the handler comes from a control nested
    // in the body.
    return (this.eventhandler == null) && (this.action == null);
  }

  private void setDblclickActionHandler(String action, ArgumentList eventargs, Control targetCtrl)
  {
    // Example: action "save" with event args [id=5] gives [action=save, id=5], registered under
    // the onaction handler.
    ArgumentList args = new ArgumentList();
    args.add("action", action);
    args.add(eventargs);
    setDblclickEventHandler("onaction", args, targetCtrl);
  }

  private void setDblclickEventHandler(String handler, ArgumentList eventargs, Control targetCtrl)
  {
    DatagridRowTag row = (DatagridRowTag)findAncestorWithClass(this, com.seldevia.web.form.control.databound.DatagridRowTag.class);
    row.setDblclickEventHandler(handler, eventargs, targetCtrl);

    // Keeps the handler arguments on this control as its context identifier while a test step is
    // recorded or a test case is driven.
    if ((TestStepRecorder.isRecording()) || (TestCaseDriver.inService()))
      ((DatagridRowEvent)getControl()).storeContextIdentifierArgs(eventargs);
  }

  private void setDblclickWrappedEventHandler(String handler, ArgumentList eventargs, Control targetCtrl)
  {
    // An onaction handler on an action control is turned into that control's action, so the row
    // gets the same kind of handler the action attribute would give.
    if (("onaction".equals(handler)) && ((targetCtrl instanceof ActionControl)))
      setDblclickActionHandler(((ActionControl)targetCtrl).getAction(), getEventArgs(), targetCtrl);
    else
      setDblclickEventHandler(handler, eventargs, targetCtrl);
  }

  /**
   * Select events have no server-side handler; the tag validation also rejects action together
   * with select.
   */
  private void setSelectActionHandler(String action, ArgumentList eventargs, Control targetCtrl)
  {
    throw new UnsupportedOperationException("Action handling not supported for 'select' event");
  }

  private void setSelectEventHandler(String handler, ArgumentList eventargs, Control targetCtrl)
  {
    DatagridRowTag row = (DatagridRowTag)findAncestorWithClass(this, com.seldevia.web.form.control.databound.DatagridRowTag.class);
    row.setSelectEventHandler(handler, eventargs, targetCtrl);

    if ((TestStepRecorder.isRecording()) || (TestCaseDriver.inService()))
      ((DatagridRowEvent)getControl()).storeContextIdentifierArgs(eventargs);
  }

  private void setSelectWrappedEventHandler(String handler, ArgumentList eventargs, Control targetCtrl)
  {
    if (("onaction".equals(handler)) && ((targetCtrl instanceof ActionControl)))
      setSelectActionHandler(((ActionControl)targetCtrl).getAction(), getEventArgs(), targetCtrl);
    else
      setSelectEventHandler(handler, eventargs, targetCtrl);
  }

  protected String getEventname()
  {
    return this.eventname;
  }

  public void setEventname(String eventname) {
    this.eventname = eventname;
  }

  protected String getEventhandler() {
    return this.eventhandler;
  }

  public void setEventhandler(String eventhandler) {
    this.eventhandler = eventhandler;
  }

  protected String getAction() {
    return this.action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setRunatclient(String b) {
    // Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
    // gives false.
    this.m_bRunAtClient = Boolean.valueOf(b);
  }
}
