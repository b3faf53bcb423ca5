// Stand-in for the repository client library (content packages): a repository object to check out.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.operations.contentpackage.IDfCheckoutPackageItem;

public class DfCheckoutPackageItem extends DfContentPackageItem implements IDfCheckoutPackageItem, IDfOutboundPackageItemInternal
{
    public DfCheckoutPackageItem(DfContentPackage pkg, DfContentPackageItem parent)
    {
        super(pkg, parent);
    }
}
