/*
 * Turns a DataProvider's results into reporting column metadata and rows. getMetaData builds
 * string-typed column info from the visible column descriptors. getRows saves the provider's
 * paging state, switches paging off to read every result row, puts each requested attribute into a
 * cell, formats the cells and then restores the saved paging state. Cells are formatted by the
 * supplied ITableDataFormatter, or by name-based default rules when none is given.
 */
package com.seldevia.web.formext.reporting;

import com.seldevia.web.common.reporting.Cell;
import com.seldevia.web.common.reporting.ColumnInfo;
import com.seldevia.web.common.reporting.ITableDataFormatter;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.control.docbase.format.DocFormatValueFormatter;
import com.seldevia.web.formext.control.docbase.format.DocsizeValueFormatter;
import com.seldevia.web.formext.control.docbase.format.FolderExclusionFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableDataProviderUtil {

	public static MetaData getMetaData(List<ColumnDescriptor> columns){
		List<ColumnInfo> metadata = new ArrayList<ColumnInfo>();
		
		// Hidden descriptors are skipped, so the metadata holds only visible columns, in
		// descriptor order, each typed as STRING.
		for(ColumnDescriptor cd : columns){
			boolean visible = cd.isVisible();
			if(visible){
				String name =  cd.getAttribute();
				String label = cd.getLabel();
				metadata.add(new ColumnInfo(name, ColumnInfo.TYPE.STRING, label));
			}
		}

		return new MetaData(metadata);
	}
	
	public static Iterator<Row> getRows(DataProvider dp, List<String> columnsAttr){
		return TableDataProviderUtil.getRows(dp, columnsAttr, null);
	}
	
	public static Iterator<Row> getRows(DataProvider dp, List<String> columnsAttr, ITableDataFormatter formatter){
		List<Row> rows = new ArrayList<Row>();
		
		// The paging flag and current page are saved here and restored after the loop, so the
		// caller's page view is unchanged once all rows have been read.
		boolean pagedStatus = dp.isPaged();
		int currentPage = dp.getCurrentPage();
		dp.firstPage();
		dp.setPaged(false);

		dp.initBind();
		// The do-while reads a row before it calls nextRow, so an empty result is checked first
		// and then yields no rows.
		if(dp.getResultsCount()>0){
			do{
				Map<String, Cell<String>> cells = null;
				cells = new HashMap<String, Cell<String>>();				

				for(String columnName : columnsAttr){

					try{
						String value = dp.getDataField(columnName);
						cells.put(columnName, new Cell<String>(value));
					}catch(DataBoundException e){
						// An attribute the provider cannot supply gives an empty cell instead of
						// dropping the row.
						cells.put(columnName, new Cell<String>(""));
					}
				}
				formatCells(cells, formatter, dp);
				
				rows.add(new Row(cells));
			}while(dp.nextRow());
		}

		dp.setPaged(pagedStatus);
		dp.setCurrentPage(currentPage);
		
		return rows.iterator();
	}

	/*
	 * Formats every cell value with the given formatter, or with the default
	 * formatting when no formatter is given.
	 */
	private static void formatCells(Map<String, Cell<String>> cells, ITableDataFormatter formatter, DataProvider dp){
		Iterator<String> names = cells.keySet().iterator();
		while(names.hasNext()){
			String name = names.next();
			Cell<String> cell = cells.get(name);
			String value = cell.getValue();
			String originalValue = value;
			// The object type of the current row is passed to the formatter, so
			// DocsizeValueFormatter and FolderExclusionFormatter can take it into account.
			String type = dp.getDataField("r_object_type");
			if(formatter==null)
				value = formatDataFieldValue(name, value, type, dp);
			else
				value = formatter.getFormattedValue(name, value, type);
			cell.setValue(value);
		}
	}
	
	private static String formatDataFieldValue(String name, String value, String type, DataProvider dp)
	{
		String formatedValue = null;
		// Title, authors and version label values go to FolderExclusionFormatter; every other
		// column is matched by name, and then by column type, in the branches below.
		if(!(name.equals("title") || name.equals("authors") || name.equals("r_version_label"))) {
			if(name.equals("a_content_type"))
				formatedValue = (new DocFormatValueFormatter()).format(value);
			else
			if(name.equals("r_content_size")) {
				DocsizeValueFormatter dsvf = new DocsizeValueFormatter();
				dsvf.setType(type);
				formatedValue = dsvf.format(value);
			} else
			if(name.equals("r_creation_date") || name.equals("r_modify_date") || name.equals("r_access_date"))
				formatedValue = (new DateValueFormatter()).format(value);
			else
			if(name.equals("score")) {
				// Score is a fraction shown as a truncated percentage, for example 0.857 becomes
				// "85%". An empty value gives an empty cell; another non-numeric value throws
				// NumberFormatException.
				if("".equals(value)) {
					formatedValue = "";
				} else {
					float score = Float.parseFloat(value);
					int iScore = 0;
					if(score != 0.0F)
						iScore = (int)(score * 100F);
					formatedValue = String.valueOf(iScore) + "%";
				}
			} else
			if(dp.getColumnType(name) == 4)
				formatedValue = (new DateValueFormatter()).format(value);
			else {
				formatedValue = value;
			}
		} else {
			FolderExclusionFormatter fef = new FolderExclusionFormatter();
			fef.setType(type);
			formatedValue = fef.format(value);
		}
		// A formatter that returns the "&nbsp;" placeholder yields an empty cell value instead.
		if(formatedValue.equals("&nbsp;"))
			formatedValue = "";
		return formatedValue;
	}	
}
