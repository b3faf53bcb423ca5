package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.control.ControlHierarchyHelper;
import com.seldevia.web.form.control.TableElement;

/**
 * A Datagrid row enables defining an alternate style and class.
 */
public class DatagridRow extends TableElement {
	/**
	 * Returns the style to use for alternating rows.
	 */
	public String getAltStyle() {
		return m_strAltStyle;
	}

	/**
	 * Sets the style to use for alternating rows.
	 */
	public void setAltStyle(String strStyle) {
		m_strAltStyle = strStyle;
	}

	/**
	 * Returns the CSS class to use for alternating rows.
	 */
	public String getAltClass() {
		return m_strAltClass;
	}

	/**
	 * Sets the CSS class to use for alternating rows.
	 */
	public void setAltClass(String strClass) {
		m_strAltClass = strClass;
	}

	/**
	 * Returns the number of columns to define for each row.
	 */
	public int getColumnCount() {
		// The default 0 means cells are defined one by one; DatagridRowBreakTag requires 0.
		return m_nColumns;
	}

	/**
	 * Sets the number of columns to define for the datagrid row.
	 * 
	 * @param columns the number of columns to define
	 */
	public void setColumnCount(int columns) {
		m_nColumns = columns;
	}

	/**
	 * Sets the test identifier of the row.
	 * 
	 * @param strIdentity an identifier for the control
	 */
	void setTestIdentity(String strIdentity) {
		m_testIdentity = strIdentity;
	}

	/**
	 * Returns the test identifier of the row.
	 */
	public String getTestIdentity() {
		return m_testIdentity;
	}

	public Datagrid getDatagrid() {
		// The grid is cached once found. A null result is not cached, so the lookup repeats until
		// a grid is found.
		if (m_containingDatagrid == null) {
			m_containingDatagrid = (Datagrid) ControlHierarchyHelper.findContainerWithClass(this, Datagrid.class);
		}
		return m_containingDatagrid;
	}

	private String m_strAltStyle = null;

	private String m_strAltClass = null;

	private int m_nColumns = 0;

	private String m_testIdentity = null;

	private Datagrid m_containingDatagrid = null;
}
