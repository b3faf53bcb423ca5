/*
 * JSP tag for XFormsFolderContentValueFormatter that creates its control once and pushes the tag's
 * datafield into it as the column name on every getControl call. Names are normalized the same way
 * the formatter normalizes them.
 */
package com.seldevia.web.formext.control.xforms.ext;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

public class XFormsFolderContentValueFormatterTag extends ValueFormatterTag
{
  private Control m_control;

  protected Class getControlClass()
  {
    return XFormsFolderContentValueFormatter.class;
  }

  public Control getControl()
  {
    if (m_control == null) {
      m_control = createControl();
    }

    if (m_control != null) {
      ((XFormsFolderContentValueFormatter)m_control)
          .setColumnName(getDatafield());
    }

    return m_control;
  }

  public void setName(String name)
  {
    super.setName(XFormsFolderContentValueFormatter.normalizeName(name));
  }
}
