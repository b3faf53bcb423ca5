// Stand-in for the repository client library (search): restricts a repository source to a folder.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfObjectPath;
import com.seldevia.fc.common.DfException;

public interface IDfLocationQueryScope extends IDfQueryScope
{
    public String getSource();

    /** The folder; DfUnreachableLocationException when the source cannot be reached. */
    public IDfObjectPath getLocationPath() throws DfException;
}
