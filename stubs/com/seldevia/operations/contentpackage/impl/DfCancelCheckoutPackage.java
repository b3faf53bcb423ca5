// Stand-in for the repository client library (content packages): checked-out objects whose checkout is cancelled.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfCancelCheckoutPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;

public class DfCancelCheckoutPackage extends DfContentPackage implements IDfCancelCheckoutPackage
{
    protected DfContentPackageItem newItem(DfContentPackageItem parent)
    {
        return new DfCancelCheckoutPackageItem(this, parent);
    }

    public IDfContentPackageItem add(IDfId objectId) throws DfException
    {
        return addObject(null, objectId);
    }

    public IDfContentPackageItem add(IDfVirtualDocumentNode node) throws DfException
    {
        return addNode(null, node);
    }

    public IDfContentPackageItem add(IDfVirtualDocument virtualDocument) throws DfException
    {
        return addVirtualDocument(virtualDocument);
    }
}
