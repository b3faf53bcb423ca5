// Stand-in for the collaboration service library: a room with default permits per accessor.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IRoom2 extends IRoom
{
    IDfList getDefaultPermits() throws DfException;

    void setDefaultPermit(IDfPermit permit) throws DfException;

    void clearDefaultPermit(IDfPermit permit) throws DfException;
}
