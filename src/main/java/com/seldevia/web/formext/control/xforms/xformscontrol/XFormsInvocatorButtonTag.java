package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.form.Control;

public class XFormsInvocatorButtonTag extends XFormsButtonTag 
{
    /**
     * Determines whether to use a modal dialog box.
     * Type: "boolean" - "true", "false".
     */
    public String getUseModalPopup()
    {
        return useModalPopup;
    }

    public void setUseModalPopup(String strUseModalPopup)
    {
    	useModalPopup = strUseModalPopup;
    }

    /**
     * Allows the window size to be defined. Values: "small", "medium",
     * "large". If not specified, the "medium" size is used.
     * <p/>
     * Type: String - "small", "medium", "large".
     */
    public String getModalPopupWindowSize()
    {
        return popupWindowSize;
    }

    public void setModalPopupWindowSize(String strWindowSize)
    {
        popupWindowSize = strWindowSize;
    }

    /**
     * When modal popups are allowed and requested, this prepends a script call that opens the
     * modal window before the normal submit code.
     */
    protected void renderSubmitCode(StringBuffer buf, String strEventType)
    {       
        Control control = (Control)getControl();
        
        //Display modal dialog.
        if (ModalPopupService.isModalPopupAllowed() && "true".equals(useModalPopup)) {
            buf.append("safeCall");
            buf.append("(");
            buf.append("beginModalPopupMode");
            buf.append(",null,\"");
            buf.append(control.getForm().getTopForm().getElementName());
            buf.append("\",\"");
            
            // Only a size found in the service's list is emitted. Anything else, including null,
            // falls back to "medium".
            if (ModalPopupService.getModalPopupWindowSizeList().contains(popupWindowSize)) {
                buf.append(popupWindowSize);
            }
            else
                //Default window size.
                buf.append("medium");
            
            buf.append("\",\"");
            buf.append("onok");
            buf.append("\");");
        }
        
        super.renderSubmitCode(buf, strEventType);
    }

    private String useModalPopup;
    private String popupWindowSize;
}
