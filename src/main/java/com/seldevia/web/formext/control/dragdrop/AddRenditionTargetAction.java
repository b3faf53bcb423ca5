package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;

/**
 * A drag and drop target action that adds a dropped file as a rendition of the target object.
 * It has the responsibility to convert the HTML Drag-Drop operation into a Documentum action.
 * <b>Action:</b> <i>importrendition</i>
 */
public class AddRenditionTargetAction extends AbstractTargetAction
{
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// static maembers
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/* The name of the importrendition command argument which specifies the object id of the
	 * object to import
	 */
	private static final String OBJECT_ID_IMPORT_RENDITION_ARG = "objectId";

	/* The name of the importrendition command argument that specifies the file name and path
	 * of the file that is being checked in.
	 */
	private static final String FILE_PATH_CHECKIN_ARG = "fileNameWithPath";
	
	private static final Class[] m_supportedSourceFormats = { FileDropData.class };
	private static final Class[] m_supportedTargetFormats = { LockData.class };

	private static final String ACTION_NAME = "addrendition";
    
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// implements interface IDragDropTargetAction
	///////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Return the action's name, used to execute the action
	 * @return String The action's name
	 */
	public String getName()
	{
		return ACTION_NAME;
	}

	/**
	 * Return the localized label for this action, used in displaying menus
	 * @return String The localized label for this action
	 */
	public String getLabel()
	{
		return getString("MSG_ACTION_ADD_RENDITION");
	}
	
	/**
	 * Returns the drag source formats supported by this target action. 
	 * @return FileDropData
	 */
	public Class[] getSourceFormats()
	{
    	return (Class[]) m_supportedSourceFormats.clone();
	}
	
	/**
	 * Returns the target source formats supported by this target action. 
	 * @return LockData
	 */
	public Class[] getTargetFormats()
	{
    	return (Class[]) m_supportedTargetFormats.clone();
	}

	/**
	 * Tells the drag and drop control which drop options should be displayed for this item.
	 * @param srcForm The form
	 * @param dataProvider The provider for drag data
	 * @param targetId The id of the potential drop target for the drag operation
	 * @return DropOptions Each option determines whether or not the option is displayed 
	 * for this drag target. The order of the boolean options in the DropOption array is: 
	 * drop as:
	 * <li>Copy</li>
	 * <li>Link</li>
	 * <li>Move</li>
	 * <li>Alias</li>
	 */
	public DropOptions getDropOptionsForItem(Form srcForm,
										   	 IDragDropDataProvider dataProvider,
										   	 String targetId)
	{	
		boolean dropAsCopy = false;
		boolean dropAsLink = false; 
		boolean dropAsMove = false;
		boolean dropAsAlias = false;
		LockData data = null; 
		
		data = (LockData) dataProvider.getDragDropData(LockData.class, targetId);
		if(data != null)
		{
			String objectId = data.getObjectId();
			// The target must be an unlocked object whose 16-character id starts with "09". Only
			// then are link and alias offered; copy and move never are.
			if(objectId != null && objectId.length() > 0 && objectId.length() == 16 && 
				objectId.charAt(0) == '0' && objectId.charAt(1) == '9')
			{
				if(data.isLocked() == false)
				{
					dropAsLink = true;
					dropAsAlias = true;
				}
			}
		}

		
		return new DropOptions(dropAsCopy, dropAsLink, dropAsMove, dropAsAlias);
	}

	/**
	 * Executes a command on the specified source item.
	 * @param form Top-level form
	 * @param action The requested action, "copy", "alias", or "move"
	 * @param srcDadProvider The drag data providers
	 * @param targetDadProvider The drop target data provider
	 * @param srcId Identifiers for the drag source items
	 * @param targetId Identifier for the drop target item
	 * @return boolean true if action was successfully executed
	 */
	public boolean execute(Form form, 
						   String action, 
						   IDragDropDataProvider[] srcDadProvider, 
						   IDragDropDataProvider targetDadProvider,
						   String[] srcId, 
						   String targetId)
	{
		try
		{
			// we should be receiving a component
			if(form instanceof Component == false)
			{
				throw new IllegalArgumentException("AddRenditionTargetAction.execute() expects a Component as the first argument");
			}
			Component component = (Component) form;
			IDfSession session = component.getDfSession();
	
			Context context, realContext;
			boolean isErrorFree = true;
			ArgumentList args = new ArgumentList();
	
			// we can only do one item at a time
			if (srcId.length > 1 || srcDadProvider.length > 1)
			{
				ErrorMessageService.getService().setNonFatalError(
					getResourceBundle(), "MSG_MULTIPLE_DRAG_SOURCE_ERROR", form, null, null);
				return false;
			}
			
	        // get IDragDropData
	        IDragDropData sourceDragData = getSourceDataFromProvider(srcDadProvider[0], srcId[0]);
	        if (sourceDragData == null)
	        {
	        	return false;
	        }
			
	        // get data for the target
	        ObjectIdData objectData = (ObjectIdData) getTargetDataFromProvider(targetDadProvider, targetId);
			String objectId = objectData.getObjectId();
			args.add(OBJECT_ID_IMPORT_RENDITION_ARG, objectId);

			// Only a sysobject can be used as to import the renditions
			IDfSysObject object = (IDfSysObject) ObjectCacheUtil.getObject(session, objectId);
			FileDropData fileDragData = (FileDropData) sourceDragData;

			// We can only import one rendition at a time
			if (fileDragData.getItemCount() > 1)
			{
				ErrorMessageService.getService().setNonFatalError(
					getResourceBundle(), "MSG_MULTIPLE_DRAG_SOURCE_ERROR", form, null, null);
				return false;
			}

			args.add(FILE_PATH_CHECKIN_ARG, fileDragData.getItem(0).getFilePath());

			// if the file is checked out to another user, don't allow importing renditions
			String lockOwner = object.getLockOwner();
			// Importing is blocked only when another user holds the lock. An unlocked object, or
			// one locked by the login user, passes.
			if (lockOwner != null && lockOwner.length() != 0 &&
					!lockOwner.equals(session.getLoginUserName()))
			{
				ErrorMessageService.getService().setNonFatalError(
					getResourceBundle(),"MSG_FILE_CHECKED_OUT_BY_OTHER_USER_ERROR",
					form, null, null);
				return false;
			}
	
			// Create a context for the action.  The actions need to know core type of the target,
			// so get this from the object
			context = component.getContext();
			// A copy of the component context is made, with "type" replaced by the object's real
			// type, so the action is resolved for that type without changing the component's
			// context.
			realContext = new Context(context);
			realContext.remove("type");
			realContext.set("type", object.getType().getName());
	
			// Execute the actions
			if (!ActionService.execute("importrendition", args, realContext, component, null))
			{
	
				ErrorMessageService.getService().setNonFatalError(
					getResourceBundle(), "MSG_FAIL_TO_ADD_RENDITION", form, null, null);
				isErrorFree = false;
			}
			return isErrorFree;
		}
		catch (DfException dfex)
		{
			throw new WrapperRuntimeException(dfex);
		}
	}
}
