// Stand-in for the repository client library (content packages): checked-out objects to check in.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCheckinPackage extends IDfInboundPackage
{
    public IDfCheckinPackageItem add(IDfId objectId) throws DfException;

    public IDfContentPackageItem add(IDfVirtualDocumentNode node) throws DfException;
}
