/*
 * Builds the checkin operation and the checkin package for an inbound service. After the run, it
 * maps each checked-in object id to the id of the new version the checkin created.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.DFCOperationSupport;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.util.DfcUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The <code>IServiceOperation</code> implementation for inbound checkins. */
public class CheckinService extends InboundService
{
    /**
 	 * Returns a mapping of checked-in document IDs to the new versions created by the checkins.
 	 * Nodes without a new object ID are left out.
 	 */
 	public Map getNewObjectIds()
 		throws ContentTransferException
 	{
 		try
 		{
 			// The map starts as the shared immutable empty map, so callers get an empty map rather
 			// than null when there is no checkin operation or it has no nodes. It is swapped for a
 			// writable HashMap only once nodes are found.
 			Map map = Collections.EMPTY_MAP;
 			IDfOperation operation = getDfOperation();
 			if(operation != null && operation instanceof IDfCheckinOperation)
 			{
 				IDfCheckinOperation dfecOperation = (IDfCheckinOperation)operation;
 				IDfList operationNodes = dfecOperation.getNodes();
 				if(operationNodes != null && operationNodes.getCount() > 0)
 				{
 					map = new HashMap();
 					for(int i = 0; i < operationNodes.getCount(); i++)
 					{
 					    IDfCheckinNode operationNode = (IDfCheckinNode)operationNodes.get(i);
 						// Keys and values are the ids' string forms. A node whose new object id is
 						// the null id is skipped. If two nodes share an object id, the later one
 						// overwrites the earlier.
 						if(!operationNode.getNewObjectId().isNull())
 							map.put(operationNode.getObjectId().toString(), operationNode.getNewObjectId().toString());
 					}
 				}
 			}
 			return map;
 		}
 		catch(DfException dfe)
 		{
 			// Repository errors reach callers only as ContentTransferException, with the original
 			// as its cause.
 			throw new ContentTransferException(dfe);
 		}
 	}

    protected IServiceOperation createOperation()
    	throws ContentTransferException
    {
    	try
    	{
    		// Each call wraps a new checkin operation from the client factory.
    		return new DFCOperationSupport(DfcUtils.getClientX().getCheckinOperation());
    	}
    	catch(DfException dfe)
    	{
    		throw new ContentTransferException(dfe);
    	}
    }

    protected IDfContentPackage createPackage()
    	throws ContentTransferException
    {
    	return DfcUtils.getClientX().getContentPackageFactory().newCheckinPackage();
    }
}
