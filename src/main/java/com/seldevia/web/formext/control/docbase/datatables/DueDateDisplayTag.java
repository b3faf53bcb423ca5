/*
 * Renders a DueDateDisplay control as a one-row HTML table holding a formatted due date and,
 * beside it, a done marker. Tag attributes are kept as strings or a nullable Boolean and are
 * copied onto the control in setControlProperties only when given. The due date comes from the
 * datafield when one is set and from m_strDueDate otherwise. At render time renderEnd builds the
 * done marker as an icon or a text span, then places it left or right of the date span in separate
 * cells. Nothing is written when the control is hidden or its date is null or empty.
 */
package com.seldevia.web.formext.control.docbase.datatables;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DueDateDisplayTag extends ControlTag
{
    private String m_strFormat = null;
    private String m_strDueDate = null;    
    /**
     * Boxed so that null can mean the attribute was not given, leaving the control's own default
     * in place.
     */
    private Boolean m_blnShowDoneStatus = null;
    private String m_strShowDoneStatusAs = null;
    private String m_strDoneStatusAlign = null;
    /**
     * CSS class used for both the text span and the icon when the control has none of its own.
     */
    private final static String DEFAULT_CLASS = "defaultDueDateStyle";
    
    /**
     * Relative path under the theme, joined with DONE_ICON and resolved in getIconImageUrl.
     */
    private final static String SUB_ICON_URI = "icons/indicator/";
	/**
	 * Written as both the width and the height of the done icon, in pixels.
	 */
	private final static String ICON_SIZE = "16";
    private final static String DONE_ICON = "check_mark.gif";

    @Override
    protected Class<? extends Control> getControlClass()
    {
    	return DueDateDisplay.class;
    }
    
    @Override
    protected boolean isDatafieldHandlerClass(Class c)
    {
        // Matches DueDateDisplay exactly, so a subclass passed here yields false.
        return (c.equals(DueDateDisplay.class));
    }      
    
    /**
     * Sets the format of the date
     * @param newFormat the format to set to
     */
    public void setFormat(String newFormat) {
        m_strFormat = newFormat;
    }   
    
    /**
     * Set whether to display the done status
     * @param newShowDoneStatus whether to show done status
     */
    public void setShowDoneStatus(boolean newShowDoneStatus) {
        // Autoboxed into the Boolean field, so any call marks the attribute as given.
        m_blnShowDoneStatus = newShowDoneStatus;
    }        
    
    /**
     * Sets how we should display the done status
     * @param newShowDoneStatusAs the format to set to
     */
    public void setShowDoneStatusAs(String newShowDoneStatusAs) 
    {
    	m_strShowDoneStatusAs = newShowDoneStatusAs;
    }    
    
    /**
     * Sets how we should align the done status
     * @param newDoneStatusAlign the alignment to set to
     */
    public void setDoneStatusAlign(String newDoneStatusAlign) 
    {
    	m_strDoneStatusAlign = newDoneStatusAlign;
    }    

    protected void setControlProperties(Control newControl)
    {
        // Base properties are applied first, and the lines after it only touch the control when
        // the matching tag attribute was given.
        super.setControlProperties(newControl);
        
        DueDateDisplay control = (DueDateDisplay)newControl;
        if (this.m_strFormat != null) {
            control.setFormat(this.m_strFormat);
        }  
        
        if (this.m_blnShowDoneStatus != null) {
            control.setShowDoneStatus(this.m_blnShowDoneStatus);
        }                 
        
        // Only "Text", in any case, switches to text; any other value, or none, leaves the
        // control's current mode, which defaults to image.
        if (this.m_strShowDoneStatusAs != null && this.m_strShowDoneStatusAs.equalsIgnoreCase("Text")) {
            control.setShowDoneStatusAs(DueDateDisplay.RENDER_DONE_STATUS_AS_TEXT);
        }
        
        // Only "Right", in any case, moves the marker to the right; otherwise the control keeps
        // its current alignment, left by default.
        if (this.m_strDoneStatusAlign != null && this.m_strDoneStatusAlign.equalsIgnoreCase("Right")) {
            control.setDoneStatusAlign(DueDateDisplay.DONE_STATUS_ALIGN_RIGHT);
        }        
        
        // The datafield wins over m_strDueDate; either string goes to setDueDate, which formats
        // its first space-separated word and marks the control done when the second word is
        // "true".
        if (this.getDatafield() != null && isDatafieldHandlerClass(DueDateDisplay.class))
        {            
            control.setDueDate(resolveDatafield(this.getDatafield()));
        }
        else if (this.m_strDueDate != null)
        {
        	control.setDueDate(this.m_strDueDate);
        }      
    }
    
    /**
     * Releases any system resources and resets the tag
     */
    public void release() {
        // Every attribute field goes back to null so that a reused tag instance starts its next
        // use without earlier values.
        super.release();
        m_strFormat = null;
        m_strDueDate = null;
        m_blnShowDoneStatus = null;
        m_strShowDoneStatusAs = null;
        m_strDoneStatusAlign = null;
    }     

    protected void renderEnd(JspWriter writer) throws IOException,JspTagException 
    {
    	DueDateDisplay control = (DueDateDisplay) this.getControl();
    	
        // A hidden control writes nothing at all.
        if (!control.isVisible())
            return;
		
		// check if the date is not set, then return
    	if(control.getDate() == null || control.getDate().length() == 0)
    		return;
    	
    	StringBuilder buffer = new StringBuilder();
    	// A non-breaking space keeps the marker cell filled when no marker is shown, for example
    	// when the item is not done or showDoneStatus is off.
    	String doneStatusString = "&nbsp;";
    	if(control.isShowDoneStatus() && control.isDone())
    	{
	    	// In text mode the marker reads "true", since isDone was already checked above.
	    	switch(control.getShowDoneStatusAs())
	    	{
		    	case DueDateDisplay.RENDER_DONE_STATUS_AS_IMAGE:
		        {
		        	doneStatusString = renderImage(control);
		            break;
		        }
		    	case DueDateDisplay.RENDER_DONE_STATUS_AS_TEXT:
		        {
		        	doneStatusString = renderText(Boolean.toString(control.isDone()), control);
		            break;
		        }
	    	}
    	}
    	
    	// The first cell is 16 wide, matching ICON_SIZE, and a 10-wide spacer cell separates the
    	// two values.
    	buffer.append("<table border=0 cellspacing=0 cellpadding=0");
    	buffer.append("><tr><td valign=top width=16 >");
    	switch(control.getDoneStatusAlign())
    	{
	    	// Left alignment puts the marker in the first cell and the date in the last; right
	    	// alignment swaps them, so the date lands in the 16-wide cell.
	    	case DueDateDisplay.DONE_STATUS_ALIGN_LEFT:
	        {
	            buffer.append(doneStatusString);
	            buffer.append("</td><td nowrap width='10'>&nbsp;</td><td nowrap>");
	            buffer.append(renderDateValue(control));
	            buffer.append("</td>");
	            break;
	        }
	    	case DueDateDisplay.DONE_STATUS_ALIGN_RIGHT:
	        {
	            buffer.append(renderDateValue(control));
	            buffer.append("</td><td nowrap width='10'>&nbsp;</td><td nowrap>");
	            buffer.append(doneStatusString);
	            buffer.append("</td>");
	            break;
	        }
    	}
        buffer.append("</tr></table>"); 
        // The whole table is built first and printed in one call.
        writer.print(buffer.toString());
    }

    //render DateValue
    private String renderDateValue(DueDateDisplay control)
    {
    	// The date uses the same span styling as a text marker.
    	return renderText(control.getDate(), control);
    }
    
    //render Text With CSS and style support 
    private String renderText(String text,DueDateDisplay control)
    {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("<span");
        // tooltip
        String toolTip = control.getToolTip();
        if(toolTip != null) 
        {
            // The tooltip is escaped for use inside the double-quoted attribute and is left out
            // when null.
            buffer.append(" title=\"").append(SafeHTMLString.escapeAttribute(toolTip)).append("\"");
        }        
       
        // text style
        if (control.getCssClass() != null)
        {
            // The control's class takes priority; DEFAULT_CLASS applies only when it has none.
            buffer.append(" class=").append(control.getCssClass());
        }
        else
        {
            buffer.append(" class=").append(DEFAULT_CLASS);
        } 
        
        // css style
        String css = control.getCssStyle();
        // The inline style is added in single quotes only when the control has one.
        if( css != null ) buffer.append(" style='").append(css).append('\'');
        
        buffer.append('>');
        
        buffer.append(text);
        buffer.append("</span>");
        
        return buffer.toString();
    }
    
    private String renderImage(DueDateDisplay control)
    {
    	StringBuilder buffer = new StringBuilder();
        
    	// The same text fills both the span title and the image alt; getToopTipText returns an
    	// empty string for either argument.
    	String alterText = getToopTipText(control.isDone());

    	buffer.append("<span title='");
    	buffer.append(alterText);
    	buffer.append("'>");
    	
    	buffer.append("<img");
    	// img size
    	buffer.append(" width=");
    	buffer.append(ICON_SIZE);
    	buffer.append(" height=");
    	buffer.append(ICON_SIZE);
    	// img class
        String cssClass = control.getCssClass();
        // Class and style follow the same rules as in renderText, so the icon and the text marker
        // share styling.
        if (cssClass != null)
        {
        	buffer.append(" class=");
            buffer.append(cssClass);
        }
        else
        {
        	buffer.append(" class=");
            buffer.append(DEFAULT_CLASS);
        } 
    	// img style
        String css = control.getCssStyle();
        if( css != null ) {
        	buffer.append(" style='"); buffer.append(css); 
        	buffer.append('\'');
        }        
        // url
        buffer.append(" src='");
        // The icon path comes from the current theme through getIconImageUrl.
        String imgPath = getIconImageUrl();
        buffer.append(imgPath);
        // border and hint
        buffer.append("' border=0 alt='");
        buffer.append(alterText);
        // align
        buffer.append("' align='left ");
        
        buffer.append("'>");
        
        return buffer.toString();    
    }   
    
    private String getIconImageUrl(){
    	String iconUri = "";
    	
    	return BrandingService.getThemeResolver().getResourcePath(SUB_ICON_URI + DONE_ICON,getForm().getPageContext(), false);
	}    
    
    private String getToopTipText(boolean isDone)
    {
    	String toopTipText = "";
    	return toopTipText;
    }
}
