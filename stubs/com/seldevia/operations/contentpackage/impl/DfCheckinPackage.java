// Stand-in for the repository client library (content packages): checked-out objects (or virtual document nodes) to check in.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfCheckinPackage;
import com.seldevia.operations.contentpackage.IDfCheckinPackageItem;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;

public class DfCheckinPackage extends DfContentPackage implements IDfCheckinPackage
{
    protected DfContentPackageItem newItem(DfContentPackageItem parent)
    {
        return new DfCheckinPackageItem(this, parent);
    }

    public IDfCheckinPackageItem add(IDfId objectId) throws DfException
    {
        return (IDfCheckinPackageItem) addObject(null, objectId);
    }

    public IDfContentPackageItem add(IDfVirtualDocumentNode node) throws DfException
    {
        return addNode(null, node);
    }
}
