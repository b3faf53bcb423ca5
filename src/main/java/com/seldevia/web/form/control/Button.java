/*
 * Button control model that holds the label, size, alignment, disabled class and style, and the
 * normal and disabled image sources, and adds "onclick" to the events its parent declares. Both id
 * getters call initializeId before delegating, so ids are set up on first request. A focus flag,
 * set by setFocus or by enabled accessibility, decides together with the enabled and visible state
 * whether the button can take focus.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

public class Button extends Control
{
	public static final String EVENT_ONCLICK = "onclick";
	public static final String PROPERTY_BUTTON = "btn";
	protected static final String DEFAULT_ALIGN = "center";
	protected static final String DEFAULT_IMG_BTN_HEIGHT = "15";
	private String m_strLabel;
	private boolean m_bDefault;
	private String m_strWidth;
	private String m_strHeight;
	private String m_strImageFolder;
	private String m_strAlign;
	private String m_strDisabledclass;
	private String m_strDisabledstyle;
	private String m_strSrc;
	private String m_strSrcDisabled;
	private boolean m_bHasFocus;
	/**
	 * Set only from classes in this package, because its setter is package-private; it can be read
	 * from anywhere.
	 */
	private String m_testIdentity = null;

	public Button()
	{
		m_strLabel = null;
		m_bDefault = false;
		m_strWidth = null;
		m_strHeight = null;
		m_strImageFolder = null;
		m_strAlign = "center";
		m_strDisabledclass = null;
		m_strDisabledstyle = null;
		m_strSrc = null;
		m_strSrcDisabled = null;
		m_bHasFocus = false;
	}

	/**
	 * Keeps all of the parent's event names and appends "onclick" to them.
	 */
	public String[] getEventNames()
	{
		return Util.concatarray(super.getEventNames(), new String[] {
			"onclick"
		});
	}

	public String getLabel()
	{
		return m_strLabel;
	}

	public void setLabel(String strLabel)
	{
		m_strLabel = strLabel;
	}

	public boolean isDefault()
	{
		return m_bDefault;
	}

	public void setDefault(boolean bDefault)
	{
		m_bDefault = bDefault;
	}

	public String getWidth()
	{
		return m_strWidth;
	}

	public void setWidth(String strWidth)
	{
		m_strWidth = strWidth;
	}

	public String getHeight()
	{
		return m_strHeight;
	}

	public void setHeight(String strHeight)
	{
		m_strHeight = strHeight;
	}

	public void setImagefolder(String strImageFolder)
	{
		m_strImageFolder = strImageFolder;
	}

	public String getImagefolder()
	{
		return m_strImageFolder;
	}

	public void setAlign(String strAlign)
	{
		m_strAlign = strAlign;
	}

	public String getAlign()
	{
		return m_strAlign;
	}

	public void setDisabledclass(String strDisabledClass)
	{
		m_strDisabledclass = strDisabledClass;
	}

	public String getDisabledclass()
	{
		return m_strDisabledclass;
	}

	public void setDisabledstyle(String strDisabledStyle)
	{
		m_strDisabledstyle = strDisabledStyle;
	}

	public String getDisabledstyle()
	{
		return m_strDisabledstyle;
	}

	public void setSrc(String strSrc)
	{
		m_strSrc = strSrc;
	}

	public String getSrc()
	{
		return m_strSrc;
	}

	public void setSrcDisabled(String strSrcDisabled)
	{
		m_strSrcDisabled = strSrcDisabled;
	}

	public String getSrcDisabled()
	{
		return m_strSrcDisabled;
	}

	/**
	 * initializeId runs before the parent returns the id, so the id is set up no matter which
	 * getter is called first.
	 */
	public String getId()
	{
		initializeId();
		return super.getId();
	}

	public String getId(String strKey)
	{
		initializeId();
		return super.getId(strKey);
	}

	final void setTestIdentity(String test_identity)
	{
		m_testIdentity = test_identity;
	}

	public final String getTestIdentity()
	{
		return m_testIdentity;
	}

	/**
	 * When accessibility is fully enabled, this call sets the focus flag, and the flag stays set
	 * afterwards. The result is true only if the button is also enabled and visible; a hidden
	 * button returns false even with the flag set.
	 */
	public boolean canAcceptFocus()
	{
		if(AccessibilityService.isAllAccessibilitiesEnabled())
			m_bHasFocus = true;
		return isEnabled() && isVisible() && m_bHasFocus;
	}

	/**
	 * The flag is set before the parent call, so later canAcceptFocus calls return true whenever
	 * the button is enabled and visible.
	 */
	public void setFocus()
	{
		m_bHasFocus = true;
		super.setFocus();
	}
}
