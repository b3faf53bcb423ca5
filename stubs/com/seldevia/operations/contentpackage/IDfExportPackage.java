// Stand-in for the repository client library (content packages): repository objects to export.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfExportPackage extends IDfOutboundPackage
{
    public IDfExportPackageItem add(IDfId objectId) throws DfException;

    public IDfExportPackageItem add(IDfFolder folder) throws DfException;

    public IDfContentPackageItem add(IDfVirtualDocument virtualDocument) throws DfException;

    public void setRecordAsViewedObjects(boolean record);

    public void setIncludeDCTMAttrsInXML(boolean include);
}
