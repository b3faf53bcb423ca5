/*
 * JSP tag that builds a DocbaseAttributeValueAssistanceValue control and, when the tag ends, hands
 * that control to the nearest enclosing DocbaseAttributeValueAssistanceTag. setControlProperties
 * picks the value and label from data fields, resources or literal attributes. renderEnd finds the
 * ancestor list tag and appends the control only while the list control is still mutable. The tag
 * must therefore sit inside a list tag, and its end must run before the list tag's end.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class DocbaseAttributeValueAssistanceValueTag extends ControlTag
{
    @Override
    public void release()
    {
        super.release();

        // All four attributes are reset so that a reused tag instance starts empty.
        m_strLabel = null;
        m_strLabelDatafield = null;
        m_strValue = null;
        m_strLocale = null;
    }

    public void setLabel(String strLabel)
    {
        m_strLabel = strLabel;
    }

    public void setLabeldatafield(String strLabelDatafield)
    {
        m_strLabelDatafield = strLabelDatafield;
    }

    public void setLocale(String strLocale)
    {
        m_strLocale = strLocale;
    }

    public void setValue(String strValue)
    {
        m_strValue = strValue;
    }

    @Override
    protected Class getControlClass()
    {
        return DocbaseAttributeValueAssistanceValue.class;
    }

    @Override
    protected boolean isNlsidHandlerClass(Class handlerClass)
    {
        // setControlProperties passes this class literally, so with these overrides both checks
        // hold and the datafield and nlsid branches are live.
        return handlerClass.equals(DocbaseAttributeValueAssistanceValueTag.class);
    }

    @Override
    protected boolean isDatafieldHandlerClass(Class handlerClass)
    {
        return handlerClass.equals(DocbaseAttributeValueAssistanceValueTag.class);
    }

    @Override
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        DocbaseAttributeValueAssistanceValue attrcontrol = (DocbaseAttributeValueAssistanceValue)control;

        // datafield attribute support
        String strDatafield;
        // Value precedence: a datafield attribute wins over the literal value attribute. If
        // neither is set, the control's value is left untouched.
        if (getDatafield() != null && isDatafieldHandlerClass(DocbaseAttributeValueAssistanceValueTag.class))
        {
            // get the datafield value
            strDatafield = resolveDatafield(getDatafield());
            if (strDatafield != null)
            {
                // use value bound to datafield
                attrcontrol.setValue(strDatafield);
            }
            else
            {
                // An unresolvable field does not throw; the warning becomes the value, so
                // datafield x gives "WARNING: Unable to bind field: x".
                attrcontrol.setValue("WARNING: Unable to bind field: " + getDatafield());
            }
        }
        else if (m_strValue != null)
        {
            attrcontrol.setValue(m_strValue);
        }

        // datafield attribute for label support
        if (m_strLabelDatafield != null && isDatafieldHandlerClass(DocbaseAttributeValueAssistanceValueTag.class))
        {
            // get the datafield value
            strDatafield = resolveDatafield(m_strLabelDatafield);
            // Label precedence: labeldatafield first, then nlsid looked up through the form's
            // strings, then the literal label. A failed label binding yields the same kind of
            // warning text as a failed value binding.
            if (strDatafield != null)
            {
                // use value bound to datafield
                attrcontrol.setLabel(strDatafield);
            }
            else
            {
                attrcontrol.setLabel("WARNING: Unable to bind field: " + m_strLabelDatafield);
            }
        }
        else if (getNlsid() != null && isNlsidHandlerClass(DocbaseAttributeValueAssistanceValueTag.class))
        {
            // load label from resources
            attrcontrol.setLabel(getForm().getString(getNlsid()));
        }
        else if (m_strLabel != null)
        {
            attrcontrol.setLabel(m_strLabel);
        }

        // Locale is only stored on the control; renderValue in DocbaseAttributeValueAssistanceTag
        // outputs just the value and the label.
        if (m_strLocale != null)
        {
            attrcontrol.setLocale(m_strLocale);
        }

    }

    @Override
    protected void renderEnd(JspWriter out) throws IOException
    {
        DocbaseAttributeValueAssistanceValue control_ = (DocbaseAttributeValueAssistanceValue) getControl();

        // Hidden values are never added to the list.
        if (control_.isVisible())
        {
            Tag parent_ = getParent();
            // Walks up through any intermediate tags to the nearest list tag, so a value tag may
            // be nested inside other tags.
            while (parent_ != null && !(parent_ instanceof DocbaseAttributeValueAssistanceTag))
            {
                parent_ = parent_.getParent();
            }

            if (parent_ == null)
            {
                // Thrown when no list tag encloses this one, instead of silently dropping the
                // value.
                throw new IllegalStateException("DocbaseAttributeValueAssistanceValue tag must be enclosed inside appropriate list tag!");
            }

            DocbaseAttributeValueAssistance ctrl_aval_assist = (DocbaseAttributeValueAssistance) ((ControlTag) parent_).getControl();
            // Once the list tag has rendered, it sets mutable to false, so this guard stops values
            // from being appended a second time.
            if (ctrl_aval_assist.isMutable())
            {
                ctrl_aval_assist.addValue(control_);
            }
        }
    }

    private String m_strLabel = null;
    private String m_strLabelDatafield = null;
    private String m_strValue = null;
    private String m_strLocale = null;

}
