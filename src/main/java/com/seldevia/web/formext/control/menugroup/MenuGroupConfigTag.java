package com.seldevia.web.formext.control.menugroup;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class MenuGroupConfigTag extends ControlTag {
    private String m_strMenuGroupId = null;
    
    public MenuGroupConfigTag() {
        super();
        return;
    }
    
    // tag method called by the JSP to set this attribute
    public void setMenugroupid(String strMenuGroupId) {
        m_strMenuGroupId = strMenuGroupId;
        return;
    }
    
    /**
     * Releases this tag's object references.
     * @see javax.servlet.jsp.tagext.Tag.release
     */
    public void release() {
        super.release();
        m_strMenuGroupId = null;
        return;
    }    
    
    /**
     * Sets the properties of the control that the tag manages.
     * 
     * @param control	The control to be tagged.
     */
    protected void setControlProperties(Control control) {
    	super.setControlProperties(control);
    	// The cast depends on getControlClass returning MenuGroupConfig.
    	MenuGroupConfig menuConfig = (MenuGroupConfig) control;
        // A tag without the attribute leaves the id already set on the control unchanged.
        if (m_strMenuGroupId != null) {
            menuConfig.setMenuGroupId(m_strMenuGroupId);
        }
        return;
    }
    
    protected Class getControlClass() {
    	return MenuGroupConfig.class;
    }
    
    protected void renderEnd(JspWriter out) throws IOException {
    	MenuGroupConfig menuConfig = (MenuGroupConfig) this.getControl();
        if ((menuConfig != null) && (menuConfig.isEnabled())) {
           	// Setting the item discards the cached fragment, so every render reads the
           	// configuration again with the current event arguments.
           	menuConfig.setItem(this.getEventArgs());
            
            StringBuffer bufToRender = new StringBuffer(4096);
            // The fragment is printed as is; element values are not escaped by getMenuGroup.
            bufToRender.append(menuConfig.getMenuGroup());
            out.print(bufToRender.toString());
        }
        return;
    }

}
