/*
 * Export processor for viewing. After the export preprocessing, it finds the root-level package
 * item whose object id matches this processor's. It then records the parent folder on that item as
 * a "parentFolder" string property.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfExportPackageItem;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.util.DfcUtils;

public class ViewProcessor extends ExportProcessor
{
    private String m_parentFolder;

    public void preProcess(IDfContentPackage pkg)
        throws ContentTransferException
    {
        super.preProcess(pkg);
        String objId = getObjectId();
        IDfExportPackageItem item = null;
        // Only root-level items are searched, and the first match wins. When nothing matches, item
        // stays null and no property is written.
        for(IDfEnumeration en = pkg.getRootLevelItems(); en.hasMoreElements();)
        {
            IDfExportPackageItem tryItem = (IDfExportPackageItem)en.nextElement();
            if(tryItem.getObjectId().toString().equals(objId))
            {
                item = tryItem;
                break;
            }
        }

        // Both a matching item and a non-null parent folder are required.
        if(item != null && getParentFolder() != null)
            item.setProperty("parentFolder", DfcUtils.getClientX().getContentPackageFactory().newDataValueAsString(getParentFolder()));
    }

    public String getParentFolder()
    {
        return m_parentFolder;
    }

    public void setParentFolder(String parentFolder)
    {
        m_parentFolder = parentFolder;
    }
}
