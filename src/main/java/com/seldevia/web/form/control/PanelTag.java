package com.seldevia.web.form.control;

import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

/**
 * A BodyControlTag handler for the Panel class.
 * 
 */
public class PanelTag extends BodyControlTag
{
    /**
     * Null means the attribute was not given, so the control's visibility is left as it is.
     */
    private Boolean m_bVisible = null;
    private boolean m_bReverseVisible = false;
    private String m_strMode = Panel.MODE_STRING;
    private boolean m_bRenderIfInvisible = false;

    /**
     * Overrides the method from the super class to do some additional
     * cleanup.
     */
    public void release()
    {
        super.release();

        m_bVisible = null;
        m_bReverseVisible = false;
        m_strMode = Panel.MODE_STRING;
        m_bRenderIfInvisible = false;
    }

    /**
     * Sets the visibility of the control.
     * @param strVisible contains the visible mode
     * @see com.seldevia.web.form.Control#setVisible(boolean)
     */
    public void setVisible(String strVisible)
    {
        // Boolean.valueOf yields true only for a case-insensitive "true"; any other text,
        // including null, gives false.
        m_bVisible = Boolean.valueOf(strVisible);
    }

    
    public void setReversevisible(String strReverseVisible)
    {
        m_bReverseVisible = Boolean.valueOf(strReverseVisible);
    }
    
    public void setRenderifinvisible(String strRenderIfInvisible)
    {
        m_bRenderIfInvisible = Boolean.parseBoolean(strRenderIfInvisible);
    }

    /**
     * Sets the mode that the handler is in, which is used to interpret 
     * the datafield expression value.  Default is string mode.
     * @param strMode contains the mode value, either Panel.MODE_STRING
     * 				or Panel.MODE_BOOLEAN
     */
    public void setMode(String strMode)
    {
        m_strMode = (strMode != null) ? strMode : Panel.MODE_STRING;
    }

    /**
     * @return the return value of doStartTag()
     * @exception JspTagException
     */
    public int doStartTag() throws JspTagException
    {
        Panel panel = (Panel) getControl();
        bodyContent = null;
        // The body is buffered so doAfterBody can discard it when the panel is hidden.
        return (panel.isVisible() || panel.isRenderIfInvisible()) ? EVAL_BODY_BUFFERED : SKIP_BODY;
    }

    /**
     * @return the return value of doAfterBody()
     * @exception JspTagException
     */
    public int doAfterBody() throws JspTagException
    {
        try
        {
            // Returning SKIP_BODY here means the body is evaluated only once.
            renderBody(getForm(), (Panel) getControl());
            return SKIP_BODY;
        }
        catch (IOException e)
        {
            throw new TagException(e);
        }
    }
    
    /**
     * @return the return value of doEndTag()
     * @exception JspTagException
     */    
    public int doEndTag() throws JspTagException
    {
        try
        {
            renderEnd(getForm(), (Panel) getControl());
            return EVAL_PAGE;
        }
        catch (IOException e)
        {
            throw new TagException(e);
        }
    }

    /**
     * @return the Panel class
     * @see com.seldevia.web.form.BodyControlTag#getControlClass()
     */
    protected Class getControlClass()
    {
        return Panel.class;
    }
    
    /**
     * Checks if this handler is for datafield (besides the visible property).
     * @param handlerClass the handler class
     * @return true if it is a datafield handler
     */
    protected boolean isDatafieldHandlerClass(Class handlerClass)
    {
        return handlerClass.equals(PanelTag.class);
    }

    /**
     * Sets the properties on the control.  This method is called after the
     * control instance is created in createControl(), and after properties
     * on the base Control class are set.
     * @param control the control to set properties on
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        Panel panel = (Panel) control;

        // Set the visible property, data fields get resolved
        if (getDatafield() != null && isDatafieldHandlerClass(PanelTag.class))
        {
            String strVisible = resolveDatafield(getDatafield());

            if (m_strMode.equals(Panel.MODE_BOOLEAN))
            {
                // In boolean mode, use simple string comparison to decide
                // whether to make the control visible
                if (strVisible == null || strVisible.equals("0.0"))
                {
                    // double-precision value false
                    panel.setVisible(false);
                }
                else if (strVisible.equals("1.0"))
                {
                    // double-precision value true
                    panel.setVisible(true);
                }
                else
                {
                    panel.setVisible(DfUtil.toBoolean(strVisible));
                }
            }
            else
            {
                // In string mode, check the string's length
                if (strVisible == null || strVisible.length() == 0)
                    panel.setVisible(false);
                else
                    panel.setVisible(true);
            }
        }
        else if (m_bVisible != null)
        {
            panel.setVisible(m_bVisible.booleanValue());
        }

        // Reversal runs after either source of visibility, so reversevisible with visible="true"
        // hides the panel.
        if (m_bReverseVisible)
        	panel.setVisible(!panel.isVisible());
        
        // Only a true value is passed on, so the tag never clears a true flag already set on the
        // control.
        if (m_bRenderIfInvisible)
            panel.setRenderIfInvisible(m_bRenderIfInvisible);
    }

    protected void renderBody(Form form, Panel panel) throws IOException
    {
        // A hidden panel that is not rendered anyway has its buffered output thrown away, so only
        // the end tag's writing remains.
        if (!panel.isVisible() && !panel.isRenderIfInvisible())
        {
            bodyContent.clearBody();
        }
    }

    protected void renderEnd(Form form, Panel panel) throws IOException
    {
        // bodyContent is null when doStartTag skipped the body, and then nothing is written.
        if (bodyContent != null)
        {
            if (panel.isRenderIfInvisible())
            {
                final Appendable buff = new StringBuffer(32);
                // The span's class attribute is the panel name, which the client script uses to
                // find the panel again.
                buff.append("<span class='").append(panel.getName()).append("'>");
                getPreviousOut().print(buff.toString());
            }
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
            if (panel.isRenderIfInvisible())
            {
                getPreviousOut().print("</span>");
            }

            // A panel rendered while invisible is written normally and then hidden on the client,
            // so it can be shown later without a new request.
            if ((panel.isRenderIfInvisible()) && (!panel.isVisible()))
            {	
                final Appendable appendable = new StringBuffer(128);
                appendable.append("<script type=\"text/javascript\">\n");
                appendable.append("wdk.control.Panel.setVisible (");
                appendable.append("\"").append(panel.getName()).append("\", ").append(String.valueOf(panel.isVisible())).append(");\n");
                appendable.append("</script>");
                getPreviousOut().print(appendable.toString());
            }
        }
    }
}
