// Stand-in for the repository client library: the aspects attached to an object.
package com.seldevia.fc.client.aspect;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfAspects
{
    public IDfList getAspects() throws DfException;
}
