// Stand-in for the repository client library (content packages): local files to import into the destination folder.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfImportPackage;
import com.seldevia.operations.contentpackage.IDfImportPackageItem;

public class DfImportPackage extends DfContentPackage implements IDfImportPackage
{
    protected DfContentPackageItem newItem(DfContentPackageItem parent)
    {
        return new DfImportPackageItem(this, parent);
    }

    public IDfImportPackageItem add(IDfClientServerFile file)
    {
        return add(null, file);
    }

    public IDfImportPackageItem add(IDfImportPackageItem parent, IDfClientServerFile file)
    {
        DfContentPackageItem item = addItem((DfContentPackageItem) parent);
        item.setFile(file);
        item.setFolder(file != null && file.isDirectory());
        return (IDfImportPackageItem) item;
    }
}
