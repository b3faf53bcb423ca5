package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.CellList;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.util.List;
import java.util.Vector;

/**
 *	A Listview control for XForms, which renders all the child columns declared in the XForms document as table columns in a Client Browser datagrid.
 */

public class XFormsListViewControl extends XFormsControl implements IControlListener 
{
	protected static final String DELIMITER = "||";
	public static final String EVENT_ONVALUECHANGE = "onvaluechange";

	private boolean	m_widthAutoFit = false;
	private String	m_width = null;
	private boolean	m_heightAutoFit = false;
	private String	m_height = null;
	private String 	m_delimiter = null;
	private String 	m_dql = null;
	private String 	m_queryString = null;
	private boolean m_bCellListInitialized = false;
	private boolean	m_bSearchMode = false;
	
	private ListViewControl	m_xformsElement = null;
	
	// Character used to escape wildcard characters if present in the search string (either "_" or "%")
	private String		m_escapeCharacter = "\\";
		    
	// Flag is to disable context menu being launched from the listviewcontrol
	private boolean     m_enableContextMenu  = true;

	/*
	 * 	Set  width auto-fit mode
	 */
	public void setWidthAutoFit(boolean widthAutoFit)
	{
		m_widthAutoFit = widthAutoFit;
	}

	/*
	 * 	Return true if control width is set to auto. Otherwise, return false
	 */
	public boolean getWidthAutoFit()
	{
		return m_widthAutoFit;
	}

	/*
	 * 	Set control width. If the widthAutoFit is set to true, control width is ignored
	 */
	public void setWidth(String width)
	{
		m_width = width;
	}

	/*
	 * 	Return control width. If the widthAutoFit is set to true, control width is ignored
	 */
	public String getWidth()
	{
		return m_width;
	}

	/*
	 * 	Set  height auto-fit mode
	 */
	public void setHeightAutoFit(boolean heightAutoFit)
	{
		m_heightAutoFit = heightAutoFit;
	}

	/*
	 * 	Return true if control height is set to auto. Otherwise, return false
	 */
	public boolean getHeightAutoFit()
	{
		return m_heightAutoFit;
	}

	/*
	 * 	Set control height. If the heightAutoFit is set to true, control height is ignored
	 */
	public void setHeight(String height)
	{
		m_height = height;
	}

	/*
	 * 	Return control height. If the heightAutoFit is set to true, control height is ignored
	 */
	public String getHeight()
	{
		return m_height;
	}

	/*
	 * 	Set delimiter
	 */
	public void setDelimiter(String delimiter)
	{
		m_delimiter = delimiter;
	}
	
	/*
	 * 	Return delimiter
	 */
	public String getDelimiter()
	{
		// With no delimiter set, or after setDelimiter(null), "||" is returned.
		if (m_delimiter == null)
			return DELIMITER;
		else
			return m_delimiter;
	}
	
	/*
	 * Return event names
	 */
	public String[] getEventNames()
	{
		// The inherited event names come first, followed by onvaluechange.
		return (String[]) Util.concatarray(super.getEventNames(),
    	  		new String[] {EVENT_ONVALUECHANGE}
    	);
	}

	public String getDql() {
		return m_dql;
	}

	public void setDql(String dql) {
		m_dql = dql;
	}

	
	public void setElement(ListViewControl xformsElement)
	{
		m_xformsElement = xformsElement;
	}
	
	public ListViewControl getElement()
	{
		return m_xformsElement;
	}

	/*
	 *	Delegate for Columns setup for CellList and make it behavior as datagrid 
	 */
	public void onControlInitialized(Form form, Control control) 
	{
		//
		// Set columns and column labels 
		//
		if ((control instanceof CellList)) 
		{
			CellList cellList = (CellList) control;
		
			// retrun if CellList was not changed after initalization
			if (m_bCellListInitialized && !cellList.getName().startsWith(getName()))
			{
				// The first CellList reported is always configured, whatever its name. After that,
				// only cell lists whose name starts with this control's name are reconfigured.
				return;
			}

			// 
			// add columns definition
			//
			Vector<String>  fieldNames = new Vector<String>();
			Vector<String>  fieldLabels = new Vector<String>();
			
			List<ListViewControl.Column> arr = this.getColumnsDefinitions();
			int nSize = arr.size();
			
			for (ListViewControl.Column col : arr)
			{
				// Hidden columns are skipped. Labels and names are added together, so position i
				// in the labels array matches position i in the fields array.
				if (col.isVisible())
				{
					fieldLabels.add(col.getLabel());
					fieldNames.add(col.getName());
				}
			}

			String [] arrLabels = new String [fieldLabels.size()];
			fieldLabels.toArray(arrLabels);
			
			String [] arrFields = new String [fieldNames.size()];
			fieldNames.toArray(arrFields);
			
			cellList.setFields(arrFields);
			cellList.setLabels(arrLabels);
			
			m_bCellListInitialized = true;
		}
		
	}

	/*
	 * Set query string
	 */
	public void setQueryString(String queryString)
	{
		m_queryString = queryString;
	}

	/*
	 * Retrun query string
	 */
	public String getQueryString()
	{
		return m_queryString;
	}
	
	/*
	 * Retrun true if this XForm ListView is used to perform search
	 */
	public boolean isSearchMode()
	{
		return m_bSearchMode;
	}
	
	/*
	 * Set search mode
	 */
	public void setSearchMode(boolean bSearch)
	{
		m_bSearchMode = bSearch;
	}
	

	/*
	 * 	Return column definition, which includes columnname, column label, sortable, icontype
	 */
	public List <ListViewControl.Column> getColumnsDefinitions()
	{
		// setElement must have been called first; with no element set this throws
		// NullPointerException.
		return m_xformsElement.getColumns();
	}


	/*
	 * 	Return the definition of the column with the given name, or null if there is none
	 */
	public ListViewControl.Column getColumn(String column) {
		List<ListViewControl.Column> arr = this.getColumnsDefinitions();
		// A null or empty column list returns null. With duplicate names, the first match is
		// returned.
		if (arr == null || arr.size() == 0) {
			return null;
		}
		for (ListViewControl.Column col : arr) {
			if (col.getName().equals(column)) {
				return col;
			}
		}
		return null;
	}
	
	public String getEscapeCharacter(){
		return m_escapeCharacter;
	}
	
	public void setEscapeCharacter(String ec){
		m_escapeCharacter = ec;
	}
	
   /**
     *  Accessor for enableContextMenu attribute
     */
	public void setEnableContextMenu(boolean value)
    {
        m_enableContextMenu = value;
    }

    /**
     *  Accessor for enableContextMenu attribute.
     */
	public boolean getEnableContextMenu()
    {
        return m_enableContextMenu;
    }

}
