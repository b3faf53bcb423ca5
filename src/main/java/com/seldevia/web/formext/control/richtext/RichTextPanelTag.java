package com.seldevia.web.formext.control.richtext;

import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;

import javax.servlet.jsp.JspTagException;

public class RichTextPanelTag extends BodyControlTag {

    protected Class getControlClass() {
        return RichTextPanel.class;
    }

    public int doStartTag() throws JspTagException {
    
        // The body is rendered only when the panel control is visible.
        if (((RichTextPanel)getControl()).isVisible()) {
            return EVAL_BODY_INCLUDE;
        }
        else {
            return SKIP_BODY;   
        }
        
    }
    /**
    * Set the visibility; the panel is only shown when extended folders are enabled
    */
    public void setVisible(String visible) {
        CollaborationService colabService = CollaborationService.getInstance();
        boolean isExtended = colabService.isExtendedFoldersEnabled();
        
        // When extended folders are disabled the panel is forced hidden whatever the tag attribute
        // says.
        if (isExtended)    
            super.setVisible(visible);
        else
            super.setVisible("false"); //If not Extended, do not render the Panel.
    }

    /**
    * Re-implemented to set the visible attribute
    */
    protected Control createControl() {
        Control c = super.createControl();
        CollaborationService colabService = CollaborationService.getInstance();
        boolean isExtended = colabService.isExtendedFoldersEnabled(); 
        // The initial visibility follows the extended folders setting, so the panel starts hidden
        // when they are disabled.
        c.setVisible(isExtended);
        return c;
    }
}
