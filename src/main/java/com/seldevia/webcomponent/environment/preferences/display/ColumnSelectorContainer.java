/*
 * A dialog container that appends the displaytitle launch argument to its MSG_TITLE string, so the
 * column editor's title can carry the label passed in by the launcher.
 */
package com.seldevia.webcomponent.environment.preferences.display;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.DialogContainer;

public class ColumnSelectorContainer extends DialogContainer
{
	private String m_strDisplayTitle = null;
	private static final String ARG_DISPLAY_TITLE = "displaytitle";
	private static final String NLS_TITLE="MSG_TITLE";

	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		m_strDisplayTitle = args.get(ARG_DISPLAY_TITLE);
	}

	public String getString(String strName)
	{
		String baseString = super.getString(strName);
		StringBuffer buff = new StringBuffer(128);
		// Only MSG_TITLE with a non-empty display title changes. Base "Columns" and title
		// "Documents" give "Columns: Documents", and a null or empty base gives just "Documents".
		if (strName.equals(NLS_TITLE) && (m_strDisplayTitle != null) && (m_strDisplayTitle.length() > 0))
		{
			if ((baseString != null) && (baseString.length() > 0))
			{
				buff.append(baseString);
				buff.append(": ");
			}
			buff.append(m_strDisplayTitle);
			baseString = buff.toString();
		}
		return baseString;
	}
}
