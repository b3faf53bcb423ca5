package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.search.IDfSearchSource;

/**
 * filters a search source by its type
 */
public class SearchSourceTypeFilter implements ISearchSourceFilter
{
    private int m_sourceType;

    /**
     * constructor
     *
     * @param sourceType
     *            an Int which is evaluatable as a "valid" IDfSearchSource.
     *
     * @see com.seldevia.fc.client.search.IDfSearchSource#getType()
     */
    public SearchSourceTypeFilter(int sourceType)
    {
        m_sourceType = sourceType;
    }

    /*
     * @see com.seldevia.webcomponent.library.search.ISearchSourceFilter#accept(com.seldevia.fc.client.search.IDfSearchSource)
     */
    public boolean accept(IDfSearchSource source)
    {
        // A null source, as for a name missing from the source map, is always rejected regardless
        // of the configured type.
        return source != null && source.getType() == m_sourceType;
    }

}
