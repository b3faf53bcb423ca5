package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * OptionTag class.
 *
 * This is a handler class for &lt;dmf:option&gt;Value&lt;/dmf:option&gt;
 * component. 
 *
 * The following &lt;dmf:option&gt; component properties can be specified
 * inline in HTML template:
 * <dl>
 * <dt>label
 * <dd>A text displayed in HTML form.
 * <dt>labeldatafield
 * <dd>Symbolic datafield name for the label property. Resolved using binding table. 
 * This should be used in place of label property if you want to specify a datafield.
 * <dt>value
 * <dd>Form parameter name used to pass value to form.
 * <dt>datafield
 * <dd>Symbolic datafield name for the value property.
 * </dl>
 */
public class OptionTag extends ControlTag
{
    // label
    private String m_strLabel = null;
    // label from the datafield
    private String m_strLabelDatafield = null;
    /**
     * Ignored when a datafield is set, because the datafield takes precedence.
     */
    private String m_strValue = null;

    /**
     * Releases all resources of this tag.
     */
    public void release()
    {
        super.release();
        m_strLabel = null;
        m_strLabelDatafield = null;
        m_strValue = null;
    }

    /**
     * Sets the label text displayed in HTML form.
     * @param strLabel The label text.
     */
    public void setLabel(String strLabel)
    {
        m_strLabel = strLabel;
    }

	/**
	 * Sets the label datafield symbolic name.
	 * @param f The field.
	 */
	public void setLabeldatafield(String f)
	{
		m_strLabelDatafield = f;
	}

    /**
     * Sets a parameter value for option .
     * @param strValue The parameter value.
     */
    public void setValue(String strValue)
    {
        m_strValue = strValue;
    }

    /*
     * Overrides methods of ControlTag
     */
    protected Class getControlClass()
    {
        return Option.class;
    }

    protected boolean isNlsidHandlerClass(Class clazz)
    {
        return clazz.equals(OptionTag.class);
    }

    protected boolean isDatafieldHandlerClass(Class clazz)
    {
        return clazz.equals(OptionTag.class);
    }

    protected void setControlProperties(Control control)
    {
        String label;
        String value;
        
        super.setControlProperties(control);
        
        final Option option = (Option)control;

        // Value precedence is datafield, then the value attribute. With neither, the value is left
        // unset.
        if(getDatafield() != null && isDatafieldHandlerClass(OptionTag.class))
        {
            value = resolveDatafield(getDatafield());

            // An unresolved binding puts warning text into the submitted value.
            if(value != null)
                option.setValue(value);
            else
                option.setValue("WARNING: Unable to bind field: " + getDatafield());
        }
        else if(m_strValue != null)
            option.setValue(m_strValue);

        
        // Label precedence is labeldatafield, nlsid, then the label attribute. The last branch
        // falls back to "", so this path never leaves the label null.
        if(m_strLabelDatafield != null && isDatafieldHandlerClass(OptionTag.class))
        {
            label = resolveDatafield(m_strLabelDatafield);

            if(label != null)
                option.setLabel(label);
            else
                option.setLabel("WARNING: Unable to bind field: " + m_strLabelDatafield);
        }
        else if(getNlsid() != null && isNlsidHandlerClass(OptionTag.class))
            option.setLabel(getForm().getString(getNlsid()));
        else
        {
            label = "";
            if(m_strLabel != null)
                label = m_strLabel;
            option.setLabel(label);
        }
    }

    protected void renderEnd(JspWriter out) throws IOException
    {
        Option option = (Option)getControl();
        if(option.isVisible())
        {
            // Walks up through any nesting to the nearest DropDownListTag. A visible option with
            // no such ancestor throws IllegalStateException.
            Tag parent = this.getParent();
            while(parent != null)
            {
                if((parent instanceof DropDownListTag))
                    break;
                parent = parent.getParent();
            }

            if(parent == null)
            {
                throw new IllegalStateException("Option tag must be enclosed inside appropriate list tag!");
            }
            else
            {
                DropDownListTag tag = (DropDownListTag)parent;
                DropDownList dropDownList = (DropDownList)tag.getControl();
                // Options register at their end tag, so they follow template order. When the list
                // is not mutable, the option is not added.
                if(dropDownList.isMutable())
                    dropDownList.addOption(option);
            }
        }
    }
}
