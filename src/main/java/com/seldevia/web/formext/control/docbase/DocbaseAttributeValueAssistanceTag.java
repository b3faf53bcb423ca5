/*
 * JSP tag that builds a DocbaseAttributeValueAssistance control and writes its state as HTML
 * comments. Nested value tags add their controls to this control's list while it is mutable.
 * renderEnd then prints the islistcomplete flag and each collected value, and clears the mutable
 * flag so that later value tags stop adding.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspWriter;

public class DocbaseAttributeValueAssistanceTag extends ControlTag
{
    @Override
    public void release()
    {
        super.release();

        // Cleared so that a reused tag instance does not carry the attribute into its next use.
        m_strIsListComplete = null;
    }

    public void setIslistcomplete (String strIsListComplete)
    {
        this.m_strIsListComplete = strIsListComplete;
    }

    @Override
    protected Class getControlClass() 
    {
        return DocbaseAttributeValueAssistance.class;
    }

    @Override
    protected void setControlProperties (Control control) 
    {
        super.setControlProperties(control);

        DocbaseAttributeValueAssistance attrcontrol = (DocbaseAttributeValueAssistance)control;

        // Only an explicitly set attribute is copied; otherwise the control keeps whatever
        // islistcomplete it already had.
        if (m_strIsListComplete != null)
        {
            attrcontrol.setIslistcomplete(m_strIsListComplete);
        }
    }

    @Override
    protected void renderEnd(JspWriter out) throws IOException
    {
        DocbaseAttributeValueAssistance control_ = (DocbaseAttributeValueAssistance) getControl();

        StringBuffer strbuff = new StringBuffer(64);
        strbuff.append("<!-- ").append("DocbaseAttributeValueAssistance").append(" -->");
        String strIsListComplete = control_.getIslistcomplete();
        strbuff.append("<!-- ").append("strIsListComplete = ").append(formatText(strIsListComplete)).append(" -->");
        out.print(strbuff.toString());

        // obtain static list values
        List values = control_.getValues();

        if (values != null)
        {
            // The initial capacity guesses about 100 characters per value, so 3 values start at
            // 300. An empty list appends nothing and prints an empty string.
            StringBuffer strBuff = new StringBuffer(100 * values.size());
            for (int i = 0; i < values.size(); i++)
            {
                DocbaseAttributeValueAssistanceValue value_ = (DocbaseAttributeValueAssistanceValue) values.get(i);

                this.renderValue(strBuff, control_, value_);
            }

            out.print(strBuff.toString());

        }
        // From here on, DocbaseAttributeValueAssistanceValueTag.renderEnd skips addValue, so value
        // tags that end later do not append to the list again.
        control_.setMutable(false);
    }

    private void renderValue (StringBuffer strBuff, DocbaseAttributeValueAssistance control_, DocbaseAttributeValueAssistanceValue value_) throws IOException
    {
        // Each value is emitted inside an HTML comment, so the browser shows no markup for it;
        // value and label are both passed through formatText.
        strBuff.append("<!-- <docbaseattributevalueassistancevalue ").append(renderNameAndId());
        strBuff.append(" value='").append(formatText(value_.getValue())).append("'>");
        strBuff.append(formatText(value_.getLabel()));
        strBuff.append("</docbaseattributevalueassistancevalue> -->");
    }

    private String m_strIsListComplete = null;
}
