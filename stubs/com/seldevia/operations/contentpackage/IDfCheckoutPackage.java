// Stand-in for the repository client library (content packages): repository objects to check out.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCheckoutPackage extends IDfOutboundPackage
{
    public IDfCheckoutPackageItem add(IDfId objectId) throws DfException;

    public IDfContentPackageItem add(IDfVirtualDocumentNode node) throws DfException;

    public void setManageXMLAppSupportDocs(boolean manage);
}
