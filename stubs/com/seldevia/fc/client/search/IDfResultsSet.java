// Stand-in for the repository client library (search): the results of a search, in order.
package com.seldevia.fc.client.search;

import com.seldevia.fc.common.DfException;

public interface IDfResultsSet
{
    public int size();

    public IDfResultEntry getResultAt(int index);

    public IDfResultEntry getResultByKey(String key) throws DfException;

    /** Moves to the first result. */
    public void reset();

    /** Moves to the next result; false when there is none. */
    public boolean next();

    /** The result at the current position. */
    public IDfResultEntry getResult();
}
