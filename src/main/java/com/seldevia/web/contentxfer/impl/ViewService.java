/*
 * Export service for viewing. After the export setup, it marks the package to record its objects
 * as viewed and to include DCTM attributes in XML.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.operations.contentpackage.IDfExportPackage;
import com.seldevia.web.contentxfer.ContentTransferException;

public class ViewService extends ExportService
{
    protected void preExecute()
        throws ContentTransferException
    {
        super.preExecute();
        if(getPackage() != null)
        {
            IDfExportPackage pkg = (IDfExportPackage)getPackage();
            pkg.setRecordAsViewedObjects(true);
            pkg.setIncludeDCTMAttrsInXML(true);
        }
    }
}
