// Stand-in for the repository client library (search): what to search and where (the sources).
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;

public interface IDfQueryDefinition
{
    /** Whether this is a query builder (else a pass-through query). */
    public boolean isQueryBuilder();

    public IDfSearchMetadataManager getMetadataMgr();

    public void addSelectedSource(String sourceName) throws DfException;

    public void removeSelectedSource(String sourceName) throws DfException;

    /** The selected sources (IDfSearchSource). */
    public IDfEnumeration getSelectedSources();

    public int getSelectedSourceCount();
}
