// Stand-in for the repository client library (search): sorts results.
package com.seldevia.fc.client.search;

import java.util.Comparator;

public interface IDfResultsManipulator
{
    public IDfResultsSet sortBy(IDfResultsSet results, String attrName, boolean ascending);

    /** Sorts with a comparator of IDfResultEntry. */
    public IDfResultsSet sortBy(IDfResultsSet results, Comparator comparator);
}
