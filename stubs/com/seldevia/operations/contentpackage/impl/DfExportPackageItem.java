// Stand-in for the repository client library (content packages): a repository object to export.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.operations.contentpackage.IDfExportPackageItem;

public class DfExportPackageItem extends DfContentPackageItem implements IDfExportPackageItem, IDfOutboundPackageItemInternal
{
    public DfExportPackageItem(DfContentPackage pkg, DfContentPackageItem parent)
    {
        super(pkg, parent);
    }
}
