// Stand-in for the repository client library (operations): stores local files as new versions of checked-out objects.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.client.acs.IDfAcsTransferPreferences;
import com.seldevia.fc.common.DfException;

public interface IDfCheckinOperation extends IDfOperation
{
    /** Checkin version policies. */
    public static final int NEXT_MAJOR = 0;
    public static final int NEXT_MINOR = 1;
    public static final int SAME_VERSION = 2;
    public static final int BRANCH_VERSION = 3;

    public IDfOperationNode add(IDfSysObject object) throws DfException;

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException;

    public IDfOperationNode add(IDfVirtualDocumentNode virtualDocumentNode) throws DfException;

    public void setMacOption(int option) throws DfException;

    public void setAcsTransferPreferences(IDfAcsTransferPreferences preferences);
}
