package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ButtonTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class XFormsButtonTag extends ButtonTag
{
    private String m_xformsId = null;
    private String m_xformsRuntimeEvent = null;
    private String m_isTriggerInlineRequest = null;
    private boolean isRenderStart = false;
    private List m_strDeferredEventCalls = null;
    private boolean m_renderExclamation = false;
    private String m_imgSrcUrl = "images/xforms/exclamation_mark.gif";
    
    protected Class getControlClass() {
        return XFormsButton.class;
    }
    
    /**
     * Sets the xforms id for this control.
     * @param id xformsid
     */
    public void setXformsid(String id)
    {
        m_xformsId = id;
    } 

    /**
     * Returns the xformsid for this control.
     */
    public String getXformsid()
    {
        return m_xformsId;
    }

    /**
     * Returns the xformsruntimeevent for this control.
     */
    public String getXformsRuntimeEvent()
    {
        return m_xformsRuntimeEvent;
    }
    
    /**
     * Sets the xformsruntimeevent for this control.
     * @param xformsRuntimeEvent
     */
    public void setXformsRuntimeEvent(String xformsRuntimeEvent)
    {
        m_xformsRuntimeEvent = xformsRuntimeEvent;
    }
    
    /**
     * Gets the trigger inline request setting.
     * @return the trigger inline request flag as a string.
     */
    public String getIsTriggerInlineRequest() {
    	return m_isTriggerInlineRequest;
    }

    /**
     * Sets the trigger inline request setting.
     * @param isTriggerInlineRequest the trigger inline request flag as a string
     */
    public void setTriggerInlineRequest(String isTriggerInlineRequest)
    {
    	m_isTriggerInlineRequest = isTriggerInlineRequest;
    }    
    
    /**
     * Method will set the control specific properties. Note that these properties
     * will only be set on the control if the value is non-null. Otherwise, it
     * will be interpreted as unset and will use normal defaulting logic.
     *
     * @param control the control to set the properties on
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        XFormsButton xformsButton = (XFormsButton) control;
        if (m_xformsRuntimeEvent != null) {
            xformsButton.setXFormsRuntimeEvent(m_xformsRuntimeEvent);
        }
        // An empty string counts as unset, like null. Any other value that is not "true" (case
        // ignored) becomes false through Boolean.valueOf.
        if (m_isTriggerInlineRequest != null && m_isTriggerInlineRequest.length() > 0) {
        	xformsButton.setTriggerInlineRequest(Boolean.valueOf(m_isTriggerInlineRequest));
        }
    }    
    
    /**
     * Renders the start tag; submit code generated here defers custom event functions.
     */
    protected void renderStart(JspWriter out)  throws IOException, JspTagException
    {
        // Set while the start tag renders so that renderSubmitCode adds the custom-function guard
        // only to submit code produced here, and not to code produced later for the same button.
        isRenderStart = true;
        // Properties go onto the control before the parent renders, so the runtime event and
        // inline-request flag are already in place when the start tag is written.
        setControlProperties(getControl());
        super.renderStart(out);
        isRenderStart = false;        
    }

    /**
     * Generates the code used to submit a form. During start tag rendering, events
     * with a custom javascript function are guarded by a call to that function,
     * which is rendered later in the end tag.
     *
     * @param buffer the buffer to append the submission code to
     * @param event the event that this request is a result of, null if no event
     */
    protected void renderSubmitCode(StringBuffer buffer, String event)
    {
        XFormsButton button = (XFormsButton)getControl();
        if (button.hasJSFSDefinied() && button.getJSFString(event) != null) {
            if (isRenderStart) {
            	// Produces "if (<functionName>_custom(this))" ahead of the normal submit code, so
            	// the submit runs only when the custom function returns a true value. The function
            	// itself is defined in the end-tag script.
            	buffer.append("if (");
                buffer.append(button.getFunctionName(event));
                buffer.append("_custom");
                buffer.append("(this)"); 
                buffer.append(")");    	
                if (m_strDeferredEventCalls == null) {
                    m_strDeferredEventCalls = new ArrayList();
                }
                // Each event is recorded once, so renderDeferredEventCalls defines each custom
                // function only once even if the start tag emits submit code for the same event
                // several times.
                if (m_strDeferredEventCalls.indexOf(event) == -1) {
                    m_strDeferredEventCalls.add(event);
                }
                super.renderSubmitCode(buffer, event);
            }
            else {
                super.renderSubmitCode(buffer, event);
            }
        }
        else {
            super.renderSubmitCode(buffer, event);
        }
    }  
 
    /**
     * Render the end tag of the control.
     * @param out the JspWriter to append to.
     * @throws IOException if an error occurs.
     */
    protected void renderEnd(JspWriter out) throws IOException
    {
        super.renderEnd(out);
        if (m_strDeferredEventCalls != null) {
            renderDeferredEventCalls(out);
        } 
    }


    /**
     * The function name must match the guard built in renderSubmitCode: getFunctionName(event) +
     * "_custom". Its parameter "obj" receives the button element passed as "this". The stored
     * string is inserted verbatim as the body.
     */
    private void renderDeferredEventCalls(JspWriter out) throws IOException
    {
        if (m_strDeferredEventCalls != null) {
        	Control control = getControl();
        	StringBuffer result = new StringBuffer(200);
            result.append("<script type=\"text/javascript\">");
            String event = null;
            for (Iterator iter = m_strDeferredEventCalls.iterator(); iter.hasNext();) {
                event = (String)iter.next();
                String jsfValue = ((XFormsButton)control).getJSFString(event);
                // An event whose custom string is now null gets no function definition.
                if (jsfValue != null) {
                    result.append("function ");
                    result.append(control.getFunctionName(event));
                    result.append("_custom");
                    result.append("(obj){");
                    result.append(jsfValue);
                    result.append('}');
                }
            }
            result.append("</script>");
            out.print(result.toString());
        }
    }

    @Override
	protected String formatText(String text) {
		// When set, the theme-resolved exclamation image follows the formatted button text.
		if (m_renderExclamation) {
			StringBuilder result = new StringBuilder();
			result.append(super.formatText(text)).append("<img src=\"")
				.append(BrandingService.getThemeResolver().getResourcePath(m_imgSrcUrl, getForm().getPageContext(), false))
				.append("\" />");
			return result.toString();
		} else {
			return super.formatText(text);
		}
	}


    @Override
    public void release() {
        // Every per-use field is reset so that a reused tag instance starts with no deferred
        // events and no exclamation mark.
        super.release();
        m_xformsId = null;
        m_xformsRuntimeEvent = null;
        m_isTriggerInlineRequest = null;
        isRenderStart = false;
        m_strDeferredEventCalls = null;
        m_renderExclamation = false;
    }
    
	public void setRenderExclamation(boolean m_renderExclamation) {
		this.m_renderExclamation = m_renderExclamation;
	}    

}
