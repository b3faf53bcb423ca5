// Stand-in for the repository client library (content packages): a local file (or directory) to import.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.operations.contentpackage.IDfImportPackageItem;

public class DfImportPackageItem extends DfContentPackageItem implements IDfImportPackageItem
{
    public DfImportPackageItem(DfContentPackage pkg, DfContentPackageItem parent)
    {
        super(pkg, parent);
    }

    public IDfImportPackageItem getParent()
    {
        return (IDfImportPackageItem) getParentItem();
    }
}
