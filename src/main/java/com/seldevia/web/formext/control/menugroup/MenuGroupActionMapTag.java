package com.seldevia.web.formext.control.menugroup;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class MenuGroupActionMapTag extends ControlTag {
    
    private String m_strMenuGroupId = null;
    
    public MenuGroupActionMapTag() {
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
    	// The cast depends on getControlClass returning MenuGroupActionMap, so that both methods
    	// name the same class.
    	MenuGroupActionMap menuActionMap = (MenuGroupActionMap) control;
        // A tag without the attribute leaves any id already on the control unchanged.
        if (m_strMenuGroupId != null) {
            menuActionMap.setMenuGroupId(m_strMenuGroupId);
        }
        return;
    }
    
    /**
     * Gets the class of the tag's control.
     * @return The class of the control.
     */
    protected Class getControlClass() {
    	return MenuGroupActionMap.class;
    }
    
    protected void renderEnd(JspWriter out) throws IOException {
    	MenuGroupActionMap menuActionMap = (MenuGroupActionMap) this.getControl();
        if ((menuActionMap != null) && (menuActionMap.isEnabled())) {
           	// Setting the item clears the cached action list, so each render reads the
           	// configuration again with the current event arguments.
           	menuActionMap.setItem(this.getEventArgs());
            
            StringBuffer bufToRender = new StringBuffer(4096);
            bufToRender.append(this.renderActionMap());
            out.print(bufToRender.toString());
        }
        return;
    }
    
    /**
     * Renders the action names of the menu group with their execution states.
     * @return the rendered action map.
     */
    protected String renderActionMap() {
    	MenuGroupActionMap menuActionMap = (MenuGroupActionMap) this.getControl();
        StringBuffer bufMenu = new StringBuffer(4096);
        
        int nIndex;
		String[] arrActions = menuActionMap.getActionTable();
		if ((arrActions == null) || (arrActions.length == 0)) {
			return bufMenu.toString();
		}
		
		// Called after getActionTable, so both arrays come from the same cached list and have the
		// same length.
		int[] arrActionExec = menuActionMap.getActionExecuteTable();
		if ((arrActionExec == null) || (arrActionExec.length == 0)) {
			return bufMenu.toString();
		}
		
        int nNumOfActions = arrActions.length;
        for (nIndex = 0; nIndex < nNumOfActions; nIndex++) {
        	// The separator goes before every entry after the first; for example, two actions give
        	// "a~1|b~0" with no trailing bar.
        	if (nIndex > 0) {
        		bufMenu.append('|');
        	}
        	// Names are not escaped, so an action name that holds '|' or '~' makes the output
        	// ambiguous to whoever splits it.
        	bufMenu.append(arrActions[nIndex]).append("~").append(Integer.toString(arrActionExec[nIndex]));
        }
        return bufMenu.toString();
    }
}
