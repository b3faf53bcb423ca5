package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.reporting.ColumnInfo;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.form.control.databound.ColumnDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A field handler class that encapsulates determination and generation
 * of some other content related to datagrid.
 */
abstract public class DatagridColumnFieldHandler
	extends UIValidationFieldHandler
{
	/**
	 * Convenience method to generate meta data from the list of column descriptors.
	 * @param listColumnDescriptors list of column descriptors
	 * @return MetaData generated meta data
	 */
	protected MetaData getMetaData(List listColumnDescriptors)
	{
		// Visible columns only.
		return _getMetaData(listColumnDescriptors, false);
	}

	/**
	 * Convenience method to generate meta data including all hidden
	 * columns from the list of column descriptors.
	 * @param listColumnDescriptors list of column descriptors
	 * @return MetaData generated meta data
	 */
	protected MetaData getAllMetaData(List listColumnDescriptors)
	{
		// Includes hidden columns, so a selector can offer every configured column.
		return _getMetaData(listColumnDescriptors, true);
	}

	/**
	 * Generates meta data from the list of column descriptors with optional
	 * processing of hidden columns.
	 * @param listColumnDescriptors list of column descriptors
	 * @param boolIncludeHidden boolean value indicating whether hidden columns
	 * shall be included.
	 * @return MetaData generated meta data
	 */
	private static MetaData _getMetaData(List listColumnDescriptors, boolean boolIncludeHidden)
	{
        // Every column is typed as STRING, whatever its real data type, named by its descriptor
        // attribute and labelled by its descriptor label. Descriptor order is kept.
        List listColumnInfo = new ArrayList();
        
        ColumnDescriptor cd;
        for (Iterator iColumns = listColumnDescriptors.iterator(); iColumns.hasNext(); )
		{
            cd = (ColumnDescriptor) iColumns.next();

			// check if we need/want hidden columns
			if (boolIncludeHidden || cd.isVisible())
			{
				String strName = cd.getAttribute();
				String strLabel = cd.getLabel();
				ColumnInfo columnInfo = new ColumnInfo(strName, ColumnInfo.TYPE.STRING, strLabel);
				
				listColumnInfo.add(columnInfo);
			}
        }

       	return new MetaData(listColumnInfo);
	}
}
