// Stand-in for the repository client library (search): the sources that can be searched.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;

public interface IDfSearchSourceMap
{
    /** The source of that name, or null. */
    public IDfSearchSource getSource(String name) throws DfException;

    /** The sources (IDfSearchSource). */
    public IDfEnumeration getAvailableSources() throws DfException;

    /** The sources (IDfSearchSource) of the given type (1 repositories, 100 external, other values all). */
    public IDfEnumeration getAvailableSources(int type) throws DfException;

    public boolean areExternalSourcesEnabled();
}
