/*
 * Shows and edits the permissions of one or more repository objects. onInit reads the object ids,
 * creates the configured IPermissionsService and picks one of two pages: the "start" page when the
 * objects share one ACL, or the "multiacls" page when they have different ACLs. Locator and edit
 * dialogs report back through the onComplete... callbacks, onReturn and onAccessibilityActionDone.
 * These callbacks change the service's pending permits or revoke list, then call
 * synchronizeUserGroupPerm to refill the datagrids. Which links, panels and grid columns show
 * depends on the user's rights and the docbase MACL flag. Changes are saved by onCommitChanges or
 * by the job from getCommitChangesJob, and all handlers rely on the service that onInit creates.
 */
package com.seldevia.webcomponent.library.permissions;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.job.Job;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionLink;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.docbase.MultiObjectsService;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.properties.IMultiObjectsComponentJob;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/*
 * A component allowing users to view/modify object's permissions.
 */

public class ExtendedPermissions extends Component implements IReturnListener,
    IMultiObjectsComponentJob
{
  // --- RESOURCE CONSTANT NAMES ---
  //form controls:
  protected static final int NO_EXTENDED_PERMISSION = 3;
  protected static final String YOUR_PERMISSIONS = "yourpermissions";
  protected static final String CHANGE_ACL = "changeacl";
  protected static final String PERMISSION_SET = "permissionset";
  protected static final String DESCRIPTION = "description";
  protected static final String OWNER = "owner";
  /**
   * The index i links three arrays: this one names the grid, ACCESSORS_GRID_TYPES gives its permit
   * type and CHECKBOX_COL gives its checkbox column. All three must keep the same order and
   * length.
   */
  protected static final String[] ACCESSORS_GRID =
      new String[] { "reqdgroupsgrid", "reqdgroupsetsgrid", "accessorsgrid",
          "restrictionsgrid" };
  protected static final String[] ACCESSORS_GRID_TYPES =
      new String[] { IDfPermit.DF_REQUIRED_GROUP_STR,
          IDfPermit.DF_REQUIRED_GROUP_SET_STR,
          IDfPermit.DF_ACCESS_PERMIT_STR,
          IDfPermit.DF_ACCESS_RESTRICTION_STR };
  /**
   * Columns of every TableResultSet that populateResultSet fills. Each row array follows this
   * order: accessor name, translated basic permit, translated extended permits, display name,
   * permit type and the serialized permit string.
   */
  protected static final String[] ATTRIBUTE_NAMES =
      { "r_accessor_name", "r_accessor_permit", "r_accessor_xpermit",
      "accessor_display_name", "r_permit_type", "r_permit" };
  protected static final String GOVERNANCE_LABEL = "governancelabel";
  //component arguments:
  protected static final String OBJECT_NAME = "objectName";
  /**
   * Keys in the argument lists sent to the extendedaddaccessor dialog; onReturn reads
   * ACCESSOR_NAME, PERMIT_TYPE and PERMIT back from each returned Hashtable.
   */
  protected static final String ACCESSOR_NAME = "accessorName";
  protected static final String PERMIT_TYPE = "permitType";
  protected static final String PERMIT = "permit";
  /**
   * Key that getObjectIdsFromArgs reads from each componentArgs entry, and that onaction replaces
   * before it forwards the locator actions.
   */
  protected static final String TYPE = "type";
  protected static final String OBJECT_TYPE = "objectType";
  
  /**
   * One checkbox column per entry of ACCESSORS_GRID, at the same index. Only "checkbox" needs just
   * an ACL and edit rights; the others also need MACL to be enabled.
   */
  protected static final String[] CHECKBOX_COL = {"reqdgroupcheckbox", "reqdgroupsetcheckbox",
                                                              "checkbox", "restrictionscheckbox"};
  /**
   * Added to the visible column set of every single-ACL grid, whatever the user's rights, so the
   * data columns always show.
   */
  protected static final String[] VISIBLE_COLS = {"reqdgroupaccessorPanel", "reqdgroupsetaccessorPanel",
                                                               "accessorPanel", "permitPanel", "extendedPanel",
                                                               "restrictionsaccessorPanel", "restrictionspermitPanel", "restrictionsextendedPanel"};
  /**
   * Panels toggled in single-ACL mode. "usergroupicons" follows the edit and ACL check, and the
   * other three follow the MACL flag.
   */
  protected static final String[] USER_GROUP_ICONS =
      new String [] {"reqdgroupicons", "reqdgroupseticons", "usergroupicons", "usergrouprestrictionsicons"};
  
  // NLS Strings
  protected static final String[] strRightsNLS = { "MSG_UNKNOWN",
      "MSG_NONE", "MSG_BROWSE", "MSG_READ", "MSG_RELATE", "MSG_VERSION",
      "MSG_WRITE", "MSG_DELETE"};
  

  // Extended Permissions identifiers
  public static final String EXECUTE_PROCEDURE = "execute_proc";

  public static final String CHANGE_LOCATION = "change_location";

  public static final String CHANGE_STATE = "change_state";

  public static final String CHANGE_PERMISSION = "change_permit";

  public static final String CHANGE_OWNER = "change_owner";

  public static final String DELETE_OBJECT = "delete_object";
  
  /**
   * Multi-ACL counterparts of the single-ACL arrays. MULTI_ACLS_ACCESSORS_GRID and
   * MULTI_ACLS_CHECKBOX_COL are read with the same index, so their order must match.
   */
  protected static final String[] MULTI_ACLS_USER_GROUP_ICONS =
      new String [] {"usergroupicons", "accessorstorevoke" };
  
  protected static final String[] MULTI_ACLS_ACCESSORS_GRID =
      new String[] {"accessorsgrid", "commonrestrictionsgrid"};
  
  protected static final String[] MULTI_ACLS_CHECKBOX_COL =
      new String[] {"checkbox", "commonrestrictionscheckbox" };
  
  protected static final String[] MULTI_ACLS_VISIBLE_COLS =
      new String[] {"accessorPanel", "permitPanel", "extendedPanel", "commonrestrictionsaccessor"};
  
  //default implementation of interface <IPermissionsService>:
  protected static final String DEFAULT_PERMISSIONS_SERVICE_CLASSNAME =
    "com.seldevia.webcomponent.library.permissions.PermissionsService";

  /**
   * Tells each extendedaddaccessor dialog, as "true" or "false", whether the user lacks the right
   * to change extended permits.
   */
  protected static final String EXT_PERMIT_READONLY = "extpermit_readonly";

  
  /**
   * Computed in onInit from the types of all the ids and sent to the edit dialogs as OBJECT_TYPE
   * when it is not null.
   */
  private String m_strCommonObjectType = null; // common super type of the selected objects

  protected String m_strObjId = null; // id of the first selected object
  
  protected String m_strObjName = null; // empty when the objects have multiple ACLs

  protected String m_strObjectType = null; // set only if all objects share the same type

  protected String m_strRoomId = null; // set only if all objects share the same room
  
  /**
   * Set only in onInit on the single-ACL path. It stays null on the multi-ACL page even after
   * onChangeAcl, and onSelectAccessor and setEditableControlsVisible test it.
   */
  protected String m_strAclId = null;
  
  /**
   * ACL most recently rendered by updateControls; onChangeAcl ignores a pick equal to this value.
   */
  protected String m_strSelectedAclId = null;

  /**
   * Holds the last visible argument applied by setEditableControlsVisible; null until that method
   * first runs, which lets the first call always pass.
   */
  protected Boolean m_isReadOnly = null;

  protected PermissionsWorkingSet m_permissions;
  
  /**
   * Null until canUserChangeExtendedPermissions first runs. It then keeps that answer, false after
   * an error, for the life of the component.
   */
  protected Boolean m_bCanUserChangeExtPermit = null;
  
  /**
   * Attribute read from the docbase config by isMACLEnabled.
   */
  private String MACL_SECURITY_DISABLED_FLAG = "macl_security_disabled";
  
  /**
   * Created in onInit; every handler that edits or reads permits goes through it.
   */
  private IPermissionsService m_permissionsService = null;
  
  
  public static final String RESTRICTIONS_PANEL = "restrictions_panel";
  //shown/hidden when the restrictions link is pressed
  public static final String RESTRICTIONS_PERMIT_LINK = "restrictions_link_control";
  public static final String RESTRICTIONS_PERMIT_IMAGE = "restrictions_link_image";
  /**
   * Holds the state the next toggle call will apply, not the current one. onInit's call finds
   * false, hides the panel and leaves true. The first click then finds true, shows the panel and
   * leaves false.
   */
  private boolean m_showRestrictionsPanel = false;
  
  public static final String ADVANCED_PERMIT_PANEL = "advanced_panel";
  //shown/hidden when the advanced permissions link is pressed
  public static final String ADVANCED_PERMIT_LINK = "advanced_link_control";
  public static final String ADVANCED_PERMIT_IMAGE = "advanced_link_image";
  private boolean m_showAdvancedPermitPanel = false;
  
  /**
   * CSS classes for the disclosure triangle image: closed while the panel is hidden, open while it
   * is shown.
   */
  private static final String SHOW_MORE_TRIANGLE_STYLE = "disclosureTriangleClosed";
  private static final String HIDE_MORE_TRIANGLE_STYLE = "disclosureTriangleOpen";

  /**
   * onInit()
   */
  public void onInit(ArgumentList args) {

    super.onInit(args);
    
    //setting up default states of the restrictions/advanced links and panels
    onShowOrHideRestrictions(null, null);
    // Both toggles start with false flags, so these calls hide both panels, set their "show"
    // labels and leave the flags true for the first user click.
    onShowOrHideAdvancedPermits(null, null);

    try {
      // Also sets m_strObjectType as a side effect. A missing objectId raises
      // IllegalArgumentException, which the DfException catch below does not handle.
      List objectIds = getObjectIdsFromArgs(args);
      m_permissionsService = getPermissionsService();
      // The service must be initialized with the session and every id before hasMultipleAcls,
      // getAclIds or any working set is read.
      m_permissionsService.init(getDfSession(), objectIds);

      // The first id drives the "your permissions" label and the object name. If componentArgs is
      // present but holds no entries, the list is empty and this get(0) throws
      // IndexOutOfBoundsException.
      m_strObjId = (String)objectIds.get(0);

      //
      //obtains a common super type of the objects
      List objTypes = new ArrayList(objectIds.size());
      for (Iterator it = objectIds.iterator(); it.hasNext(); ) {
        objTypes.add(TypeUtil.getObjectType((String)it.next()));
      }
      MultiObjectsService mos = new MultiObjectsService();
      // For example, if two objects have types A and B, the result is the super type they share.
      // It reaches the edit dialogs as OBJECT_TYPE.
      m_strCommonObjectType = mos.getCommonSuperType(objTypes);

      
      final IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjId));

      //
      //label for the room shared by all objects, if any:
      setGovernanceLabelControl(objectIds);


      //
      //render ths page with the first object available:
      //
      initYourPermissions(sysObject);

      // With one ACL, the page renders from getAclIds().get(0), and updateControls fills the
      // labels and grids and sets visibility. With several ACLs, only visibility is set, and the
      // grids stay empty until a callback calls synchronizeUserGroupPerm.
      if(!m_permissionsService.hasMultipleAcls()) {
        m_strObjName = sysObject.getObjectName();
        //
        //get the aclId for the current object:
        m_strAclId = (String)m_permissionsService.getAclIds().get(0);
        //
        setComponentPage("start");
        updateControls(m_strAclId);
      } else {
        m_strObjName = "";
        setComponentPage("multiacls");
        setEditableControlsVisible(canUserChangePermissions());
      }
      //
      //for accessibility
      if (AccessibilityService.isAllAccessibilitiesEnabled()) {
        // With several ACLs the accessibility context gets an empty name, because m_strObjName is
        // blank on that path.
        getContext().set(OBJECT_NAME, m_strObjName);
      }

    } catch (DfException e) {
      // The error is reported as non-fatal, so the component stays open with whatever controls
      // were set before the failure.
      setReturnError("MSG_ERROR", null /*none*/, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR", e);
    }      
  }

  
  /**
   * Accepts two argument forms. The first is componentArgs, where each entry is an encoded
   * ArgumentList holding objectId and type. The second is a lone objectId, whose type is read from
   * the repository. m_strObjectType is set only when every entry has the same type: types A, A, B
   * leave it unset.
   */
  private List<String> getObjectIdsFromArgs(ArgumentList args)  throws DfException {
    
    String objectId = args.get("objectId");
    // objectId is required even when componentArgs supplies the list. In that case its value is
    // not added, and the list holds only the componentArgs ids.
    if(objectId == null || objectId.length() == 0) {
      throw new IllegalArgumentException ("objectId is a required parameter");
    }
    
    List<String> objectIds = null;
    String[] ids = args.getValues("componentArgs"); 
    objectIds = new ArrayList<String>();
    
    if (ids != null) {
      boolean isSameType = true;
      String sameType = "";
      ArgumentList childArgs = null;
      for (int i = 0; i < ids.length; i++) {
        childArgs = ArgumentList.decode(ids[i]);
        objectIds.add(childArgs.get("objectId"));
        //records the type of the first object
        if(i == 0){
          sameType = childArgs.get(TYPE);
        }
        else if(isSameType){
          //if one of the rest does not equals to the records one, then set all objects are of same type to false
          if (!sameType.equals(childArgs.get(TYPE))) {
            isSameType = false;
          }
        }
      }
      
      // When the types differ, m_strObjectType keeps its previous value, which is null on a first
      // call.
      if(isSameType){
        m_strObjectType = sameType;
      }
    } else {
      String id = args.get("objectId");
      objectIds.add(id);
      //
      //get the type of this object
      IDfSysObject sysObject = (IDfSysObject) getDfSession().getObject(new DfId(id));
      // A single object always has a common type, so it is taken straight from the fetched object.
      m_strObjectType = sysObject.getTypeName();
    }
    
    return objectIds;
  }

  
  
  /**
   * onAction()
   */
  public void onaction(ActionControl control, ArgumentList args) {

    // Stays false for any action not handled below, which then goes to super.onaction along with
    // the room id.
    boolean handled = false;
    
    // Computed once up front; it becomes the read-only flag given to each edit dialog.
    boolean isReadonly = !canUserChangeExtendedPermissions();

    String action = args.get("action");

    //
    //pass the object type on to the locator
    if ((action.startsWith("addrequiredgroup") || action.startsWith("addaceaction"))
      && (m_strObjectType != null) && (m_strObjectType.length() > 0)) {
      // Only when all objects share a type do the required group and add-ACE locators receive it
      // in TYPE.
      args.replace(TYPE, m_strObjectType);
    }

    // Only multiselect controls with remove, rmaccessor or edit actions are handled here.
    // "removeaccessortorevoke" also starts with "remove" and so enters this branch.
    if (control instanceof ActionMultiselect
        && (action.startsWith("rmaccessor") || action.startsWith("remove")
            || action.startsWith("edit")
            )
      ) {
      
      handled = true;
      
      //
      //handling for required group, group set, restrictions, and additional permissions
      //
      String params = args.get("selection");
      // argLists holds one ArgumentList per grid row, in the same order as the characters of the
      // selection string, where '1' marks a selected row.
      ArgumentList[] argLists = ((ActionMultiselect)control).
          getMultiselectItemArgs();
      if (params != null) {
        boolean isModified = false;
        int count = 0;
        // Counts the selected rows first so dialogArgs has exactly one slot per selected row.
        for (int i = 0; i < params.length(); i++) {
          if (params.charAt(i) == '1') {
            count++;
          }
        }
        int index = 0;
        // For example, selection "0101" gives count 2. Rows 1 and 3 are read from argLists and
        // land in dialogArgs[0] and dialogArgs[1].
        String[] dialogArgs = new String[count];
        for (int i = 0; i < params.length(); i++) {
          // The row position i indexes argLists, while index numbers only the selected rows inside
          // dialogArgs.
          if (params.charAt(i) == '1') {
            ArgumentList item = argLists[i];
            String currAccessorName = item.get(ACCESSOR_NAME);
            String permitType = item.get(PERMIT_TYPE);
  
            // This exact match must come before the prefix test below; otherwise
            // "removeaccessortorevoke" would clear a permit instead of taking the accessor off the
            // revoke list.
            if (action.equals("removeaccessortorevoke")) {
              m_permissionsService.removeFromRevokeList(currAccessorName);
              isModified = true;
            } else
              if (action.startsWith("rmaccessor")
                  || action.startsWith("remove")) {
                //
                //clear this accessor's permits:
                m_permissionsService.clearPermit(permitType, currAccessorName);
                isModified = true;
              } else
                if (action.startsWith("edit")) {
                  //
                  ArgumentList propertiesArgList = new ArgumentList();
                  propertiesArgList.add(EXT_PERMIT_READONLY, Boolean.valueOf(isReadonly)
                      .toString());
                  propertiesArgList.add(ACCESSOR_NAME, currAccessorName);
                  propertiesArgList.add(OBJECT_NAME, m_strObjName);
                  propertiesArgList.add(PERMIT_TYPE, permitType);
                  // PERMIT carries the serialized PermissionsWorkingSet of this accessor's basic
                  // permits plus the matching extended permits or restrictions.
                  propertiesArgList.add(PERMIT, getPermitValuesString(
                      permitType, currAccessorName));
                  if (m_strCommonObjectType != null) {
                    propertiesArgList.add(OBJECT_TYPE, m_strCommonObjectType);
                  }
                  propertiesArgList.add("component", "extendedaddaccessor");
                  // Only edit actions fill dialogArgs. For remove actions its slots stay null and it
                  // is never used.
                  dialogArgs[index] = ArgumentList.encode(propertiesArgList);
                }
            // Advances for every selected row, whatever the action, so dialogArgs positions line
            // up with the selected rows.
            index++; //next selected item in multiselect
          }
        }
  
        // With a null selection nothing runs, yet handled is already true, so super.onaction is
        // skipped too.
        if (action.startsWith("rmaccessor") || action.startsWith("remove")) {
          //
          //resynch the table, if needed
          if (isModified) {
            synchronizeUserGroupPerm();
          }
        } else
          if (action.startsWith("edit")) {
            //
            //open the combo container with one edit dialog
            //per selected accessor:
            ArgumentList dialogContainerArgs = new ArgumentList();
            //
            dialogContainerArgs.add("componentArgs", ComboContainer
                .storeComponentArgs(dialogArgs));
            dialogContainerArgs.add("component", "extendedaddaccessor");
  
            // Passing this as the listener means the combo container's result comes back through
            // onReturn below.
            setComponentNested("combocontainer", dialogContainerArgs,
                getContext(), this);
          }
      }
    }
    
    //
    //for non-handled actions or actions without overridden behavior
    //perform super's call:
    if(!handled) {
      // m_strRoomId is set only when setGovernanceLabelControl found one room shared by all
      // objects.
      if (m_strRoomId != null) {
        args.add("roomId", m_strRoomId);
      }
      super.onaction(control, args);
    }
  }

  /**
   * onChangeAcl
   *
   */
  public void onChangeAcl(Link link, ArgumentList args) {
    //
    //Use the ACL locator as a modal dialog box:
    ArgumentList aclLocatorArgs = new ArgumentList();
    // The locator shows ACLs as a flat list; its choice comes back in the anonymous listener
    // below.
    aclLocatorArgs.add("component", "aclobjectlocator");
    aclLocatorArgs.add("flatlist", "true");
    //
    setComponentNested("aclobjectlocatorcontainer", aclLocatorArgs,
        getContext(), new IReturnListener() {

          // Runs when the locator closes. A null map or an empty selection leaves everything
          // unchanged.
          public void onReturn(Form form, Map map) {

            //
            //"_locator_sel" => result set with the selected ACL
            //
            if (map != null) {
              // "_locator_sel" is the key under which the locator returns its selected rows.
              LocatorItemResultSet objectSet = (LocatorItemResultSet)map
                  .get("_locator_sel");
              //
              if ((objectSet != null) && objectSet.first()) {
                //
                String aclId = (String)objectSet.getObject("r_object_id");
                //
                if ((aclId != null) && !aclId.equals(m_strSelectedAclId)) {
                  //
                  try {
                    //
                    m_permissionsService.changeAclId(getDfSession(), aclId);
                    //
                    if (!getComponentPage().equals("start")) {
                      // On the multi-ACL page, choosing an ACL switches to the single-ACL "start"
                      // page so its labels and grids can render.
                      setComponentPage("start");
                    }
                    //
                    updateControls(aclId);
                    //
                  } catch (DfException e) {
                    // The error is reported against the returning form, not this component.
                    setReturnError("MSG_ERROR", null /*none*/, e);
                    WebComponentErrorService.getService().setNonFatalError(
                        form, "MSG_ERROR", e);
                  }
                }
              }
            }
          }
        });
  }

  /**
   * onCompleteAddReqdGroup
   */
  public void onCompleteAddReqdGroup(String id, boolean success, Map map) {
    // A null map is ignored here; addGroup also ignores a map that lacks the "success" key.
    if (map != null) {
      addGroup(map, IDfPermit.DF_REQUIRED_GROUP_STR);
    }
  }

  /**
   * Adds one Permit per selected row, with an empty permit value and the group name as both
   * accessor and display name. The grid is refreshed only if at least one row was added.
   */
  private void addGroup(Map map, String permitType) {
    //
    boolean modified = false;

    if ((map != null) && (map.get("success") != null)) {
      LocatorItemResultSet objectSet = (LocatorItemResultSet) map.get("_locator_sel");

      if ((objectSet != null) && objectSet.first()) {
        //
        do {
          String objectName = (String) objectSet.getObject("object_name");
          //
          //add this new required group to the permissions service
          m_permissionsService.addPermit(new Permit(permitType, objectName,
              "", objectName));
          //
          modified = true;
          //
        } while (objectSet.next());
      }
    }
    //
    //resynch the required group table:
    if (modified) {
      // The grid is refreshed only when at least one group was added, which saves a redraw after a
      // cancelled locator.
      synchronizeUserGroupPerm();
    }
  }

  /**
   * onCompleteAddReqdGroupSet
   */
  public void onCompleteAddReqdGroupSet(String id, boolean success, Map map) {
    if (map != null) {
      addGroup(map, IDfPermit.DF_REQUIRED_GROUP_SET_STR);
    }
  }

  /**
   * onCompleteAddAccessor
   */
  public void onCompleteAddAccessor(String id, boolean success, Map map) {
    // The selected accessors are not added here. Each one opens a prefilled edit dialog, and the
    // permits the user confirms come back through onReturn.
    if (map != null) {
      launchAddAccessorComponent(map,
          IDfPermit.DF_ACCESS_PERMIT_STR, IDfPermit.DF_EXTENDED_PERMIT_STR);
    }
  }

  /**
   * onCompleteAddRestriction
   */
  public void onCompleteAddRestriction(String id, boolean success, Map map) {
    if (map != null) {
      // Same flow as onCompleteAddAccessor, but with restriction types, so the dialogs edit access
      // restrictions and extended restrictions.
      launchAddAccessorComponent(map,
          IDfPermit.DF_ACCESS_RESTRICTION_STR, IDfPermit.DF_EXTENDED_RESTRICTION_STR);
    }
  }

  /**
   * launchAddAccessorComponent()
   *
   * Opens the add accessor dialog for each selected accessor, prefilled with
   * the accessor name and default permit/extended permit values.
   */
  private void launchAddAccessorComponent(Map map, String permitType,
      String extendedPermitType) {

    //
    LocatorItemResultSet objectSet = (LocatorItemResultSet)map
        .get("_locator_sel");

    // Computed once for all dialogs opened by this call.
    boolean isReadOnly = !canUserChangeExtendedPermissions();

    if ((objectSet != null) && objectSet.first()) {

      //
      //build the component arguments of one add accessor dialog
      //per selected accessor:
      ArgumentList propertiesArgList = null;
      //
      String currAccessorName = null;
      //
      String displayName = null;
      //
      String[] dialogArgs = new String[objectSet.getResultsCount()];
      // dialogArgs is sized from getResultsCount, so the do/while must visit exactly that many
      // rows, with i indexing each one.
      int i = 0;
      do {

        // A fresh list per accessor keeps one dialog's arguments out of the next.
        propertiesArgList = new ArgumentList();
        //
        currAccessorName = (String)objectSet.getObject("object_name");
        //
        displayName = currAccessorName;
        //
        //use the display name when the result set has one
        if (objectSet.findColumn("display_name") != -1) {
          // findColumn returns -1 when the locator has no display_name column; the accessor name
          // is then used as the display name.
          displayName = (String)objectSet.getObject("display_name");
        }

        //
        //default rights for the new accessor: read permit plus
        //the execute procedure and change location extended permits
        PermissionsWorkingSet initialRights = new PermissionsWorkingSet();
        //
        initialRights.addNewPermit(new Permit(permitType,
            currAccessorName, "Read", displayName));
        //
        initialRights.addNewPermit(new Permit(extendedPermitType,
            currAccessorName, "EXECUTE_PROC", displayName));
        // Every new accessor starts with Read plus EXECUTE_PROC and CHANGE_LOCATION, and the
        // dialog lets the user change these before confirming.
        initialRights.addNewPermit(new Permit(extendedPermitType,
            currAccessorName, "CHANGE_LOCATION", displayName));
        //
        //now build the argument list:
        propertiesArgList.add("component", "extendedaddaccessor");
        propertiesArgList.add(EXT_PERMIT_READONLY, Boolean.valueOf(isReadOnly)
            .toString());
        //
        propertiesArgList.add(ACCESSOR_NAME, currAccessorName);
        propertiesArgList.add(OBJECT_NAME, m_strObjName);
        propertiesArgList.add(PERMIT_TYPE, permitType);
        // The serialized default set; onReturn passes the returned PERMIT string to
        // PermissionsWorkingSet.deSerialize.
        propertiesArgList.add(PERMIT, initialRights.toString());
        if (m_strCommonObjectType != null) {
          propertiesArgList.add(OBJECT_TYPE, m_strCommonObjectType);
        }
        //
        dialogArgs[i] = ArgumentList.encode(propertiesArgList);

        i++;

      } while (objectSet.next());

      //
      //open the dialogs in a combo container:
      ArgumentList dialogContainerArgs = new ArgumentList();
      //
      dialogContainerArgs.add("componentArgs", ComboContainer
          .storeComponentArgs(dialogArgs));
      dialogContainerArgs.add("component", "extendedaddaccessor");
      // The container opens at the "properties" popup size and refreshes its parent only on OK.
      dialogContainerArgs.add("__dmfModalPopupWindowDim",
          ModalPopupService.convertModalPopupSizeToDimension("properties"));
      dialogContainerArgs.add("__dmfRefreshParentWindow",
          "onok"); //on ok always refresh page

      setComponentNested("combocontainer", dialogContainerArgs, getContext(),
          this);

      // Removes the selection so nothing later in the return chain reads it again.
      map.remove("_locator_sel"); //remove temporary argument from the map
    }
  }

  /**
   * onSelectAccessor()
   *
   * Shows a prompt summarizing the selected accessor's permissions.
   */
  public void onSelectAccessor(String id, boolean success, Map map) {
    // Opens a read-only prompt summarizing one accessor's rights on the saved ACL.
    if (map != null) {
      LocatorItemResultSet objectSet = (LocatorItemResultSet)map
          .get("_locator_sel");
      if ((objectSet != null) && objectSet.first()) {
        String accessor = (String)objectSet.getObject("object_name");

        String strPermitString = getString("MSG_NONE");
        int iPermit = 0;
        int iXPermit = 0;
        // On the multi-ACL page m_strAclId is null, so no ACL is read and the message shows
        // MSG_NONE.
        if (m_strAclId != null) {
          try {
            IDfACL acl = (IDfACL)getDfSession().getObject(
                new DfId(m_strAclId));
            // Reads the stored ACL named by m_strAclId, so pending changes in the permissions
            // service do not appear in the summary.
            iPermit = acl.getPermit(accessor);
            iXPermit = acl.getXPermit(accessor);
            // For example, permit 3 maps to strRightsNLS[3], "MSG_READ". Its text is followed by
            // each extended right that translateXPermit adds, each prefixed with ", ".
            strPermitString = translatePermit(iPermit)
                + translateXPermit(iXPermit);
          } catch (DfException e) {
            setReturnError("MSG_ERROR", null /*none*/, e);
            WebComponentErrorService.getService().setNonFatalError(this,
                "MSG_ERROR", e);
          }
        }

        ArgumentList promptArgs = new ArgumentList();
        promptArgs.add("title", getString("MSG_PERMISSION_SUMMARY") + ": "
            + accessor);
        promptArgs.add("message", getString("MSG_INDIVIDUAL_PERMISSIONS")
            + " " + accessor + " : " + strPermitString);
        promptArgs.add("button", new String[] { "ok" });
        promptArgs.add("dontshowagain", "false");
        promptArgs.add(
            "__dmfModalPopupWindowDim",
            ModalPopupService.convertModalPopupSizeToDimension("medium"));
        promptArgs.add(
            "__dmfRefreshParentWindow", "never");

        setComponentNested("prompt", promptArgs, getContext(),
            new IReturnListener() {

              public void onReturn(Form form, Map map) {
                // After the prompt closes, the page is always set to "start", whichever page was
                // showing before.
                setComponentPage("start");
              }
            });
      }
    }
  }

  /**
   * onCompleteAddAccessorToRevoke
   *
   *
   */
  public void onCompleteAddAccessorToRevoke(String id, boolean success, Map map) {

    // Each selected accessor is added to the revoke list. The multi-ACL grid
    // "commonrestrictionsgrid" shows that list after resync.
    if (map != null) {

      //
      LocatorItemResultSet objectSet = (LocatorItemResultSet)map
          .get("_locator_sel");

      boolean isModified = false;

      if ((objectSet != null) && objectSet.first()) {

        String currAccessorName;
        do {
          //
          currAccessorName = (String)objectSet
              .getObject("object_name");
          //
          //add this new accessor to the list of revoked accesors:
          m_permissionsService.addToRevokeList(currAccessorName);

          //
          isModified = true;
          //
        } while (objectSet.next());
      }
      //
      //resynch the table:
      if (isModified) {
        // The grid is refreshed only when at least one accessor was added.
        synchronizeUserGroupPerm();
      }
    }
  }

  /**
   * onCommitChanges
   *
   *
   */
  public boolean onCommitChanges() {

    // saveChanges returns one DfException per failure, so an empty list means everything saved.
    // Each failure is reported, and any failure makes this return false.
    boolean succeeded = true;

    List e = m_permissionsService.saveChanges(getDfSession(), null);

    for (int i = 0; i < e.size(); i++) {
      DfException de = (DfException)e.get(i);
      //
      setReturnError("MSG_ERROR_COMMIT", null /*none*/, de);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR_COMMIT", de);
      //
      succeeded = false;
    }

    return succeeded;
  }

  /**
   * onRevertChanges
   *
   *
   */
  public boolean onRevertChanges() {
    // Always returns false, and the pending changes held by the service are left as they are.
    return false;
  }

  /**
   * onAccessibilityActionDone
   * 
   * @param controlName
   * @param bStatus
   * @param map
   */
  public void onAccessibilityActionDone(String controlName, boolean bStatus,
      Map map) {

    // For "edit" actions, "permissions" must be the Vector that onReturn expects. For "remove"
    // actions, "permissions" is a Map holding the accessor name and permit type to clear.
    super.onAccessibilityActionDone(controlName, bStatus, map);
    if (map == null) {
      return;
    }
    String param = (String)map.get("actionId");
    if (param != null) {
      if (param.startsWith("edit")) {
        onReturn(this, map);
      } else
        if (param.startsWith("remove")) {
          // The same "permissions" key holds a Map here but a Vector in onReturn, so which type it
          // holds depends on the actionId prefix.
          Map permList = (Map)map.get("permissions");
          String accessorN = (String)permList.get(ACCESSOR_NAME);
          String permitT = (String)permList.get(PERMIT_TYPE);
          m_permissionsService.clearPermit(permitT, accessorN);
          synchronizeUserGroupPerm();
        }
    }
  }

  public void onShowOrHideRestrictions(Link link, ArgumentList args) {
    
    // Labels, tooltips, triangle style and panel visibility all follow the current flag, which is
    // then inverted; see the note on m_showRestrictionsPanel for the sequence.
    Link lcontrol = (Link) getControl(RESTRICTIONS_PERMIT_LINK, Link.class);
    Link icontrol = (Link) getControl(RESTRICTIONS_PERMIT_IMAGE, Link.class);
    //
    if(m_showRestrictionsPanel) {
      //
      //panel is shown, offer to hide it:
      //
      lcontrol.setLabel(getString("MSG_HIDE_RESTRICTIONS"));
      lcontrol.setToolTip(getString("MSG_HIDE_RESTRICTIONS_TIP"));
      
      // The open triangle pairs with the panel being shown; the closed one pairs with it being
      // hidden.
      icontrol.setCssClass(HIDE_MORE_TRIANGLE_STYLE);
      icontrol.setToolTip(getString("MSG_HIDE_RESTRICTIONS_TIP"));
      //
    } else {
      //
      //panel is hidden, offer to show it:
      //
      lcontrol.setLabel(getString("MSG_SHOW_RESTRICTIONS"));
      lcontrol.setToolTip(getString("MSG_SHOW_RESTRICTIONS_TIP"));
      
      icontrol.setCssClass(SHOW_MORE_TRIANGLE_STYLE);
      icontrol.setToolTip(getString("MSG_SHOW_RESTRICTIONS_TIP"));
    }
    //
    //show/hide it:
    //
    ((Panel)getControl(RESTRICTIONS_PANEL, Panel.class)).
          setVisible(m_showRestrictionsPanel);
    //
    //toggle:
    //
    m_showRestrictionsPanel = (!m_showRestrictionsPanel);
  }
  
  
  public void onShowOrHideAdvancedPermits(Link link, ArgumentList args) {
    
    // Same pattern as onShowOrHideRestrictions, driven by m_showAdvancedPermitPanel.
    Link lcontrol = (Link) getControl(ADVANCED_PERMIT_LINK, Link.class);
    Link icontrol = (Link) getControl(ADVANCED_PERMIT_IMAGE, Link.class);
    //
    if(m_showAdvancedPermitPanel) {
      //
      //panel is shown, offer to hide it:
      //
      lcontrol.setLabel(getString("MSG_HIDE_ADVANCED"));
      lcontrol.setToolTip(getString("MSG_HIDE_ADVANCED_TIP"));
      
      icontrol.setCssClass(HIDE_MORE_TRIANGLE_STYLE);
      icontrol.setToolTip(getString("MSG_HIDE_ADVANCED_TIP"));
      //
    } else {
      //
      //panel is hidden, offer to show it:
      //
      lcontrol.setLabel(getString("MSG_SHOW_ADVANCED"));
      lcontrol.setToolTip(getString("MSG_SHOW_ADVANCED_TIP"));
      
      icontrol.setCssClass(SHOW_MORE_TRIANGLE_STYLE);
      icontrol.setToolTip(getString("MSG_SHOW_ADVANCED_TIP"));
    }
    //
    //show/hide it:
    //
    ((Panel)getControl(ADVANCED_PERMIT_PANEL, Panel.class)).
          setVisible(m_showAdvancedPermitPanel);
    //
    //toggle:
    //
    m_showAdvancedPermitPanel = (!m_showAdvancedPermitPanel);
  }
  
  /**
   * onReturn()
   * 
   * Applies the permits returned by the nested combo container and
   * refreshes the permissions tables.
   * 
   * @param form
   * @param return_value
   */
  
  public void onReturn(Form form, Map return_value) {
    //
    if (return_value != null) {
      // One Hashtable per dialog in the combo container, each carrying ACCESSOR_NAME, PERMIT_TYPE
      // and the serialized PERMIT; null entries are skipped.
      Vector permissions = (Vector)return_value.get("permissions");
      //
      if (permissions != null) {
        //
        boolean hasChanges = false;
        //
        for (int i = 0; i < permissions.size(); i++) {
          Hashtable currPermSet = (Hashtable)permissions.elementAt(i);
          //
          if (currPermSet != null) {
            String accessorName = (String)currPermSet.get(ACCESSOR_NAME);
            // The accessor's permits of this type are cleared first, and the returned set's new
            // permits are then added. The result therefore replaces the accessor's previous
            // permits rather than merging with them.
            String permitType = (String)currPermSet.get(PERMIT_TYPE);
            //
            String msgString = (String)currPermSet.get(PERMIT);
            //
            //cleanup the old permits:
            m_permissionsService.clearPermit(permitType, accessorName);
            //
            //add the new permits for this accessor:
            PermissionsWorkingSet changes = PermissionsWorkingSet
                .deSerialize(msgString);
            //
            //add new ones, remove removed ones:
            //
            m_permissionsService.addAllPermits(changes.getNewPermits());
            // Permits the dialog marked as removed are also dropped from the service after the new
            // ones are added.
            m_permissionsService.removeAllPermits(changes.getRemovedPermits());
            //
            hasChanges = true;
          }
        }
        //
        if (hasChanges) {
          //
          synchronizeUserGroupPerm();
        }
      }
    }
  }

  /**
   * getCommitChangesJob
   *
   */
  public Job getCommitChangesJob() {

    // Returns null when the service has no pending changes, so callers must treat null as nothing
    // to save.
    Job job = null;
    if (m_permissionsService.hasChanges()) {
      String jobLabel = getString("MSG_COMMIT_CHANGES_JOB_NAME");
      // The job is given this component's service, so it saves the same pending changes the grids
      // display.
      job = new MultiObjectsSavePermissionsChangesJob(jobLabel);
      ((MultiObjectsSavePermissionsChangesJob) job).setPermissionsService(m_permissionsService);
    }

    return job;
  }

  protected void updateControls(String aclId) {

    // Stored before the fetch, so a failed read still records the ACL as selected, and visibility
    // below uses it.
    m_strSelectedAclId = aclId;

    try {
      // A null id skips the labels and grids but still updates control visibility.
      if (m_strSelectedAclId != null) {
        //
        final IDfACL acl = (IDfACL)getDfSession().getObject(
            new DfId(m_strSelectedAclId));
        //
        //render rest of the page:
        //
        initPermissionSet(acl);
        //
        initDescription(acl);
        //
        initOwner(acl);
        //
        initPermissions(acl);
      }
      //
      //adjust the page editable controls:
      //
      setEditableControlsVisible(canUserChangePermissions());
      //
    } catch (DfException e) {
      setReturnError("MSG_ERROR", null /*none*/, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR", e);
    }
  }

  /**
   * Shows the current user's rights on the first object only, even when several objects are
   * selected.
   */
  protected void initYourPermissions(IDfSysObject sysObject) {

    int iPermit = 0;
    int iXPermit = 0;
    // If reading fails, both values stay 0. translatePermit(0) then gives MSG_UNKNOWN_RIGHTS, and
    // translateXPermit(0) adds execute procedure and change location because those two bits are
    // clear.
    try {
      iPermit = sysObject.getPermit();
      iXPermit = sysObject.getXPermit(null);
    } catch (DfException e) {
      setReturnError("MSG_ERROR", null /*none*/, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR", e);
    }

    ((Label)getControl(YOUR_PERMISSIONS, Label.class))
        .setLabel(translatePermit(iPermit) + translateXPermit(iXPermit));
  }

  protected String translatePermit(int permit) {

    String permitString = null;
    // Only 1 through 7 index strRightsNLS. Index 0 and anything out of range map to
    // MSG_UNKNOWN_RIGHTS, while for example 6 maps to "MSG_WRITE".
    if (permit <= 0 || permit >= strRightsNLS.length) {
      permitString = getString(
          "MSG_UNKNOWN_RIGHTS");
    } else {
      permitString = getString(
          strRightsNLS[permit]);
    }
    return permitString;
  }

  protected String translateXPermit(int permit) {

    // Each entry starts with ", " so the result can follow the basic permit text directly. A
    // negative value yields an empty string.
    StringBuffer xPermitString = new StringBuffer();
    if (permit >= 0) {
      // Bits 0x0001 and 0x0002 add their text when clear; the higher bits add theirs when set. For
      // example, 0x00020001 adds change location and change permissions but not execute procedure.
      if ((permit & 0x0001) == 0) {
        xPermitString.append(", ").append(getString("MSG_EXECUTE_PROCEDURE"));
      }
      if ((permit & 0x0002) == 0) {
        xPermitString.append(", ").append(getString("MSG_CHANGE_LOCATION"));
      }
      if ((permit & 0x00010000) == 0x00010000) {
        xPermitString.append(", ").append(getString("MSG_CHANGE_STATE"));
      }
      if ((permit & 0x00020000) == 0x00020000) {
        xPermitString.append(", ").append(
                getString("MSG_CHANGE_PERMISSIONS"));
      }
      if ((permit & 0x00040000) == 0x00040000) {
        xPermitString.append(", ").append(getString("MSG_TAKE_OWNERSHIP"));
      }
      if ((permit & 0x00080000) == 0x00080000) {
        xPermitString.append(", ").append(getString("MSG_DELETE_OBJECT"));
      }
      if ((permit & 0x00100000) == 0x00100000) {
        xPermitString.append(", ").append(getString("MSG_CHANGE_FOLDER_LINKS"));
      }
    }
    return xPermitString.toString();
  }

  protected void initPermissionSet(IDfACL acl) {

    // Each label falls back to an empty string when its ACL read fails, so one failed attribute
    // does not hide the others.
    String permissionSet = "";
    try {
      permissionSet = acl.getObjectName();
    } catch (DfException e) {
      setReturnError("MSG_ERROR", null /*none*/, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR", e);
    }

    ((Label)getControl(PERMISSION_SET, Label.class))
        .setLabel(permissionSet);
  }

  protected void initDescription(IDfACL acl) {

    String description = "";
    try {
      description = acl.getDescription();
    } catch (DfException e) {
      setReturnError("MSG_ERROR", null /*none*/, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR", e);
    }

    ((Label)getControl(DESCRIPTION, Label.class))
        .setLabel(description);
  }

  protected void initOwner(IDfACL acl) {

    String domain = "";
    try {
      // The owner label shows the ACL's domain.
      domain = acl.getDomain();
    } catch (DfException e) {
      setReturnError("MSG_ERROR", null /*none*/, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR", e);
    }

    ((Label)getControl(OWNER, Label.class))
        .setLabel(domain);
  }

  protected void initPermissions(IDfACL acl) {

    // The grid rows come from the service's first working set, which also serves edit and summary
    // lookups.
    PermissionsWorkingSet permissions = getFirstPermissionsWorkingSet();
    m_permissions = permissions;
    synchronizeUserGroupPerm();
  }

  protected boolean canUserChangePermissions() {

    // Not cached: the service is asked on every call, and false is returned after an error.
    boolean canChange = false;

    try {
      canChange = m_permissionsService.canUserChangePermissions(getDfSession());
    } catch (DfException e) {
      setReturnError("MSG_ERROR", null /*none*/, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR", e);
    }

    return canChange;
  }

  protected boolean canUserChangeExtendedPermissions() {

    // Cached on first use, so later ACL changes do not update it and a failed check stays false.
    if (m_bCanUserChangeExtPermit == null) {
      //
      boolean canChange = false;

      try {
        canChange = m_permissionsService.canUserChangeExtendedPermissions(getDfSession());
      } catch (DfException e) {
        setReturnError("MSG_ERROR", null /*none*/, e);
        WebComponentErrorService.getService().setNonFatalError(this,
            "MSG_ERROR", e);
      }
      //
      m_bCanUserChangeExtPermit = Boolean.valueOf(canChange);

    }
    //
    return m_bCanUserChangeExtPermit.booleanValue();
  }

  protected void setEditableControlsVisible(boolean visible) {
    // Skipped when this visible value was already applied and either a start-page ACL exists or no
    // ACL is selected. On the multi-ACL page, picking an ACL makes m_strSelectedAclId non-null
    // while m_strAclId stays null, so the controls are applied again.
    if (m_isReadOnly != null
        && m_isReadOnly.booleanValue() == visible && (
            (m_strAclId != null) || (m_strSelectedAclId == null))) {
      return;
    }
    m_isReadOnly = Boolean.valueOf(visible);

    ((Link)getControl(CHANGE_ACL, Link.class))
        .setVisible(visible);
    
    // hasMultipleAcls is asked at call time, so the layout follows the service's current state.
    if(m_permissionsService.hasMultipleAcls())
      setPermissionsTablesVisibilityForMultiAcls(visible);
    else
      setPermissionsTablesVisibilityForSingleAcl(visible);
  }

  //visibility control for permissions tables and panels on the common permissions page,
  //done on a per column basis for the checkbox, accessor name and MACL columns
  private void setPermissionsTablesVisibilityForMultiAcls(boolean visible) {
    // MACL controls count only when editing is allowed; with visible false they stay off whatever
    // the docbase flag says.
    boolean isMACLEnabled = ((visible) && isMACLEnabled());
    //
    //Hide/show the datagrids panels
    for(int eaPanelInd = 0 ; eaPanelInd < MULTI_ACLS_USER_GROUP_ICONS.length ; eaPanelInd++){
      ((Panel)getControl(MULTI_ACLS_USER_GROUP_ICONS[eaPanelInd], Panel.class)).
      setVisible(visible);
    }
    
    
    //
    //users without extended permission rights cannot remove items
    //from the datagrids:
    //
    if(!canUserChangeExtendedPermissions()) {
      // The remove link is hidden only while the panels are shown; with visible false the link is
      // left untouched.
      if(visible) {
        ((ActionLink)getControl("rmaccessor", ActionLink.class)).
            setVisible(false);
      }
      if(isMACLEnabled) {
        ((ActionLink)getControl("removeaccessortorevoke", ActionLink.class)).
            setVisible(false);
      }
    }
    
    //Hide/show the datagrids columns
    
    for(int eaColInd = 0 ; eaColInd < MULTI_ACLS_ACCESSORS_GRID.length ; eaColInd++){
      
      Datagrid currentActionControl = (Datagrid) getControl(MULTI_ACLS_ACCESSORS_GRID[eaColInd], Datagrid.class);
      
      // For example, with visible true, accessorsgrid shows "checkbox" plus all four
      // MULTI_ACLS_VISIBLE_COLS; with false, only the four.
      Set colSet = new HashSet(3);
    
      if(visible){
        colSet.add(MULTI_ACLS_CHECKBOX_COL[eaColInd]);
      }
      
      for(int checkInd = 0; checkInd < MULTI_ACLS_VISIBLE_COLS.length ; checkInd++){
        colSet.add(MULTI_ACLS_VISIBLE_COLS[checkInd]);
      }
      
      currentActionControl.setVisibleColumns(colSet);
    }
    
    
  }
  
  private void setPermissionsTablesVisibilityForSingleAcl(boolean visible) {
    // Each level requires the one before: user group controls need edit rights and a selected ACL,
    // and MACL controls also need the docbase flag.
    boolean hasSelectedAcl = (m_strSelectedAclId != null);
    boolean showUserGroup = ((visible) && hasSelectedAcl);
    boolean isMACLEnabled = ((showUserGroup) && isMACLEnabled());
    //
    //Hide/show the datagrids panels
    for(int eaPanelInd = 0 ; eaPanelInd < USER_GROUP_ICONS.length ; eaPanelInd++){
      String curPanelName = USER_GROUP_ICONS[eaPanelInd];
      Panel currentActionControl = (Panel) getControl(curPanelName, Panel.class);
      // The access permits panel depends only on showUserGroup. The required group, group set and
      // restrictions panels also need MACL to be enabled.
      if(curPanelName.compareToIgnoreCase("usergroupicons") == 0)
        currentActionControl.setVisible(showUserGroup);
      else
        currentActionControl.setVisible(isMACLEnabled);
    }
    
    
    //
    //users without extended permission rights cannot remove items
    //from the datagrids:
    //
    if(!canUserChangeExtendedPermissions()) {
      if(showUserGroup) {
        ((ActionLink)getControl("rmaccessor", ActionLink.class)).
            setVisible(false);
      }
      // Without extended rights, removerestriction is hidden, but only when the restrictions panel
      // is showing.
      if(isMACLEnabled) {
        ((ActionLink)getControl("removerestriction", ActionLink.class)).
            setVisible(false);
      }
    }
    
    //Hide/show the datagrids columns
    
    for(int eaColInd = 0 ; eaColInd < ACCESSORS_GRID.length ; eaColInd++){
      
      Datagrid currentActionControl = (Datagrid) getControl(ACCESSORS_GRID[eaColInd], Datagrid.class);
      
      Set colSet = new HashSet(4);
      
      // For example, with edit rights, a selected ACL and MACL disabled, accessorsgrid gets its
      // checkbox column, but reqdgroupsgrid, reqdgroupsetsgrid and restrictionsgrid do not.
      if(showUserGroup){
        if(CHECKBOX_COL[eaColInd].compareToIgnoreCase("checkbox") == 0)
          colSet.add(CHECKBOX_COL[eaColInd]);
        else if (isMACLEnabled) {
          colSet.add(CHECKBOX_COL[eaColInd]);
      }
      }
      
      // The data columns are added in every case, so a read-only user still sees the permits.
      for(int checkInd = 0; checkInd < VISIBLE_COLS.length ; checkInd++){
        colSet.add(VISIBLE_COLS[checkInd]);
      }
      
      currentActionControl.setVisibleColumns(colSet);
    }
    
    
  }
  
  /**
   * setGovernanceLabelControl
   *
   */
  protected void setGovernanceLabelControl(List<String> objectIds) {
    //

    try {

      // DF_NULLID means no room has been seen yet, so the first object that has a room sets the
      // common room id.
      IDfId commonRoomId = DfId.DF_NULLID;

      // Any object outside a room, or in a different room, returns early. m_strRoomId then stays
      // null and the label keeps its default: rooms R, R, none stops at the third object.
      for (Iterator iter = objectIds.iterator(); iter.hasNext();) {
        //
        final IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(
            new DfId((String)iter.next()));
        //
        IDfId currRoomId = Governance.getRoomId(sysObject);
        //
        if(currRoomId.isNull()) {
          //
          //there is an object that is not in a room, it
          //obviously cannot have a common room:
          //
          return;
        } else
        if(commonRoomId.isNull()){
          //
          //this is the first object found:
          //
          commonRoomId = currRoomId;
        } else
        if(!commonRoomId.equals(currRoomId)) {
          //
          //this object is not sharing the same room as the others:
          //
          return;
        }
      }
      //
      //we have a common room, still need to get its name to
      //render it in the governance label:
      //
      m_strRoomId = commonRoomId.toString();
      //
      String roomName = ((IDfSysObject)getDfSession().getObject(commonRoomId))
          .getObjectName();

      Object[] args = { roomName };
      // The room name is the only format argument. The pattern comes from the NLS class in the
      // current locale.
      String governanceLabelStr = MessageFormat.format(getNlsClass()
          .getString("MSG_GOVERNANCE_LABEL", LocaleService.getLocale()),
          args);
      ((Label)getControl(GOVERNANCE_LABEL, Label.class))
          .setLabel(governanceLabelStr);
    } catch (DfException e) {
      // A failure here leaves m_strRoomId as set so far, which is null unless the room name lookup
      // failed after it was assigned.
      setReturnError("MSG_ERROR", null /*none*/, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_ERROR", e);
    }
  }

  //utility function for the onReturns:
  protected void synchronizeUserGroupPerm() {

    // Chooses the two-grid multi-ACL layout or the four-grid single-ACL layout from the service's
    // current state, matching setEditableControlsVisible.
    if(m_permissionsService.hasMultipleAcls())
    syncrhonizePermissionsTablesForMultiAcls();
    else
      syncrhonizePermissionsTablesForSingleAcl();
    
  }

  /**
   * Rebuilds all four single-ACL grids from the first working set, one permit type per grid.
   */
  private void syncrhonizePermissionsTablesForSingleAcl() {
  //
  //initialize data
  //... x 4:
  for (int i = 0; i < ACCESSORS_GRID.length; i++) {
    String gridName = ACCESSORS_GRID[i];
    // This permit type is the ACCESSORS_GRID_TYPES entry at the grid's index, so the two arrays
    // must stay aligned.
    String permitType = ACCESSORS_GRID_TYPES[i];

    //
    //get the datagrid control
    final Datagrid currentDG = (Datagrid)getControl(gridName, Datagrid.class);
    //
    TableResultSet permissions = new TableResultSet(ATTRIBUTE_NAMES);

    Collection permitsCollection = null;
    // Only the first working set is shown, even if the service holds more than one.
    permitsCollection = getFirstPermissionsWorkingSet().getPermitsByType(permitType);
    
    populateResultSet(permitsCollection, permitType, permissions);

    // Swaps in a new result set, so rows removed from the service disappear from the grid.
    currentDG.getDataProvider().setScrollableResultSet(permissions);
  }
  }

  /**
   * The multi-ACL page has two grids: pending new access permits, and accessors waiting to be
   * revoked.
   */
  private void syncrhonizePermissionsTablesForMultiAcls() {
    //initialize data
    //... x 2:
    for (int i = 0; i < MULTI_ACLS_ACCESSORS_GRID.length; i++) {
      String gridName = MULTI_ACLS_ACCESSORS_GRID[i];
      //
      String permitType = "";
      Collection permitsCollection = null;
      //get the datagrid control
      final Datagrid currentDG = (Datagrid)getControl(gridName, Datagrid.class);
      //
      TableResultSet permissions = new TableResultSet(ATTRIBUTE_NAMES);
      //
      //get new accessors to add:
      if(gridName.equals("accessorsgrid")) {
        //
        permitType = IDfPermit.DF_ACCESS_PERMIT_STR;
        // Only newly added access permits are listed here, not the permits already in the objects'
        // ACLs.
        permitsCollection = m_permissionsService.getNewAccessPermits();
      } else {
        //
        //fetch the accessors to revoke:
        List accessorNames  = m_permissionsService.getAccessorsToRevoke();
        //
        permitsCollection = new ArrayList();
        //
        for (int accessorIndex = 0; accessorIndex < accessorNames.size(); accessorIndex++) {
          String accessorName = (String)accessorNames.get(accessorIndex);
          // Revoke entries have no permit type or value; the accessor name serves as both name and
          // display name.
          permitsCollection.add(new Permit("", accessorName, "", accessorName));
        }
      }
      
      populateResultSet(permitsCollection, permitType, permissions);

      currentDG.getDataProvider().setScrollableResultSet(permissions);
    }
  }

  private void populateResultSet(Collection permitsCollection, String permitType, TableResultSet permissions) {
    // Builds one row per permit. The extended and serialized columns are looked up by permit type
    // and accessor name in the first working set.
    for (Iterator it = permitsCollection.iterator(); it.hasNext();) {
      //
      Permit permit = (Permit)it.next();
      //
      String permitStr = permit.getAccessorName();
      //
      String nlsedBasicPermit = "";
      // A null permit value leaves the column empty. Otherwise the NLS key is built as "MSG_" plus
      // the upper-cased value: "Read" becomes "MSG_READ".
      String basePermitValue = permit.getPermitValue();
      if (basePermitValue != null) {
        nlsedBasicPermit = getString("MSG_"
            + basePermitValue.toUpperCase());
      }

      //
      //get the extended permits for the accessor, nlsed and combined in
      //a string
      String nlsedXPermitString = getExtendedPermitValuesString(permitType, permitStr);
      //
      String cdValue = getPermitValuesString(permitType, permitStr);
      //
      permissions.add(new String[] { permitStr, nlsedBasicPermit,
          nlsedXPermitString, permit.getAccessorDisplayName(),
          permit.getPermitType(), cdValue });
    }
  }

  private String getExtendedPermitValuesString(String permitType, String permitStr) {
    
    // The result is null only when the service has no working set; the extended column is then
    // empty.
    Collection extendedPermitsCollection = getExtendedPermitsByTypeAndName(
        permitType, permitStr);

    String nlsedXPermitString = "";
    if (extendedPermitsCollection != null) {
      nlsedXPermitString = getNlsedPermissionString(extendedPermitsCollection);
    }
    return nlsedXPermitString;
  }
  
  private String getPermitValuesString(String permitType, String permitStr) {
    
    // Unlike the extended lookup, this includes the accessor's basic permits, so the serialized
    // string carries the full set that an edit dialog needs.
    Collection extendedPermitsCollection = getPermitsByTypeAndName(
        permitType, permitStr);
    PermissionsWorkingSet pwSet = new PermissionsWorkingSet();
    pwSet.addAll(extendedPermitsCollection);
    return pwSet.toString();
  }

  private Collection getPermitsByTypeAndName(String permitType,
      String accessorName) {
    Collection ePermits = null;

    PermissionsWorkingSet permissionsWorkingSet = getFirstPermissionsWorkingSet();
    if (permissionsWorkingSet != null) {
      ePermits = getPermitsByQualification(permissionsWorkingSet, permitType,
          accessorName, false);
    }
    return ePermits;
  }

  private Collection getExtendedPermitsByTypeAndName(String permitType,
      String accessorName) {

    Collection ePermits = null;

    PermissionsWorkingSet permissionsWorkingSet = getFirstPermissionsWorkingSet();
    if (permissionsWorkingSet != null) {
      ePermits = getPermitsByQualification(permissionsWorkingSet, permitType,
          accessorName, true);
    }
    return ePermits;
  }

  private Collection getPermitsByQualification(PermissionsWorkingSet snapshot, String permitType,
      String accessorName, boolean isExtended) {
    // With isExtended false, the accessor's permits of this type come first. Access permits then
    // add extended permits, restrictions add extended restrictions, and the required group types
    // add nothing more.
    Collection ePermits = new ArrayList();

    if (!isExtended) {
      ePermits.addAll(snapshot.getPermitsByTypeandName(
          permitType, accessorName)); 
    }

    //
    if (IDfPermit.DF_ACCESS_PERMIT_STR.equals(permitType)) {
      // For example, for an access permit with isExtended true, the result holds only the
      // accessor's extended permits.
      ePermits.addAll(snapshot.getPermitsByTypeandName(
          IDfPermit.DF_EXTENDED_PERMIT_STR, accessorName));
    } else
      if (IDfPermit.DF_ACCESS_RESTRICTION_STR.equals(permitType)) {
        ePermits.addAll(snapshot.getPermitsByTypeandName(
            IDfPermit.DF_EXTENDED_RESTRICTION_STR, accessorName));
      }

    return ePermits;
  }

  private PermissionsWorkingSet getFirstPermissionsWorkingSet() {
    PermissionsWorkingSet snapshot = null;

    // Which set counts as first follows the iteration order of the collection the service returns;
    // if it has none, the result is null.
    Collection snapshots = (Collection)m_permissionsService
        .getPermissionsWorkingSets();
    if (snapshots != null) {
      Iterator it = snapshots.iterator();
      if (it.hasNext()) {
        snapshot = (PermissionsWorkingSet)it.next();
      }
    }

    return snapshot;
  }

  /**
   * Builds a comma separated string of the NLS names of the given permits.
   * 
   * @param multiplexorArgs
   */
  protected String getNlsedPermissionString(Collection multiplexorArgs) {
    //
    StringBuffer permitValues = new StringBuffer();

    // Each permit needs a non-null value here. For example, values "Read" and "Write" build
    // "MSG_READ text, MSG_WRITE text, " before the final two characters are cut off.
    for (Iterator iter = multiplexorArgs.iterator(); iter.hasNext();) {
      Permit deb = (Permit)iter.next();
      //
      permitValues.append(getString("MSG_"
          + deb.getPermitValue().toUpperCase()));
      permitValues.append(", "); //comma separated
    }
    //now return properly formatted and hopefully nlsed string
    //"Write, Create"
    if (permitValues.length() > 0) {
      return permitValues.substring(0, permitValues.length() - 2); //prune last comma
    } else {
      return permitValues.toString();
    }
  }
  
  
  private boolean isMACLEnabled(){
    
    
    // Stays false when the docbase config is null or lacks the attribute, so MACL counts as
    // enabled only when the flag exists and is false.
    boolean retVal = false;
    
    try {
        IDfTypedObject config = getDfSession().getDocbaseConfig();
        if (config != null)
        {
          if(config.hasAttr(MACL_SECURITY_DISABLED_FLAG))
          retVal = !(config.getBoolean(MACL_SECURITY_DISABLED_FLAG));
        }
      
      } catch (DfException e) {
        // Unlike the other methods, a DfException here becomes a runtime exception instead of a
        // non-fatal error.
        throw new WrapperRuntimeException(
            "Error occured while retrieveing macl_security_disabled flag", e);
      }

    
    return retVal;
  }
  
  
  //--------------------- extension to use interface <IPermissionsService>:
  
  /**
   * get instance of the configured permissions service
   */
  protected IPermissionsService getPermissionsService() {
    //
    IPermissionsService m_mux = null;
    try {
      //
      //lookup element for permission service
      IConfigElement element = lookupElement("permissionsservice");
      String className = null;
      Class mux = null;
      if (element != null) {
        className = element.getValue();
        // An empty or missing value falls back to DEFAULT_PERMISSIONS_SERVICE_CLASSNAME.
        if (className == null || className.length() == 0)
            className = DEFAULT_PERMISSIONS_SERVICE_CLASSNAME;
        // The configured class must have an accessible no-argument constructor and implement
        // IPermissionsService; otherwise the cast below fails.
        mux = Class.forName(className);
        //
        m_mux = (IPermissionsService) mux.newInstance();
      }
    } catch (ClassNotFoundException e) {
      throw new WrapperRuntimeException("Cannot found the class "
          + DEFAULT_PERMISSIONS_SERVICE_CLASSNAME, e);
    } catch (IllegalAccessException e) {
      throw new WrapperRuntimeException("Cannot access the class "
          + DEFAULT_PERMISSIONS_SERVICE_CLASSNAME, e);
    } catch (InstantiationException e) {
      throw new WrapperRuntimeException("Cannot instantiate the class "
          + DEFAULT_PERMISSIONS_SERVICE_CLASSNAME, e);
    }
    return m_mux;
  }
}
