/*
 * JSP tag that writes a RichTextDisplay control's stored HTML straight into the page when the tag
 * ends, after first filling that value from the tag's datafield, if one is set, when control
 * properties are applied.
 */
package com.seldevia.web.formext.control.richtext;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class RichTextDisplayTag extends ControlTag {

	/**
	 * free resources held by this tag
	 */
	@Override
	public void release() {
		super.release();
	}
	
	@Override
	protected Class getControlClass() {
		return RichTextDisplay.class;
	}

	@Override
	protected void renderEnd(JspWriter writer) throws IOException
	{
	   RichTextDisplay rtd = (RichTextDisplay)getControl();
	   writer.print(rtd.getValue());	      
	   // Clearing the value right after printing means a later render writes an empty string
	   // unless the value is set again first.
	   rtd.setValue("");
	}
	
	@Override
	protected boolean isDatafieldHandlerClass(Class datafieldHandlerClass) {
		return datafieldHandlerClass.equals(RichTextDisplayTag.class);
	}

	@Override
	protected void setControlProperties(Control control)
	{
		super.setControlProperties(control);
		
		RichTextDisplay rtd = (RichTextDisplay)control;
	      
	   if ( getDatafield()!=null && isDatafieldHandlerClass(RichTextDisplayTag.class) )
	   {
         String sValueDVM = resolveDatafield(getDatafield());

         // A null resolution leaves whatever value the control already held.
         if ( sValueDVM!=null ) rtd.setValue(sValueDVM);
	   }
	}
}
