/*
 * Sets up rendition imports. It creates an ImportRenditionOperation, gives it the service's
 * session before it runs, and provides no content package.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransferService;
import com.seldevia.web.contentxfer.IServiceOperation;

public class ImportRenditionService extends ContentTransferService
{
    protected void preExecute()
        throws ContentTransferException
    {
        // The cast holds because createOperation always returns an ImportRenditionOperation.
        ImportRenditionOperation op = (ImportRenditionOperation)getOperation();
        op.setDfSession(getDfSession());
    }

    protected IServiceOperation createOperation()
        throws ContentTransferException
    {
        return new ImportRenditionOperation();
    }

    protected IDfContentPackage createPackage()
        throws ContentTransferException
    {
        return null;
    }
}
