// Stand-in for the folder content service library: the objects found in a folder (and below), read page by page.
package com.seldevia.services.foldercontent;

import com.seldevia.datalist.common.IDataRow;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.fc.common.DfException;

import java.util.Iterator;

public interface IFolderContent
{
    void setViewSpec(IViewSpec viewSpec);

    IViewSpec getViewSpec();

    void setFilterSpec(IFolderContentFilterSpec filterSpec);

    void setSortSpec(ISortSpec sortSpec);

    void setPageSize(int pageSize);

    void reset();

    Iterator<IDataRow> getPage(int pageNumber) throws DfException;

    int getNumberOfRowsInCache() throws DfException;

    boolean isAllPagesCached() throws DfException;
}
