// Stand-in for the process-engine list library: a paged list of tasks (queue items of a user or a work queue).
package com.seldevia.bpm.tasklist;

import com.seldevia.datalist.common.IDataRow;
import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.fc.common.DfException;

import java.util.Iterator;

public interface ITaskList
{
    Iterator<IDataRow> getPage(int pageNumber) throws DfException;

    int getCurrentPageNumber();

    int getNumberOfPagesInCache() throws DfException;

    int getNumberOfRowsInCache() throws DfException;

    boolean isAllPagesCached() throws DfException;

    IFilterSpec getFilterSpec();

    void setFilterSpec(IFilterSpec filterSpec);

    ISortSpec getSortSpec();

    void setSortSpec(ISortSpec sortSpec);

    IViewSpec getViewSpec();

    void setPageSize(int pageSize);

    void reset();
}
