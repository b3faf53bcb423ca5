package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.RichTextService;
import com.seldevia.web.util.TopicService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

public class NewRoom extends Component
{
  private String              m_strNewObjectId = null;
  private String              m_strFolderId = null;
  private String              m_strDocbase = null;
  private boolean             m_bSubscribe = false;
  private boolean             m_bShowOptions = false;
  private boolean             m_bCreateSuccess = false;
  private boolean             m_bDuplicateName = false;

  private String              m_ownerExtPerm = null;
  private int                 m_ownerPerm = 0;
  private String              m_contributorExtPerm = null;
  private int                 m_contributorPerm = 0;
  
  
  public static final String  DISP_CONTRIBUTOR_PERMISSIONS = "ContributorPermitLabel";
  public static final String  DISP_CONTRIBUTOR_EXTPERMISSIONS = "ContributorExtPermitLabel";
  public static final String  DISP_OWNER_PERMISSIONS = "OwnerPermitLabel";
  public static final String  DISP_OWNER_EXTPERMISSIONS = "OwnerExtPermitLabel";  
  public static final String  SHOW_TOPIC_CONTROL = "showtopic";
  
  /* (non-Javadoc)
   * @see com.seldevia.web.formext.component.Component#onInit(com.seldevia.web.common.ArgumentList)
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    m_strFolderId = args.get("objectId");

    Panel oPanel = (Panel)getControl("optionspanel", Panel.class);
    oPanel.setVisible(false);

    Label oLabel = (Label)getControl("duplicate_name", Label.class);
    oLabel.setVisible(false);

    // The default grants are 4 for contributors and 7 for owners. Owners get the contributor
    // extended permits plus CHANGE_PERMIT.
    m_contributorPerm = 4;
    m_contributorExtPerm = "EXECUTE_PROC" + "," + "CHANGE_LOCATION";

    m_ownerPerm = 7;
    m_ownerExtPerm = m_contributorExtPerm + "," + "CHANGE_PERMIT";

    DataDropDownList oTypes = (DataDropDownList)getControl("objectTypeList", DataDropDownList.class);
    TableResultSet tset = queryRoomTypes(LocaleService.getLocale().getLanguage());
    // Falls back to English labels when the current locale has no room type entries.
    if(tset.getResultsCount() == 0)
      tset = queryRoomTypes("en");

    Panel oTypesPanel = (Panel)getControl("objectTypePanel", Panel.class);
    // The type picker is shown only when there is a real choice. With zero or one type, the
    // default dmc_room value is used.
    oTypesPanel.setVisible(tset.getResultsCount() > 1);

    oTypes.setValue("dmc_room");   // set default room type to dmc_room
    if(tset.getResultsCount() > 1)
    {
      oTypes.getDataProvider().setResultSet(tset, null);
    }
  }

  /* (non-Javadoc)
   * @see com.seldevia.web.formext.component.Component#onCommitChanges()
   */
  public boolean onCommitChanges()
  {
    // validate() must run before getIsValid(), because validate() is what sets m_bDuplicateName.
    validate();
    if(getIsValid())
    {
      // if object hasn't been created yet, create it
      if(m_strNewObjectId == null)
        createNewRoom();

      // if object has been created successfully, get values from inputs
      if(m_bCreateSuccess)
      {
        handleSubscription();
        displaySuccessMessage();
        return true;
      }
    }
    return false;
  }

  /* (non-Javadoc)
   * @see com.seldevia.web.formext.component.Component#onCancelChanges()
   */
  public boolean onCancelChanges()
  {
    // Deletes a room created by an earlier step but not committed, using the current session.
    if(m_strNewObjectId != null)
    {
      deleteRoom(getDfSession(), false);
      m_strNewObjectId = null;
    }
    return true;
  }

  /**
   * Since this component is called from NewRoomContainer, which
   * is unbound when a new session manager is set, the IDfSessions
   * it holds are no longer valid. This method is called from the
   * new session manager to clean up a newly created room
   * that was not committed.
   */
  public boolean onCancelChanges(IDfSessionManager sessionMgr)
  {
    if(m_strNewObjectId != null)
    {
      try
      {
        deleteRoom(sessionMgr.getSession(m_strDocbase), true);
        m_strNewObjectId = null;
      }
      catch(DfException e)
      {
        // cannot delete the Room, returning true
      }
    }
    return true;
  }


  /* (non-Javadoc)
   * @see com.seldevia.web.formext.component.Component#validate()
   */
  public void validate()
  {
    super.validate();

    Label oLabel = (Label)getControl("duplicate_name", Label.class);
    // The duplicate check is skipped once this component has created the room, so the new room
    // does not count against itself.
    if((m_strNewObjectId == null) && duplicateName())
      oLabel.setVisible(true);
    else
      oLabel.setVisible(false);
  }


  /* (non-Javadoc)
   * @see com.seldevia.web.formext.component.Component#getIsValid()
   */
  public boolean getIsValid()
  {
    boolean bIsValid = super.getIsValid();
    // m_bDuplicateName is only current if validate() has just run.
    if((m_strNewObjectId == null) && (m_bDuplicateName == true))
      bIsValid = false;
    return bIsValid;
  }


  /**
   * Called from the "Show/Hide Options" link. Displays or hides additional
   * information to assist in room creation.
   */
  public void onClickShowHideOptions(Link link, ArgumentList args)
  {
    m_bShowOptions = !m_bShowOptions;

    Panel oPanel = (Panel)getControl("optionspanel", Panel.class);
    if(m_bShowOptions)
    {
      oPanel.setVisible(true);
      link.setLabel(getString("MSG_HIDE_OPTIONS"));
    }
    else
    {
      oPanel.setVisible(false);
      link.setLabel(getString("MSG_SHOW_OPTIONS"));
    }
  }

  /**
   * Returns the object id of the room created by the component. Will be null
   * if no room has been created.
   * @return String
   */
  public String getNewObjectId()
  {
    return m_strNewObjectId;
  }

  public String getNewType()
  {
    DataDropDownList oTypes = (DataDropDownList)getControl("objectTypeList", DataDropDownList.class);
    String strType = oTypes.getValue();
    return strType;
  }

  // creates a new room with the values specified in the component inputs (name,
  // type, etc.) It then links the new room to the folder passed in arguments
  public boolean createNewRoom()
  {
    // Repeated calls return the first result and never create a second room.
    if(m_strNewObjectId != null)
      return m_bCreateSuccess;

    m_bCreateSuccess = false;
    Text oName = (Text)getControl("attribute_object_name", Text.class);
    String strName = oName.getValue();
    String strType = null;

    IDfSession oSession = getDfSession();
    IDfSysObject oRoom = null;
    try
    {
      // create & link new room
      strType = getNewType();
      oRoom = (IDfSysObject)oSession.newObject(strType);
      // The id is taken before save so it can be stored once save succeeds.
      String strId = oRoom.getObjectId().getId();
      oRoom.setObjectName(strName);
      if((m_strFolderId != null) && (m_strFolderId.length() > 0))
        oRoom.link(m_strFolderId);

      IRoom oIRoom = (IRoom)oRoom;
      oIRoom.setIsPublic(false);
      oIRoom.setDefaultOwnerPermit(m_ownerPerm);
      oIRoom.setDefaultOwnerExtPermit(m_ownerExtPerm);
      oIRoom.setDefaultContributorPermit(m_contributorPerm);
      oIRoom.setDefaultContributorExtPermit(m_contributorExtPerm);
      oIRoom.setOnlyOwnersUngovern(true);
      
      // store the rich text description
      saveRichTextDescription(oRoom);     

      // save new object
      oRoom.save();
      // Visited flag and topic creation happen only after save, because they need a persisted
      // room.
      oIRoom.setVisited(true);
      setShowTopic(strId);
      
      // These fields are set only on full success. On DfException m_strNewObjectId stays null, so
      // a later commit retries creation.
      m_strNewObjectId = strId;
      m_strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
      m_bCreateSuccess = true;
    }
    catch(DfException e)
    {
      setReturnError("MSG_ERROR_CREATING_ROOM", null, e);
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_ROOM", e);
    }

    return m_bCreateSuccess;
  }

  // retrieves list of object types which are subtypes of dmc_room
  TableResultSet queryRoomTypes(String nls)
  {
    TableResultSet oTypes = new TableResultSet(new String[] {"type_name", "label_text"});
    StringBuffer buf = new StringBuffer(256);
    buf.append("select b.type_name, b.label_text from dmi_type_info a, dmi_dd_type_info b where");
    buf.append(" (any a.r_supertype = '").append("dmc_room").append("')");
    buf.append(" and (a.r_type_name = b.type_name)");
    // Labels are looked up for one locale only. The caller retries with "en" when no rows come
    // back.
    buf.append(" and (b.nls_key = '").append(nls).append("')");
    buf.append(" order by 2,1");

    IDfQuery oQuery = DfcUtils.getClientX().getQuery();
    oQuery.setDQL(buf.toString());
    IDfCollection oResults;
    try
    {
      IDfSession oSession = getDfSession();
      oResults = oQuery.execute(oSession, IDfQuery.DF_READ_QUERY);

      try
      {
        while(oResults.next())
        {
          String strType = oResults.getString("type_name");
          String strLabel = oResults.getString("label_text");
          // Builds a label such as "Project Room (dmc_room)".
          strLabel += " (" + strType + ")";

          String strData[] = {strType, strLabel};
          oTypes.add(strData);
        }
      }
      finally
      {
        // The collection is closed even when reading rows fails.
        oResults.close();
      }
    }
    catch(DfException oEx1)
    {
      throw new WrapperRuntimeException("Unable to query folder types from docbase!", oEx1);
    }

    return oTypes;
  }
  
  private void setShowTopic(String sRoomId)
  {
    Checkbox chkbox = (Checkbox)getControl(NewRoom.SHOW_TOPIC_CONTROL,
        Checkbox.class);
    boolean bShowTopic = chkbox.getValue();
    if (bShowTopic) {
      TopicService.getInstance().createTopic("topic", new DfId(sRoomId));
    }
  }

  /**
   * Saves the changes made to the rich text control. Nothing is saved
   * unless the control has changed, so it is ok to call this blindly.
   */
  private void saveRichTextDescription(IDfSysObject sysObj)
    throws DfException
  {
    RichTextEditor editor = (RichTextEditor)getControl("folder_description",
        RichTextEditor.class);
    // Does nothing when the description was not edited.
    if (!editor.hasChanged()) {
      return;
    }      
    RichTextService svc = RichTextService.getInstance();
    editor.getValue(svc.getRichTextManager().createRichText(
        "folder_description", sysObj));        
  }
  
  private void handleSubscription()
  {
    Checkbox subscribe =
      (Checkbox)this.getControl("subscribe", Checkbox.class);
    m_bSubscribe = subscribe.getValue();
    if (m_bSubscribe)
    {
      SubscriptionsHttpBinding m_binding = new SubscriptionsHttpBinding();
      ISubscriptions subscriptions = m_binding.getSubscriptionsService();
      String docbase = SessionManagerHttpBinding.getCurrentDocbase();

      // When subscriptions are unavailable, an error is reported, but the room creation itself
      // still counts as a success.
      if ((subscriptions == null) || (subscriptions.isInstalled(docbase) == false))
      {
        this.setReturnError("MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR",
          null, null);
          WebComponentErrorService.getService().setNonFatalError(this,
            "MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null);
        return;
      }

      subscriptions.subscribe(docbase, m_strNewObjectId);
    }
  }

  private void displaySuccessMessage()
  {
    Text oName = (Text)getControl("attribute_object_name", Text.class);
    String strName = oName.getValue();
    MessageService.addMessage(this, "MSG_CREATE_SUCCESS", new Object[] {strName});
  }

  private void deleteRoom(IDfSession sessionToUse, boolean bServerMode)
  {
    try
    {
      IDfDeleteOperation oOperation = DfcUtils.getClientX().getDeleteOperation();
      // Remote mode is enabled only when the operation offers the internal interface.
      if(oOperation instanceof IDfDeleteOperationInternal)
        ((IDfDeleteOperationInternal)oOperation).enableRemoteMode(true);

      IDfSysObject oRoom = (IDfSysObject)sessionToUse.getObject(new DfId(m_strNewObjectId));
      oOperation.add(oRoom);

      boolean bResult = oOperation.execute();
      // In server mode a false result is ignored, because there is no user-facing component left
      // to show the error.
      if(!bResult && !bServerMode)
      {
        // if there was a real error that caused the delete to fail,
        // then set error, otherwise don't worry about a false result
        // when in server mode (might have been a lock collision)
        String strMsg = "";
        IDfList oErrors = oOperation.getErrors();
        if(oErrors.getCount() > 0)
        {
          IDfOperationError oError = (IDfOperationError)oErrors.get(0);
          strMsg = oError.getMessage();
        }
        setReturnError("MSG_ERROR_DELETING_ROOM", null, new Exception(strMsg));
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_ROOM", null);
      }
    }
    catch(DfException e)
    {
      // report the error unless running in server mode
      if(!bServerMode)
      {
        setReturnError("MSG_ERROR_DELETING_ROOM", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_ROOM", e);
      }
      // otherwise, ignore the errors and pass
    }
  }

  /**
   * Return true if there is a room with the specified name
   * in the current folder.
   */
  private boolean duplicateName()
  {
    // Reset each call; an empty name or a failed query counts as no duplicate.
    m_bDuplicateName = false;

    Text oName = (Text)getControl("attribute_object_name", Text.class);
    String strName = oName.getValue();
    if((strName != null) && (strName.length() > 0))
    {
      StringBuffer buf = new StringBuffer();
      buf.append("select object_name from ");
      buf.append("dmc_room");
      buf.append(" where FOLDER").append("(ID('");
      // Single quotes are doubled for DQL literals. A null folder id becomes the text "null".
      buf.append(String.valueOf(m_strFolderId).replace("'", "''"));
      buf.append("')) and object_name = '");
      buf.append(strName.replace("'", "''"));
      buf.append("'");

      IDfQuery oQuery = DfcUtils.getClientX().getQuery();
      oQuery.setDQL(buf.toString());

      IDfCollection oResults = null;
      try
      {
        oResults = oQuery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
        if(oResults.next())
          m_bDuplicateName = true;
      }
      catch(DfException oEx1)
      {
        // just return m_bDuplicateName == false
      }
      finally
      {
        try
        {
          if(oResults != null)
            oResults.close();
        }
        catch(DfException oE2)
        {
        }
      }
    }

    return m_bDuplicateName;
  }
}
