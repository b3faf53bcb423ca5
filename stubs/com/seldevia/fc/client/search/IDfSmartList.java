// Stand-in for the repository client library (search): a saved search: a repository object holding a smart list definition (and possibly its results).
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.io.IOException;

public interface IDfSmartList extends IDfSysObject
{
    /** "query_builder" or "passthrough_query". */
    public String getQueryDefinitionType() throws DfException;

    public IDfSmartListDefinition getSmartListDefinition(IDfSearchService searchService)
        throws DfException, IOException;

    public void setSmartListDefinition(IDfSmartListDefinition definition) throws DfException;

    public IDfResultsSet getResultsSet() throws DfException;

    public void setResultsSet(IDfResultsSet results) throws DfException;

    public IDfQueryStatus getQueryStatus() throws DfException;

    public void setQueryStatus(IDfQueryStatus status) throws DfException;

    /** Saves the smart list into the folder; returns its object id. */
    public String save(String folderId, boolean includeResults, boolean isPrivate) throws DfException;
}
