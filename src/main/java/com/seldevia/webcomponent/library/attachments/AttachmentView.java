/*
 * Document list bound to the attachments folder of a data-table row. onInit resolves the row from
 * the objectId argument, finds the row's attachments folder and hands that path to DocList. onDrop
 * and onaction then check each dropped or clipboard item and stop with a non-fatal
 * MSG_FOLDER_NOT_SUPPORTED error at the first item that is a folder, a virtual document or has a
 * compound architecture. Otherwise they pass control to DocList. Breadcrumb updates and datagrid
 * preference reading do nothing here, and the column-preference id comes from configuration or a
 * fixed default.
 */
package com.seldevia.webcomponent.library.attachments;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IDataTableRow;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.dragdrop.AbstractTargetAction;
import com.seldevia.web.formext.control.dragdrop.FileDropData;
import com.seldevia.web.formext.control.dragdrop.ObjectIdData;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.doclist.DocList;

/**
 * Doclist showing the attachments folder of a data table row.
 * Folders, virtual documents and structural documents cannot be
 * dropped, copied, moved or linked into it.
 *
 */
public class AttachmentView extends DocList
{
  /**
   * Fallback column-preference id, returned by getColumnsPreferenceId when configuration gives
   * none.
   */
  private static final String PREF_COLS             = "application.display.dce.attachments_columns";
  public  static final String DATAGRID_ROW_HEIGHT   = "24"; 
  
  protected static final String PARAM_OBJECTID     = "objectId";
 
  /**
   * Id of the data-table row whose attachments are shown, taken from the objectId argument in
   * onInit.
   */
  private String    m_strRowObjectId                = null;

  /**
   * Overrides parent's implementation.
   *  
   */
  public void onInit(ArgumentList args)
  {
    m_strRowObjectId = args.get(PARAM_OBJECTID);    
    try
    {
      IDfSession session = getDfSession();
      
   	  // The loaded object is cast to IDataTableRow, so objectId must name a data-table row, not
   	  // the attachments folder itself.
   	  IDataTableRow tableRow = (IDataTableRow)session.getObject(new DfId(m_strRowObjectId));
      //column type 11 is the attachments column
      String intColumnId = tableRow.getSchema().getColumnByType(11).getId();     
      String strFolderPath = tableRow.getAttachmentsFolder(intColumnId).toString(); 
      
      // The folder path is converted to its primary folder path before use. The same converted
      // string goes into args for the parent init and into setFolderPath.
      strFolderPath = FolderUtil.getPrimaryFolderPath(strFolderPath, true);
      // The folderPath argument is overwritten before super.onInit, so the parent init receives
      // this folder rather than any path the caller passed.
      args.replace("folderPath", strFolderPath);
      
      //set folder path in the hierarchical tree
      super.onInit(args);
      setFolderPath(strFolderPath);
    }
    catch(DfException e)
    {
      // Repository errors are rethrown unchecked, which aborts init.
      throw new WrapperRuntimeException(e);
    }   
  }

  /**
   * Overrides parent's implementation.
   *  
   */
  public void onDrop(Control ctrl, ArgumentList argsList)
  {
    Form.OnDropHelper dropHelper = new Form.OnDropHelper(ctrl, argsList);

    /* get drag source data ids */
    String[] saIds = dropHelper.getDragSourceDataIds();
    
    /* get drop target name */
    String dropTargetName = dropHelper.getDragDropAction();
    
    /* get drop target actions */
    IDropTargetAction[] dropTargets = dropHelper.getDropTarget().getDropTargetActions();
    
    /* get selected drop target */
    AbstractTargetAction targetAction = null;
    // Finds the target action whose name equals the drag-drop action name. Its source formats
    // decide below how each item's data is read.
    for (int iIndex = 0; iIndex < dropTargets.length; ++iIndex)
    {
      if (dropTargets[iIndex].getName().equals(dropTargetName)) 
      {
        targetAction = (AbstractTargetAction) dropTargets[iIndex];
        break;
      }
    }    

    IDragDropData dragDropData = null;
    IDragDropDataProvider[] drops = dropHelper.getDragSourceDataProviders();
    Class[] formats = targetAction.getSourceFormats();
    
    // Items are checked only when ids and providers line up one to one. For example, with 3 ids
    // and 2 providers the loop body never runs and the drop goes straight to the parent.
    for (int i = 0; i < saIds.length && saIds.length == drops.length; i++)
    {
      dragDropData = null;
      // Tries each source format in order and keeps the first non-null data object for this item.
      for (int j = 0; j < formats.length && dragDropData == null; j++)
        dragDropData = drops[i].getDragDropData(formats[j], saIds[i]);

      if (dragDropData instanceof FileDropData)
      {
        final FileDropData fileDropData = (FileDropData) dragDropData;
        // A file drop that includes directories is refused. Returning here skips super.onDrop, so
        // nothing from this drop is processed.
        if(fileDropData.getDirectoriesIncluded())
        {
          setReturnError("MSG_FOLDER_NOT_SUPPORTED", null, null);
          WebComponentErrorService.getService().setNonFatalError(this, "MSG_FOLDER_NOT_SUPPORTED", null, null);
          return;
        }
      }
      else if (dragDropData instanceof ObjectIdData)
      {
    	// For a repository object, the id is checked for folder type first, and only then is the
    	// object loaded to test its structure.
    	String objectId = ((ObjectIdData)dragDropData).getObjectId();
    	//cannot drop folders
    	if(FolderUtil.isFolderType(objectId))
    	{
          setReturnError("MSG_FOLDER_NOT_SUPPORTED", null, null);
          WebComponentErrorService.getService().setNonFatalError(this, "MSG_FOLDER_NOT_SUPPORTED", null);
          return;
    	}
    	else
    	{
    	  try
    	  {
            IDfSession session = getDfSession();
			IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
			// A null or empty compound architecture passes this test. Any other value refuses the
			// drop.
			String strCompoundArch = sysObject.getCompoundArchitecture();
			
			//can't drop a virtual document or structural document
			if( sysObject.isVirtualDocument() ||
			   (strCompoundArch != null && strCompoundArch.length() > 0))
            {
              setReturnError("MSG_FOLDER_NOT_SUPPORTED", null, null);
              WebComponentErrorService.getService().setNonFatalError(this, "MSG_FOLDER_NOT_SUPPORTED", null);
              return;
            }
          }
          catch(DfException dfException) 
		  {
		    throw new WrapperRuntimeException(dfException);
		  }
        }
      }
    }

    // Reached only when no checked item was refused.
    super.onDrop(ctrl, argsList);
  }
  
  /**
   * Overrides parent's implementation.
   * 
   */
  public void onaction(ActionControl ctl, ArgumentList args)
  {
	  // Only multiselect action controls are screened. Other controls go directly to the parent
	  // handler.
	  if(ctl instanceof ActionMultiselect)
	  {
		String action = args.get("action");
		if(action.equals("copy") ||
		   action.equals("move") ||
		   action.equals("link"))
                {
		    //cannot copy/move/link folders
		    String[] itemIds = this.getClipboard().getItemIds();
		    for( int i=0; i< itemIds.length; i++)
		    {
		    	String itemId = (String)itemIds[i];
		    	
		    	// Each clipboard item is checked by id for folder type before it is loaded. The
		    	// first refused item ends the whole action without calling the parent.
		    	if(FolderUtil.isFolderType(itemId))
                {
                    setReturnError("MSG_FOLDER_NOT_SUPPORTED", null, null);
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_FOLDER_NOT_SUPPORTED", null, null);
                    return;
                }
                    
				try
				{
				    IDfSession session = getDfSession();
					IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(itemId));
                    String strCompoundArch = sysObject.getCompoundArchitecture();

                    //can't copy/move/link a virtual document or structural document
                    if( sysObject.isVirtualDocument() ||
                       (strCompoundArch != null && strCompoundArch.length() > 0))
	                {
                      setReturnError("MSG_FOLDER_NOT_SUPPORTED", null, null);
	                  WebComponentErrorService.getService().setNonFatalError(this, "MSG_FOLDER_NOT_SUPPORTED", null);
		              return;
	                }
		          }
		          catch(DfException dfException) 
				  {
				    throw new WrapperRuntimeException(dfException);
				  }
		   }
		}
      }
	  // Reached for non-multiselect controls, for other actions, or when every clipboard item
	  // passed.
	  super.onaction(ctl, args);
  }

  /**
   * Overrides parent's implementation.
   * So nothing is done
   *  
   */
  protected void updateBreadcrumbPath(String strFolderPath)
  {
  }
  
  /**
   * Overrides parent's implementation.
   * 
   */
  protected String getColumnsPreferenceId()
  {
    // A configured columnpreferenceid wins. A null or empty value falls back to PREF_COLS.
    String strPrefId = lookupString("columnpreferenceid", false);
    
    if(strPrefId == null || strPrefId.length() == 0)
    {
        strPrefId = PREF_COLS;
    }   
    return strPrefId; 
  }

  /**
   * Overrides parent's implementation.
   * 
   */
  protected void readPreferences(Datagrid grid)
  {
	//do nothing
  }
}
