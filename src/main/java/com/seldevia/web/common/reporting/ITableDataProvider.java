/*
 * Source of table data: column metadata plus an iterator of Row objects for the named columns.
 */
package com.seldevia.web.common.reporting;

import java.util.Iterator;
import java.util.List;

public interface ITableDataProvider {

    public boolean isDataAvailable();
    
    public MetaData getMetaData();
    
    public Iterator<Row> rowIterator(List<String> listColNames);
}
