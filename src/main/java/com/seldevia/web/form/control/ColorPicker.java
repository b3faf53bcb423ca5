package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

/**
 * ColorPicker allows users to select colors on any input that will accept the '#odde00' hex
 * color value scheme.
 */
public class ColorPicker extends Control {
	
	// internal state
	private String m_colorValue  = null;	// color to set the preview swatch to.
	private String m_numberofrows  = null;	// The number of rows in the color dropdown menu.
	private String m_width = null ;		// width of the <div> element
	private String m_height= null ;			// height of the <div> element
	/**
	 * Suffix joining the control name to the name of its companion Hidden control, which holds the
	 * chosen color.
	 */
	public static final String HIDDEN = "_hidden";
	
	
	/**
	 * Reads the color from the companion Hidden control; a null value keeps the previous color
	 * instead of clearing it.
	 */
	protected void updateStateFromRequest()
	{
	    super.updateStateFromRequest(); 
	    // The Hidden control must exist under the name plus HIDDEN, as ColorPickerTag renders it,
	    // or this fails on the next line.
	    Hidden hidden = (Hidden) getForm().getControl(getName() + HIDDEN);
	    hidden.updateStateFromRequest();
	    String newValue = hidden.getValue();
	    
	    if (newValue != null)
	    {
	        setColorValue(newValue);
	    }
	   
	}
	
	/**
	 * Set the color to set the preview swatch to.
	 * @param colorValue
	 */
    public void setColorValue(String colorValue) {
    	m_colorValue = colorValue;
    }
    /**
	 * Get the color set for the preview swatch.
	 */
    public String getColorValue() {
    	return m_colorValue;
    }
    
    /**
	 * Set the number of rows in the color dropdown menu.
	 * @param count
	 */
    public void setNumberOfRows(String count) {
    	m_numberofrows = count;
    }
    /**
	 * Get the number of rows in the color dropdown menu.
	 */
    public String getNumberOfRows() {
    	return m_numberofrows;
    }
    
    /**
	 * Set the width of the preview swatch.
	 * @param width
	 */
    public void setWidth(String width) {
    	m_width = width;
    }
    
    /**
	 * Get the width of the preview swatch.
	 */
    public String getWidth() {
    	return m_width;
    }
    
    /**
	 * Set the height of the preview swatch.
	 * @param height
	 */
    public void setHeight(String height) {
    	m_height = height;
    }
    
    /**
	 * Get the height of the preview swatch.
	 */
    public String getHeight() {
    	return m_height;
    }
    
    
    public void setTooltip(String strTooltip) {
    	setToolTip(strTooltip);
	}
    public String getTooltip() {
    	return getToolTip();
	}
    
    
    
}
