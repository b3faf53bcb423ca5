// Stand-in for the repository client library (content packages): a checked-out object to check in.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.operations.contentpackage.IDfCheckinPackageItem;

public class DfCheckinPackageItem extends DfContentPackageItem implements IDfCheckinPackageItem
{
    public DfCheckinPackageItem(DfContentPackage pkg, DfContentPackageItem parent)
    {
        super(pkg, parent);
    }
}
