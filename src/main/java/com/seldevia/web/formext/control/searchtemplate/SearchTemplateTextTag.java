package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.TextTag;
import com.seldevia.web.form.control.validator.RegExpValidatorTag;
import com.seldevia.web.formext.control.docbase.search.SearchControl;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * This class represents the TextTag of the visual component SearchTemplateText. It is expected to have
 * only one instance per search template constraint. The HTML looks like:
 *	<tr><td>CONSTRAINT_LABEL</td><td>OPERATOR</td><td>INPUT_TEXT</td><td> </td></tr>
 *
 */
public class SearchTemplateTextTag extends TextTag
{
	/* Attribute + operator + input of value*/
	private String m_strAttr = null;
	private String m_strOp = null;
	private String m_cssClassLabel = null;
	private String m_cssClassInputText = null;
	private int m_valueType;
	
	/*
	 * Set the attribute label
	 */
	protected void setAttribute(String attribute)
	{
		m_strAttr = attribute;
	}
	
	/*
	 * Set the operator label
	 */
	protected void setOperator(String operator)
	{
		m_strOp = operator;
	}
	
	/*
	 * Set the css class for the attribute label
	 */
	protected void setCssclassLabel(String cssClass)
	{
		m_cssClassLabel = cssClass;
	}
	
	/*
	 * Set the css class for the input box
	 */
	protected void setCssclassInputText(String cssClass)
	{
		m_cssClassInputText = cssClass;
	}
	
	@Override
    protected Class getControlClass()
	{
		return SearchTemplateText.class;
	}
  
  protected int getValueType()
  {
    return m_valueType;
  }
  
  protected void setValueType(int dfType)
  {
    m_valueType = dfType;
  }
	
	@Override
    protected void setControlProperties(Control control)
	{
		super.setControlProperties(control);
		SearchTemplateText ctl = (SearchTemplateText)control;
		// Empty or missing css classes fall back to the defaults of
		// SearchTemplateHiddenFixedListTag, so both tags render alike.
		if(m_cssClassLabel == null || m_cssClassLabel.length() == 0)
		{
			m_cssClassLabel = SearchTemplateHiddenFixedListTag.DEFAULT_CSSCLASS_LABEL;
		}
		if(m_cssClassInputText == null || m_cssClassInputText.length() == 0)
		{
			m_cssClassInputText = SearchTemplateHiddenFixedListTag.DEFAULT_CSSCLASS_TEXT;			
		}
		ctl.setCssClass(m_cssClassInputText);
	}

	/**
	 * Renders the HTML that represents the closing tag.
	 * 
	 * @param out the print writer used to write the HTML content.
	 * @throws IOException
	 */
	@Override
    protected void renderEnd(JspWriter out) throws IOException
	{
		// Create a row with cells containing the attribute name,
		// the drop-down list of operator
		// and an empty table cell
		
		// The cell with attribute name + operator
		out.print("<tr><td class='" + m_cssClassLabel + "'>");
		// The attribute label is written as-is, not HTML-escaped.
		out.print(m_strAttr);// Name of attribute
		out.print("</td><td class='" + m_cssClassInputText+ "'>");
		// explicitly add spaces before and after operator
		if(m_strOp != null && m_strOp.length() > 0)
		{
			out.print("&nbsp;" + m_strOp + "&nbsp;");
		}
		else
		{
			out.print("&nbsp;");
		}
		// add some space
		out.print("</td><td>&nbsp;</td><td>");
	  
		// add the text input value & validator if necessary
		super.renderEnd(out);	  
		
		out.println("</td>");
    // The validator cell follows the input cell inside the same row, so the row gets a fifth cell.
    renderValidator(out);    
		// Close the row
		out.println("</tr>");
    }

  /*
   * Generates and renders a validator according to the type of the text control
   */
  private void renderValidator(JspWriter out) throws IOException
  {
    // spacer column
    out.println("<td>");
    
    // spacer 
    out.println("&nbsp;");
    
    // generate the appropriate validator: 1 is the integer type, 5 the double type
    if (getValueType() == 1)
      createValidatorControl("[:space:]*[\\-+]?[:space:]*[0-9]+", SearchControl.getString("MSG_INVALID_INTEGER", getControl()));
    else if (getValueType() == 5)
      createValidatorControl("[:space:]*[\\-+]?[0-9]*\\.?[0-9]+", SearchControl.getString("MSG_INVALID_NUMBER", getControl()));
    
    out.println("</td>");
  }
  
  /*
   * Generates a RegExpValidatorTag according to the given expression
   */
  private void createValidatorControl(String expression, String errorMessage)
  {
    RegExpValidatorTag ctlValidator = new RegExpValidatorTag();
    String strControlToValidate = getControl().getName();
    // getControl().getName() is evaluated twice only when search tracing is on.
    if (Trace.SEARCH)
      Trace.println(this, "createValidatorControl -- getControl().getName() = " + getControl().getName());
    // The validator name is derived from the control name, so names must be unique per constraint.
    ctlValidator.setName(strControlToValidate + "_validator");
    ctlValidator.setExpression(expression);
    ctlValidator.setControltovalidate(strControlToValidate);
    ctlValidator.setPageContext(pageContext);
    // the validation error message
    ctlValidator.setLabel(errorMessage);
    // this tag is the parent of the validator
    ctlValidator.setParent(this);
    try
    {
      ctlValidator.doStartTag();
      ctlValidator.doEndTag();
    }
    catch (JspTagException e)
    {
      // Tag failures are rethrown unchecked, unlike the label errors in the list tag, which are
      // only logged.
      throw new WrapperRuntimeException(e);
    }
  }
}
