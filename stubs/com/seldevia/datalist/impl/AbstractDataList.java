// Stand-in for the data-list library: a paged list of rows. A list loads its candidate rows (loadRows), keeps those
// that pass its filter, sorts them by its sort spec and hands them out page by page. All rows are kept once loaded.
package com.seldevia.datalist.impl;

import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.IDataRow;
import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataList implements Predicate.Evaluator
{
    private int m_pageSize;
    private final int m_cacheSize;
    private IFilterSpec m_filterSpec = new FilterSpec(true);
    private ISortSpec m_sortSpec;
    private IViewSpec m_viewSpec = new ViewSpec();
    private List<DataRow> m_rows;
    private int m_currentPage;

    protected AbstractDataList(int pageSize, int cacheSize)
    {
        m_pageSize = pageSize <= 0 ? 20 : pageSize;
        m_cacheSize = cacheSize;
    }

    /** The candidate rows of the list, before filtering and sorting. */
    protected abstract List<DataRow> loadRows() throws DfException;

    public Boolean evaluate(Predicate predicate, DataRow row)
    {
        return null;
    }

    public IFilterSpec getFilterSpec()
    {
        return m_filterSpec;
    }

    public void setFilterSpec(IFilterSpec filterSpec)
    {
        m_filterSpec = filterSpec;
        m_rows = null;
    }

    public ISortSpec getSortSpec()
    {
        return m_sortSpec;
    }

    public void setSortSpec(ISortSpec sortSpec)
    {
        m_sortSpec = sortSpec;
        m_rows = null;
    }

    public IViewSpec getViewSpec()
    {
        return m_viewSpec;
    }

    public void setViewSpec(IViewSpec viewSpec)
    {
        m_viewSpec = viewSpec;
    }

    public int getPageSize()
    {
        return m_pageSize;
    }

    public void setPageSize(int pageSize)
    {
        if (pageSize > 0)
            m_pageSize = pageSize;
    }

    public int getCacheSize()
    {
        return m_cacheSize;
    }

    /** Drops the loaded rows; the next page asked for loads them again. */
    public void reset()
    {
        m_rows = null;
        m_currentPage = 0;
    }

    private List<DataRow> rows() throws DfException
    {
        if (m_rows == null)
            m_rows = buildRows();
        return m_rows;
    }

    /** Loads the candidate rows and keeps those that pass the filter, sorted. */
    protected List<DataRow> buildRows() throws DfException
    {
        List<DataRow> rows = new ArrayList<DataRow>();
        FilterSpec filter = m_filterSpec instanceof FilterSpec ? (FilterSpec) m_filterSpec : null;
        for (DataRow row : loadRows())
        {
            if (filter == null || filter.matches(row, this))
                rows.add(row);
        }
        sort(rows);
        return rows;
    }

    private void sort(List<DataRow> rows)
    {
        final ISortSpec spec = m_sortSpec;
        if (spec == null || spec.getSortAttributes().isEmpty())
            return;
        final List<IAttrDescriptor> keys = spec.getSortAttributes();
        Collections.sort(rows, new Comparator<DataRow>()
        {
            public int compare(DataRow a, DataRow b)
            {
                for (int i = 0; i < keys.size(); i++)
                {
                    IAttrDescriptor key = keys.get(i);
                    int c = Values.compare(a.getValue(key.getType(), key.getAttr()), b.getValue(key.getType(), key.getAttr()),
                        spec.isCaseSensitive(i));
                    if (c != 0)
                        return spec.isAscending(i) ? c : -c;
                }
                return 0;
            }
        });
    }

    /** The rows of a page; pages are numbered from 1. */
    public Iterator<IDataRow> getPage(int pageNumber) throws DfException
    {
        List<DataRow> rows = rows();
        // a page past the end (the list handlers' lastPage asks for 99999) is the last page
        int page = Math.max(1, Math.min(pageNumber, getNumberOfPagesInCache()));
        m_currentPage = page;
        int from = Math.min((page - 1) * m_pageSize, rows.size());
        int to = Math.min(from + m_pageSize, rows.size());
        return new ArrayList<IDataRow>(rows.subList(from, to)).iterator();
    }

    public int getCurrentPageNumber()
    {
        return m_currentPage;
    }

    public int getNumberOfRowsInCache() throws DfException
    {
        return rows().size();
    }

    public int getNumberOfPagesInCache() throws DfException
    {
        int count = rows().size();
        return count == 0 ? 0 : (count + m_pageSize - 1) / m_pageSize;
    }

    /** All rows are loaded at once, so once loaded every page is cached. */
    public boolean isAllPagesCached()
    {
        return true;
    }
}
