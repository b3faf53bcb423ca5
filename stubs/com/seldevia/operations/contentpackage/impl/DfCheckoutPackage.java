// Stand-in for the repository client library (content packages): repository objects (or virtual document nodes) to check out.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfCheckoutPackage;
import com.seldevia.operations.contentpackage.IDfCheckoutPackageItem;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;

public class DfCheckoutPackage extends DfContentPackage implements IDfCheckoutPackage
{
    protected DfContentPackageItem newItem(DfContentPackageItem parent)
    {
        return new DfCheckoutPackageItem(this, parent);
    }

    public IDfCheckoutPackageItem add(IDfId objectId) throws DfException
    {
        return (IDfCheckoutPackageItem) addObject(null, objectId);
    }

    public IDfContentPackageItem add(IDfVirtualDocumentNode node) throws DfException
    {
        return addNode(null, node);
    }
}
