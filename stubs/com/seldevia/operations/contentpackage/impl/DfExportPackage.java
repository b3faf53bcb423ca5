// Stand-in for the repository client library (content packages): repository objects (documents, folders, virtual documents) to export.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.operations.contentpackage.IDfExportPackage;
import com.seldevia.operations.contentpackage.IDfExportPackageItem;

public class DfExportPackage extends DfContentPackage implements IDfExportPackage
{
    protected DfContentPackageItem newItem(DfContentPackageItem parent)
    {
        return new DfExportPackageItem(this, parent);
    }

    public IDfExportPackageItem add(IDfId objectId) throws DfException
    {
        return (IDfExportPackageItem) addObject(null, objectId);
    }

    public IDfExportPackageItem add(IDfFolder folder) throws DfException
    {
        DfContentPackageItem item = addObject(null, folder.getObjectId());
        item.setFolder(true);
        return (IDfExportPackageItem) item;
    }

    public IDfContentPackageItem add(IDfVirtualDocument virtualDocument) throws DfException
    {
        return addVirtualDocument(virtualDocument);
    }
}
