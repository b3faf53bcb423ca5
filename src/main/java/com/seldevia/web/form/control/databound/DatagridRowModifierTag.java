/*
 * Controls how a datagrid row's body is rendered when the grid has row selection enabled. The body
 * is either skipped, or rendered while controls initialized inside it are disabled or, for
 * checkboxes, prepared by DatagridDesktopUIService. It has no control of its own and reports the
 * control of its nearest IControlTag ancestor. With selection disabled or no datagrid ancestor,
 * the body is written unchanged and no listener is added.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IControlTag;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionControlHelper;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public final class DatagridRowModifierTag extends BodyControlTag
  implements IControlListener
{
  /**
   * Starts true and is reset to true on release, so the body is skipped unless skipbody is set to
   * false.
   */
  private boolean m_skipbody = true;
  private Boolean m_rowSelectionEnabled;

  public void setSkipbody(String bSkip) {
    m_skipbody = Boolean.valueOf(bSkip).booleanValue();
  }

  protected Class getControlClass() {
    return null;
  }

  public Control getControl()
  {
    Tag parent = findAncestorWithClass(this, com.seldevia.web.form.IControlTag.class);
    // Null when no IControlTag encloses this tag.
    return null != parent ? ((IControlTag)parent).getControl() : null;
  }

  public int doStartTag() throws JspTagException
  {
    m_rowSelectionEnabled = null;
    // With row selection on, skipping returns 0 (SKIP_BODY). Otherwise the tag listens for control
    // initialization while the body runs and returns 1.
    if (isRowSelectionEnabled()) {
      if (m_skipbody) {
        return 0;
      }

      getForm().addControlListener(this);
    }

    return 1;
  }

  public int doEndTag() throws JspTagException
  {
    // Same condition as in doStartTag, so the listener is removed when it was added.
    if ((isRowSelectionEnabled()) && (!m_skipbody)) {
      getForm().removeControlListener(this);
    }

    return 6;
  }

  /**
   * Called for each control initialized while this listener is registered: action controls are
   * disabled through ActionControlHelper, checkboxes go to DatagridDesktopUIService, and all
   * others are disabled directly.
   */
  public void onControlInitialized(Form form, Control c)
  {
    if ((c instanceof ActionControl)) {
      ActionControlHelper.setEnabled((ActionControl)c, false);
    }
    else if ((c instanceof Checkbox))
      DatagridDesktopUIService.initializeCheckbox((Checkbox)c);
    else
      c.setEnabled(false);
  }

  public int doAfterBody()
    throws JspException
  {
    // Without body content nothing is written. Skipped content is discarded; otherwise it is
    // copied to the enclosing writer, and an IOException there becomes a JspException.
    if (bodyContent != null) {
      if ((m_skipbody) && (isRowSelectionEnabled()))
        bodyContent.clearBody();
      else {
        try {
          JspWriter out = bodyContent.getEnclosingWriter();
          bodyContent.writeOut(out);
        } catch (IOException e) {
          throw new JspException(e);
        }
      }
    }
    return 0;
  }

  public void release()
  {
    super.release();
    m_skipbody = true;
    m_rowSelectionEnabled = null;
  }

  /**
   * The result is cached until the next doStartTag or release; without a DatagridTag ancestor
   * nothing is cached and the answer is false.
   */
  private boolean isRowSelectionEnabled() {
    if (m_rowSelectionEnabled == null) {
      DatagridTag ancestorTag = (DatagridTag)findAncestorWithClass(this, com.seldevia.web.form.control.databound.DatagridTag.class);

      if (ancestorTag != null) {
        Datagrid ancestor = (Datagrid)ancestorTag.getControl();
        m_rowSelectionEnabled = new Boolean(ancestor.isRowSelectionEnabled());
      }
    }

    return m_rowSelectionEnabled != null ? m_rowSelectionEnabled.booleanValue() : false;
  }
}
