package com.seldevia.web.common.reporting;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * Interface for providing Rows data. 
 * Prereqisite: Model needs to implement an interface to provide Rows data based on rowSelection parameter.
 * Consumer: CSVFormatter consume this interface to produce CSV output based on rowSelection parameter.
 *
 */
public interface ITableRowsDataProvider {
	
	/**
	 * Returns iterator over request subset of Row elements.
	 * @param columnNames List of String representing columns to be provided. It uniquely identifies the data elements of Row
	 * @param rowSelection String describing the selection criteria.
	 * @return Iterator<Row> reference
	 */
	public Iterator<Row> rowIterator(List<String> columnNames, String rowSelection);

}
