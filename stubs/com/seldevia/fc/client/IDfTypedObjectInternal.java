// Stand-in for the repository client library: a query run in the repository of a given object.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfTypedObjectInternal
{
    public IDfCollection executeDocbaseScopedQuery(IDfId scopeId, IDfQuery query, int queryType) throws DfException;
}
