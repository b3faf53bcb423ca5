/*
 * Collects a folder name, type, options and description, creates the folder in the location passed
 * as objectId on commit, and reports success. A non-null m_strNewObjectId marks that the folder
 * already exists: later commits skip the duplicate-name check and creation, and cancel deletes
 * that folder. The type drop-down is filled at init from a DQL query over subtypes of the base
 * type, using localized labels where available, filtered through configuration and then
 * preselected. validate must run before getIsValid, because the duplicate flag it sets feeds the
 * validity result.
 */
package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.IDfACL;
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
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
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
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.preset.AclObjectSelector;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.web.preset.TypeSelector;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.RichTextService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewFolder extends Component
{
  public static final String OBJECT_TYPE_LIST_CONTROL_NAME = "objectTypeList";
  public static final String OBJECT_TYPE_LIST_PANEL_NAME = "objectTypeListPanel";
  /**
   * Location folder id from the objectId argument; new folders are linked here and duplicate names
   * are checked within it.
   */
  private String m_strFolderId = null;
  DataDropDownList m_typeList = null;
  private boolean m_bSubscribe = false;
  private boolean m_bShowOptions = false;
  /**
   * Null until the folder is created; once set, commits do not create again and cancel deletes
   * this object.
   */
  private String m_strNewObjectId = null;
  private boolean m_bCreateSuccess = false;
  private String m_strNewType = null;
  /**
   * Written by duplicateName and read by getIsValid, so it reflects the last validate call.
   */
  private boolean m_bDuplicateName = false;
  /**
   * Docbase current at creation, kept so onCancelChanges(IDfSessionManager) can open a session to
   * the same repository.
   */
  private String m_strDocbase = null;

  private String m_strBaseType = null;
  private String m_strDefaultType = null;
  /**
   * Latched true once the configured default type appears among the queried types; only the setter
   * turns it back to false.
   */
  private boolean m_bConfigDefaultTypeAvailable = false;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    // The objectId argument is the parent folder, not the object being created.
    setLocationId(args.get("objectId"));

    initTypeListControl();

    ((Panel)getControl("optionspanel", Panel.class)).setVisible(false);
    ((Label)getControl("duplicate_name", Label.class)).setVisible(false);
  }

  public void onRender()
  {
    super.onRender();
    // Hands the component's current session to the drop-down's data provider on every render.
    m_typeList.getDataProvider().setDfSession(getDfSession());
  }

  public boolean onCommitChanges()
  {
    boolean res = false;
    // validate runs first so m_bDuplicateName is fresh when getIsValid reads it.
    validate();
    if (getIsValid())
    {
      // On a repeat commit after success, creation is skipped, but m_bCreateSuccess is still true,
      // so subscription and the success message run again.
      if (this.m_strNewObjectId == null)
      {
        createNewFolder();
      }
      if (this.m_bCreateSuccess)
      {
        handleSubscription();
        displaySuccessMessage();
        res = true;
      }
    }
    return res;
  }

  public boolean onCancelChanges()
  {
    if (this.m_strNewObjectId != null)
    {
      // bOnFormClose is false here, so delete failures are reported to the user.
      deleteFolder(this.m_strNewObjectId, getDfSession(), false);
      this.m_strNewObjectId = null;
    }
    return true;
  }

  public boolean onCancelChanges(IDfSessionManager mgr)
  {
    if (this.m_strNewObjectId != null)
    {
      IDfSession session = null;
      try
      {
        // Only getSession can throw here, because deleteFolder handles its own DfException; in
        // that case the error is swallowed and the id is kept.
        session = mgr.getSession(this.m_strDocbase);
        deleteFolder(this.m_strNewObjectId, session, true);
        this.m_strNewObjectId = null;
      }
      catch (DfException e)
      {
      }
      finally
      {
        // The session obtained from the manager is always released, even after an error.
        if (session != null)
          mgr.release(session);
      }
    }
    return true;
  }

  public void validate()
  {
    super.validate();

    Label lbl = (Label)getControl("duplicate_name", Label.class);
    // The warning is shown only before creation; afterwards the created folder itself would match
    // the name.
    if ((this.m_strNewObjectId == null) && (duplicateName()))
      lbl.setVisible(true);
    else
      lbl.setVisible(false);
  }

  public boolean getIsValid()
  {
    boolean isValid = super.getIsValid();
    if ((this.m_strNewObjectId == null) && (this.m_bDuplicateName))
    {
      isValid = false;
    }
    return isValid;
  }

  public void onClickShowHideOptions(Link link, ArgumentList args)
  {
    // Each click flips the panel's visibility and swaps the link label to match.
    this.m_bShowOptions = (!this.m_bShowOptions);
    Panel p = (Panel)getControl("optionspanel", Panel.class);
    if (this.m_bShowOptions)
    {
      p.setVisible(true);
      link.setLabel(getString("MSG_HIDE_OPTIONS"));
    }
    else
    {
      p.setVisible(false);
      link.setLabel(getString("MSG_SHOW_OPTIONS"));
    }
  }

  public String getNewObjectId()
  {
    return this.m_strNewObjectId;
  }

  public String getNewType()
  {
    return this.m_strNewType;
  }

  protected IDfSysObject createFolder(String strFolderName, String strType, String strLocation)
    throws DfException
  {
    // The new object is not persisted here; the caller must save it.
    IDfSysObject folder = (IDfSysObject)getDfSession().newObject(strType);
    folder.setObjectName(strFolderName);
    // A null or empty location leaves the folder unlinked.
    if ((strLocation != null) && (strLocation.length() > 0))
    {
      folder.link(strLocation);
    }
    return folder;
  }

  public boolean createNewFolder()
  {
    if (this.m_strNewObjectId == null)
    {
      // Reset first so any failure in the try block leaves the result false.
      setCreateSuccess(false);
      String strFolderName = ((Text)getControl("attribute_object_name", Text.class)).getValue();
      String strType = ((DataDropDownList)getControl(OBJECT_TYPE_LIST_CONTROL_NAME, DataDropDownList.class)).getValue();

      String strNewId = null;
      try
      {
        IDfSysObject folder = createFolder(strFolderName, strType, this.m_strFolderId);
        // The id exists before save, but it is recorded in the fields only after save succeeds.
        strNewId = folder.getObjectId().getId();

        // A new Context built from the component's context carries the chosen type, so the ACL
        // filter can depend on the folder type.
        Context ctx = new Context(getContext());
        ctx.set("type", strType);
        AclObjectSelector aclObjSelector = new AclObjectSelector(getConfigBasePath(), "acl_filter", ctx);
        List selectedAclObjects = aclObjSelector.getSelection();
        // An ACL is assigned only when the filter yields exactly one entry that PresetUtils
        // accepts; otherwise no ACL is set here.
        if ((selectedAclObjects.size() == 1) && (PresetUtils.isAclValidForAssignment(((Entry)selectedAclObjects.get(0)).getName())))
        {
          IDfACL folderAcl = (IDfACL)getDfSession().getObject(new DfId(((Entry)selectedAclObjects.get(0)).getName()));
          folder.setACL(folderAcl);
        }

        // The ACL and description are applied before the single save.
        saveRichTextDescription(folder);
        folder.save();

        setNewObjectId(strNewId);
        setNewType(strType);
        setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        setCreateSuccess(true);
      }
      catch (DfException dfe)
      {
        // On failure the error is both returned to the caller and shown as a non-fatal error; no
        // id is recorded, so a later commit tries again.
        setReturnError("MSG_ERROR_CREATING_FOLDER", null, dfe);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_FOLDER", dfe);
      }
    }
    return this.m_bCreateSuccess;
  }

  protected String getLocationId()
  {
    return this.m_strFolderId;
  }

  protected void setLocationId(String strFolderId)
  {
    this.m_strFolderId = strFolderId;
  }

  protected void setNewObjectId(String newObjectId)
  {
    this.m_strNewObjectId = newObjectId;
  }

  protected void setNewType(String newType)
  {
    this.m_strNewType = newType;
  }

  protected String getDocbase()
  {
    return this.m_strDocbase;
  }

  protected void setDocbase(String docbase)
  {
    this.m_strDocbase = docbase;
  }

  protected boolean getCreateSuccess()
  {
    return this.m_bCreateSuccess;
  }

  protected void setCreateSuccess(boolean createSuccess)
  {
    this.m_bCreateSuccess = createSuccess;
  }

  protected boolean duplicateName()
  {
    this.m_bDuplicateName = false;
    String strFolderName = ((Text)getControl("attribute_object_name", Text.class)).getValue();
    // The query runs only when both the location and the name are non-empty; otherwise the result
    // is false.
    if ((this.m_strFolderId != null) && (this.m_strFolderId.length() > 0) && (strFolderName != null) && (strFolderName.length() > 0))
    {
      // single quotes are doubled so the values stay inside their DQL literals
      StringBuffer strDQLToExecute = new StringBuffer();
      strDQLToExecute.append("select object_name");
      strDQLToExecute.append(" from dm_folder where FOLDER(ID('");
      strDQLToExecute.append(this.m_strFolderId.replace("'", "''"));
      strDQLToExecute.append("')) and object_name = '");
      // For example, the name O'Neil becomes O''Neil, producing object_name = 'O''Neil'.
      strDQLToExecute.append(strFolderName.replace("'", "''"));
      strDQLToExecute.append("'");

      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL(strDQLToExecute.toString());

      IDfCollection coll = null;
      try
      {
        // Any returned row counts as a duplicate; a query error is ignored and leaves the flag
        // false.
        coll = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

        if (coll.next())
          this.m_bDuplicateName = true;
      }
      catch (DfException dfe)
      {
      }
      finally
      {
        try
        {
          // Close errors are ignored so they cannot replace the result.
          if (coll != null)
            coll.close();
        }
        catch (DfException dfe)
        {
        }
      }
    }
    return this.m_bDuplicateName;
  }

  protected void deleteFolder(String objectId, IDfSession session, boolean bOnFormClose)
  {
    try
    {
      IDfDeleteOperation deleteOp = DfcUtils.getClientX().getDeleteOperation();
      // Remote mode is enabled only when the operation also implements the internal interface.
      if ((deleteOp instanceof IDfDeleteOperationInternal))
      {
        ((IDfDeleteOperationInternal)deleteOp).enableRemoteMode(true);
      }
      IDfSysObject folder = (IDfSysObject)session.getObject(new DfId(objectId));
      deleteOp.add(folder);
      // With bOnFormClose true, failures stay silent; otherwise the first operation error's
      // message is reported, or an empty message when the error list is empty.
      if (!deleteOp.execute() && !bOnFormClose)
      {
        String strError = "";
        IDfList errorList = deleteOp.getErrors();
        if (errorList.getCount() > 0)
        {
          strError = ((IDfOperationError)errorList.get(0)).getMessage();
        }
        Exception e = new Exception(strError);
        setReturnError("MSG_ERROR_DELETING_FOLDER", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_FOLDER", e);
      }
    }
    catch (DfException dfe)
    {
      if (!bOnFormClose)
      {
        setReturnError("MSG_ERROR_DELETING_FOLDER", null, dfe);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_FOLDER", dfe);
      }
    }
  }

  protected void initTypeListControl()
  {
    TableResultSet typesResultSet = null;

    String superType = getBaseType();

    // When compareDocbaseVersion(4, 2) holds, localized labels are tried in order: for locale de
    // with no rows, retry with en, then with null, which uses the older query.
    if (ServerUtil.compareDocbaseVersion(4, 2))
    {
      String locale = LocaleService.getLocale().getLanguage();

      typesResultSet = getTypesResultSet(superType, locale);

      if (typesResultSet.getResultsCount() == 0)
      {
        if (!"en".equals(locale))
        {
          typesResultSet = getTypesResultSet(superType, "en");
        }

        if (typesResultSet.getResultsCount() == 0)
        {
          // This second check also covers an en locale, where the en retry was skipped.
          typesResultSet = getTypesResultSet(superType, null);
        }
      }
    }
    else
    {
      typesResultSet = getTypesResultSet(superType, null);
    }

    m_typeList = ((DataDropDownList)getControl(OBJECT_TYPE_LIST_CONTROL_NAME, DataDropDownList.class));
    m_typeList.getDataProvider().setResultSet(typesResultSet, null);

    // The unfiltered row count after the fallbacks drives both enabling and preselection.
    updateTypeListControl(typesResultSet.getResultsCount());
    updateSelectedTypeOption(typesResultSet.getResultsCount());
  }

  protected void updateTypeListControl(int countTypes)
  {
    // With zero or one type there is nothing to choose, so the list is disabled; it is never
    // re-enabled here.
    if (countTypes <= 1)
    {
      ((DataDropDownList)getControl(OBJECT_TYPE_LIST_CONTROL_NAME, DataDropDownList.class)).setEnabled(false);
    }
  }

  protected TableResultSet getTypesResultSet(String superType, String locale)
  {
    TableResultSet resultSet = new TableResultSet(new String[] { "type_name", "label_text" });

    IDfCollection coll = null;
    String strDQL;
    // A null locale, or a version for which the check fails, selects the older query, which labels
    // each type with its own name.
    if ((locale != null) && (ServerUtil.compareDocbaseVersion(4, 2)))
    {
      StringBuffer buf = getTypeQuery(superType, locale);
      strDQL = buf.toString();
    }
    else
    {
      strDQL = getOldDocbaseTypeQuery(superType);
    }

    String defaultType = getConfigDefaultType();
    try
    {
      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL(strDQL);

      coll = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

      List dfFolderTypes = new ArrayList();
      while (coll.next())
      {
        String strType = coll.getString("type_name");

        // These types are dropped before filtering, so they never reach the list.
        if ((strType.equals("dmc_room")) || (strType.equals("dmc_topic")) || (strType.equals("dmc_discussion")))
        {
          continue;
        }
        String strLabelText = coll.getString("label_text");
        dfFolderTypes.add(new Entry(strType, strLabelText));

        // Checked against the raw query rows, before the TypeSelector filter, so a default that
        // the filter removes still counts as available.
        if (!this.m_bConfigDefaultTypeAvailable)
        {
          if ((defaultType != null) && (defaultType.length() > 0))
          {
            if (strType.equals(defaultType))
            {
              this.m_bConfigDefaultTypeAvailable = true;
            }
          }
        }
      }

      // The configuration filter receives the queried types as its default list and returns the
      // entries to show.
      TypeSelector objTypeSelector = new TypeSelector(getConfigBasePath(), "folder_filter", "type_filter", getContext());

      objTypeSelector.setDefaultList(dfFolderTypes);

      List filteredFolderTypes = objTypeSelector.getSelection();
      for (Iterator it = filteredFolderTypes.iterator(); it.hasNext(); )
      {
        Object objType = it.next();
        Entry filteredFolderType = (Entry)objType;

        String strType = filteredFolderType.getName();
        // For example, an entry named my_folder with description Project Folder becomes the label
        // Project Folder (my_folder).
        String strLabelText = filteredFolderType.getDescription() + " (" + strType + ")";
        resultSet.add(new String[] { strType, strLabelText });
      }
    }
    catch (DfException dfe)
    {
      // A query failure is rethrown unchecked, so init fails instead of showing an empty list.
      throw new WrapperRuntimeException("Unable to query folder types from docbase!", dfe);
    }
    finally
    {
      try
      {
        if (coll != null)
          coll.close();
      }
      catch (DfException e)
      {
      }
    }

    return resultSet;
  }

  protected String getOldDocbaseTypeQuery(String superType)
  {
    // Excludes dm_cabinet itself and subtypes of dm_cabinet and dmc_rm_formal_rec_folder;
    // superType is inserted into the DQL as given.
    return "select r_type_name as type_name, r_type_name as label_text from dmi_type_info where (any r_supertype='" + superType + "') and (not any r_supertype = 'dm_cabinet') and (not any r_supertype = 'dmc_rm_formal_rec_folder') and (r_type_name != 'dm_cabinet') order by 1";
  }

  protected StringBuffer getTypeQuery(String superType, String nlsKey)
  {
    StringBuffer result = new StringBuffer(256);

    result.append("select b.type_name, b.label_text from dmi_type_info a, dmi_dd_type_info b where");

    // Joins type info with data-dictionary rows for the given nls_key, so only types that have a
    // label in that locale are returned, sorted by label and then by type name.
    result.append(" (any a.r_supertype = '").append(superType).append("') and (not any a.r_supertype = 'dm_cabinet') and (not any a.r_supertype = 'dmc_rm_formal_rec_folder') ").append(" and (a.r_type_name != 'dm_cabinet') and (a.r_type_name != 'dmc_rm_formal_rec_folder')").append(" and (a.r_type_name = b.type_name)").append(" and (b.nls_key = '").append(nlsKey).append("')").append(" and (b.business_policy_id = '").append("0000000000000000").append("')").append(" and not (b.life_cycle = 3) order by 2,1");

    return result;
  }

  String getBaseType()
  {
    // Resolved once and cached: the base_type setting, or the fallback dm_folder when that setting
    // is missing or empty.
    if (this.m_strBaseType == null)
    {
      this.m_strBaseType = lookupString("base_type");
      if ((this.m_strBaseType == null) || (this.m_strBaseType.length() == 0))
      {
        this.m_strBaseType = getFallbackBaseType();
      }
    }
    return this.m_strBaseType;
  }

  String getFallbackBaseType()
  {
    return "dm_folder";
  }

  protected String getConfigDefaultType()
  {
    // A missing setting leaves the field null, so the lookup repeats on every call.
    if (this.m_strDefaultType == null)
    {
      this.m_strDefaultType = lookupString("default_type");
    }
    return this.m_strDefaultType;
  }

  public boolean getDuplicateName()
  {
    return this.m_bDuplicateName;
  }

  void setDuplicateName(boolean bDuplicate)
  {
    this.m_bDuplicateName = bDuplicate;
  }

  protected boolean getConfigDefaultTypeAvailable()
  {
    return this.m_bConfigDefaultTypeAvailable;
  }

  protected void setConfigDefaultTypeAvailable(boolean bConfigDefaultTypeAvailable)
  {
    this.m_bConfigDefaultTypeAvailable = bConfigDefaultTypeAvailable;
  }

  protected void updateSelectedTypeOption(int countTypes)
  {
    // With several types, the configured default is preselected only if the query returned it;
    // otherwise the base type is preselected. With no types the value is cleared, and with exactly
    // one type the value is left unchanged.
    if (countTypes > 1)
    {
      String defaultType = getConfigDefaultType();
      if ((defaultType == null) || (defaultType.length() <= 0) || (!this.m_bConfigDefaultTypeAvailable))
      {
        m_typeList.setValue(getBaseType());
      }
      else
      {
        m_typeList.setValue(defaultType);
      }
    }
    else
    {
      if (countTypes == 0) {
        m_typeList.setValue(null);
      }
    }
  }

  void handleSubscription()
  {
    // A subscription failure is reported as a non-fatal error but does not undo the folder or
    // change the result of onCommitChanges.
    this.m_bSubscribe = ((Checkbox)getControl("subscribe", Checkbox.class)).getValue();
    if (this.m_bSubscribe)
    {
      ISubscriptions subService = new SubscriptionsHttpBinding().getSubscriptionsService();
      String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
      if ((subService != null) && (subService.isInstalled(strDocbase)))
      {
        subService.subscribe(strDocbase, this.m_strNewObjectId);
      }
      else
      {
        setReturnError("MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null, null);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null);
      }
    }
  }

  void displaySuccessMessage()
  {
    String strFolderName = ((Text)getControl("attribute_object_name", Text.class)).getValue();
    Object[] errParams = new Object[1];
    errParams[0] = strFolderName;
    MessageService.addMessage(this, "MSG_CREATE_SUCCESS", errParams);
  }

  void saveRichTextDescription(IDfSysObject folder)
    throws DfException
  {
    // The description is saved only when extended folders are enabled and the editor has changed.
    if (!CollaborationService.getInstance().isExtendedFoldersEnabled())
    {
      return;
    }

    RichTextEditor rte = (RichTextEditor)getControl("folder_description", RichTextEditor.class);
    if (!rte.hasChanged())
    {
      return;
    }

    // Writes the editor content into a rich text named folder_description created for this folder;
    // the caller saves the folder afterwards.
    rte.getValue(RichTextService.getInstance().getRichTextManager().createRichText("folder_description", folder));
  }

  protected String getFolderId()
  {
    return this.m_strFolderId;
  }
}
