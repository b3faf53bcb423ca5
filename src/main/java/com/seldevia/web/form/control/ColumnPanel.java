/*
 * Panel that also stores a column name, set and returned unchanged by its accessors.
 */
package com.seldevia.web.form.control;

/** Columnpanel
 *
 */

public class ColumnPanel extends Panel
{
	private String m_strColumnName = null;

	public String getColumnName()
	{
		return m_strColumnName;
	}

	public void setColumnName(String strColumnName)
	{
		m_strColumnName = strColumnName;
	}


}
