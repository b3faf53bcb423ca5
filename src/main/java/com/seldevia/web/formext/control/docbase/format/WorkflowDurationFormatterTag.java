package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * This is tag class for the WorkflowDurationFormatter.
 *
 *
 * @see         com.seldevia.web.formext.control.docbase.format.WorkflowDurationFormatter
 * @see         com.seldevia.web.form.control.format.ValueFormatterTag
 */
public final class WorkflowDurationFormatterTag
    extends ValueFormatterTag
{
    private String  m_strFormat = null;

  /* (non-Javadoc)
   * @see com.seldevia.web.form.control.format.ValueFormatterTag#release()
   */
  public void release()
  {
    // Tag instances can be pooled, so the format is cleared here so that a later use does not
    // inherit it.
    super.release();
    m_strFormat = null;
  }


  /**
   * Setter for format
   *
   * @param format Setter for format
   */
  public void setFormat(String format)
  {
    m_strFormat = format;
  }

    /**
     * get the class related to this tag
     */
    protected Class getControlClass()
    {
        return WorkflowDurationFormatter.class;
    }

    /**
     * Assign all the attributes set for this tag to the jsp page
     * to the corresponding control.
     * @param control instance of control
     */
    protected void setControlProperties( Control control )
    {
        super.setControlProperties( control );

        WorkflowDurationFormatter ctrl = ( WorkflowDurationFormatter ) control;

        // An unset attribute leaves the control's own format untouched, which is the default
        // layout.
        if ( m_strFormat != null )
        {
          ctrl.setFormat(m_strFormat);
        }
    }
}
