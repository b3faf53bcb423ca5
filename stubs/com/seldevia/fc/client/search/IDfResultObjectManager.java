// Stand-in for the repository client library (search): gives the content of results.
package com.seldevia.fc.client.search;

import com.seldevia.fc.common.DfException;

public interface IDfResultObjectManager
{
    /** The content of the result, or null when it has none. */
    public IDfResultContent getContent(IDfResultEntry entry) throws DfException;
}
