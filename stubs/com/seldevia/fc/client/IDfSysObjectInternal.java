// Stand-in for the repository client library: retention and aspect access on a sysobject.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

public interface IDfSysObjectInternal
{
    public IDfList getAspects() throws DfException;

    public IDfTime getRetainUntilDate() throws DfException;

    public void setRetainUntilDate(IDfTime date, String storeName) throws DfException;
}
