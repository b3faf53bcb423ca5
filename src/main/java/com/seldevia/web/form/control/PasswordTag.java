/*
 * Configures a Password control from JSP attributes and renders it as an HTML password input.
 * Attribute setters keep Boolean or String fields, where null means unset, and
 * setControlProperties copies only those that are set. renderEnd writes the input with a run of
 * asterisks as its value instead of the real password, optionally clears the value first, and then
 * attaches a password-required validator unless the form already has another required validator
 * for the same control. That validator is built by driving a validator tag in code, with a
 * localized error message.
 */
package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.validator.PasswordRequiredFieldValidator;
import com.seldevia.web.form.control.validator.PasswordRequiredFieldValidatorTag;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class PasswordTag extends StringInputControlTag
{

  @Override
    public void release() {
    	super.release();

    	m_bDefaultOnEnter = null;
    	m_bForceReenter = null;
		m_bRequired = null;
        m_strSize = null;
    }

    public void setSize(String strValue)
    {
        m_strSize = strValue;
    }

    public void setDefaultonenter(String strValue)
    {
    	// Boolean.valueOf yields true only for "true" in any case; any other text, including an
    	// empty string, sets false rather than leaving the field unset.
    	m_bDefaultOnEnter = Boolean.valueOf(strValue);
    }

    public void setForcereenter(String strValue)
    {
    	m_bForceReenter = Boolean.valueOf(strValue);
    }

	public void setRequired(String strValue) {
    	m_bRequired = Boolean.valueOf(strValue);
    }

    protected Class getControlClass()
    {
        return Password.class;
    }

    protected void setControlProperties(Control ctrl)
    {
        super.setControlProperties(ctrl);
        Password password = (Password)ctrl;
        
        // A null field means the attribute was not given, so the control keeps its own default.
        if (m_bDefaultOnEnter != null)
        	password.setDefaultOnEnter(m_bDefaultOnEnter.booleanValue());
        if (m_bForceReenter != null)
        	password.setForceReenter(m_bForceReenter.booleanValue());
		if (m_bRequired != null)
        	password.setRequired(m_bRequired.booleanValue());
        if (m_strSize != null)
            password.setSize(m_strSize);
    }

    protected void renderEnd(JspWriter writer)
        throws IOException, WrapperRuntimeException
    {
        Password password = (Password)getControl();
        // An invisible control renders nothing and also gets no required validator.
        if (!password.isVisible())
            return;
        // Clearing both the value and the old value makes the field render empty, so the user must
        // type the password again.
        if (password.isForceReenter())
        {
            password.setValue(null);
            password.updateOldValue();
        }
        String strSize = password.getSize();
        String strClass = password.getCssClass();
        String strDefaultClass = "defaultPasswordStyle";
        String strStyle = password.getCssStyle();
        String strTooltip = password.getToolTip();
        StringBuffer sbBuffer = new StringBuffer(160);
        sbBuffer.append("<input type='password' ").append(renderNameAndId());
        if(strTooltip != null)
            sbBuffer.append(" title=\"")
                    .append(SafeHTMLString.escapeAttribute(strTooltip))
                    .append("\"");
        if (strStyle != null)
            sbBuffer.append(" style=\"").append(strStyle).append('"');
          // The value shown is a mask of the same length, for example "***" for a three-character
          // password; Password.updateStateFromRequest ignores a posted value equal to the mask, so
          // the stored password survives an unchanged submit.
          if (password.getValue() != null)
        {
        	sbBuffer.append(" value='")
				.append(SafeHTMLString.escapeAttribute(password.getMaskedValue())).append('\'');
        	
        }
        // Setting a size drops the default class, so the default style applies only when neither a
        // size nor a CSS class is given.
        if(strSize != null)
        {
            sbBuffer.append(" size='").append(strSize).append("'");
            strDefaultClass = null;
        }
        if(strClass != null)
            sbBuffer.append(" class=").append(strClass);
        else
        if(strDefaultClass != null)
            sbBuffer.append(" class=").append(strDefaultClass);
        renderTabIndex(sbBuffer);
        if(!password.isEnabled())
            sbBuffer.append(" disabled='true'");
        // When recording, the key handler first records an onchange event if the key code is 13
        // (Enter), then calls handleKeyPress in every case.
        if(password.isDefaultOnEnter())
        {
            //add event listener to listen to the key event
            if (TestStepRecorder.isRecording() && password.isRunAtClient()) {
		 
				sbBuffer.append(" onkeypress='"); 
				sbBuffer.append("if (window.event.keyCode == 13)");
				
				renderClientEventTestRecordingCall(sbBuffer, "onchange");
				
				sbBuffer.append("handleKeyPress(event);'");
			}
			else {
				sbBuffer.append(" onkeypress=\"handleKeyPress(event)\"");
			}
            // Tells the form that a control handles Enter itself.
            getForm().setDefaultOnEnter();
        }
        sbBuffer.append('>');
        writer.print(sbBuffer.toString());
        // Disabled controls get no required validator.
        if(password.isEnabled())
        if(!hasOtherRequiredValidator(password.getName()))
                setRequiredValidator(password);
    }
    protected void renderClientEventTestRecordingCall(StringBuffer buf, String event) 
	{
		if(TestStepRecorder.isRecording()) {
			Control thisControl = getControl();
			buf.append("if (this.value != null) recordClientEvent(\"")
			  	.append(thisControl.getTestId()).append("\", \"")
			   	.append(event).append("\", this.value);");
		}
    }

    private boolean hasOtherRequiredValidator(String strPasswordId)
    {
        // Only RequiredFieldValidator instances that are not PasswordRequiredFieldValidator count,
        // and they match on control name.
        Iterator iter = getForm().getValidators();
        do
        {
            if(!iter.hasNext())
                break;
            Object validator = iter.next();
            if(validator instanceof RequiredFieldValidator && !(validator instanceof PasswordRequiredFieldValidator))
            {
                Control validatedCtrl;
                if((validatedCtrl = ((RequiredFieldValidator)validator).getControlToValidate()) != null && validatedCtrl.getName().equals(strPasswordId))
                    return true;
            }
        } while(true);
        return false;
    }

    private void setRequiredValidator(Password pass)
        throws WrapperRuntimeException
    {
        // Nothing is added when required is false.
        if (!pass.getRequired())
        {
            return;
        }
        try
        {
            // The validator tag is driven in code: it needs a page context, a control name, an
            // element name and a message before its end processing runs.
            PasswordRequiredFieldValidatorTag tag = new PasswordRequiredFieldValidatorTag();
            tag.setPageContext(pageContext);
            tag.setControltovalidate(pass.getName());
            tag.setName(pass.getElementName());
            tag.setErrormessage(getString(MSG_PASSWORD_REQUIRED));
            PasswordRequiredFieldValidator validator = (PasswordRequiredFieldValidator)tag.getControl();
            // An empty indicator means no required marker is shown beside the field.
            validator.setIndicator("");
            tag.doEndTag();
        }
        catch(JspTagException jspte)
        {
            // The checked JspTagException is wrapped so it can pass out of renderEnd.
            throw new WrapperRuntimeException(jspte);
        }
    }

    private String getString(String key)
    {
        // Loads the message bundle on each call and resolves the key for the current request
        // locale.
        return new NlsResourceBundle("com.seldevia.web.form.control.PasswordNlsProp").getString(key, LocaleService.getLocale());
    }

    private Boolean m_bDefaultOnEnter = null;
    private Boolean m_bForceReenter = null;
	private Boolean m_bRequired = null;
    private String  m_strSize = null;
    private static final String DEFAULT_CLASS = "defaultPasswordStyle";
    private static final String MSG_PASSWORD_REQUIRED = "MSG_PASSWORD_REQUIRED";

}
