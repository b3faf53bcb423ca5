// Stand-in for the repository client library (content packages): local files to import.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.common.IDfId;

public interface IDfImportPackage extends IDfInboundPackage
{
    public IDfImportPackageItem add(IDfClientServerFile file);

    public IDfImportPackageItem add(IDfImportPackageItem parent, IDfClientServerFile file);

    public void setDestinationFolderId(IDfId folderId);
}
