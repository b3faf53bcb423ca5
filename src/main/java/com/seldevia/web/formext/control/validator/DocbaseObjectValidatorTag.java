/*
 * JSP tag that creates a DocbaseObjectValidator, sets its header from an nlsid or from the header
 * attribute, and renders it. When the form has been initialized and is invalid, the tag builds an
 * HTML list of every failing validator on the form and shows it as the validator's label.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.validator.BaseValidatorTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DocbaseObjectValidatorTag extends BaseValidatorTag
{

  public DocbaseObjectValidatorTag()
  {
    m_strHeaderText = null;
  }

  /**
   * The header is cleared so a reused tag instance does not keep the previous page's header.
   */
  public void release()
  {
    super.release();
    m_strHeaderText = null;
  }

  public final void setHeader(String header)
  {
    m_strHeaderText = header;
  }

  protected Class getControlClass()
  {
    return com.seldevia.web.formext.control.validator.DocbaseObjectValidator.class;
  }

  protected boolean isNlsidHandlerClass(Class controlClass)
  {
    return controlClass.equals(com.seldevia.web.formext.control.validator.DocbaseObjectValidator.class);
  }

  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);
    DocbaseObjectValidator docbaseobjectvalidator = (DocbaseObjectValidator)control;
    // A header looked up through the nlsid takes precedence over the plain header attribute.
    if((getNlsid() != null) && isNlsidHandlerClass(com.seldevia.web.formext.control.validator.DocbaseObjectValidator.class))
      docbaseobjectvalidator.setHeader(getForm().getString(getNlsid()));
    else
    if(m_strHeaderText != null)
      docbaseobjectvalidator.setHeader(m_strHeaderText);
    // Label encoding is off because the label will hold the HTML list built in renderStart.
    docbaseobjectvalidator.setEncodeLabel(false);
  }

  protected void renderStart(JspWriter jspwriter)
    throws IOException, JspTagException
  {
    DocbaseObjectValidator docbaseobjectvalidator = (DocbaseObjectValidator)getControl();
    if(docbaseobjectvalidator.isVisible())
    {
      Form form = getForm();
      // The summary appears only after a failed validation; otherwise a non-breaking-space entity
      // keeps the spot.
      if(form.isInitialized() && !form.getIsValid())
      {
        boolean flag = true;
        StringBuffer stringbuffer = new StringBuffer(256);
        String header = docbaseobjectvalidator.getHeader();
        String cssClass = docbaseobjectvalidator.getCssClass();
        // The label is replaced only when at least one validator failed, since the render call
        // returns false in that case.
        if(!DocbaseObjectValidatorUtility.renderSummaryMessages(stringbuffer, header, form.getValidators(), cssClass))
          docbaseobjectvalidator.setLabel(stringbuffer.toString());
        super.renderStart(jspwriter);
      } else
      {
        jspwriter.print("&nbsp");
      }
    }
  }

  private String m_strHeaderText;
}
