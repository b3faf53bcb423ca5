/*
 * Builds a form that defines a new object derived from an existing source object, then creates or
 * destroys that object in the repository. onInit reads the source object's name, title, type, ACL,
 * lifecycle policy, state and alias set into the m_str* fields, and prepopulateWithParentInfo
 * copies them into the controls. The link handlers open nested locator components; their return
 * listeners write the m_strSelected* fields and redraw labels through setAcl, setLifecycle or
 * setNewLocation with fromParent false. createPlaceholder reads the form and those selections to
 * create, link and save the object, then records its id on the TransformationContainer so
 * destroyPlaceholder can remove it later. onExit clears all of this state.
 */
package com.seldevia.webcomponent.library.transformation;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class TransformationNewObjectDef extends Component
{
  /**
   * Id of the source object from the "objectId" argument; it is read again for its folder links
   * and for the permission check in setAcl.
   */
  protected String m_strObjId;
  protected String m_strObjType;
  protected String m_strObjName;
  protected String m_strObjTitle;
  protected String m_strPolicyId;
  protected String m_strPolicyState;
  protected String m_strPolicyAliasSet;
  /**
   * Source ACL id, set only when the login user owns the source object and null otherwise.
   */
  protected String m_strAclId;
  /**
   * Folder id from the "folderId" argument, with an empty value turned into null;
   * initParentLocationsControl may fill it with the source's first folder.
   */
  protected String m_strFolderId;
  /**
   * The m_strSelected* fields hold what the user picked, and createPlaceholder applies them; the
   * parent values above only seed them when fromParent is true.
   */
  protected String m_strSelectedAclId;
  protected String m_strSelectedPolicyId;
  protected String m_strSelectedPolicyState;
  protected String m_strSelectedPolicyAliasSet;
  protected String m_strSelectedFolderId;
  public static final String CHANGE_ACL_CONTROL = "changeacl";
  public static final String PERMISSION_SET_CONTROL = "permissionset";
  public static final String LIFECYCLE_CONTROL = "lifecycle";
  public static final String LIFECYCLE_STATE_CONTROL = "lifecyclestate";
  public static final String LIFECYCLE_ALIAS_SET_CONTROL = "lifecyclealiasset";
  public static final String LIFECYCLE_ALIAS_SET_PANEL = "lifecyclealiassetpanel";
  /**
   * Null until setEditableControlsVisible first runs, then holds the last value passed to it, so
   * repeated calls with the same value do nothing.
   */
  protected Boolean m_isReadOnly;
  protected DataDropDownList m_typeList;
  /**
   * Read from the "showaliasset" setting and false by default; it gates the alias set panel and
   * every write to the alias set label.
   */
  private boolean m_showAliasSet;
  public static final String SHOW_ALIAS_SET = "showaliasset";
  public static final String FORMAT_DELIMITER = ".";

  public TransformationNewObjectDef()
  {
    this.m_strObjId = null;
    this.m_strObjType = null;
    this.m_strObjName = null;
    this.m_strObjTitle = null;
    this.m_strPolicyId = null;
    this.m_strPolicyState = null;
    this.m_strPolicyAliasSet = null;
    this.m_strAclId = null;
    this.m_strFolderId = null;
    this.m_strSelectedAclId = null;
    this.m_strSelectedPolicyId = null;
    this.m_strSelectedPolicyState = null;
    this.m_strSelectedPolicyAliasSet = null;
    this.m_strSelectedFolderId = null;

    this.m_isReadOnly = null;
    this.m_typeList = null;

    this.m_showAliasSet = false;
  }

  /**
   * Loads the source object and seeds the form; any exception is reported as a non-fatal error,
   * and the steps after the failing one are skipped.
   */
  public void onInit(ArgumentList arguments)
  {
    super.onInit(arguments);

    String strObjId = arguments.get("objectId");
    String strFolderId = arguments.get("folderId");

    this.m_strObjId = strObjId;
    this.m_strFolderId = strFolderId;
    // An empty folderId becomes null, so setNewLocation(true) takes the branch with no parent
    // folder.
    if ((this.m_strFolderId != null) && (this.m_strFolderId.equals("")))
      this.m_strFolderId = null;
    IDfSession session = getDfSession();
    try {
      IDfSysObject object = (IDfSysObject)session.getObject(new DfId(strObjId));

      String strLoginUserName = getDfSession().getLoginUserName();
      String strOwnerName = object.getOwnerName();
      // The source ACL is carried over only for the owner; otherwise m_strAclId stays null, and
      // setAcl shows the change link so the user can choose one.
      if ((strOwnerName != null) && (strOwnerName.equals(strLoginUserName)))
        this.m_strAclId = object.getACL().getObjectId().toString();
      else {
        this.m_strAclId = null;
      }
      this.m_strObjName = object.getObjectName();
      this.m_strObjTitle = object.getTitle();

      this.m_strObjType = object.getTypeName();

      this.m_strPolicyId = object.getPolicyId().getId();
      this.m_strPolicyState = object.getCurrentStateName();
      // The alias set is read only when a policy id is present and differs from the constant
      // compared here.
      if ((this.m_strPolicyId != null) && (!this.m_strPolicyId.equals("0000000000000000"))) {
        this.m_strPolicyAliasSet = object.getAliasSet();
      }

      // The type list must be fetched before prepopulateWithParentInfo, because initTypeCombo and
      // updateSelectedTypeOption write to it.
      this.m_typeList = ((DataDropDownList)getControl("objectTypeList", DataDropDownList.class));

      Radio radio = (Radio)getControl("sameAsParent", Radio.class);
      // Same-as-parent is the default location choice; setNewLocation(true) switches to the
      // new-location radio when no parent folder resolves.
      radio.setValue(true);

      Boolean bShow = lookupBoolean("showaliasset");
      if (bShow != null) {
        this.m_showAliasSet = bShow.booleanValue();
      }
      Panel panel = (Panel)getControl(LIFECYCLE_ALIAS_SET_PANEL, Panel.class);
      panel.setVisible(this.m_showAliasSet);

      // Runs last because it reads every field loaded above.
      prepopulateWithParentInfo();
    } catch (Exception e) {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
    }
  }

  /**
   * Rewrites the object name for the target format before the controls render.
   */
  public void onRender()
  {
    formatObjectName();
    super.onRender();
  }

  /**
   * State is cleared after the base exit handling has run.
   */
  public void onExit()
  {
    super.onExit();
    cleanup();
  }

  /**
   * Reads the lifecycle label, not m_strSelectedPolicyId, and returns its trimmed text, or "" when
   * the label is null.
   */
  public String getSelectedLifeCycle()
  {
    Label label = (Label)getControl(LIFECYCLE_CONTROL, Label.class);
    String strPolicyName = label.getLabel();
    if (strPolicyName == null)
      strPolicyName = "";
    strPolicyName = strPolicyName.trim();
    return strPolicyName;
  }

  /**
   * Clears the labels and all three selections, so createPlaceholder attaches no policy.
   */
  public void onRemoveLifeCycle(Control control, ArgumentList arglist)
  {
    ((Label)getControl(LIFECYCLE_CONTROL, Label.class)).setLabel("");
    ((Label)getControl(LIFECYCLE_STATE_CONTROL, Label.class)).setLabel("");
    // The alias set label is touched only when its panel is shown.
    if (this.m_showAliasSet) {
      ((Label)getControl(LIFECYCLE_ALIAS_SET_CONTROL, Label.class)).setLabel("");
    }

    this.m_strSelectedPolicyId = null;
    this.m_strSelectedPolicyState = null;
    this.m_strSelectedPolicyAliasSet = null;
  }

  public void onResetType(Control control, ArgumentList arglist)
  {
    // Puts the type list back to its previous value.
    this.m_typeList.setValue(this.m_typeList.getOldValue());
  }

  public void onChangeAcl(Link link, ArgumentList arglist)
  {
    // Opens the ACL locator as a flat list inside its container; the listener below receives the
    // choice.
    ArgumentList nestedArglist = new ArgumentList();

    nestedArglist.add("component", "aclobjectlocator");

    nestedArglist.add("flatlist", "true");

    setComponentNested("aclobjectlocatorcontainer", nestedArglist, getContext(), new IReturnListener()
    {
      public void onReturn(Form childForm, Map result)
      {
        // A null result or an empty selection leaves the state unchanged. Only the first selected
        // row is used, and picking the ACL already selected changes nothing.
        if (result != null) {
          LocatorItemResultSet lResOrig = (LocatorItemResultSet)result.get("_locator_sel");
          if ((lResOrig != null) && (lResOrig.first())) {
            String objId = (String)lResOrig.getObject("r_object_id");
            if ((objId != null) && (!objId.equals(TransformationNewObjectDef.this.m_strSelectedAclId))) {
              TransformationNewObjectDef.this.m_strSelectedAclId = objId;
              TransformationNewObjectDef.this.setAcl(false);
            }
          }
        }
      }
    });
  }

  /**
   * Passes the current type list value to the lifecycle selector as "type".
   */
  public void onEditLifecycle(Link link, ArgumentList arglist)
  {
    ArgumentList nestedArglist = new ArgumentList();

    nestedArglist.add("type", this.m_typeList.getValue());

    setComponentNested("selectlifecycle", nestedArglist, getContext(), new IReturnListener()
    {
      public void onReturn(Form childForm, Map result)
      {
        if (result != null) {
          // All three selections are cleared before the result is read, so a result with no usable
          // row leaves no lifecycle selected.
          TransformationNewObjectDef.this.m_strSelectedPolicyId = null;
          TransformationNewObjectDef.this.m_strSelectedPolicyState = null;
          TransformationNewObjectDef.this.m_strSelectedPolicyAliasSet = null;
          LocatorItemResultSet lResOrig = (LocatorItemResultSet)result.get("_locator_sel");
          if ((lResOrig != null) && (lResOrig.first())) {
            String objId = lResOrig.getObject("r_object_id").toString();
            if ((objId != null) && (objId.length() > 0) && (!objId.equals(TransformationNewObjectDef.this.m_strSelectedPolicyId))) {
              TransformationNewObjectDef.this.m_strSelectedPolicyId = objId;

              // State and alias set are stored only when they are non-empty; otherwise they stay
              // null, and attachPolicy receives null for them.
              String lifeCycleState = (String)result.get("_policylocatorstate_sel");
              if ((lifeCycleState != null) && (lifeCycleState.length() > 0)) {
                TransformationNewObjectDef.this.m_strSelectedPolicyState = lifeCycleState;
              }
              String aliasSet = (String)result.get("_policylocatoralias_sel");
              if ((aliasSet != null) && (aliasSet.length() > 0)) {
                TransformationNewObjectDef.this.m_strSelectedPolicyAliasSet = aliasSet;
              }

            }

          }

        }

        // Runs even when the result is null. In that case the selections were not cleared, so the
        // labels are redrawn unchanged.
        TransformationNewObjectDef.this.setLifecycle(false);
      }
    });
  }

  public void onEditNewLocation(Link link, ArgumentList arglist)
  {
    // Opens the folder locator as a tree (flatlist false); only a new, non-null id updates the
    // location label.
    ArgumentList nestedArglist = new ArgumentList();
    nestedArglist.add("component", "allfolderlocator");
    nestedArglist.add("flatlist", "false");

    setComponentNested("folderlocatorcontainer", nestedArglist, getContext(), new IReturnListener()
    {
      public void onReturn(Form childForm, Map result)
      {
        if (result != null) {
          LocatorItemResultSet lResOrig = (LocatorItemResultSet)result.get("_locator_sel");
          if ((lResOrig != null) && (lResOrig.first())) {
            String objId = (String)lResOrig.getObject("r_object_id");
            if ((objId != null) && (!objId.equals(TransformationNewObjectDef.this.m_strSelectedFolderId))) {
              TransformationNewObjectDef.this.m_strSelectedFolderId = objId;
              TransformationNewObjectDef.this.setNewLocation(false);
            }
          }
        }
      }
    });
  }

  /**
   * Returns true after creating and storing the new object, and false after a repository error, in
   * which case it tries to destroy the partly built object.
   */
  public boolean createPlaceholder()
  {
    IDfSysObject object = null;
    try {
      IDfSession session = getDfSession();
      // The new object takes the type chosen in the type list.
      object = (IDfSysObject)session.newObject(this.m_typeList.getValue());
      object.setObjectName(((Text)getControl("attribute_object_name", Text.class)).getValue());
      object.setTitle(((Text)getControl("attribute_object_title", Text.class)).getValue());

      Radio radio = (Radio)getControl("sameAsParent", Radio.class);
      // With same-as-parent chosen, the folder comes from the parent list value; otherwise it
      // comes from the folder picked in the locator. In both cases the object is linked to that
      // folder's first path.
      if (radio.getValue()) {
        DropDownList parentLocationsList = (DropDownList)getControl("parentLocationsList", DropDownList.class);

        IDfFolder folder = (IDfFolder)session.getObject(new DfId(parentLocationsList.getValue()));
        object.link(folder.getFolderPath(0));
      } else {
        IDfFolder folder = (IDfFolder)session.getObject(new DfId(this.m_strSelectedFolderId));
        object.link(folder.getFolderPath(0));
      }

      // The content type is the container's target format.
      object.setContentType(((TransformationContainer)getContainer()).getTargetFormat());

      object.save();

      // A policy is attached only when one is selected and its id differs from the constant
      // compared here.
      if ((this.m_strSelectedPolicyId != null) && (!this.m_strSelectedPolicyId.equals("0000000000000000")))
      {
        object.save();

        IDfSysObject policy = (IDfSysObject)session.getObject(new DfId(this.m_strSelectedPolicyId));
        object.attachPolicy(policy.getObjectId(), this.m_strSelectedPolicyState, this.m_strSelectedPolicyAliasSet);
      }

      // ACL errors are caught here and reported as non-fatal, so the object is kept without that
      // ACL; strAclDesc stays "" when the ACL cannot be loaded. The container then receives the
      // object's id.
      if (this.m_strSelectedAclId != null) {
        String strAclDesc = "";
        try {
          IDfACL acl = (IDfACL)session.getObject(new DfId(this.m_strSelectedAclId));
          strAclDesc = acl.getDescription();
          object.setACL(acl);
          object.save();
        } catch (Exception e) {
          MessageService.addDetailedMessage(this, "MSG_FAIL_ACL_TO_TRANSFORM", "Can not apply ACL " + strAclDesc + " to " + object.getObjectName() + ". Error: " + e.getMessage(), false);
        }

      }

      ((TransformationContainer)getContainer()).setRelatedObjectId(object.getObjectId().getId());
    } catch (DfException e) {
      // Any DfException from the earlier steps lands here; object is null when newObject itself
      // failed, and then nothing is destroyed.
      MessageService.addDetailedMessage(this, "MSG_NEW_OBJECT_CREATE_ERROR", e.getMessage(), true);
      try
      {
        if (object != null) object.destroy();
      } catch (DfException ex1) {
        MessageService.addDetailedMessage(this, "MSG_DESTROY_PLACEHOLDER_ERROR", ex1.getMessage(), true);
      }

      return false;
    }

    return true;
  }

  public void destroyPlaceholder()
  {
    // Uses the id that createPlaceholder stored on the container and does nothing when it is null.
    String objId = ((TransformationContainer)getContainer()).getRelatedObjectId();
    if (objId != null) {
      IDfSession session = getDfSession();
      try {
        IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objId));
        if (sysObject != null)
          sysObject.destroy();
      } catch (DfException e) {
        MessageService.addDetailedMessage(this, "MSG_DESTROY_PLACEHOLDER_ERROR", e.getMessage(), true);
      }
    }
  }

  /**
   * fromParent true copies the source ACL into the selection; false shows the ACL the user picked.
   */
  protected void setAcl(boolean fromParent)
  {
    IDfSession session = getDfSession();
    try {
      IDfACL selectedAcl = null;

      String strAclId = null;
      if (fromParent) {
        strAclId = this.m_strAclId;
        this.m_strSelectedAclId = this.m_strAclId;
      } else {
        strAclId = this.m_strSelectedAclId;
      }

      // With a known ACL, its name fills the label and the change link is shown only if the user
      // can change permissions on the source object. With none, the link is shown so one can be
      // chosen.
      if (strAclId != null) {
        IDfACL acl = (IDfACL)session.getObject(new DfId(strAclId));
        initPermissionSet(acl);

        setEditableControlsVisible(DocbaseUtils.canUserChangePermissions(this.m_strObjId));
      } else {
        Link linkAcl = (Link)getControl(CHANGE_ACL_CONTROL, Link.class);
        linkAcl.setVisible(true);
      }
    } catch (DfException e) {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
    }
  }

  /**
   * If the name cannot be read, the error is reported and the label is set to "".
   */
  protected void initPermissionSet(IDfACL acl)
  {
    String aclName = "";
    try {
      aclName = acl.getObjectName();
    } catch (Exception e) {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
    }
    Label lblPermissionSet = (Label)getControl(PERMISSION_SET_CONTROL, Label.class);

    lblPermissionSet.setLabel(aclName);
  }

  protected void setEditableControlsVisible(boolean bVisible)
  {
    // Skips the update when the value matches the last call; the first call always goes through.
    if ((this.m_isReadOnly != null) && (this.m_isReadOnly.booleanValue() == bVisible)) return;

    this.m_isReadOnly = new Boolean(bVisible);

    Link linkAcl = (Link)getControl(CHANGE_ACL_CONTROL, Link.class);
    linkAcl.setVisible(bVisible);
  }

  /**
   * fromParent true copies the parent policy, state and alias set into the selections before
   * drawing them.
   */
  protected void setLifecycle(boolean fromParent)
  {
    IDfSession session = getDfSession();
    try
    {
      IDfSysObject policy = null;

      String selectedPolicyId = null;
      if (fromParent) {
        selectedPolicyId = this.m_strPolicyId;
        this.m_strSelectedPolicyId = this.m_strPolicyId;
        this.m_strSelectedPolicyState = this.m_strPolicyState;
        this.m_strSelectedPolicyAliasSet = this.m_strPolicyAliasSet;
      } else {
        selectedPolicyId = this.m_strSelectedPolicyId;
      }

      // Labels show the policy object's name and the selected state, and the alias set when its
      // panel is shown; otherwise all of them are cleared.
      if ((selectedPolicyId != null) && (!selectedPolicyId.equals("0000000000000000"))) {
        policy = (IDfSysObject)session.getObject(new DfId(selectedPolicyId));

        ((Label)getControl(LIFECYCLE_CONTROL, Label.class)).setLabel(policy.getObjectName());
        ((Label)getControl(LIFECYCLE_STATE_CONTROL, Label.class)).setLabel(this.m_strSelectedPolicyState);
        if (this.m_showAliasSet)
          ((Label)getControl(LIFECYCLE_ALIAS_SET_CONTROL, Label.class)).setLabel(this.m_strSelectedPolicyAliasSet);
      }
      else {
        ((Label)getControl(LIFECYCLE_CONTROL, Label.class)).setLabel("");
        ((Label)getControl(LIFECYCLE_STATE_CONTROL, Label.class)).setLabel("");
        if (this.m_showAliasSet)
          ((Label)getControl(LIFECYCLE_ALIAS_SET_CONTROL, Label.class)).setLabel("");
      }
    } catch (Exception e) {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
    }
  }

  /**
   * fromParent true fills the parent folder list first, which may set m_strFolderId to the
   * source's first folder.
   */
  protected void setNewLocation(boolean fromParent)
  {
    IDfSession session = getDfSession();
    try
    {
      IDfFolder folder = null;

      String strFolderId = null;
      if (fromParent) {
        initParentLocationsControl();
        strFolderId = this.m_strFolderId;
        this.m_strSelectedFolderId = this.m_strFolderId;
        // No parent folder could be resolved, so the form is forced to the new-location choice
        // with the parent controls disabled, and the path label is left untouched.
        if (this.m_strFolderId == null) {
          Radio sameAsParent = (Radio)getControl("sameAsParent", Radio.class);
          sameAsParent.setValue(false);
          sameAsParent.setEnabled(false);
          DropDownList list = (DropDownList)getControl("parentLocationsList", DropDownList.class);
          list.setEnabled(false);
          Radio newLocation = (Radio)getControl("newLocation", Radio.class);
          newLocation.setValue(true);
          return;
        }
      } else {
        strFolderId = this.m_strSelectedFolderId;
      }
      // The label shows the first folder path of the chosen folder.
      folder = (IDfFolder)session.getObject(new DfId(strFolderId));

      ((Label)getControl("newLocationLabelData", Label.class)).setLabel(folder.getFolderPath(0));
    } catch (Exception e) {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
    }
  }

  /**
   * Same-as-parent always counts as selected; otherwise a folder must have been picked, and the
   * error label is shown or hidden to match.
   */
  public boolean isLocationSelected()
  {
    boolean b = true;
    Radio rb = (Radio)getControl("sameAsParent", Radio.class);
    if (!rb.getValue()) {
      b = this.m_strSelectedFolderId != null;

      Label lbl = (Label)getControl("editNewLocationErrorMessage", Label.class);
      lbl.setVisible(!b);
    }
    return b;
  }

  /**
   * Lists the source object's i_folder_id values by index, each labelled with its primary folder
   * path.
   */
  private void initParentLocationsControl()
    throws DfException
  {
    DropDownList cbo = (DropDownList)getControl("parentLocationsList", DropDownList.class);

    cbo.setMutable(true);

    cbo.clearOptions();

    IDfSession session = getDfSession();
    IDfSysObject object = (IDfSysObject)session.getObject(new DfId(this.m_strObjId));

    String folderId = null;
    String folderPath = null;
    // The loop ends at the first exception, null id or null path, so folders after a path that
    // cannot be resolved are not listed.
    for (int i = 0; ; i++) {
      try {
        folderId = object.getRepeatingString("i_folder_id", i);
      } catch (Exception e) {
        return;
      }
      if (folderId == null) {
        return;
      }
      folderPath = FolderUtil.getPrimaryFolderPath(folderId, true);
      if (folderPath == null) {
        return;
      }
      Option folderOption = new Option();
      folderOption.setValue(folderId);
      folderOption.setLabel(folderPath);
      cbo.addOption(folderOption);
      // Without a folderId argument, the first folder becomes the default. Example: folders [A, B]
      // with no argument give value A and m_strFolderId A; with the argument B, value B is
      // selected when it is reached.
      if ((i == 0) && (this.m_strFolderId == null)) {
        cbo.setValue(folderOption.getValue());
        this.m_strFolderId = folderId;
      }
      if ((this.m_strFolderId == null) || (!this.m_strFolderId.equals(folderId)))
        continue;
      cbo.setValue(folderOption.getValue());
    }
  }

  private void initTypeCombo()
  {
    // Repositories at version 4.2 or later use the localized query; if it returns no rows for the
    // user's locale, it is run again with "en".
    boolean canDoNLS = ServerUtil.compareDocbaseVersion(4, 2);

    String locale = LocaleService.getLocale().getLanguage();

    TableResultSet tResSet = null;
    if (canDoNLS) {
      tResSet = getTypeComboResultSet(locale, true);

      if (tResSet.getResultsCount() < 1)
        tResSet = getTypeComboResultSet("en", true);
    }
    else
    {
      tResSet = getTypeComboResultSet(null, false);
    }

    this.m_typeList.getDataProvider().setResultSet(tResSet, null);

    // The source type is preselected only when the query returned rows; otherwise the selection is
    // cleared.
    updateSelectedTypeOption(tResSet.getResultsCount() > 0);
  }

  protected TableResultSet getTypeComboResultSet(String locale, boolean canDoNLS)
  {
    // Rows have two columns: the type name as the value and a display label.
    TableResultSet tRetRes = new TableResultSet(new String[] {
      "type_name", 
      "label_text" });

    String dql = null;
    // The localized query lists types derived from dm_sysobject but not from dm_folder, with
    // labels for the given locale, where an empty or null locale means "en".
    if (canDoNLS) {
      String typeNLSLocale = "en";

      if ((locale != null) && (locale.length() > 0)) {
        typeNLSLocale = locale;
      }
      StringBuffer sbQuery = new StringBuffer(300);
      sbQuery.append("select b.type_name, b.label_text from dmi_type_info a, dmi_dd_type_info b where").append(" (any a.r_supertype='dm_sysobject' and not any r_supertype='dm_folder')").append(" and (a.r_type_name = b.type_name)").append(" and (b.nls_key = '").append(typeNLSLocale).append("')").append(" and (b.business_policy_id = '0000000000000000')").append(" and not (b.life_cycle = 3)").append(" order by 2,1");

      dql = sbQuery.toString();
    } else {
      // Without localization, the type name doubles as its label.
      dql = "select r_type_name as type_name, r_type_name as label_text from dmi_type_info where any r_supertype='dm_sysobject' and not any r_supertype='dm_folder' order by 1";
    }

    IDfCollection col = null;
    try
    {
      DfQuery query = new DfQuery();
      query.setDQL(dql);
      col = query.execute(getDfSession(), 0);
      while (col.next()) {
        String typeName = col.getString("type_name");
        String labelText = col.getString("label_text");

        // Example: the label "Document" and the type "dm_document" give "Document (dm_document)".
        String fullLabel = labelText + " (" + typeName + ")";

        tRetRes.add(new String[] { typeName, fullLabel });
      }
    } catch (DfException eDf) {
      // Query failures are turned into an unchecked exception carrying a localized message.
      throw new WrapperRuntimeException(getString("MSG_TYPE_QUERY_FAILED"), eDf);
    }
    finally {
      // Errors while closing the collection are ignored so that they do not hide the result or the
      // original error.
      try {
        if (col != null)
          col.close();
      } catch (DfException e) {
      }
    }
    return tRetRes;
  }

  protected void updateSelectedTypeOption(boolean typeRetrieved)
  {
    // With rows present, the source object's type is selected.
    if (typeRetrieved)
      this.m_typeList.setValue(this.m_strObjType);
    else
      this.m_typeList.setValue(null);
  }

  // Replaces the source format extension of the object name with the target format's DOS extension
  private void formatObjectName()
  {
    if (this.m_strObjName != null) {
      // pos is the index of the last dot, or -1 when the name has none.
      int pos = this.m_strObjName.lastIndexOf(".");
      String newFormat = ((TransformationContainer)getContainer()).getTargetFormat();
      try
      {
        // Single quotes are doubled so the format name can sit inside the quoted qualification.
        String quotedFormat = (newFormat != null) ? newFormat.replace("'", "''") : null;
        IDfFormat format = (IDfFormat)getDfSession().getObjectByQualification("dm_format where name='" + quotedFormat + "'");

        // The format's DOS extension is used when it is found and non-empty; otherwise, and when
        // the lookup fails, the format name itself is kept.
        if (format != null) {
          String extension = format.getDOSExtension();
          if ((extension != null) && (extension.length() > 0)) {
            newFormat = extension;
          }
        }
      }
      catch (DfException ee)
      {
      }

      // Compares the text after the last dot with the first source format. Example: "report.doc"
      // with source "doc" and extension "pdf" becomes "report.pdf" and is written into the name
      // field.
      if (this.m_strObjName.substring(pos + 1).equals(((TransformationContainer)getContainer()).getSourceFormats()[0])) {
        // A name whose only dot is its first character, such as ".doc", is left as it is.
        if (pos > 0) {
          this.m_strObjName = (this.m_strObjName.substring(0, pos + 1) + newFormat);
          ((Text)getControl("attribute_object_name", Text.class)).setValue(this.m_strObjName);
        }
      }
      else
      {
        // When the suffix does not match, ".ext" is added to the field only, not to the text
        // control. Example: "report.txt" becomes "report.txt.pdf".
        this.m_strObjName += "." + newFormat;
      }
    }
  }

  /**
   * Resets every field and empties the type list, which is made mutable before its options are
   * cleared, as initParentLocationsControl does for its list.
   */
  private void cleanup()
  {
    this.m_strObjId = null;
    this.m_strObjType = null;
    this.m_strObjName = null;
    this.m_strObjTitle = null;
    this.m_strPolicyId = null;
    this.m_strPolicyState = null;
    this.m_strPolicyAliasSet = null;
    this.m_strAclId = null;
    this.m_strFolderId = null;
    this.m_strSelectedAclId = null;
    this.m_strSelectedPolicyId = null;
    this.m_strSelectedPolicyState = null;
    this.m_strSelectedPolicyAliasSet = null;
    this.m_strSelectedFolderId = null;
    if (this.m_typeList != null) {
      this.m_typeList.setMutable(true);
      this.m_typeList.clearOptions();
      this.m_typeList = null;
    }
  }

  private void prepopulateWithParentInfo()
  {
    ((Text)getControl("attribute_object_name", Text.class)).setValue(this.m_strObjName);
    ((Text)getControl("attribute_object_title", Text.class)).setValue(this.m_strObjTitle);
    // The type list is filled first; the ACL, lifecycle and location are then drawn from the
    // parent values, and the location step also builds the parent folder list.
    initTypeCombo();
    setAcl(true);
    setLifecycle(true);
    setNewLocation(true);
  }
}
