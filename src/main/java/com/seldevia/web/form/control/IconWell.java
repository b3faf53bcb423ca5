/*
 * Holds a group of icon controls plus a string value, and that value is compared with icon names
 * to decide which icon is selected. Icons are added with addIconToWell and read back through an
 * iterator in the order they were added. Alignment, border, orientation and background image paths
 * for each state are stored for rendering, with the images defaulting to paths under
 * images/iconwell. onclick is added to the inherited event names.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents <code>&lt;div></code> tag that renders an "iconwell". An iconwell is a group of icons -- represented by
 * icon controls -- one of which can be selected by the user.
 * 
 */
public class IconWell extends com.seldevia.web.form.control.StringInputControl
{
	/**
	 * Registered icons in insertion order; duplicates are kept, and no method here removes
	 * entries.
	 */
	private ArrayList m_iconWellIcons = new ArrayList();

	// Constants
	public static final String ALIGN_CENTER = "center";

	public static final String PROPERTY_HIDDEN = "hidden";

	public static final String EVENT_ONCLICK = "onclick";

	private static final String[] s_strEventNames = { EVENT_ONCLICK };

	/**
	 * Starts as center; setAlign accepts any string, including null.
	 */
	private String m_strAlign = ALIGN_CENTER;

	private String m_strBorder = null;

	private String m_strOrientation = null;

	// Styles
	private static final String DEFAULT_ALIGN = ALIGN_CENTER;

	private static final String DEFAULT_SELECTED_BG_IMAGE = "images/iconwell/selectedBg.gif";

	private static final String DEFAULT_NORMAL_BG_IMAGE = "images/iconwell/normalBg.gif";

	private static final String DEFAULT_HIGHLIGHTED_BG_IMAGE = "images/iconwell/highlightedBg.gif";

	private static final String DEFAULT_DISABLED_BG_IMAGE = "images/iconwell/disabledBg.gif";

	private String m_strSelectedBgImage = DEFAULT_SELECTED_BG_IMAGE;

	private String m_strNormalBgImage = DEFAULT_NORMAL_BG_IMAGE;

	private String m_strHighlightedBgImage = DEFAULT_HIGHLIGHTED_BG_IMAGE;

	private String m_strDisabledBgImage = DEFAULT_DISABLED_BG_IMAGE;

	public String[] getEventNames()
	{
		// Combines the inherited event names with onclick.
		return Util.concatarray(super.getEventNames(), s_strEventNames);
	}

	public IconWell()
	{
		super();
	}

	/*
	* Registers an icon with the iconwell
	*/
	public void addIconToWell(Control iconwellIcon)
	{
		m_iconWellIcons.add(iconwellIcon);
	}

	public Iterator getIconsFromWell()
	{
		return m_iconWellIcons.iterator();
	}

	/**
	 * The desired alignment of the icons.
	 */
	public String getAlign()
	{
		return m_strAlign;
	}

	public void setBorder(String border)
	{
		m_strBorder = border;
	}

	public String getBorder()
	{
		return m_strBorder;
	}

	public void setAlign(String align)
	{
		m_strAlign = align;
	}

	public String getRenderOrientation()
	{
		return m_strOrientation;
	}

	public void setRenderOrientation(String orienation)
	{
		m_strOrientation = orienation;
	}

	// Styles
	public final String getNormalBgImage()
	{
		return m_strNormalBgImage;
	}

	/**
	 * The background setters store any value, including null, with no fallback to the defaults.
	 */
	public final void setNormalBgImage(String bgImage)
	{
		m_strNormalBgImage = bgImage;
	}

	public final String getDisabledBgImage()
	{
		return m_strDisabledBgImage;
	}

	public final void setDisabledBgImage(String bgImage)
	{
		m_strDisabledBgImage = bgImage;
	}

	public final String getSelectedBgImage()
	{
		return m_strSelectedBgImage;
	}

	public final void setSelectedBgImage(String bgImage)
	{
		m_strSelectedBgImage = bgImage;
	}

	public final String getHighlightedBgImage()
	{
		return m_strHighlightedBgImage;
	}

	public final void setHighlightedBgImage(String bgImage)
	{
		m_strHighlightedBgImage = bgImage;
	}
	
    // Returns true if the iconwell's value names the given icon.
    protected boolean isIconSelected(IconWellIcon icon)
    {
    	boolean retVal = false;
    	
    	String iconwellValue = getValue();
    	if (iconwellValue != null)
        {
    		// A null or empty value selects no icon; otherwise the match is exact and
    		// case-sensitive, so the value "Print" selects an icon named "Print" but not one named
    		// "print".
    		if (iconwellValue.length() > 0 )
    		{
    			retVal = iconwellValue.equals(icon.getName());
    		}
        }
    	
    	return retVal;
    }

}
