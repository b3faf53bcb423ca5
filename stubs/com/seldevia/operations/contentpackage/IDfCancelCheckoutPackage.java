// Stand-in for the repository client library (content packages): checked-out objects whose checkout is cancelled.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCancelCheckoutPackage extends IDfContentPackage
{
    public IDfContentPackageItem add(IDfId objectId) throws DfException;

    public IDfContentPackageItem add(IDfVirtualDocumentNode node) throws DfException;

    public IDfContentPackageItem add(IDfVirtualDocument virtualDocument) throws DfException;
}
