/*
 * Fills a Link control from its attributes and renders it as an anchor around the label text.
 * renderStart writes the opening anchor and, when a label exists, the text and closing anchor
 * together. renderEnd closes the anchor only for an empty label, so body content then falls inside
 * the link. A disabled link gets no anchor: its text is written bare, or in a span when a class or
 * style is set.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

public class LinkTag extends ControlTag
{
    private static final String DEFAULT_CLASS = "defaultLinkStyle";
    private String m_strLabel = null;
    private String m_strOnclick = null;
    /**
     * These NLS ids give strings placed before or after the title text when all accessibility
     * features are enabled. The prefix wins if both are set.
     */
    private String m_strPrefixassociatedlabelnlsid = null;
    private String m_strPostfixassociatedlabelnlsid = null;

    public void release()
    {
        super.release();
        m_strLabel = null;
        m_strOnclick = null;
    }

    public LinkTag()
    {
    }

    public void setOnclick(String onclick)
    {
        m_strOnclick = onclick;
    }

    public void setLabel(String value)
    {
        m_strLabel = value;
    }

    public void setPrefixassociatedlabelnlsid(String m_strPrefixAssociatedLabelNLSID)
    {
        m_strPrefixassociatedlabelnlsid = m_strPrefixAssociatedLabelNLSID;
    }

    public void setPostfixassociatedlabelnlsid(String m_strPostfixAssociatedLabelNLSID)
    {
        m_strPostfixassociatedlabelnlsid = m_strPostfixAssociatedLabelNLSID;
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.form.control.Link.class;
    }

    protected boolean isNlsidHandlerClass(Class c)
    {
        return c.equals((com.seldevia.web.form.control.LinkTag.class));
    }

    protected boolean isDatafieldHandlerClass(Class c)
    {
        return c.equals((com.seldevia.web.form.control.LinkTag.class));
    }

    protected void setControlProperties(Control c)
    {
        super.setControlProperties(c);
        Link control = (Link)c;
        if(m_strOnclick != null)
            control.setEventHandler("onclick", m_strOnclick, null);
        // Label text comes from the data field, then the NLS id, then the label attribute. Unlike
        // the label tag, there is no cell-template fallback.
        if((getDatafield() != null) && isDatafieldHandlerClass(com.seldevia.web.form.control.LinkTag.class))
        {
            String strValue = resolveDatafield(getDatafield());
            if(strValue != null)
                control.setLabel(strValue);
            else
                control.setLabel("WARNING: Unable to bind field: " + getDatafield());
        }
        else
            if((getNlsid() != null) && isNlsidHandlerClass(com.seldevia.web.form.control.LinkTag.class))
                control.setLabel(getForm().getString(getNlsid()));
            else
                if(m_strLabel != null)
                    control.setLabel(m_strLabel);
    }

    protected void renderStart(javax.servlet.jsp.JspWriter out) throws IOException
    {
        renderLinkStart(out);
    }

    protected void renderEnd(javax.servlet.jsp.JspWriter out) throws IOException
    {
        // An invisible link skips the whole end phase, so renderLinkEnd needs no visibility check
        // of its own.
        if(((Link)getControl()).isVisible())
            renderLinkEnd(out);
    }

    protected void renderLinkEnd(javax.servlet.jsp.JspWriter out)
        throws IOException
    {
        Link control = (Link)getControl();
        // This closing anchor pairs with renderLinkStart, which leaves the anchor open only when
        // the label is empty and the link is enabled.
        if((control.getLabel() == null || control.getLabel().length() == 0) && control.isEnabled())
            out.print("</a>");
        // The tooltip end is written whether or not the link is enabled, matching the tooltip
        // start in renderLinkStart.
        super.renderEndToolTip(out);
        if(control.isEnabled())
        {
            StringBuffer sb = new StringBuffer(256);
            // A hot key is rendered only for enabled links, bound to the onclick event.
            renderHotKey(sb, "onclick");
            out.print(sb.toString());
        }
    }

    protected void renderLinkStart(javax.servlet.jsp.JspWriter out)
        throws IOException
    {
        Link control = (Link)getControl();
        if(!control.isVisible())
            return;
        String styleclass = control.getCssClass();
        String style = control.getCssStyle();
        StringBuffer sb = new StringBuffer(512);
        // The tooltip start is written straight to the output before the buffered anchor, so it
        // precedes the anchor markup.
        super.renderStartToolTip(out);
        if(control.isEnabled())
        {
            sb.append("<a ").append(renderNameAndId()).append(' ');
            renderTabIndex(sb);
            // The title comes from the tooltip, or from the label when there is no tooltip.
            String description = control.getToolTip() != null ? control.getToolTip() : control.getLabel();
            if (description != null)
            {
                if(AccessibilityService.isAllAccessibilitiesEnabled())
                {
                // Example: prefix NLS string "Open" and label "Report" give the title "Open
                // Report". The postfix is used only when no prefix id is set.
                if(m_strPrefixassociatedlabelnlsid != null)
                    {
                    description = getForm().getString(m_strPrefixassociatedlabelnlsid ) + " " +  description;
                        }
                        else if( m_strPostfixassociatedlabelnlsid != null)
                        {
                    description = description + " " +  getForm().getString(m_strPostfixassociatedlabelnlsid);
                        }
                    }


                sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(description)).append("\"");
                   }
            renderEventHREF(sb, "onclick");
            if(styleclass != null)
                sb.append(" class='").append(styleclass).append('\'');
            else
                sb.append(" class='").append(DEFAULT_CLASS).append('\'');
            if(style != null)
                sb.append(" style='").append(style).append('\'');
            sb.append('>');
        }
        // An empty label is treated like a missing one, leaving the anchor for renderLinkEnd to
        // close.
        if(control.getLabel() != null && control.getLabel().length() != 0)
        {
        if(control.isEnabled())
        {
            sb.append(formatText(control.getLabel()));
            sb.append("</a>");
        }
        else
            if(styleclass == null && style == null)
            {
                sb.append(formatText(control.getLabel()));
            }
            else
            {
            sb.append("<span");
            if(styleclass != null)
                sb.append(" class='").append(styleclass).append('\'');
            if(style != null)
                sb.append(" style='").append(style).append('\'');
            sb.append(">");
            sb.append(formatText(control.getLabel()));
            sb.append("</span>");
        }
        }
        out.print(sb.toString());
    }


}
