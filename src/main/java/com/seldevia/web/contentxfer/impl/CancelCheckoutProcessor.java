package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCancelCheckoutNode;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfCancelCheckoutPackage;
import com.seldevia.operations.contentpackage.IDfCancelCheckoutPackageItem;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.records.util.RecordUtil;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.formext.docbase.VdmStoreResyncUtil;

public class CancelCheckoutProcessor extends OutboundProcessor
{
  private boolean m_withDescendants = false;
  private boolean m_keepLocalFile = false;

  /**
   * Adds the object to the cancel checkout package. With descendants, the
   * assembly children checked out by the current user, or the virtual
   * document, are added as well.
   */
  @Override
  public void preProcess(IDfContentPackage pkg) throws ContentTransferException
  {
    try
    {
      String objectId = getObjectId();
      IDfId id = new DfId(objectId);

      // Ids that are not valid object ids add nothing to the package.
      if (id.isObjectId())
      {
        IDfCancelCheckoutPackage ccPkg = (IDfCancelCheckoutPackage)pkg;
		IDfSession session = getContext().getDfSession();
				
        IDfCancelCheckoutPackageItem item;
        if (isWithDescendants())
        {
		  //Get the current version children of the assembly.
		  IDfList idlist = this.getChildrenIdsFromAssemblyDoc(session, objectId);

		  // With no assembly children, the object is handled as a virtual document instead.
		  if (idlist.getCount() > 0)
		  {
			  // Children are added in reverse list order before the parent assembly.
			  for(int i = idlist.getCount()-1; i >= 0; i--)
			  {
  				  IDfId docid = idlist.getId(i);
                  IDfSysObject objChild = (IDfSysObject)session.getObject(docid);
            	  if(objChild.isCheckedOut()){
					// A child is added only if the login user holds its lock; children locked by
					// others are left as they are.
					if(objChild.isCheckedOutBy(session.getLoginUserName()))
					{
	  					//only cancel checkout if checked out to me
						ccPkg.add(docid);
					}
				  }
           	   }
			  item = (IDfCancelCheckoutPackageItem) ccPkg.add(new DfId(objectId));
		  } else {
	              IDfVirtualDocument vdoc = null;
                  IDfVirtualDocumentNode node = null;

	              String rootObjId = getVirtualDocRootObjectId();
                  String paramNodeId = getVirtualDocNodeId();
                  // A root id means the object sits inside a larger virtual document, so the node
                  // is taken from that root, defaulting to the root node.
                  if (rootObjId != null) {
                    IDfVirtualDocument doc  = getVdmStore().get(session, rootObjId, true);
  	        	  	if (paramNodeId != null) node = doc.getNodeFromNodeId(new DfId(paramNodeId));
                    else node = doc.getRootNode();
                    item = (IDfCancelCheckoutPackageItem) ccPkg.add(node);
                  } else {
                  	vdoc = getAsVirtualDoc(session, objectId);
                    item = (IDfCancelCheckoutPackageItem) ccPkg.add(vdoc);
                  }
              }
        } 
		else 
		{
			item = (IDfCancelCheckoutPackageItem) ccPkg.add(id);
        }
        // The keep-local-file flag is applied only to the main item, not to added children.
        item.setKeepLocalFile(isKeepLocalFile());
      }
      
      
    }
    catch (DfException dfe)
    {
      throw new ContentTransferException(dfe);
    }
  }

  @Override
  public void postProcess(IServiceOperation op) throws ContentTransferException
  {
	  super.postProcess(op);
    try
    {
      String objectId = getObjectId();
      DfId id = new DfId(objectId);

      if (id.isObjectId())
      {
        IDfSession session = getContext().getDfSession();

        if (isWithDescendants())
        {
          // Resync the vdm nodes after the actual cancel checkout
          IDfOperationNode node = getDfOperationNode();
          if (node instanceof IDfCancelCheckoutNode)
          {
            IDfCancelCheckoutNode ncn = (IDfCancelCheckoutNode)node;
			boolean exist = true;

			// get the object from repository
			try
			{
			   // A failed fetch is read as the object no longer existing, as after cancelling a
			   // first version.
			   session.getObject(id);
			} catch (DfException e){
				exist = false;
			}

			boolean resync = false;
			if (exist)
			{
            IDfSysObject contentObj = ncn.getObject();
            if (contentObj.isVirtualDocument() || RecordUtil.isFormalRecord(contentObj))
            {
              // Resync only if the object is no longer locked
              String lockOwner = contentObj.getLockOwner();
              // An empty or null lock owner means the cancel took effect, so the cached nodes are
              // stale.
              if ((lockOwner == null) || (lockOwner.length() == 0))
                resync = true;
            }
			}
			else
			{
			  //not exist , we must resync
			  resync = true;
			}
            // Cached vdm nodes are refreshed only when the object is gone or now unlocked.
            if (resync)
              VdmStoreResyncUtil.resyncNodes(getVdmStore(), session, ncn);
          }
        }

        //resync completely if virtual doc else only the top level
        VdmStoreResyncUtil.resyncOnCancelCheckout(getVdmStore(), session, objectId);
      }
      
      
    }
    catch (DfException dfe)
    {
      throw new ContentTransferException(dfe);
    }
  }

  @Override
  protected boolean isCorrespondingOperationNode(IDfOperationNode node) throws DfException, ContentTransferException
  {
    boolean result = false;

    // If there is an item information
    if (node instanceof IDfCancelCheckoutNode)
    {
      IDfId packageObject = ((IDfCancelCheckoutNode)node).getObjectId();

      // If the cancel checkout's object was specified
      if (packageObject != null)
      {
        // Retrieve the nodes object id
        String nodeObject = packageObject.getId();

        // If that object is the same as the one in the processor
        if (nodeObject.equals(getObjectId()))
          result = true;
        else if(nodeObject.equals(this.getRemoteObjectId(this.getObjectId())))
          // or if it is the object's id on the remote repository
          result = true;
      }
    }

    return result;
  }

  public boolean isWithDescendants()
  {
    return m_withDescendants;
  }

  //if withDescendants is true then it means 
  //will do the cancelcheckout for the all checked out children
  public void setWithDescendants(boolean withDescendants)
  {
    this.m_withDescendants = withDescendants;
  }

  public boolean isKeepLocalFile()
  {
    return m_keepLocalFile;
  } // end isKeepLocalFile()

  public void setKeepLocalFile(boolean keepLocalFile)
  {
    m_keepLocalFile = keepLocalFile;
  } // end setKeepLocalFile()
}
