// Stand-in for the repository client library (content packages): a checked-out object whose checkout is cancelled.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.operations.contentpackage.IDfCancelCheckoutPackageItem;

public class DfCancelCheckoutPackageItem extends DfContentPackageItem implements IDfCancelCheckoutPackageItem
{
    public DfCancelCheckoutPackageItem(DfContentPackage pkg, DfContentPackageItem parent)
    {
        super(pkg, parent);
    }
}
