/*
 * Drives a page-editing screen for one document: it lists the document's pages, shows the document
 * in an image viewer, and carries out delete, reorder and insert requests. Each launch method
 * stores the chosen pages and opens a confirmation dialog. Insert first runs a document-selection
 * action. The dialog's return in onReturn, or the action's completion in onComplete, parses the
 * stored page list and calls the matching page operation. Each operation goes through SBOWrapper
 * and writes an audit entry. When it returns a non-empty new object id, that id becomes current
 * and the controls reload. The three instance fields carry state between these separate calls.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.imaging.ImageViewerControl;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.imaging.ImagingException;
import com.seldevia.web.imaging.SBOWrapper;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Map;

public class PageModificationComponent extends Component implements IReturnListener, IActionCompleteListener
{
  /**
   * Audit event names passed to createAudit by the matching page operation.
   */
  public static final String TSDeletePageEvent = "TaskSpaceDeletePage_Event";
  public static final String TSInsertPageEvent = "TaskSpaceInsertPage_Event";
  public static final String TSExtractPageEvent = "TaskSpaceExtractPage_Event";
  public static final String TSReorderPageEvent = "TaskSpaceReorderPage_Event";

  public static final String CONTROL_PAGE_LIST = "pagelist";
  public static final String CONTROL_VIEWER = "imageviewer";
 
  /**
   * Id of the document being edited; replaced by the id a successful operation returns.
   */
  private String m_strObjectId = null;
  /**
   * Comma-separated 1-based page numbers from the last launch call, for example "2,5"; cleared
   * after an operation.
   */
  private String m_strPageList = null;
  /**
   * Id of the document whose pages are inserted; set in launchInsertPageConfirmation and read by
   * onReturn.
   */
  private String m_strSourceObjectId = null;
  /**
   * Name of the action that lets the user pick the document to insert from; onComplete matches the
   * finished action against it.
   */
  private static String FILE_SELECTOR_ACTION = "addwfattachment";
  
  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);
    // The objectId argument names the document to edit; the controls are filled for it before the
    // id is kept.
    String objid = arglist.get("objectId");
    loadControls(objid);
    m_strObjectId = objid;
  }
  
  /*
   * @see com.seldevia.web.formext.component.Component#onReset(com.seldevia.web.form.Control, com.seldevia.web.common.ArgumentList)
   */
  public void onReset(Control ctrl, ArgumentList args)
  {
    // Rebuilds from the current id, which may already be a newer version id returned by an
    // operation.
    loadControls(m_strObjectId);
  }
  
  // fills the page list with the document's page numbers and points the viewer at the document
  private void loadControls(String objid)
  {
    ListBox pagelist = (ListBox)getControl(CONTROL_PAGE_LIST, ListBox.class);
    if(pagelist != null)
    {
      try
      {
        // Options and contained controls are all cleared, so a reload after an operation does not
        // keep options from the previous page count.
        pagelist.setMutable(true);
        pagelist.clearOptions();
        pagelist.getOptions().clear();
        pagelist.removeContainedControls();
        // Options are numbered from 1: a page count of 3 gives ids, values and labels "1", "2",
        // "3", and a count of 0 leaves the list empty.
        int pagecount = SBOWrapper.getInstance().getPageCount(objid);
        for(int i = 0 ; i < pagecount; i++)
        {
          Option opt = new Option();
          String strPage = Integer.toString(i+1);
          opt.setId(strPage);
          opt.setValue(strPage);
          opt.setLabel(strPage);
          pagelist.addOption(opt);
        }
      }
      catch(ImagingException ie)
      {
        throw new WrapperRuntimeException(getString("ERR_PAGE_COUNT"), ie);
      }
    }
    
    ImageViewerControl iv = (ImageViewerControl)getControl(CONTROL_VIEWER, ImageViewerControl.class);
    if(iv != null)
    {
      iv.setObjectId(objid);
      try
      {
        // The viewer provider is chosen per document; repository errors and missing viewer
        // mappings are reported with separate localized messages.
        iv.setProviderName(TaskSpaceUtil.getViewerProvider(getDfSession(), getContext(), objid));
      }
      catch(DfException e)
      {
        throw new WrapperRuntimeException(getString("ERR_CONTENT_TYPE"), e);
      }
      catch(ConfigServiceException cse)
      {
        throw new WrapperRuntimeException(getString("ERR_VIEWER_MAPPING"), cse);
      }
    }
  }
  
  /**
   * Reloads the form and components.
   */
  public void refreshComponent()
  {
    loadControls(m_strObjectId);
  }

  /**
   * Launches the delete dialog box.
   */
  public void launchDeletePageWizard(Control control, ArgumentList args)
  {
    // The pages argument is kept because onReturn needs it after the dialog closes; the dialog
    // also receives it to build its title.
    String strPages = args.get("pages");
    m_strPageList = strPages;
    
    ArgumentList dlgargs = new ArgumentList();
    dlgargs.add("component", "pagemodificationconfirmation");
    dlgargs.add("pages", strPages);
    dlgargs.add("mode", PageModificationConfirmationContainer.MODE_DELETE);
    dlgargs.add("objectId", m_strObjectId);
    // This component is the return listener, so closing the dialog calls onReturn.
    setComponentNested("pagemodificationconfirmationcontainer", dlgargs, getContext(), this);
  }
  
  /**
   * Launches the reorder dialog box.
   */
  public void launchReorderPageDialog(Control control, ArgumentList args)
  {
    String strPages = args.get("pages");
    m_strPageList = strPages;
    
    ArgumentList dlgargs = new ArgumentList();
    dlgargs.add("component", "pagemodificationconfirmation");
    dlgargs.add("pages", strPages);
    dlgargs.add("mode", PageModificationConfirmationContainer.MODE_REORDER);
    dlgargs.add("objectId", m_strObjectId);
    setComponentNested("pagemodificationconfirmationcontainer", dlgargs, getContext(), this);
  }
  
  /**
   * Launches the insert page dialog box.
   */
  public void launchInsertPageDialog(Control control, ArgumentList args)
  {
    // Here mode and object id are added to the caller's own args, which go to the selection action
    // rather than to a dialog; this component is also the completion listener, so onComplete runs
    // when the action ends.
    m_strPageList = args.get("pages");
    args.add("mode", PageModificationConfirmationContainer.MODE_INSERT);
    args.add("objectId", m_strObjectId);
    ActionService.execute(FILE_SELECTOR_ACTION, args, getContext(), this , this);
  }

  /**
   * Launches the insert page confirmation dialog box.
   */
  public void launchInsertPageConfirmation(Control control, ArgumentList args)
  {
    // The objectId argument here is the selected source document; the edited document goes to the
    // dialog as objectId instead.
    m_strSourceObjectId = args.get("objectId");
    ArgumentList dlgargs = new ArgumentList();
    dlgargs.add("component", "insertpageconfirmation");
    // Page list stored earlier by launchInsertPageDialog.
    dlgargs.add("pages", m_strPageList);
    dlgargs.add("mode", PageModificationConfirmationContainer.MODE_INSERT);
    dlgargs.add("objectId", m_strObjectId);
    setComponentNested("pagemodificationconfirmationcontainer", dlgargs, getContext(), this);
  }
  
  /**
   * Extracts the pages contained in nums from the source document into a new document.
   */
  public String extractPages(String srcobjid, int[] nums, boolean delPages, int checkinType, boolean copyMetadata, String actionComments, String newName, String newType, String newFolder)
  {
    String strDestObjectId = null;
    
    try
    {
      // After the pages are extracted into a new document, any checkout on the source is
      // cancelled, and the audit is recorded against the edited document's id.
      strDestObjectId = SBOWrapper.getInstance().extractPages(srcobjid, nums, delPages, checkinType, actionComments, copyMetadata, newName, newFolder, null);
      unlockDocument(srcobjid);
      getDfSession().getAuditTrailManager().createAudit(new DfId(m_strObjectId), TSExtractPageEvent, null, null);
    }
    catch(Exception e)
    {
      // Any failure, checked or unchecked, is rethrown unchecked without a localized message.
      throw new WrapperRuntimeException(e);
    }
    return strDestObjectId;
  }
  
  /**
   * Insert source pages into the destination.
   */
  public String insertPages(String srcobjid, String destobjid, int pagenumber, int checkinType, String actionComments)
  {
    String strDestObjectId = null;
    
    try
    {
      strDestObjectId = SBOWrapper.getInstance().insertPages(srcobjid, destobjid, pagenumber, checkinType, actionComments);
      // The audit is recorded against the id held before the insert, because m_strObjectId is only
      // replaced afterwards.
      getDfSession().getAuditTrailManager().createAudit(new DfId(m_strObjectId), TSInsertPageEvent, null, null);
      // With the stored selection cleared, a later onReturn without a new launch finds no page
      // list and does nothing.
      m_strSourceObjectId = null;
      m_strPageList = null;
      // A null or empty result keeps the current document and leaves the controls as they are.
      if(strDestObjectId != null && strDestObjectId.length() > 0)
      {
        m_strObjectId = strDestObjectId;
        refreshComponent();
      }
    }
    catch(Exception e)
    {
      throw new WrapperRuntimeException(e);
    }
    return strDestObjectId;
  }
  
  /**
   * Deletes all the pages with index in nums array from a document.
   */
  public String deletePages(String strObjectId, int[] nums, int checkinType, String actionComments)
  {
    String strDestObjectId = null;
    
    try
    {
      strDestObjectId = SBOWrapper.getInstance().deletePages(strObjectId, nums, checkinType, actionComments);
      // As with insert, the audit uses the pre-operation id.
      getDfSession().getAuditTrailManager().createAudit(new DfId(m_strObjectId), TSDeletePageEvent, null, null);
      m_strPageList = null;
      if(strDestObjectId != null && strDestObjectId.length() > 0)
      {
        m_strObjectId = strDestObjectId;
        refreshComponent();
      }
    }
    catch(Exception e)
    {
      throw new WrapperRuntimeException(e);
    }
    return strDestObjectId;
  }

  /**
   * Reorder the documents pages.
   */
  public String reorderPages(String strObjectId, String pagelist, int checkinType, String actionComments)
  {
    String strDestObjectId = null;
    
    try
    {
      // The page list goes through as the stored comma-separated string, for example "3,1,2", not
      // as parsed numbers.
      strDestObjectId = SBOWrapper.getInstance().reorderPages(strObjectId, pagelist, checkinType, actionComments);
      getDfSession().getAuditTrailManager().createAudit(new DfId(m_strObjectId), TSReorderPageEvent, null, null);
      m_strPageList = null;
      if(strDestObjectId != null && strDestObjectId.length() > 0)
      {
        m_strObjectId = strDestObjectId;
        refreshComponent();
      }
    }
    catch(Exception e)
    {
      throw new WrapperRuntimeException(e);
    }
    return strDestObjectId;
  }

  /**
   * Cancel the checkout on the doc if it is checked out.
   * 
   * @param strObjectId
   * @throws DfException 
   */
  public void unlockDocument(String strObjectId) throws DfException
  {
    IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), strObjectId);      
    // Fetched through the object cache; a checkout is cancelled only when one exists, otherwise
    // the object is left unchanged.
    if(sysObject.isCheckedOut())
    {
      sysObject.cancelCheckout();
    }
 }
  
  /**
   * Depending on who returned and what mode of the operation, perform the appropriate operations. The insert
   * position chosen in the insert confirmation places the inserted pages before or after the specified page number.
   */
  @SuppressWarnings("unchecked")
  public void onReturn(Form form, Map map)
  {
    // Acts only when the returning form is this container, it reported success as the string
    // "true" in any case, and a page list is stored; any other return is ignored.
    if(form instanceof PageModificationConfirmationContainer && "true".equalsIgnoreCase((String)map.get("success")) && m_strPageList != null)
    {
      try
      {
        // Parses "2,5" into {2, 5}; a non-numeric entry throws NumberFormatException, which the
        // catch below wraps with the modify-pages message.
        String[] pageSplit = m_strPageList.split(",");
        int[] pagelist = new int[pageSplit.length];
        for(int i = 0; i < pageSplit.length; i++)
        {
          pagelist[i] = Integer.parseInt(pageSplit[i]);
        }
        getDfSession();
        // Mode, comments and version choice are read from the closed container, which reads them
        // from its contained form.
        String strMode = ((PageModificationConfirmationContainer)form).getOperationMode();
        String actionComments = ((PageModificationConfirmationContainer)form).getActionComments();
        
        String folder = ((PageModificationConfirmationContainer)form).getCheckinDirection();
        // checkin type: 2 = major version, 1 = minor version, 0 = current version
        int checkinType = 0;
        if("major".equals(folder)) checkinType = 2;
        else if("minor".equals(folder)) checkinType = 1;
        
        if(PageModificationConfirmationContainer.MODE_DELETE.equals(strMode))
        {
          deletePages(m_strObjectId, pagelist, checkinType, actionComments);
        }
        else if(PageModificationConfirmationContainer.MODE_REORDER.equals(strMode))
        {
          reorderPages(m_strObjectId, m_strPageList, checkinType, actionComments);
        }
        else if(PageModificationConfirmationContainer.MODE_INSERT.equals(strMode))
        {
          // Only the first chosen page is used: with pages "5" and position 2 the insert goes at
          // 4, and any other position keeps 5.
          int nPageNumber = pagelist[0];
          int nPosition = ((PageModificationConfirmationContainer)form).getInsertPosition();
          // position 2 inserts before the given page
          if(nPosition == 2) nPageNumber--;
          insertPages(m_strSourceObjectId, m_strObjectId, nPageNumber, checkinType, actionComments);
        }
      }
      catch(Exception e) 
      {
        throw new WrapperRuntimeException(getString("ERR_MODIFY_PAGES"), e);
      }
    }
  }

  public void onComplete(String actionName, boolean status, Map map)
  {
    // Other actions, failed runs and empty selections return quietly, so only a successful
    // document pick continues.
    if(!FILE_SELECTOR_ACTION.equals(actionName) || !status)
      return;
    if(map == null)
      return;
    LocatorItemResultSet results = (LocatorItemResultSet)map.get("_locator_sel");
    if(results == null || !results.first())
      return;
    // Only the first selected row is used.
    String selection = results.getObject("r_object_id").toString();
    String selType = results.getObject("r_object_type").toString();
    Context ctx = new Context(getContext());
    ctx.set("objectId", selection);
    ctx.set("type", selType);
    ArgumentList params = new ArgumentList();
    params.add("objectId", selection);
    // The picked document must pass the pagemodification action's execute check for its id and
    // type, and must have the same content type as the edited document; either failure aborts with
    // a localized error.
    boolean support = ActionService.queryExecute("pagemodification", params, ctx, this);
    if(!support)
    {
      throw new WrapperRuntimeException(getString("ERR_FORMAT_NOSUPPORT"));      
    }
    else
    {
      if(!isCompatibleFormat(selection, m_strObjectId))
      {
        throw new WrapperRuntimeException(getString("ERR_FORMAT_INCOMPATIBLE"));        
      }
    }
      
    // insert pages based on settings or ask them in UI
    String strRemindMe = TaskSpaceUtil.readPreference("page_insert_confirmation");
    // When this preference is "true" the dialog is skipped and stored preferences supply every
    // choice.
    if("true".equals(strRemindMe))
    {
      // insert directly using the stored insert preferences
      int checkinType = 0;
      boolean useNewVersion = true; // default when the preference is unset
      String strNewVersion = TaskSpaceUtil.readPreference("page_insert_data_new_version");
      if(strNewVersion != null)
      {
        useNewVersion = Boolean.parseBoolean(strNewVersion);
      }
      // With both preferences unset, checkinType is 1; content_version "false" gives 2, and
      // page_insert_data_new_version "false" gives 0, the current version.
      if(useNewVersion)
      {
        boolean useMinor = true; // default when the preference is unset
        String strType = TaskSpaceUtil.readPreference("com.seldevia.taskspace.content_version");
        if(strType != null)
        {
          useMinor = Boolean.parseBoolean(strType);
        }
        if(useMinor)
        {
          checkinType = 1;
        }
        else
        {
          checkinType = 2; 
        }
      }
      String strComments = TaskSpaceUtil.readPreference("page_insert_data_comments");
      
      // Defaults to inserting after the page; "false" moves the insert point one page back, so
      // page 5 becomes 4, matching position 2 in onReturn.
      boolean insertAfter = true;
      String strInsertAfter = TaskSpaceUtil.readPreference("page_insert_data_insert_afer");
      if(strInsertAfter != null)
      {
        insertAfter = Boolean.parseBoolean(strInsertAfter);
      }
      // Relies on the page list stored by launchInsertPageDialog; a non-numeric entry throws
      // NumberFormatException, which is not caught here.
      String[] pageSplit = m_strPageList.split(",");
      int[] pagelist = new int[pageSplit.length];
      for(int i = 0; i < pageSplit.length; i++)
      {
        pagelist[i] = Integer.parseInt(pageSplit[i]);
      }
      int nPageNumber = pagelist[0];
      if(!insertAfter)
      {
        nPageNumber--;
      }
      m_strPageList = null;
      m_strSourceObjectId = null;
      // insertPages itself also switches to the returned id and reloads the controls.
      String strDestObjectId = insertPages(selection, m_strObjectId, nPageNumber, checkinType, strComments);
      if(strDestObjectId != null && strDestObjectId.length() > 0)
      {
        m_strObjectId = strDestObjectId;
        refreshComponent();
      }
    }
    else
    {
      // Otherwise raises the client event launchInsertPageConfirmation; params carries the picked
      // document as objectId, the argument that method stores as the source id.
      params.add("mode", PageModificationConfirmationContainer.MODE_INSERT);
      setClientEvent("launchInsertPageConfirmation", params);
    }
  }
  
  // check if the destination document of doctype is compatible with the selected document
  private boolean isCompatibleFormat(String selObjId, String destObjId)
  {
    boolean res = false;
    IDfSysObject srcObject = null, destObject = null;
    IDfSession session = getDfSession();
    try
    {
      srcObject = (IDfSysObject)ObjectCacheUtil.getObject(session, selObjId);
      destObject = (IDfSysObject)ObjectCacheUtil.getObject(session, destObjId);
      // Content types must match exactly as strings; any repository error counts as incompatible.
      res = srcObject.getContentType().equals(destObject.getContentType());
    }
    catch(DfException ex)
    {
      res = false;
    }
    return res;
  }
}
