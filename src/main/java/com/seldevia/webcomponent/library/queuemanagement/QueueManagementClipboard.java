package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueCategory;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.formext.clipboard.Clipboard;
import com.seldevia.web.formext.clipboard.ClipboardUtil;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.queuemanagement.list.QueueList;

/**
 * Clipboard class which is used for WQ and WQC objects
 *
 */
public class QueueManagementClipboard extends Clipboard implements IQueueManagementClipboard
{
	/**
	 * Resource bundle for the write-access error text.
	 */
	private static final String NLS_BUNDLE = "com.seldevia.web.formext.clipboard.ClipboardErrorsNlsProp";

	/**
	 * Returns true if the item was cut from a queue list.
	 *
	 * @itemId
	 *
	 */
	private boolean isWorkQueueItem (String itemId)
	{
		boolean fValid = false;

		IClipboardCutHandler handler = getCutHandler(itemId);

		// Only items cut from a QueueList count. pasteAsMove ignores all other items.
		if (handler != null && handler instanceof QueueList)
		{
			fValid = true;
		}

		return fValid;
	}

	/**
	 * Returns true if the current docbase is null or at least one item in the
	 * clipboard belongs to the current docbase.
	 */
	public static boolean canCut(IClipboard clipboard, String currentDocbase)
	{
		// True when at least one item belongs to the current docbase. With a null docbase, any
		// item counts. An empty clipboard always gives false.
		boolean canCut = false;

		String[] itemIds = clipboard.getItemIds();
		String workQueueId = null;

                for (int i = 0; i < itemIds.length; i++)
                {
                        String itemId = itemIds[i];

                        if ((currentDocbase != null) && !(currentDocbase.equals(clipboard.getDocbaseForItem(itemId))))
                        {
                                continue;
                        }

			canCut = true;
		}
		return canCut;
	}

  /**
   * Moves a cut work queue category or work queue to the destination of
   * the paste handler, after checking write access.
   */
	public void pasteAsMove(String removedId, IClipboardPasteHandler handler)
	{
		// Items that are not from a queue list are skipped without any message.
		if (!isWorkQueueItem(removedId)) return;

		if (handler == null)
		{
			return;   
		}

		Component component = null;
		if (handler instanceof Component)
		{
			component = (Component)handler;
		}

		String destId = handler.getDestinationId();

		// A null destination is allowed. Otherwise source and destination must be in the same
		// docbase.
		boolean fAllow = ((destId == null) || 
			(ClipboardUtil.objectIdsMatchDocbase(removedId, destId)));

		// permission checking
		if (fAllow)
		{
			if (handler instanceof Component)
			{
				String[] ids = new String[1];
				ids[0] = removedId;
				try
				{
					checkObjectsWriteAccess(component.getDfSession(), ids);
				}
				catch (Exception e)
				{
					// The exception message is the name of the first object without write access,
					// and it fills the error message.
					String params[] = new String[1];

					NlsResourceBundle bundle = new NlsResourceBundle(NLS_BUNDLE);
					params[0] = e.getMessage();
					component.setReturnError(bundle, "MSG_NO_WRITE_ACCESS", params, null);

					ErrorMessageService.getService().setNonFatalError(bundle, "MSG_NO_WRITE_ACCESS", component, params, null); 
					return;
				}
			}
			
			try
			{
				String cutParentId = getCutHandler(removedId).getSourceFolderId();
				IDfPersistentObject removedObj = 
					 component.getDfSession().getObject(new DfId(removedId));
				// A category is moved by relinking folders, while a queue changes its category id.
				// Other object types are left as they are.
				if (removedObj instanceof IWorkQueueCategory)
				{
					moveWorkQueueCategory((IWorkQueueCategory)removedObj, cutParentId, destId);
				}
				else if (removedObj instanceof IWorkQueue)
				{
					moveWorkQueue((IWorkQueue)removedObj, cutParentId, destId);
				}
			}
			catch (DfException e)
			{
				System.err.println(e.getMessage());
				return;
			}

			onSuccessfulMove(removedId);
		}
	} // pasteAsMove(String removedId, IClipboardPasteHandler handler)

	/**
	 * Moves Work Queue Category to a new destination
	 */
	protected void moveWorkQueueCategory(IWorkQueueCategory removedCategory, 
		String sourceFolderId, String destId) throws DfException
	{
	  // A null source or destination stands for the category root folder path.
	  if (sourceFolderId == null)
	  {
	    sourceFolderId = "/System/Queue Management/Work Queue Categories";
	  }
	  
	  if (destId == null)
	  {
	    destId = "/System/Queue Management/Work Queue Categories";
	  }
	  
    // Unlink comes before link, and one save persists both changes.
    removedCategory.unlink(sourceFolderId);
	  removedCategory.link(destId);
	  removedCategory.save();
	}

	/**
	 * Moves a Work Queue into the destination category, unless the destination
	 * is missing or is the category root folder.
	 */
	protected void moveWorkQueue(IWorkQueue qObj,
		String sourceFolderId, String destId) throws DfException
	{
		// A queue cannot sit in the root folder. A null destination, the root folder id, or a
		// failure to resolve that id leaves the queue unchanged.
		if (destId == null) return;
  	try
  	{
  		String folderId = 
  			QueueManagementUtil.getWQCategoryFolderObjectId(((IDfPersistentObject)qObj).getSession());
  		if (destId.equals(folderId)) return;
  	}
  	catch (DfException e)
  	{
  		return;
  	}
  	
  	// The destination id is used as the id of the target category.
  	qObj.setWQCategoryId(new DfId(destId));
		qObj.save();
	}
	 /** Check if the current user has WRITE access on the given work queues and
   * work queue categories. On the first object without access, throws an
   * exception whose message is the name of that object.
   *  
   *  @param session 
   *  @param objIds 
   *  @throws Exception if the user does not have WRITE access
   */ 	
	public static void checkObjectsWriteAccess(IDfSession session, String[] objIds) throws Exception
  { 
		// A null array passes, and null entries are skipped.
		if (objIds == null) return;
		
  	for (int i = 0; i < objIds.length; i++)
  	{
  		String objId = objIds[i];
  		if (objId == null) continue;
	
			String failedObjName = null;
			
			IDfPersistentObject persistentObject = session.getObject(new DfId(objId));
			if (persistentObject == null)
			{
				// A missing object fails the check with an empty name.
				failedObjName = "";
			}
			else if (persistentObject instanceof IWorkQueue)
			{
				IWorkQueue qObj = (IWorkQueue)persistentObject;
				// A queue is writable when the user passes the ownership rules for either its
				// owner or its admin.
				if (!isWorkQueueObjectOwner(session, qObj.getOwnerName())
						&& !isWorkQueueObjectOwner(session, qObj.getWorkQueueAdmin()))
				{
					failedObjName = qObj.getWQName();
				}				
			}
			else if (persistentObject instanceof IWorkQueueCategory)
			{
				IWorkQueueCategory qCategory = (IWorkQueueCategory)persistentObject;
				// 6 is the write permit level
				if (qCategory.getPermit() < 6)
				{
				 failedObjName = qCategory.getObjectName();
				}
			}
			
			if (failedObjName != null)
			{
				// The check stops at the first failing object, so later objects are not examined.
				throw new Exception (failedObjName); 
			}
		}
  }
  
  /**
   * Returns true for the owner, a superuser, or a member of the owning group. Group membership is
   * checked only when the owner name resolves to a group.
   */
  public static boolean isWorkQueueObjectOwner(IDfSession session, String objOwnerName) throws DfException
  {
  	boolean isOwner = false;
				
		String curUserName = session.getLoginUserName();
		
    // The current user has write access if they are 
    //   1) the owner, 
    //   2) a super user, or 
    //   3) a member of the owning group.
 		if (curUserName.equals(objOwnerName))
 		{
 			return true;
 		}
 		else if (session.getUser(curUserName).isSuperUser())
 		{
 			return true;
 		}
  
		if (session.getUser(objOwnerName).isGroup())
		{
			isOwner = session.getGroup(objOwnerName).isUserInGroup(curUserName);
		}

		if (isOwner)
		{
			return true;
		}
		
		return false;
	} 
}
