/*
 * Builds the argument list for a column editor dialog from a data table's schema and then launches
 * that editor. Three lists of String[]{id, name} pairs are gathered: every selectable schema
 * column, the default summary columns (settings read with a null user), and the logged-in user's
 * summary columns. The user's list falls back to the default list when the user's settings return
 * no column array. All three lists pass through the same type filter, and any DfException while
 * reading is rethrown unchecked before the editor is set up.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.collaboration.IDataTableSummarySettings;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to launch the column selector for a data table.
 *
 */
public class DataTableColumnSelector extends ColumnSelector
{
	public DataTableColumnSelector()
	{
	}

	/**
	 * The ArgumentList passed in is filled with the editor arguments and handed to the launched
	 * editor, whose result goes to the given listener.
	 */
	public static void launchColumnPreferenceComponent(IReturnListener listener, Form form, ArgumentList list, IDataTable table, IDfSession session)
	{
		String strAllColumns = "columns";
		String strSelectedColumns = "selectedColumns";
		String strColumnEditorName = "columnselector";
		String strColumnEditorContainerName = "columnselectorcontainer";
		String strTitle;
		List selectedColumns;
		List allColumns;
		List defaultSelectedColumns;

		try 
		{
			IDataTableSchema schema = table.getSchema();
			IDfList allColumnList = schema.enumColumns();
				
			// Every list built here holds two-element String arrays of column id and column name,
			// the shape passed to the column editor.
			allColumns = new ArrayList();
			for(int i=0;i<allColumnList.getCount();i++)
			{
				IDataTableColumn aColumn = (IDataTableColumn)allColumnList.get(i);
				if(allowedToBeSelected(aColumn))
					allColumns.add(new String[]{aColumn.getId(), aColumn.getName()});
			}

			/*
			 * Use default settings unless the user defines own.
			 */
			
			IDataTableSummarySettings defaultSettings = table.getDataTableSettings((IDfUser) null);
			defaultSelectedColumns = new ArrayList();
			String asDefaultColumns[] = defaultSettings.getSummaryColumns();
			for(int index = 0 ; index < asDefaultColumns.length; index++)
			{
				// An id that yields a null column is dropped by allowedToBeSelected instead of
				// failing on getId.
				IDataTableColumn aColumn = schema.getColumn(asDefaultColumns[index]);
				if(allowedToBeSelected(aColumn))
					defaultSelectedColumns.add(new String[]{aColumn.getId(), aColumn.getName()});
			}

			/*
			 * Get the settings of the logged-in user.
			 */
			
			
			IDataTableSummarySettings settings = table.getDataTableSettings(session.getUser(session.getLoginUserName()));
	
	
			selectedColumns = new ArrayList();
			String asSelectedColumns[] = settings.getSummaryColumns();
			
			// A null array means the user has no own selection, so the default list object itself
			// is reused. An empty array instead gives an empty selection.
			if(asSelectedColumns != null)
			{
				for(int index = 0 ; index < asSelectedColumns.length; index++)
				{
					IDataTableColumn aColumn = schema.getColumn(asSelectedColumns[index]);
					if(allowedToBeSelected(aColumn))
						selectedColumns.add(new String[]{aColumn.getId(), aColumn.getName()});
				}
			}
			else
				selectedColumns = defaultSelectedColumns;
			
			// The table must also be an IDfSysObject for this cast. A table named "Tasks" gives
			// the title "Columns for Datatable Tasks".
			strTitle = "Columns for Datatable " + ((IDfSysObject)table).getObjectName();
				
		} 
		catch (DfException dfException) 
		{
			throw new WrapperRuntimeException(dfException);
		} 

		// The editor gets all columns under "columns", the current choice under "selectedColumns"
		// and the defaults under "defaultSelectedColumns".
		ColumnListUtil.setupColumnEditorArgs(list, 
				strAllColumns,
				allColumns,
				strSelectedColumns,
				selectedColumns,
				strTitle,
				null, 
				true,
				"defaultSelectedColumns",
				defaultSelectedColumns,
				true);
		ColumnListUtil.launchColumnEditor(listener, form, list, strColumnEditorName, strColumnEditorContainerName);			
	}
	
	// Column types 9 and 12 cannot be selected for display
	private static boolean allowedToBeSelected(IDataTableColumn aColumn)
	{
		// A null column counts as not selectable, which covers ids the schema did not resolve.
		if(aColumn == null)
			return false;
		
		int nType = aColumn.getType();
		return(9 != nType && 12 != nType);
	}
}
