package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.AccessibilityService;

/**
 * Simple button control which wraps an action ID and some associated properties specific
 * to buttons.
 */
public class ActionButton
	extends ActionControl
{
	//
	// default values for properties
	//
	protected static final String DEFAULT_ALIGN = "center";
	protected static final String DEFAULT_HEIGHT = "16";

	//
	// property api
	//
	/**
	 * @param strLabel The label.
	 */
	public void setLabel( String strLabel )
	{
		m_strLabel = strLabel;
	}

	/**
	 * @return String.
	 */
	public String getLabel()
	{
		return m_strLabel;
	}

	/**
	 * @return String.
	 */
	public String getWidth()
	{
		return m_strWidth;
	}

	/**
	 * @param strWidth The width.
	 */
	public void setWidth( String strWidth )
	{
		m_strWidth = strWidth;
	}

	/**
	 * @return String.
	 */
	public String getHeight()
	{
		return m_strHeight;
	}

	/**
	 * @param strHeight The height.
	 */
	public void setHeight( String strHeight )
	{
		m_strHeight = strHeight;
	}

	/**
	 * @param strImageFolder The imagefolder.
	 */
	public void setImagefolder( String strImageFolder )
	{
		m_strImageFolder = strImageFolder;
	}

	/**
	 * @return String.
	 */
	public String getImagefolder()
	{
		return m_strImageFolder;
	}

	/**
	 * @param strAlign The align.
	 */
	public void setAlign( String strAlign )
	{
		m_strAlign = strAlign;
	}

	/**
	 * @return String.
	 */
	public String getAlign()
	{
		return m_strAlign;
	}

	/**
	 * @param strDisabledclass The disabledclass.
	 */
	public void setDisabledclass( String strDisabledclass )
	{
		m_strDisabledclass = strDisabledclass;
	}

	/**
	 * @return String.
	 */
	public String getDisabledclass()
	{
		return m_strDisabledclass;
	}

	/**
	 * @param strDisabledstyle The disabledstyle.
	 */
	public void setDisabledstyle( String strDisabledstyle )
	{
		m_strDisabledstyle = strDisabledstyle;
	}

	/**
	 * @return String.
	 */
	public String getDisabledstyle()
	{
		return m_strDisabledstyle;
	}

	//
	// Control method overrides
	//

	public String getId()
	{
		// The ID is initialized lazily on every read so it is in place before the superclass
		// returns it.
		initializeId();

		return super.getId();
	}

	public String getId( String strHandler )
	{
		initializeId();

		return super.getId( strHandler );
	}

	//
	// Control.ControlFocus override
	//

	/**
	 * Indicates if the actionbutton can accept focus
	 */
	public boolean canAcceptFocus()
	{
		// with all accessibility features on, the button is always treated as focused
		if (AccessibilityService.isAllAccessibilitiesEnabled() && !m_bHasFocus)
			m_bHasFocus = true;

		// Focus still requires the button to be enabled and visible, even when the flag is set.
		return isEnabled() && isVisible() && m_bHasFocus;
	}

	/**
	 * Flags the button as having received focus.
	 */
	public void setFocus()
	{
		// The flag is set before the superclass call so canAcceptFocus reports true for the rest
		// of this control's life.
		m_bHasFocus = true;
		super.setFocus();
	}

	//
	// events
	//
	public static final String EVENT_ONCLICK = "onclick";

	//
	// member data
	//
	private String m_strLabel = null;
	private String m_strWidth = null;
	/**
	 * Matches DEFAULT_HEIGHT but is written as a literal, so changing the constant does not change
	 * this default.
	 */
	private String m_strHeight = "16";
	private String m_strImageFolder = null;
	private String m_strAlign = DEFAULT_ALIGN;
	private String m_strDisabledclass = null;
	private String m_strDisabledstyle = null;
	private boolean m_bHasFocus = false;
}
