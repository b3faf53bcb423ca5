/*
 * JSP tag that renders a Preference control as a labelled form row: an optional wrapper div and
 * table, a name label, the value input with its validators, and a description. The value input's
 * tag comes from a type handler chosen by the preference's type and display hint. Each nested tag
 * is driven through its start and end calls with this tag as its parent. A display hint of hidden
 * suppresses everything except the value input and its validators.
 */
package com.seldevia.web.formext.control.preference;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.control.preference.preferencehandlers.IPreferenceTypeHandler;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class PreferenceTag extends ControlTag
{

    public PreferenceTag()
    {
        m_strPreferenceId = null;
        m_strScopeId = null;
        m_strValue = null;
    }

    public void release()
    {
        super.release();
        m_strPreferenceId = null;
        m_strScopeId = null;
        m_strValue = null;
    }

    public void setPreferenceid(String preferenceId)
    {
        m_strPreferenceId = preferenceId;
    }

    public void setScopeid(String scopeId)
    {
        m_strScopeId = scopeId;
    }

    public void setValue(String value)
    {
        m_strValue = value;
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.formext.control.preference.Preference.class;
    }

    protected boolean isNlsidHandlerClass(Class controlClass)
    {
        return controlClass.equals(com.seldevia.web.formext.control.preference.PreferenceTag.class);
    }

    protected boolean isDatafieldHandlerClass(Class controlClass)
    {
        return controlClass.equals(com.seldevia.web.formext.control.preference.PreferenceTag.class);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        // The preference id comes from the first available of three sources: the resolved
        // datafield, the value attribute, then the preferenceid attribute. A datafield that cannot
        // be resolved gives a warning text as the id rather than an error.
        Preference pref = (Preference)control;
        if(m_strScopeId != null)
            pref.setScopeId(m_strScopeId);
        // The check passes PreferenceTag.class, which this class's isDatafieldHandlerClass
        // accepts, so a set datafield decides the id unless a subclass overrides that method.
        if(getDatafield() != null && isDatafieldHandlerClass(com.seldevia.web.formext.control.preference.PreferenceTag.class))
        {
            String strDatafield = resolveDatafield(getDatafield());
            if(strDatafield != null)
                pref.setPreferenceId(strDatafield);
            else
                pref.setPreferenceId("WARNING: Unable to bind field: " + getDatafield());
        } else
        if(m_strValue != null)
            pref.setPreferenceId(m_strValue);
        else
        if(m_strPreferenceId != null)
            pref.setPreferenceId(m_strPreferenceId);
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {
        Preference pref = (Preference)getControl();
        String strDisplayHint = pref.getDisplayHint();
        String strPosition = pref.getPosition();
        // A null hint is treated as empty so the hidden checks below can call equals on it.
        if(strDisplayHint == null)
            strDisplayHint = "";
        if(pref.isVisible())
        {
            // Left position puts the value input first and the name label after it in the same
            // cell. Any other position gives a 30% label cell, a spacer cell, then a 30% value
            // cell.
            if(strPosition.equals("left"))
            {
                if(!strDisplayHint.equals("hidden"))
                {
                    out.println(generateOpeningDiv(pref));
                    out.println("<table width=100%><tr><td scope=\"row\">");
                }
                renderValueControl(pref, out);
                if(!strDisplayHint.equals("hidden"))
                    renderNameLabel(pref);
            } else
            {
                if(!strDisplayHint.equals("hidden"))
                {
                    out.println(generateOpeningDiv(pref));
                    out.println("<table width=100%><tr><td width=30% scope=\"row\">");
                    renderNameLabel(pref);
                    out.println("</td><td>&nbsp&nbsp</td><td width=30% scope=\"row\">");
                }
                renderValueControl(pref, out);
            }
            // The description and closing markup are written only when the wrapper was opened
            // above, so the div and table stay balanced.
            if(!strDisplayHint.equals("hidden"))
            {
                renderDescription(out, pref);
                out.println("</td></tr></table></div>");
            }
        }
    }

    /**
     * Builds the opening div, e.g. class x and style s give a div with class=x and style='s'; the
     * class value is written unquoted.
     */
    private String generateOpeningDiv(Preference pref)
    {
        StringBuffer buff = new StringBuffer(256);
        buff.append("<div");
        if(pref.getCssClass() != null)
            buff.append(" class=").append(pref.getCssClass());
        if(pref.getCssStyle() != null)
            buff.append(" style='").append(pref.getCssStyle()).append('\'');
        buff.append(">");
        return buff.toString();
    }

    private void renderNameLabel(Preference pref)
        throws JspTagException
    {
        // Renders the name label through a LabelTag bound by name to the preference's name label
        // control, nested under this tag.
        LabelTag tag = new LabelTag();
        tag.setName(pref.getNameLabel().getName());
        tag.setPageContext(pageContext);
        tag.setParent(this);
        tag.doStartTag();
        tag.doEndTag();
    }

    private void renderValueControl(Preference pref, JspWriter out)
        throws JspTagException, IOException
    {
        IPreferenceTypeHandler handler = null;
        Control ctrl = pref.getValueControl();
        ctrl.setEnabled(pref.isEnabled());
        ControlTag valueTag = null;
        // The handler depends on both type and display hint; when none is found no value input can
        // be built, and the else branch raises an error naming the preference, component, type and
        // hint.
        handler = PreferenceHandlerFactory.getTypeHandler(pref.getType(), pref.getDisplayHint());
        if(handler != null)
        {
            valueTag = handler.instantiateTag();
            valueTag.setName(ctrl.getName());
            valueTag.setPageContext(pageContext);
            valueTag.setParent(this);
            // The tooltip uses the description text and falls back to the name label text when the
            // description is null or empty.
            String labelValue = pref.getDescriptionLabel().getLabel();
            if(labelValue != null && labelValue.length() > 0)
                valueTag.setTooltip(labelValue);
            else
                valueTag.setTooltip(pref.getNameLabel().getLabel());
            valueTag.doStartTag();
            valueTag.doEndTag();
            // Each validator is placed in a new table row after the value input, rendered by a tag
            // that the same handler creates for it.
            for(Iterator vIter = pref.getValidators().iterator(); vIter.hasNext();)
            {
                BaseValidator validator = (BaseValidator)vIter.next();
                out.println("</td></tr><tr><td colspan=2 scope=\"row\">");
                ControlTag tagValidator = handler.instantiateValidatorTag(validator);
                tagValidator.setName(validator.getName());
                tagValidator.setPageContext(pageContext);
                tagValidator.setParent(this);
                tagValidator.doStartTag();
                tagValidator.doEndTag();
            }

        } else
        {
            throw new WrapperRuntimeException((new StringBuilder()).append("PreferenceTag: renderValueControl: Preference Value control (Preference='").append(pref.getPreferenceId()).append("'; Component='").append(pref.getComponentId()).append("') is not a recognised type (").append(pref.getType()).append(") or hint (").append(pref.getDisplayHint()).append(").").toString());
        }
    }

    private void renderDescription(JspWriter out, Preference pref)
        throws JspTagException, IOException
    {
        Label descriptionLabel = pref.getDescriptionLabel();
        String descriptionValue = descriptionLabel.getLabel();
        // Nothing is written for a null or empty description, so no extra row appears.
        if(descriptionValue != null && descriptionValue.length() > 0)
        {
            out.println("</td></tr><tr><td colspan=3 scope=\"row\">");
            LabelTag tag = new LabelTag();
            tag.setName(descriptionLabel.getName());
            tag.setPageContext(pageContext);
            tag.setParent(this);
            tag.doStartTag();
            tag.doEndTag();
        }
    }

    private String m_strPreferenceId;
    private String m_strScopeId;
    private String m_strValue;
}
