/*
 * Renders a color picker as two table cells from JSP tag attributes. The setters store raw
 * strings, setControlProperties copies the non-null ones onto the ColorPicker control, and
 * renderColorPicker writes the popup script include, a hidden field named after the control plus
 * ColorPicker.HIDDEN holding the chosen color, a swatch div showing that color, and a dropdown
 * image whose click calls popupColorPicker. The hidden field's name matches the one
 * ColorPicker.updateStateFromRequest reads back, so the color picked in the browser becomes the
 * control's color value on the next request.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.IThemeResolver;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Dimension;
import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Represents colorpicker. A colorpicker works much like any other type of input field and is not
 * <b>required</b> to be within a form but should be, in order to return results according to common expectations. You may 
 * submit a form using this input or tie processing to anchors.
 *  </BR><BR> Example use:
 *  <DWT:colorpicker nlsid="ColorPicker" runat="server" name="mycolorpicker" numberofrows="12" colorvalue="" tooltipnlsid="UiNlsProp::MSG_POPUP_COLOR" width="100" height="20">
 */

public class ColorPickerTag 
extends ControlTag
{
    private String m_colorValue  = null;
    private String m_numberofrows  = null;
    private String m_width = null ;		// width of the <div> element
	private String m_height= null ;	
    /**
     * Holds an nlsid, not tooltip text; it is resolved through the form when the alt text is
     * written.
     */
    private String m_tooltip     = null;
    
    //colorpicker defaults
    private static final String DROPDOWN_IMAGE ="images/color/colorpicker.gif";
    private static final String SPACE="images/space.gif";
    /**
     * Used when the tag sets no value: 12 rows, and a swatch 100 wide and 20 high.
     */
    private static final String COLOR_PICKER_NUM_ROWS = "12"; 
    private static final String COLOR_PICKER_WIDTH = "100";
	private static final String COLOR_PICKER_HEIGHT = "20";
    
    
	protected Class getControlClass() {
		return com.seldevia.web.form.control.ColorPicker.class;
	}
	
	/**
	 * Clears all five attribute fields so a reused tag instance starts empty.
	 */
	public void release(){
	    super.release();
	    m_colorValue = null;
	    m_numberofrows  = null;
	    m_width = null;	
	    m_height = null;	
	    m_tooltip    = null;
	}
	
	protected void setControlProperties(Control control){
		super.setControlProperties(control);
		ColorPicker colorpicker = (ColorPicker) control;
		if(m_colorValue != null){
		    colorpicker.setColorValue(m_colorValue);
		}
		if(m_numberofrows != null){
		    colorpicker.setNumberOfRows(m_numberofrows);
		}
		if(m_width != null){
		    colorpicker.setWidth(m_width);
		}
		if(m_height != null){
		    colorpicker.setHeight(m_height);
		}
		// The tooltip nlsid is copied only when the inherited isNlsidHandlerClass accepts
		// ColorPicker.class.
		if(m_tooltip != null && isNlsidHandlerClass(com.seldevia.web.form.control.ColorPicker.class)){
			colorpicker.setTooltip(m_tooltip);
		}
	}

	protected void renderEnd(JspWriter jspOut) throws IOException, JspTagException{
	        renderColorPicker(jspOut);
	}
		
	protected void renderColorPicker(JspWriter jspOut) throws IOException, JspTagException{
		StringBuffer buf = new StringBuffer(256);
		ColorPicker control = (ColorPicker)getControl();
		
		
        IThemeResolver themeResolver = BrandingService.getThemeResolver();     
		// The themed path of the dropdown image is also measured, and those dimensions become the
		// img tag's width and height.
		String imageUrl = themeResolver.getResourcePath(DROPDOWN_IMAGE, getForm().getPageContext(), false);
     	Dimension imageDim = null;
  	    imageDim = ImageService.getDimensions(imageUrl, getForm().getPageContext());
	    
		jspOut.write("<td class=\"leftAlignment\" border='1'>");
		jspOut.write("<script src='"+ Form.makeUrl(getForm().getPageContext().getRequest(), "wdk/include/popupColorPicker.js")
						+ "' language='javascript'></script>");
		
		//Add a hidden tag to contain the color value chosen by the user in the preview swatch.
		HiddenTag hidden = new HiddenTag();
		// The nested HiddenTag is driven by hand: it gets the page context first, then doStartTag
		// and doEndTag run in that order to emit the field at this point in the output.
		hidden.setPageContext(this.pageContext);
		hidden.setName(getName()+ ColorPicker.HIDDEN);
	    if (control.getColorValue() != null) {
	    	hidden.setValue(control.getColorValue());
	    }
	    else {
	    	// A missing color becomes an empty value rather than no value.
	    	hidden.setValue("");
	    }
	    hidden.doStartTag();
	    hidden.doEndTag();
		
		// start color
		String color = control.getColorValue();
		// write color swatch div
		StringBuffer img = new StringBuffer();
		img.append("<div id='");
	    // The div id is the control name, or "choosenColor" without one; the same choice is passed
	    // to popupColorPicker below so the call names this swatch.
	    img.append(((control.getName() != null) ? (control.getName() + "'") : ("choosenColor'")));
	    // The background style is written only when a color is set, and the color is escaped for
	    // the attribute.
	    img.append((color != null ? " style=\"background-color: " + SafeHTMLString.escapeAttribute(control.getColorValue()) + "\"" : ""));
	    img.append("><IMG src=\"");
	    img.append(BrandingService.getThemeResolver().getResourcePath(SPACE, getForm()
					.getPageContext(), false));
	    // Width and height fall back to 100 and 20 when unset.
	    if(control.getWidth()!=null){
	     img.append("\" width='"+control.getWidth()+"'");
	    }  
	    else{
	     img.append("\" width='"+COLOR_PICKER_WIDTH +"'");
	    }
	    
	    if(control.getHeight()!=null){
	     img.append(" height='"+control.getHeight()+ "'/></div>");
	    }
	    else{
	    	img.append(" height='"+COLOR_PICKER_HEIGHT +"'/></div>");
	    }
		jspOut.write(img.toString());
	
		// Closes the first cell; buf is written only after the swatch, so this end tag follows it
		// in the output.
		buf.append("</td>");
		
		
	    // The popup call names the top form's element name and the element name of the hidden
	    // field holding the color.
	    String formname = getForm().getTopForm().getElementName();
	    String elementName = hidden.getControl().getElementName(null);
	    String numberOfRows = control.getNumberOfRows();
	  
	    if(numberOfRows == null){
	    	numberOfRows = COLOR_PICKER_NUM_ROWS;
	    }
	    
		buf.append("<td>&nbsp;<img name='");
	    buf.append(((control.getName() != null) ? (control.getName() + "'") : ("colorpicker'"))).append(" src='");
	    buf.append(imageUrl).append("' ");
		buf.append("width=").append((int) imageDim.getWidth());
		buf.append(" height=").append((int) imageDim.getHeight());

		if (control.getTooltip()!= null)
			buf.append(" alt='" + SafeHTMLString.escapeAttribute(getForm().getString(control.getTooltip())) + "'");

		// Arguments in order: form name, hidden field name, image name (control name or
		// "colorpicker"), swatch id (control name or "choosenColor"), and row count; for a control
		// named "bg" with no rows set, the last three are 'bg', 'bg' and '12'.
		buf.append(" onclick=\"popupColorPicker('").append(formname).append("','").append(elementName).append("','").append(
				 ((control.getName() != null) ? (control.getName()) : ("colorpicker")) + "','").append(
				 ((control.getName() != null ) ? (control.getName()) : ("choosenColor")) + "','"
				).append(numberOfRows).append("');\">");

		buf.append("</td>");
		
		jspOut.write(buf.toString());	    
    }
    
    public void setColorvalue(String strColorvalue) {
        m_colorValue = strColorvalue;
    }
    public void setNumberofrows(String strNumberofrows) {
        m_numberofrows = strNumberofrows;
    }
    public void setWidth(String strWidth){
        m_width = strWidth;
    }
    
    public void setHeight(String strHeight){
        m_height = strHeight;
    }
    
   
    public void setTooltipnlsid(String strTooltipNlsId) {
        m_tooltip = strTooltipNlsId;
    }
}
