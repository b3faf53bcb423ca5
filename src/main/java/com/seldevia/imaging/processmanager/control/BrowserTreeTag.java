/*
 * Renders a BrowserTree and has the control update its repository subtrees before the base tag
 * starts rendering. Repositories added to or hidden from the visible list since the last render
 * are therefore reflected in the output.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class BrowserTreeTag extends DocbaseFolderTreeTag
{
  
    protected void renderStart(JspWriter out) throws IOException, JspTagException {
        BrowserTree control = (BrowserTree) getControl();
        control.updateVisibleDocbaseNodes();                
        
        super.renderStart(out);
    }          
    
	
    protected Class getControlClass ()
    {
        return com.seldevia.imaging.processmanager.control.BrowserTree.class;
    }
}
