/*
 * Holds a list view's column definitions, its row list and display settings such as title, size,
 * styles, change handler and a flag for deleting the last row. The row list is never null, because
 * construction creates one and setRows swaps null for an empty list, so addRow and clearRows can
 * be called at any time. The data field name is derived from the control name.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.Control;

import java.util.ArrayList;
import java.util.List;

/**
 * Control holding the columns and rows of a list view
 *
 */
public class ListView extends Control
{
	private String m_strTitle = "";
	
	private String m_strWidth = "100%";

	private String m_strHeight = "150px";
	
	private String m_strOnChangeHandler = "";
	
	private String m_strHeaderStyle = "listviewheader";

	private String m_strDataStyle = "";

	private String m_strDataSelectionStyle = "listviewselecteddata";
	
	/**
	 * Held as the string "false" or another value, not as a boolean.
	 */
	private String m_strDeleteLastRow = "false";
	
	/**
	 * Null until setColumns is called.
	 */
	private List m_columnData = null;
	
	private List m_items = new ArrayList();
	
    /**
     * Suffixes appended to the control name; only SUFFIX_DATAFIELD is used inside this class.
     */
    public static final String SUFFIX_HEADER = "_header";
    public static final String SUFFIX_CONTENT = "_content";
    public static final String SUFFIX_DATAFIELD = "_data";

	public ListView() {
	}

	public void setColumns(List columns) {
		m_columnData = columns;
	}
	
	public List getColumns() {
		return m_columnData;
	}
	public String getTitle() {
		return m_strTitle;
	}

	public void setTitle(String title) {
		m_strTitle = title;
	}

	public String getWidth() {
		return m_strWidth;
	}

	public void setWidth(String width) {
		m_strWidth = width;
	}

	public String getHeight() {
		return m_strHeight;
	}

	public void setHeight(String height) {
		m_strHeight = height;
	}

	public void setOnchange(String strOnChangeHandler) {
		m_strOnChangeHandler = strOnChangeHandler;
	}

	public String getOnchange() {
		return m_strOnChangeHandler;
	}
	
	public void setHeaderStyle(String strHeaderStyle) {
		m_strHeaderStyle = strHeaderStyle;
	}
	
	public String getHeaderStyle() {
		return m_strHeaderStyle;
	}
	
	public void setDataStyle(String strDataStyle) {
		m_strDataStyle = strDataStyle;
	}
	
	public String getDataStyle() {
		return m_strDataStyle;
	}
	
	public List getRows() {
		return m_items;
	}
	
	public void setRows(List items) {
		
		m_items = items;
		// Replacing null with an empty list keeps addRow and clearRows from failing on a null
		// list.
		if (m_items == null) {
			m_items = new ArrayList();
		}
	}
	
	/**
	 * Appends to whatever list setRows last stored, so a caller's list given to setRows is changed
	 * too.
	 */
	public void addRow(ListViewRow row) {
		m_items.add(row);
	}
	
	public void clearRows() {
		m_items.clear();
	}
	
	public void setDataSelectionStyle(String strDataSelectionStyle) {
		m_strDataSelectionStyle = strDataSelectionStyle;
	}
	
	public String getDataSelectionStyle() {
		return m_strDataSelectionStyle;
	}	
	
	/**
	 * Example: a control named "files" gives "files_data".
	 */
	public String getDataFieldName() {
		return (getName() + SUFFIX_DATAFIELD);
	}
	
	public String getDeleteLastRow() {
		return m_strDeleteLastRow;
	}
	
	public void setDeleteLastRow(String delete) {
		m_strDeleteLastRow = delete;
	}
}
