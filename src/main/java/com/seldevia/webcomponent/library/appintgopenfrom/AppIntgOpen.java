package com.seldevia.webcomponent.library.appintgopenfrom;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.contentregistry.IRegistryItem;
import com.seldevia.ucf.common.contentregistry.IRegistryService;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
Given an object ID, which is produced from the Locator component,
this component does the following:
1. Go to the repository and fetch the object. If objectId is null, it ends the component.
2. Get content-type from the object.
3. It checks for edit permission. If the user can edit and the object is checked out
   by the current user, it invokes UCF; otherwise it shows the view/edit prompt.
   If the user cannot edit but can view, the content is opened directly.
4. According to "launchViewer" argument, it will use either download-content action
   to write the file on to the client local disk or view action to launch a native viewer.
5. If edit button is clicked, it will issue a editfile action if launchViewer argument is true;
   otherwise, it will issue a checkout action.
6. After an action is completed, it either returns to the caller or goes to the
   finish or opendocument page with the context args set.
*/
public class AppIntgOpen extends Component
                         implements IActionCompleteListener{

  private String m_strContentType = null;

  private IDfSysObject m_sysObject = null;

  /**
   * This flag indicates if the native viewer should be launched.
   */
  private String m_strLaunchViewer = FALSE;

  /**
   * This boolean flag indicates if the downloaded file should be open for view.
   */
  private boolean m_blnOpenDocument = false;

  /**
   * This boolean flag indicates if the app integration gives user the view/edit options.
   */
  private boolean m_blnShowViewEdit = true;

  /**
   * Object ID is used throughout the component
   */
  protected String m_strObjectId = null;

  private String m_strOpenMode = "view";

  /**
   * Page Names
   */
  public static final String FINISHPAGE = "finish";
  public static final String INVOKEUCF = "invokeucf";

  /**
   * Argument Names
   */
  public static final String OBJECTID = "objectId";
  public static final String FILENAMEWITHPATH = "filenamewithpath";
  public static final String NEWCLIENTPATHS = "newClientPaths";
  public static final String CONTENTTYPE = "contentType";
  public static final String LAUNCHVIEWER = "launchViewer";
  public static final String OPENDOCUMENT = "openDocument";
  public static final String OPENDOCUMENTPAGE = "opendocument";


  /**
   * Argument Values
   */
  public static final String FALSE = "false";
  public static final String TRUE = "true";

  /**
   * Actions
   */
  public static final String CHECKOUT = "checkout";
  public static final String DOWNLOADCONTENT = "downloadcontent";
  public static final String EDITFILE = "editfile";
  public static final String VIEW = "view";
  public static final String EDIT = "edit";

  public static final String MODE = "mode";
  public static final String SHOW_VIEW_EDIT = "showViewEdit";

  public static final String VIEW_AS_OUTLOOK_MAIL_MSG = "view_as_outlook_mail_msg";
  public static final String EMCMF = "emcmf";
  
  /* the following constants name the object values passed in the context
   * to the finish and opendocument pages
   */
  public static final String FOLDERID = "folderId";
  public static final String NEWOBJECTIDS = "newObjectIds"; 
  public static final String OBJECTNAME = "objectName";
  public static final String OBJECTTYPE = "objectType";
  public static final String TYPE = "type";
  public static final String OBJECTOWNER = "objectOwner";
  public static final String LOCKOWNER = "lockOwner";  
  public static final String SUCCESS = "success";

  /**
   * Handles the component initialization.
   * @param args Initial args
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    if( args.get(LAUNCHVIEWER) != null && args.get(LAUNCHVIEWER).equals(TRUE) )
      m_strLaunchViewer = TRUE;
    else
      m_strLaunchViewer = FALSE;

    if( args.get(OPENDOCUMENT) != null && args.get(OPENDOCUMENT).equals(TRUE) )
      m_blnOpenDocument = true;
    else
      m_blnOpenDocument = false;

    if( args.get(SHOW_VIEW_EDIT) != null && args.get(SHOW_VIEW_EDIT).equals(FALSE) )
      m_blnShowViewEdit = false;
    else
      m_blnShowViewEdit = true;

    IDfSysObject sysObj = null;
    try
    {
      m_strObjectId = args.get(OBJECTID);
      // A null or empty id ends the component with SUCCESS null, the same result as Cancel.
      if(m_strObjectId == null || m_strObjectId.length() <= 0)
      {
        setComponentReturn();
        setReturnValue(SUCCESS, null);
      }
      else
      {
        sysObj = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
        m_strContentType = sysObj.getContentType();

        ArgumentList permitArgs = new ArgumentList();
        permitArgs.add(OBJECTID, m_strObjectId);
        permitArgs.add(LAUNCHVIEWER, m_strLaunchViewer);

        if(m_blnShowViewEdit)
        {
          //user can edit only if the edit action is available and the permission allows it
          boolean blnCanEdit = canEdit(permitArgs, sysObj.getPermit());

          boolean blnIsCheckedout = false;         
          // isCheckedOutBy is only called when the user can edit, because of short-circuiting. A
          // file checked out by someone else still leads to the view/edit prompt.
          if( blnCanEdit && sysObj.isCheckedOutBy( SessionManagerHttpBinding.getUsername() ) )
             blnIsCheckedout = true;

          if(!blnCanEdit)
          {
            if(canView(permitArgs, sysObj.getPermit()))
            {
              if(m_strLaunchViewer.equals(TRUE))
                ActionService.execute(VIEW, permitArgs, getContext(), this, this);
              else
                ActionService.execute(DOWNLOADCONTENT, permitArgs, getContext(), this, this);
            }
            else
            {
              setReturnError("MSG_DO_NOT_HAVE_VIEW_PERMISSON", null, null);
              setReturnValue(SUCCESS, FALSE);
              setComponentReturn();
            }
          }
          else
          {
           if(blnIsCheckedout)
           {
             // The object is kept so onReturnFromInvokeUcf can look up its checked-out file path
             // after the invokeucf page returns.
             m_sysObject = sysObj;
             setComponentPage(INVOKEUCF);
           }
           else
              initPromptPage(sysObj);
          }
        }
        else
        {
          // With the view/edit prompt turned off, launchViewer is ignored and the caller's
          // original args go to the action instead of permitArgs. Content type emcmf opens as an
          // Outlook mail message; anything else is downloaded.
          if(canView(permitArgs, sysObj.getPermit()))
          {
           if(m_strContentType.equalsIgnoreCase(EMCMF)){
             ActionService.execute(VIEW_AS_OUTLOOK_MAIL_MSG, args, getContext(), this, this);
            }
           else
              ActionService.execute(DOWNLOADCONTENT, args, getContext(), this, this);
          }
          else
          {
            setReturnError("MSG_DO_NOT_HAVE_VIEW_PERMISSON", null, null);
            setReturnValue(SUCCESS, FALSE);
            setComponentReturn();
          }
        }
      }
    }
    catch (DfException e)
    {
      // Any repository failure during init is rethrown unchecked, with the object id in the
      // message.
      throw new WrapperRuntimeException("Failed to get objectId: " + m_strObjectId, e);
    }
  }

  /**
   * Determine if the user can edit the document based both DFC permission level
   * and the availability of the edit action
   *
   * @param args  		argument list passed in for action service
   * @param permit		the current user's permission level
   */
  public boolean canEdit(ArgumentList args, int permit)
  {
    boolean bcanEdit = ActionService.queryExecute(EDITFILE, args, getContext(), this);

    // Editing needs both an available editfile action and a permit of at least 5. A permit of 4 or
    // lower turns a true action query into false.
    if(bcanEdit && permit < 5)
      bcanEdit = false;
    return bcanEdit;
  }

  /**
   * Determine if the user can view the document based both DFC permission level
   * and the availability of the view action.
   *
   * @param args  		argument list passed in for action service
   * @param permit    	the current user's permission level
   */
  public boolean canView(ArgumentList args, int permit)
  {
    boolean bcanView = ActionService.queryExecute(VIEW, args, getContext(), this);

    // Viewing needs both an available view action and a permit of at least 3. The view action is
    // queried even when launchViewer is false and downloadcontent will run.
    if(bcanView && permit < 3)
      bcanView = false;
    return bcanView;
  }


  /**
   * This event handles View click event, it issues either view action or
   * downloadcontent action, according to the launchViewer argument.
   */
  public void onClickView(Button btn, ArgumentList args)
  {
    args.add(OBJECTID, m_strObjectId);
    // contentType is passed only when the object reported a non-empty one.
    if(m_strContentType != null && m_strContentType.length() > 0)
      args.add(CONTENTTYPE, m_strContentType);
    args.add(LAUNCHVIEWER, m_strLaunchViewer);
    args.add(MODE, VIEW);
    // The mode is remembered so onComplete returns it as MODE.
    m_strOpenMode = VIEW;
    if(m_strLaunchViewer.equals(TRUE))
      ActionService.execute(VIEW, args, getContext(), this, this);
    else
      ActionService.execute(DOWNLOADCONTENT, args, getContext(), this, this);

  }

  /**
   * This event handles Edit click event, it issues either editfile action or
   * checkout action, according to the launchViewer argument.
   */
  public void onClickEdit(Button btn, ArgumentList args)
  {
    args.add(OBJECTID, m_strObjectId);
    args.add(LAUNCHVIEWER, m_strLaunchViewer);
    args.add(MODE, EDIT);
    m_strOpenMode = EDIT;
    if(m_strLaunchViewer.equals(TRUE))
      ActionService.execute(EDITFILE, args, getContext(), this, this);
    else
      ActionService.execute(CHECKOUT, args, getContext(), this, this);
  }

  /**
   * This event handles Cancel click event, it returns to the caller without an object.
   */
  public void onCancel(Button btn, ArgumentList args)
  {
    setComponentReturn();
    setReturnValue(SUCCESS, null);
  }

  /**
   * This event handles the completion of view or edit action.
   */
  public void onComplete(String strActionId, boolean blnSucc, Map context)
  {
    if(blnSucc)
    {
      setReturnValue(MODE, m_strOpenMode);
      // Only a plain download with openDocument off returns straight to the caller. openDocument
      // is checked before the finish page, so it wins even when launchViewer is true.
      if(m_strLaunchViewer.equals(FALSE) && !m_blnOpenDocument)
      {
        //  pass objectId, fullpath to the calling program
        setReturnValue(OBJECTID, m_strObjectId);
        String filenamewithpath = null;
        HashMap newClientPaths = (HashMap)context.get(NEWCLIENTPATHS);
        if(newClientPaths != null)
        {
          // NEWCLIENTPATHS maps object id to local file path. FILENAMEWITHPATH is returned only
          // when this object has an entry.
          filenamewithpath = (String)newClientPaths.get(m_strObjectId);
          if(filenamewithpath != null)
            setReturnValue(FILENAMEWITHPATH, filenamewithpath);
        }
        setComponentReturn();
      }
      else if(m_blnOpenDocument)
      {
        setContextArgs(context);
        setComponentPage(OPENDOCUMENTPAGE);
      }
      else
      {
        setContextArgs(context);
        setComponentPage(FINISHPAGE);
      }
    }
    else
    {
       // On failure, the action's exception is passed back to the caller along with SUCCESS
       // "false".
       setReturnValue("exception", (Object)context.get("exception"));
       setReturnValue(SUCCESS, "false");
       setComponentReturn();
    }
  }

  /**
   * This method sets the context args that need to be passed to the finish page.
   * @param context
   */
  private void setContextArgs(Map context)
  {
    // pass objectId, fullpath to the finish or openDocument page
    Context ctx = getContext();
    ctx.set(OBJECTID, m_strObjectId);
    String filenamewithpath = null;
    HashMap newClientPaths = (HashMap)context.get(NEWCLIENTPATHS);
    if(newClientPaths != null)
    {
      filenamewithpath = (String)newClientPaths.get(m_strObjectId);
      if(filenamewithpath != null)
        ctx.set(FILENAMEWITHPATH, StringUtil.replace(StringUtil.replace(filenamewithpath, "\\", "/"), "'", "\\'"));
    }
    
    // This sets OBJECTID again. If the object lookup throws DfException, it removes OBJECTID,
    // including the value set just above.
    setObjectContextArgs(m_strObjectId, ctx);
    ctx.set(ARG_DOCBASE, SessionManagerHttpBinding.getCurrentDocbase());
  }
  
  /**
   * This method gets session based objectId information from DFC and add info to the context object
   * @param objectId
   * @param ctx
   */
  private void setObjectContextArgs(String objectId, Context ctx)
  {
    // Nothing is added when there is no connection or the id is empty.
    if(SessionManagerHttpBinding.isConnected())
    {
      if(objectId != null && objectId.length() > 0)
      {
        try
        {
          IDfSysObject sysObj = (IDfSysObject)getDfSession().getObject(new DfId(objectId));
          ctx.set(OBJECTID, objectId);
          String strTemp = sysObj.getObjectName();
          if(strTemp != null && strTemp.length() > 0)
            ctx.set(OBJECTNAME, StringUtil.replace(strTemp, "'", "\\'"));
          strTemp = sysObj.getType().getName();
          if(strTemp != null && strTemp.length() > 0)
            ctx.set(OBJECTTYPE, strTemp);
          strTemp = sysObj.getContentType();
          if(strTemp != null && strTemp.length() > 0)
            ctx.set(CONTENTTYPE, strTemp);
          strTemp = sysObj.getOwnerName();
          if(strTemp != null && strTemp.length() > 0)
            ctx.set(OBJECTOWNER, strTemp);
          // Folder index 0 is used, so only the object's first folder id is passed.
          strTemp = sysObj.getFolderId(0).getId();
          if(strTemp != null && strTemp.length() > 0)
            ctx.set(FOLDERID, strTemp);
          // The lock owner is set even when empty, unlike the values above.
          ctx.set(LOCKOWNER, sysObj.getLockOwner());
        }
        catch (DfException e)
        {
          // On failure the object keys listed here are removed. Partial values set before the
          // exception are dropped with them.
          ctx.remove(OBJECTID);
          ctx.remove(LOCKOWNER);
          ctx.remove(OBJECTNAME);
          ctx.remove(OBJECTTYPE);
          ctx.remove(CONTENTTYPE);
          ctx.remove(OBJECTOWNER);
        }
      }  
    }
  }

  /**
   * This event handles the completion event from UCF component.
   * Returns the checked-out file path to the caller after invoking UCF component.
   */
  public void onReturnFromInvokeUcf(Control ctrl, ArgumentList args)
  {
    String strFile = getFilenameWithPath(m_sysObject);

    // A null path means the lookup failed, and the error message is already set. The component
    // returns in both cases.
    if(strFile != null)
    {
      setReturnValue(OBJECTID, m_strObjectId);
      setReturnValue(FILENAMEWITHPATH, strFile);
    }
    else
    {
      setReturnValue("exception", (Object)args.get("exception"));
      setReturnValue(SUCCESS, "false");
    }
    setComponentReturn();
  }

  private String getFilenameWithPath(IDfSysObject sysObj)
  {
    String strFilePath = null;
    IServerSession session = null;
    UcfTransportManager manager = null;

    try
    {
      IDfId objId = sysObj.getObjectId();

      if (objId != null)
      {
        manager = UcfTransportManager.getManager();
        session = (IServerSession)manager.getSessionManager().getSession();

        // look up the local path of the checked-out file in the client registry
        IRegistryService registryService = session.getClientProxyFactory().getRegistryService();
        // Checked-out files are registered in the client registry under the object id string.
        IRegistryItem item = registryService.getRegistryItem(IRegistryService.CATEGORY_CHECKED_OUT_FILES, objId.toString());

        if (item != null)
        	strFilePath = item.getFilePath();
      }

      if(strFilePath == null || strFilePath.length() <= 0)
        ErrorMessageService.getService().setNonFatalError(this, "MSG_OPERATION_FAILED_REMOTE_OBJECT_NOT_ACCESSIBLE", null);
    }
    catch(UCFException e)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_OPERATION_FAILED_REMOTE_OBJECT_NOT_ACCESSIBLE", e);
    }
    catch(DfException e)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_OPERATION_FAILED_REMOTE_OBJECT_NOT_ACCESSIBLE", e);
    }
    finally
    {
      // The UCF session is released only if one was acquired. Failures are reported as non-fatal
      // errors and the method returns null.
      if(session != null)
        manager.getSessionManager().release(session);
    }

    return strFilePath;
  }


  private void initPromptPage(IDfSysObject sysObj)
  {
    try
    {
      String strGID = sysObj.getObjectId().toString();

      //
      // Set object type and format icon
      //
      String strFormatName = null;
      IDfFormat iFormat = sysObj.getFormat();

      if (iFormat != null)
      {
        strFormatName = iFormat.getName();

        if (strFormatName != null)
        {
          // The icon is set only when the object has a format with a name.
          DocbaseIcon iconIcon = (DocbaseIcon)getControl("obj_icon", DocbaseIcon.class);

          if (iconIcon != null)
          {
           iconIcon.setType(sysObj.getType().toString());
           iconIcon.setFormat(strFormatName);
          }
        }
      }

      //
      // Set location label
      //
      String strFullPath = FolderUtil.getPrimaryFolderPath(strGID);

      if (strFullPath != null)
      {
        Label label = (Label)getControl("location", Label.class);
        if(label != null)
          label.setLabel(strFullPath);
      }

      //
      // Set objectname and version label
      String strObjectName = sysObj.getObjectName();
      String strVersionLabel = sysObj.getVersionLabel(0);

      if (strObjectName != null)
      {
        Label label = (Label)getControl("objectname", Label.class);
        if(label != null)
          label.setLabel(strObjectName + ", " + strVersionLabel);
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to get object", e);
    }
  }
}
