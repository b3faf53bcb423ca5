package com.seldevia.web.form.control;

import com.seldevia.web.form.Util;

/**
 *  Represents the icon to be rendered inside of an iconwell.
 */
public class IconWellIcon extends com.seldevia.web.form.control.StringInputControl
{
	// Constants
	public final static String EVENT_ONCLICK = "onclick";

	private static final String[] s_strEventNames = { EVENT_ONCLICK };

	// Default Styles
	private static final String DEFAULT_ICON = "icons/iconwell/iconwell_unknown.gif";

	private String m_strIcon = DEFAULT_ICON;

	public String[] getEventNames()
	{
		return Util.concatarray(super.getEventNames(), s_strEventNames);
	}

	/**
	 * The icon to render.
	 */
	public final String getIcon()
	{
		return m_strIcon;
	}

	/**
	 * A null icon resets to the default image rather than storing null.
	 */
	public final void setIcon(String icon)
	{
		if (icon == null)
			m_strIcon = DEFAULT_ICON;
		else
			m_strIcon = icon;
	}

	/**
	 * The tool tip to render:
	 * This checks if the tooltip was set (and returns it if set)
	 * Otherwise returns the value of the iconWellIcon.
	 * 
	 */
	public String getToolTip()
	{
		String toolTip = super.getToolTip();
		// An empty tooltip is treated like an absent one and falls back to the value, which may
		// itself be null.
		if (toolTip == null || toolTip.length() <= 0)
		{
			toolTip = getValue();
		}
		return toolTip;
	}
}
