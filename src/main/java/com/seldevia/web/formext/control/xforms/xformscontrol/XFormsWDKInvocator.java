/*
 * An invocator whose action is always disabled and hidden, while its invoke, completion and
 * control-update callbacks do nothing.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.xforms.engine.chiba.Instance;

import java.util.Map;

import org.chiba.xml.xforms.exception.XFormsException;

public class XFormsWDKInvocator extends XFormsInvocator
{
  public void onClickInvoke(Control source, ArgumentList args)
  {
    // Intentionally does nothing.
  }
  public void onComplete(String actionId, boolean success, Map information)
  {
  }

  /**
   * XForms controls are left unchanged for any instance, process id or status.
   */
  protected void updateXFormsControls(Instance instance, String processid, String status, Object conversation) throws XFormsException
  {
  }

  public boolean isActionEnabled()
  {
    return (false);
  }

  public boolean isActionVisible()
  {
    return (false);
  }
}
