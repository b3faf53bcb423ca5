/*
 * Image control holding plain image attributes (source, alt text, label, size, border and spacing)
 * as strings, and adding onclick to the event names it inherits.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

public class Image extends Control
{
	public static final String EVENT_ONCLICK = "onclick";

	// begin <events>
	public String[] getEventNames()
	{
		// Appends onclick to the superclass's event names instead of replacing them.
		String[] arrEvents = new String[] { EVENT_ONCLICK };
		return Util.concatarray(super.getEventNames(), arrEvents);
	}

	// end <events>
		
	// begin <properties>
	public static final String PROPERTY_IMAGE = "img";
	// end <properties>

	// begin <attributes>
	private static final String DEFAULT_BORDER = "0";
	/**
	 * Every attribute is stored as given, with no parsing or checks; width and height stay
	 * strings.
	 */
	private String m_strSrc = null;
	private String m_strAlttext = null;
	private String m_strLabel = null;
	private String m_strWidth = null;
	private String m_strHeight = null;
	/**
	 * Border starts at "0"; every other attribute starts null.
	 */
	private String m_strBorder = DEFAULT_BORDER;
	private String m_strHspace = null;
	private String m_strVspace = null;
	
	public void setSrc(String strSrc)
	{
		m_strSrc = strSrc;
	}
	public String getSrc()
	{
		return m_strSrc;
	}

	public void setAlttext(String strAlttext)
	{
		m_strAlttext = strAlttext;
	}
	
	public String getAlttext()
	{
		return m_strAlttext;
	}

	public void setLabel(String strLabel)
	{
		m_strLabel = strLabel;
	}
	public String getLabel()
	{
		return m_strLabel;
	}

	public void setWidth(String strWidth)
	{
		m_strWidth = strWidth;
	}
	public String getWidth()
	{
		return m_strWidth;
	}

	public void setHeight(String strHeight)
	{
		m_strHeight = strHeight;
	}
	public String getHeight()
	{
		return m_strHeight;
	}

	public void setBorder(String strBorder)
	{
		m_strBorder = strBorder;
	}
	public String getBorder()
	{
		return m_strBorder;
	}

	public void setHspace(String strHspace)
	{
		m_strHspace = strHspace;
	}
	public String getHspace()
	{
		return m_strHspace;
	}

	public void setVspace(String strVspace)
	{
		m_strVspace = strVspace;
	}
	public String getVspace()
	{
		return m_strVspace;
	}
	// end <attributes>
}
