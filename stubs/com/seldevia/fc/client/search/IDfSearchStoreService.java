// Stand-in for the repository client library (search): the saved searches (smart lists) of a repository.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;

public interface IDfSearchStoreService
{
    public IDfSmartList loadSearch(String objectId) throws DfException;

    public boolean existsSearch(String name, boolean isPrivate, String folderId) throws DfException;

    public IDfSmartList createSearch(String name, String description, IDfSmartListDefinition definition,
                                     IDfResultsSet results, IDfQueryStatus status) throws DfException;

    public boolean supportsResultsStorage() throws DfException;

    /** The saved searches of the current user. */
    public IDfCollection getCurrentUserSearches() throws DfException;

    public IDfCollection getAllSearches() throws DfException;
}
