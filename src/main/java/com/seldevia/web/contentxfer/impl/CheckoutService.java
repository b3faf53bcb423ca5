/*
 * Supplies the checkout operation and checkout package for an outbound service, and turns on
 * internationalisation-safe file names before execution. After the run, it reports the local path
 * each checked-out item was written to.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfCheckoutOperationInternal;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.contentpackage.IDfCheckoutPackage;
import com.seldevia.operations.contentpackage.IDfCheckoutPackageItem;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.DFCOperationSupport;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.util.DfcUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CheckoutService extends OutboundService
{
	/**
	 * Returns a mapping of checked-out document IDs to local file paths.
	 * File paths are only included for items that have a client file.
	 */
	public Map getNewClientPaths()
		throws ContentTransferException
	{
		// The result is the immutable empty map when there is no checkout package or it holds no
		// items. Items with no object id, no file, or no client file are skipped, so the map can
		// hold fewer entries than the package.
		Map map = Collections.EMPTY_MAP;
		IDfContentPackage contentPackage = getPackage();
		if(contentPackage != null && contentPackage instanceof IDfCheckoutPackage)
		{
			IDfCheckoutPackage checkoutPackage = (IDfCheckoutPackage)contentPackage;
			if(checkoutPackage.getItemCount() > 0)
			{
				map = new HashMap();
				// Iterates through contentPackage rather than the cast reference, though both
				// refer to the same object.
				IDfEnumeration items = contentPackage.getItems();
				while(items.hasMoreElements())
				{
					IDfCheckoutPackageItem cpi = (IDfCheckoutPackageItem)items.nextElement();
					IDfId itemId = cpi.getObjectId();
					if(itemId != null)
					{
						IDfClientServerFile cpf = cpi.getFile();
						if(cpf != null)
						{
							IDfFile clientFile = cpf.getClientFile();
							if(clientFile != null)
								map.put(itemId.toString(), clientFile.getFullPath());
						}
					}
				}

			}
		}
		return map;
	}

    protected void preExecute()
    	throws ContentTransferException
    {
        // Base preparation runs first. The safe file name switch is applied only when an operation
        // exists, and the cast requires that operation to implement the internal checkout
        // interface.
        super.preExecute();
        if(getDfOperation() != null)
            ((IDfCheckoutOperationInternal)getDfOperation()).enableI18NSafeFileName(true);
    }

	protected IServiceOperation createOperation()
		throws ContentTransferException
	{
		try
		{
			// Each call wraps a new checkout operation, and factory errors are rethrown as
			// ContentTransferException.
			return new DFCOperationSupport(DfcUtils.getClientX().getCheckoutOperation());
		}
		catch(DfException dfe)
		{
			throw new ContentTransferException(dfe);
		}
	}

	protected IDfContentPackage createPackage()
		throws ContentTransferException
	{
		// Returns an empty checkout package for preProcess to fill.
		return DfcUtils.getClientX().getContentPackageFactory().newCheckoutPackage();
	}
}
