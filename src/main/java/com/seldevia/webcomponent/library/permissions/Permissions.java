/*
 * Shows the ACL (permission set) of one repository object and lets the user change it. onInit
 * loads the object and fills the labels. updateControls loads the chosen ACL into the labels, the
 * accessor grid and m_accessorTable, and also resets the dirty flag. Nested components (the ACL
 * locator, addaccessor inside combocontainer) and the multiselect actions change only
 * m_accessorTable and the selected ACL id, and the grid is redrawn from the table each time.
 * Nothing reaches the repository until onCommitChanges compares the selected ACL's entries with
 * the table and applies the differences through grant/revoke, then saveLock.
 */
package com.seldevia.webcomponent.library.permissions;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Permissions widget to change the permission set and/or change the accessor permissions
 * of a SysObject. The changes are saved when the component commits.
 */
public class Permissions extends Component implements IReturnListener {
   /**
    * Serves as the basic permit for newly added accessors, and as the assumed original xpermit
    * when a commit grants to an accessor the ACL lacks; with value 3, bits 0x1 and 0x2 count as
    * set, so a new xpermit that clears either bit puts execute_proc or change_location on the
    * grant list.
    */
   protected static final int NO_EXTENDED_PERMISSION = 3;
   protected static final String YOUR_PERMISSIONS = "yourpermissions";
   protected static final String CHANGE_ACL = "changeacl";
   protected static final String PERMISSION_SET = "permissionset";
   protected static final String DESCRIPTION = "description";
   protected static final String OWNER = "owner";
   protected static final String ACCESSORS_GRID = "accessorsgrid";
   protected static final String GOVERNANCE_LABEL = "governancelabel";
   /**
    * Column order for both TableResultSet and each String[] row in m_accessorTable: index 0 is the
    * name, 1 the basic permit, 2 the xpermit, 3 the display name.
    */
   protected static final String[] ATTRIBUTE_NAMES =
      {"r_accessor_name", "r_accessor_permit", "r_accessor_xpermit", "accessor_display_name"};
   protected static final String OBJECT_NAME = "objectName";
   protected static final String ACCESSOR_NAME = "accessorName";
   protected static final String BASIC_PERMIT = "basicpermit";
   protected static final String EXT_PERMIT = "extpermit";
   protected static final String EXT_PERMIT_READONLY = "extpermit_readonly";
   protected static final String CHECKBOX_COL = "checkbox";
   /**
    * These columns are always visible; setEditableControlsVisible adds the checkbox column only
    * when editing is allowed.
    */
   protected static final String[] VISIBLE_COLS =
      {"accessorPanel", "permitPanel", "extendedPanel"};
   protected static final String USER_GROUP_ICONS = "usergroupicons";
   /**
    * Indexed by basic permit value; translatePermit requires permit > 0, so index 0 is never read.
    */
   protected static final String[] strRightsNLS =
      new String[] {"MSG_UNKNOWN", "MSG_NONE", "MSG_BROWSE", "MSG_READ", "MSG_RELATE", "MSG_VERSION", "MSG_WRITE", "MSG_DELETE"};
   /**
    * The five tokens that are joined with commas into the extended-permission lists passed to
    * grant and revoke.
    */
   public static final String EXECUTE_PROCEDURE = "execute_proc";
   public static final String CHANGE_LOCATION = "change_location";
   public static final String CHANGE_STATE = "change_state";
   public static final String CHANGE_PERMISSION = "change_permit";
   public static final String CHANGE_OWNER = "change_owner";

   /**
    * the id of the sysobject whose permission is being changed
    */
   protected String m_strObjId = null;
   /**
    * the name of the sysobject whose permission is being changed
    */
   protected String m_strObjName = null;
   /**
    * the id of the room if it's governed
    */
   protected String m_strRoomId = null;
   /**
    * The id of the original ACL
    */
   protected String m_strAclId = null;
   /**
    * the id of the ACL selected
    */
   protected String m_strSelectedAclId = null;
   /**
    * The editable state last applied to the controls
    */
   protected Boolean m_isReadOnly = null;
   /**
    * Hashtable of accessor name to "String[]" {name, permit, xpermit, display name}
    */
   protected Hashtable m_accessorTable = null;
   /**
    * This is a dirty flag for users/groups/permissions indicating that the ACL <em>may</em> need to
    * be saved, when commit.
    */
   protected boolean m_userGroupDirtyFlag = false;
   /**
    * Lazily computed result of canUserChangeExtendedPermissions; null means not yet computed, and
    * once set it holds for the component's lifetime.
    */
   protected Boolean m_bCanUserChangeExtPermit = null;

   public Permissions() {
   }

   public void onInit(ArgumentList list) {
      // objectId is the only required argument; an empty value fails just like a missing one.
      super.onInit(list);
      String strObjId = list.get("objectId");
      if (strObjId == null || strObjId.length() == 0)
         throw new IllegalArgumentException("objectId is a required parameter");

      m_strObjId = strObjId;
      try {
         // The object is read again from the session on each later check and at commit, so only
         // its id and name are kept here.
         IDfSysObject sysObject = (IDfSysObject) getDfSession().getObject(new DfId(strObjId));
         m_strObjName = sysObject.getObjectName();
         initYourPermissions(sysObject);
         setGovernanceLabelControl(sysObject);
         IDfACL acl = null;
         try {
			// A failure with message id DM_ACL_E_CANT_FETCH_ACL leaves acl null and lets the page
			// open without an ACL; any other DfException goes on to the outer handler.
			acl = sysObject.getACL();
		} catch (DfException e) {
		 if(!e.getMessageId().equals("DM_ACL_E_CANT_FETCH_ACL"))
		 throw e;
		}
		
         // m_strAclId stays null when no ACL could be fetched; updateControls then skips filling
         // the labels and grid and only sets control visibility.
         m_strAclId = (acl != null)
            ? acl.getObjectId().toString() : null;
         
         // updateControls copies this id into m_strSelectedAclId, so commit sees no ACL change
         // until the user picks another one.
         updateControls(m_strAclId);

         // With accessibility on, the object name and the read-only flag for extended permits go
         // into the context, where they are reachable by components launched from it.
         if (AccessibilityService.isAllAccessibilitiesEnabled()) {
            Context context = getContext();
            context.set(OBJECT_NAME, m_strObjName);
            if (!canUserChangeExtendedPermissions()) {
               context.set(EXT_PERMIT_READONLY, "true");
            }
         }
      }
      catch (DfException e) {
         // Errors are reported as non-fatal, so the component stays open with whatever was filled
         // before the failure.
         setReturnError("MSG_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
      }
   }

   /**
    * Handles remove and edit on the accessor grid's multiselect; every other action, or a
    * non-multiselect control, is passed to the superclass with roomId added for governed objects.
    */
   public void onaction(ActionControl control, ArgumentList args) {
      boolean isProcessed = false;
      if (control instanceof ActionMultiselect) {
         String action = args.get("action");
         // Matching is by prefix, so "rmaccessor", "remove" and "edit" variants with any suffix
         // are all handled here.
         if (action.startsWith("rmaccessor") || action.startsWith("remove") || action.startsWith("edit")) {
            isProcessed = true;
            String strSelection = args.get("selection");
            ArgumentList[] aItemArgs = ((ActionMultiselect)control).getMultiselectItemArgs();
            // The selection string holds one character per grid row, with '1' marking a selected
            // row, and index i lines up with aItemArgs[i]; for example "0101" gives count 2 and
            // uses rows 1 and 3.
            if (strSelection != null) {
               boolean isUpdate = false;
               int count = 0;
               for (int i=0; i<strSelection.length(); i++) {
                  if (strSelection.charAt(i) == '1')
                     count++;
               }

               // Sized by the number of selected rows; only the edit branch writes entries, at
               // index j, which advances once per selected row.
               String[] componentArgs = new String[count];
               int j = 0;
               for (int i=0; i<strSelection.length(); i++) {
                  if (strSelection.charAt(i) == '1') {
                     String accessor_name = aItemArgs[i].get(ACCESSOR_NAME);
                     String strPermit = aItemArgs[i].get(BASIC_PERMIT);
                     String strXPermit = aItemArgs[i].get(EXT_PERMIT);

                     // Removal changes only the in-memory table; the repository is updated at
                     // commit, where the missing name leads to a revoke.
                     if (action.startsWith("rmaccessor") || action.startsWith("remove")) {
                        m_accessorTable.remove(accessor_name);
                        isUpdate = true;
                     }
                     else {
                        ArgumentList addArgs = new ArgumentList();
                        addArgs.add(ACCESSOR_NAME, accessor_name);
                        addArgs.add(BASIC_PERMIT, strPermit);
                        addArgs.add(EXT_PERMIT, strXPermit);
                        if (!canUserChangeExtendedPermissions()) {
                           addArgs.add(EXT_PERMIT_READONLY, "true");
                        }
                        addArgs.add(OBJECT_NAME, m_strObjName);
                        addArgs.add("component", "addaccessor");
                        componentArgs[j] = ArgumentList.encode(addArgs);
                     }
                     j++;
                  }
               }
               if (action.startsWith("rmaccessor") || action.startsWith("remove")) {
                  if (isUpdate) {
                     // The grid is rebuilt from the table and the dirty flag set, so that
                     // onCommitChanges compares the accessors.
                     synchronizeUserGroupPerm();
                     m_userGroupDirtyFlag = true;
                  }
               }
               else {
                  // Edit opens one addaccessor page per selected row inside combocontainer; this
                  // component is the return listener, so onReturn merges the edited permits back
                  // into the table.
                  ArgumentList addArgs = new ArgumentList();
                  addArgs.add("componentArgs", ComboContainer.storeComponentArgs(componentArgs));
                  addArgs.add("component", "addaccessor");
                  setComponentNested("combocontainer", addArgs, getContext(), (IReturnListener)this);
               }
            }
         }
      }
      if (!isProcessed) {
         // roomId is only set for governed objects, by setGovernanceLabelControl.
         if (m_strRoomId != null) {
            args.add("roomId", m_strRoomId);
         }
         super.onaction(control, args);
      }
   }

   public void onChangeAcl(Link link, ArgumentList args) {
      // Opens the ACL locator as a flat list; the inner listener reads the chosen row's
      // r_object_id from the "_locator_sel" result set.
      ArgumentList argsCopy = new ArgumentList();
      argsCopy.add("component", "aclobjectlocator");
      argsCopy.add("flatlist", "true");
      setComponentNested("aclobjectlocatorcontainer", argsCopy, getContext(), new IReturnListener() {
         public void onReturn(Form formLaunched, Map mapResultSet) {
            if (mapResultSet != null) {
               LocatorItemResultSet locResultSet = (LocatorItemResultSet)mapResultSet.get("_locator_sel");
               if (locResultSet != null && locResultSet.first()) {
                  String strAclId = (String)locResultSet.getObject("r_object_id");
                  // Picking the already selected ACL does nothing. Picking another one calls
                  // updateControls, which rebuilds m_accessorTable from that ACL and clears the
                  // dirty flag, so accessor edits made before the switch are dropped.
                  if (strAclId != null && !strAclId.equals(m_strSelectedAclId)) {
                     updateControls(strAclId);
                  }
               }
            }
         }
      });
   }

   public void onCompleteAddAccessor(String strActionId, boolean isCanceled, Map mapResultSet) {
      // Only the "addaceaction" return is handled; a cancelled locator that still returns a map is
      // processed the same way, because isCanceled is not checked.
      if (strActionId.equals("addaceaction") && mapResultSet != null) {
         LocatorItemResultSet locResultSet = (LocatorItemResultSet)mapResultSet.get("_locator_sel");
         if (locResultSet != null && locResultSet.first()) {
            String strAclId = null;
            String strAccessorName = null;
            // One addaccessor page per located user or group; the do/while reads the current row
            // first because first() has already positioned the cursor.
            String[] componentArgs = new String[locResultSet.getResultsCount()];
            int i = 0;
            do {
               ArgumentList addArgs = new ArgumentList();
               strAccessorName = (String)locResultSet.getObject("object_name");
               addArgs.add("component", "addaccessor");
               addArgs.add(ACCESSOR_NAME, strAccessorName);
               // New accessors start with basic permit 3 and xpermit 0; the user can change these
               // on the addaccessor pages before onReturn adds them to the table.
               addArgs.add(BASIC_PERMIT, Integer.toString(NO_EXTENDED_PERMISSION));
               addArgs.add(EXT_PERMIT, Integer.toString(0));
               if (!canUserChangeExtendedPermissions()) {
                  addArgs.add(EXT_PERMIT_READONLY, "true");
               }
               addArgs.add(OBJECT_NAME, m_strObjName);
               componentArgs[i] = ArgumentList.encode(addArgs);
               i++;
            } while (locResultSet.next());

            ArgumentList addArgs = new ArgumentList();
            addArgs.add("componentArgs", ComboContainer.storeComponentArgs(componentArgs));
            addArgs.add("component", "addaccessor");
            setComponentNested("combocontainer", addArgs, getContext(), (IReturnListener)this);

            // The selection is taken out of the returned map after use.
            mapResultSet.remove("_locator_sel");
         }
      }
   }

   /**
    * detects if anything has changed and only if so does it save the work in the database
    */
   public boolean onCommitChanges() {
      // Returns true when there is nothing to save or the save succeeds, and false only after a
      // DfException.
      boolean isDone = true;
      // Work happens only when an ACL is selected and either it differs from the original or the
      // accessor table has been touched; a null selection (no ACL fetched in onInit) skips the
      // save entirely.
      if (m_strSelectedAclId != null && (!m_strSelectedAclId.equals(m_strAclId) || m_userGroupDirtyFlag)) {
         try {
            boolean isChanged = false;
            IDfSession session = getDfSession();
            IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(m_strObjId));

            IDfACL aclSelected = (IDfACL)session.getObject(new DfId(m_strSelectedAclId));
            // Switching ACL is applied first, so the accessor comparison below runs against the
            // selected ACL's entries, which are the ones m_accessorTable was built from.
            if (!m_strSelectedAclId.equals(m_strAclId)) {
               sysObject.setACL(aclSelected);
               isChanged = true;
            }

            if (m_userGroupDirtyFlag) {

               // Without this right, only the basic permit is granted and the xpermit in the table
               // is not applied.
               boolean canChangeExtPermitUser = canUserChangeExtendedPermissions();
               HashSet accessorSet = new HashSet(7);
               // ACLs that have no r_accessor_xpermit values are treated as having xpermit 0 for
               // every accessor.
               boolean xPermitValid = (aclSelected.hasAttr("r_accessor_xpermit") && aclSelected.getValueCount("r_accessor_xpermit") > 0);
               int accessorcount = aclSelected.getAccessorCount();
               // First pass: every accessor already in the ACL is revoked if missing from the
               // table, or regranted if its permit or xpermit differ; names are recorded so the
               // second pass can find additions.
               for (int i = 0; i < accessorcount; i++) {
                  String name = aclSelected.getAccessorName(i);
                  accessorSet.add(name);
                  String[] attrValues = (String[]) m_accessorTable.get(name);
                  if (attrValues == null) {
                     sysObject.revoke(name, null);
                     isChanged = true;
                  }
                  else {
                     int origPermit = aclSelected.getAccessorPermit(i);
                     int origXPermit = 0;
                     // A failure reading one accessor's xpermit is ignored and leaves it at 0.
                     try {
                        if (xPermitValid)
                           origXPermit = aclSelected.getAccessorXPermit(i);
                     }
                     catch (DfException exc) {
                     }
                     // A non-numeric permit in the table raises NumberFormatException, which the
                     // DfException handler does not catch.
                     int newPermit = Integer.parseInt(attrValues[1]);
                     int newXPermit = Integer.parseInt(attrValues[2]);
                     if (origPermit != newPermit || origXPermit != newXPermit) {
                        isChanged = true;
                        if (canChangeExtPermitUser) {
                           String strXPermit_grant = null;
                           String strXPermit_revoke = null;
                           // Bits being removed are revoked before grant. Example: orig 0x10000,
                           // new 0x20000 gives revoke "change_state" and grant "change_permit".
                           if (origXPermit != newXPermit) {
                              strXPermit_grant = translateXPermitForGrant(newXPermit, origXPermit);
                              strXPermit_revoke = translateXPermitForRevoke(newXPermit, origXPermit);
                              if (strXPermit_revoke.length() > 0) {
                                 sysObject.revoke(name, strXPermit_revoke);
                              }
                           }

                           // Execute "grant" only if neccessary
                           if ((strXPermit_grant != null && strXPermit_grant.length() > 0) || origPermit != newPermit) {
                              // grant also runs when only the basic permit changed; in that case
                              // strXPermit_grant may be null or empty.
                              sysObject.grant(name, newPermit, strXPermit_grant);
                           }
						}
                        else {
                           sysObject.grant(name, newPermit, null);
                        }
                     }
                  }
               } // acl

               // Second pass: table entries whose names are not in the ACL are new accessors and
               // are granted from scratch.
               for (Enumeration enu = m_accessorTable.elements(); enu.hasMoreElements();) {
                  String[] attrValues = (String[]) enu.nextElement();
                  if (attrValues != null) {
                     if (!accessorSet.contains(attrValues[0])) {
                        isChanged = true;
                        int newPermit = Integer.parseInt(attrValues[1]);

                        if (canChangeExtPermitUser) {
                           int newXPermit = Integer.parseInt(attrValues[2]);
                           // Diffing against 3 means only a cleared 0x1 or 0x2 bit, or a set
                           // 0x10000, 0x20000 or 0x40000 bit, is granted; for example new xpermit
                           // 0 gives "execute_proc,change_location".
                           String strXPermit_grant = translateXPermitForGrant(newXPermit, NO_EXTENDED_PERMISSION);
                           // Revokes the ACL's whole xpermit list from the new accessor before
                           // granting its own list.
                           if (aclSelected.getXPermitList().length() > 0) {
                              sysObject.revoke(attrValues[0], aclSelected.getXPermitList());
                           }
                           sysObject.grant(attrValues[0], newPermit, strXPermit_grant);
                        }
                        else {
                           sysObject.grant(attrValues[0], newPermit, null);
                        }
                     }
                  }
               }
            }
            // The object is saved only if some grant, revoke or ACL switch happened, so an edit
            // that ends back at the original values writes nothing.
            if (isChanged == true) {
               // For folders, the folder cache is cleared before the save.
               if (FolderUtil.isFolderType(sysObject.getObjectId().getId()))
                  FolderUtil.clearFolderCache();
               sysObject.saveLock();
            }
         } catch (DfException e) {
            // On failure, isDone becomes false and the error is shown as non-fatal.
            setReturnError("MSG_ERROR_COMMIT", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_COMMIT", e);
            isDone = false;
         }
      }

      return isDone;
   }

   public boolean onRevertChanges() {
      // Always returns false; unsaved edits exist only in this component's fields.
      return false;
   }

   /**
    * Helps with the case accessibilities are enabled in the products.
    * Update this component based on the onReturn event.
    */
   public void onAccessibilityActionDone(String strActionName, boolean isCancelled, Map mapReturn) {
      super.onAccessibilityActionDone(strActionName, isCancelled, mapReturn);
      // Accessibility returns are told apart by "actionId": edit results go through onReturn, and
      // a single removal is applied straight to the table.
      if (mapReturn != null) {
         String strActionId = (String)mapReturn.get("actionId");
         if ("editaceaction".equals(strActionId)) {
            onReturn(this, mapReturn);
         }
         else if ("removeaccessor".equals(strActionId)) {
            // The removed accessor's name is read from the "permissions" map under accessorName.
            Map mapPermission = (Map)mapReturn.get("permissions");
            String accessor_name = (String)mapPermission.get(ACCESSOR_NAME);
            m_accessorTable.remove(accessor_name);

            synchronizeUserGroupPerm();
            m_userGroupDirtyFlag = true;
         }
      }
   }

   /**
    * Helps with the case where accessibilities are enabled in the product.
    * It receives the add accessor permissions and update/save the Permissions status.
    */
   public void onReturn(com.seldevia.web.form.Form formLaunched, Map mapProperties) {
      if (mapProperties != null) {
         // Expects a Vector of Hashtables, each with accessorName, basicpermit and extpermit.
         Vector listPermissions = (Vector)mapProperties.get("permissions");
         if (listPermissions != null) {
            boolean isUpdate = false;
            for (int j=0; j < listPermissions.size(); j++) {
               Hashtable hashtable = (Hashtable)listPermissions.elementAt(j);
               if (hashtable != null) {
                  String accessor_name = (String) hashtable.get(ACCESSOR_NAME);
                  // An existing row is updated in place inside the table's array; an unknown name
                  // becomes a new row whose display name is the accessor name itself.
                  String[] attrValues = (String[]) m_accessorTable.get(accessor_name);
                  if (attrValues != null) {
                     attrValues[1] = (String) hashtable.get(BASIC_PERMIT);
                     attrValues[2] = (String) hashtable.get(EXT_PERMIT);
                  }
                  else {
                     attrValues = new String[4];
                     attrValues[0] = accessor_name;
                     attrValues[1] = (String) hashtable.get(BASIC_PERMIT);
                     attrValues[2] = (String) hashtable.get(EXT_PERMIT);
                     attrValues[3] = accessor_name;
                     m_accessorTable.put(accessor_name, attrValues);
                  }
                  isUpdate = true;
               }
            }
            // The flag and grid refresh happen only if at least one non-null entry was merged.
            if (isUpdate) {
               m_userGroupDirtyFlag = true;
               synchronizeUserGroupPerm();
            }
         }
      }
   }

   protected void updateControls(String strAclId) {
      // The selected id is recorded even when null or when loading fails, and onCommitChanges
      // later uses it as the ACL to apply.
      m_strSelectedAclId = strAclId;
      try {
         if (strAclId != null) {
            IDfACL acl = (IDfACL)getDfSession().getObject(new DfId(strAclId));

            initPermissionSet(acl);
            initDescription(acl);
            initOwner(acl);
            initUserGroupPerm(acl);
         }

         // Visibility is recomputed on every call, including the null-ACL case.
         boolean isEditable = canUserChangePermissions();
         setEditableControlsVisible(isEditable);
      }
      catch (DfException e) {
         setReturnError("MSG_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
      }
   }

   protected void initYourPermissions(IDfSysObject sysObject) {
      // If reading permits fails, both stay 0: translatePermit(0) gives MSG_UNKNOWN_RIGHTS and
      // translateXPermit(0) lists execute-procedure and change-location, since those bits are
      // clear.
      int permit = 0;
      int xPermit = 0;
	  try {
	   permit = sysObject.getPermit();
	   xPermit = sysObject.getXPermit(null);
	  }		 
	  catch(DfException e)
	  {
	     setReturnError("MSG_ERROR", null, e);
		 WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
	  }
	  // The label is the basic permit name followed by ", "-prefixed extended rights, for example
	  // "<read>, <change state>".
	  StringBuffer txt = new StringBuffer();
      txt.append(translatePermit(permit));
      txt.append(translateXPermit(xPermit));
      ((Label)getControl(Permissions.YOUR_PERMISSIONS, Label.class)).setLabel(txt.toString());
   }

   protected void initPermissionSet(IDfACL acl) {
      // On error the label is set to an empty string.
      String name = "";
      try {
         name = acl.getObjectName();
      }
      catch (DfException e) {
         setReturnError("MSG_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
      }
      ((Label)getControl(Permissions.PERMISSION_SET, Label.class)).setLabel(name);
   }

   protected void initDescription(IDfACL acl) {
      // On error the label is set to an empty string.
      String descr = "";
      try {
         descr = acl.getDescription();
      }
      catch (DfException e) {
         setReturnError("MSG_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
      }
      ((Label)getControl(Permissions.DESCRIPTION, Label.class)).setLabel(descr);
   }

   protected void initOwner(IDfACL acl) {
      // The owner label shows the ACL's domain, or an empty string on error.
      String domain = "";
      try {
         domain = acl.getDomain();
      }
      catch (DfException e) {
         setReturnError("MSG_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
      }
      ((Label)getControl(Permissions.OWNER, Label.class)).setLabel(domain);
   }

   /**
    * Rebuilds both the grid rows and m_accessorTable from the ACL, and clears the dirty flag,
    * because the table now matches the ACL exactly.
    */
   protected void initUserGroupPerm(IDfACL acl) {
      Datagrid grid = (Datagrid) getControl(Permissions.ACCESSORS_GRID, Datagrid.class);
      TableResultSet result = new TableResultSet(Permissions.ATTRIBUTE_NAMES);
      try {
         m_accessorTable = new Hashtable(acl.getAccessorCount());
         // Without xpermit values, every accessor's xpermit is recorded as 0.
         boolean xPermitValid = (acl.hasAttr("r_accessor_xpermit") && acl.getValueCount("r_accessor_xpermit") > 0);
         for (int i = 0; i < acl.getAccessorCount(); i++) {
            String name = acl.getAccessorName(i);
            String name_display = name;
            int permit = acl.getAccessorPermit(i);
            int xpermit = 0;
            // A failure reading the xpermit or the group's display name is ignored; the row keeps
            // xpermit 0 or the raw name.
            try {
               if (xPermitValid) {
                  xpermit = acl.getAccessorXPermit(i);
               }
               // Only groups that carry group_display_name get a different display name; users
               // always show their accessor name.
               if (acl.isGroup(i)) {
                  IDfGroup group = (IDfGroup) getDfSession().getGroup(name);
                  if (group.hasAttr("group_display_name")) {
                     name_display = group.getString("group_display_name");
                  }
               }
            }
            catch (DfException efmt) {
            }

            String[] attrValues = new String[4];
            attrValues[0] = name;
            attrValues[1] = Integer.toString(permit);
            attrValues[2] = Integer.toString(xpermit);
            attrValues[3] = name_display;
            result.add(attrValues);
            // Keyed by accessor name, so the lookups during commit and onReturn go by name.
            m_accessorTable.put(name, attrValues);
         }
      }
      catch (DfException e) {
         setReturnError("MSG_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
      }

      // The grid is reset even after an error, showing whatever rows were read before the failure.
      grid.getDataProvider().setScrollableResultSet(result);
      m_userGroupDirtyFlag = false;
   }

   /**
    * A reference, immutable or frozen object, or one checked out by another user, is never
    * editable; otherwise WRITE or higher, the change_permit xpermit, ownership or superuser status
    * each allow editing.
    */
   protected boolean canUserChangePermissions() {
      IDfSession session = getDfSession();
      try {
         IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(m_strObjId));
         String strUser = session.getLoginUserName();
         IDfUser userSession = (IDfUser)session.getUser(strUser);

         if (sysObject.isReference() || sysObject.isImmutable() ||
             ((sysObject.isFrozen() || (sysObject.isCheckedOut() && !sysObject.isCheckedOutBy(strUser))))) {
            return false;
         }
         // write permit or higher
         if (sysObject.getPermit() >= IDfACL.DF_PERMIT_WRITE) {
            return true;
         }
         // change_permit extended permission
         if ((sysObject.getXPermit(strUser) & IDfACL.DF_XPERMIT_CHANGE_PERMIT) == IDfACL.DF_XPERMIT_CHANGE_PERMIT) {
            return true;
         }
         if (sysObject.getOwnerName().equals(strUser) || userSession.isSuperUser()) {
            return true;
         }
      }
      catch (DfException e) {
         setReturnError("MSG_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
         // An error counts as not editable.
         return false;
      }

      return false;
   }

   protected boolean canUserChangeExtendedPermissions() {
      // Only the object owner or a superuser may change extended permits; the answer is computed
      // once and cached.
      if (m_bCanUserChangeExtPermit == null) {
         boolean isAuthorized = false;
         IDfSession session = getDfSession();
         try {
            IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(m_strObjId));
            String strUser = session.getLoginUserName();
            IDfUser userSession = (IDfUser)session.getUser(strUser);

            if (strUser.equals(sysObject.getOwnerName()) || userSession.isSuperUser()) {
               isAuthorized = true;
            }
         }
         catch (DfException e) {
            setReturnError("MSG_ERROR", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
         }
         // Cached even after an error, as false, so later calls do not retry.
         m_bCanUserChangeExtPermit = Boolean.valueOf(isAuthorized);
      }
      return m_bCanUserChangeExtPermit.booleanValue();
   }

   /**
    * disable (invisible in this case) or enable the controls based on a boolean param
    * if it's a read only page (all controls are disabled), otherwise, enable them
    */
   protected void setEditableControlsVisible(boolean isEditable) {
      // Skips the rework when the stored flag already equals isEditable, unless there is no
      // original ACL while one is now selected; in that case the grid and icons are refreshed.
      if (m_isReadOnly != null && m_isReadOnly.booleanValue() == isEditable && (m_strAclId != null || m_strSelectedAclId == null))
         return;

      // m_isReadOnly stores the isEditable value as passed in.
      m_isReadOnly = Boolean.valueOf(isEditable);

      Link linkCl = (Link) getControl(Permissions.CHANGE_ACL, Link.class);
      linkCl.setVisible(isEditable);

      boolean hasAccessorSelection = (m_strSelectedAclId != null);
      // The add/remove icons and the checkbox column also need a selected ACL; the change-ACL link
      // only needs edit rights.
      isEditable = isEditable && hasAccessorSelection;

      // the icons to add/remove accessor
      Panel panelIcons = (Panel) getControl(Permissions.USER_GROUP_ICONS, Panel.class);
      panelIcons.setVisible(isEditable);

      // checkbox column on the grid
      Datagrid grid = (Datagrid) getControl(Permissions.ACCESSORS_GRID, Datagrid.class);
      // The three VISIBLE_COLS are always set, and the checkbox column is set only when editing is
      // possible.
      Set setVisibleCols = new HashSet(4);
      if (isEditable) {
         setVisibleCols.add(CHECKBOX_COL);
      }
      for (int j = 0; j < Permissions.VISIBLE_COLS.length; j++) {
         setVisibleCols.add(Permissions.VISIBLE_COLS[j]);
      }
      grid.setVisibleColumns(setVisibleCols);
   }

   protected void setGovernanceLabelControl(IDfSysObject sysObject) {
      // Non-governed objects leave m_strRoomId null and the governance label unset.
      try {
         if (Governance.isGoverned(sysObject)) {
            IDfId roomId = Governance.getRoomId(sysObject);
            // Kept so that actions passed to the superclass in onaction carry roomId.
            m_strRoomId = roomId.toString();
            IDfSysObject room = (IDfSysObject)getDfSession().getObject(roomId);
            String roomName = room.getObjectName();

            Object[] args = {roomName};
            // The localized pattern is formatted with the room name as its single argument.
            MessageFormat mf = new MessageFormat(getNlsClass().getString("MSG_GOVERNANCE_LABEL", LocaleService.getLocale()));
            String strGovernanceLabel = mf.format(args);
            Label lblGovernanceLabel = (Label)getControl(GOVERNANCE_LABEL, Label.class);
            lblGovernanceLabel.setLabel(strGovernanceLabel);
         }
      }
      catch (DfException e) {
         setReturnError("MSG_ERROR", null, e);
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
      }
   }

   /**
    * Translate the permit to the value in readable form.
    * @param permit the DfAcl.DF_PERMIT_* value representing the access.
	* @return string the NLS string for the permit
    */
   protected String translatePermit(int permit) {
      // Example: permit 3 gives strRightsNLS[3], "MSG_READ"; 0, a negative value or any value of 8
      // or more gives MSG_UNKNOWN_RIGHTS.
      String retVal = null;

      if (permit > 0 && permit < strRightsNLS.length) {
         retVal = this.getString(strRightsNLS[permit]);
      }
      else {
         retVal = this.getString("MSG_UNKNOWN_RIGHTS");
      }

      return retVal;
   }

   /**
    * Translate the xpermit to the value in readable form.
    * @param xPermit the DfAcl.XPERMIT_* value representing the extended access
	* @return string the human readable form as ", <permit1>, ..., <permitN>"
    */
   protected String translateXPermit(int xPermit) {
      // Each right found adds ", " plus its text, so a non-empty result starts with ", " and can
      // follow the permit name directly.
      StringBuffer retVal = new StringBuffer();

      // Bits 0x1 and 0x2 are listed when clear; bits 0x10000, 0x20000 and 0x40000 when set.
      // Example: 0x20003 gives only the change-permissions text.
      if ((xPermit & 0x1) == 0) {
         retVal.append(", ").append(getString("MSG_EXECUTE_PROCEDURE"));
      }
      if ((xPermit & 0x2) == 0) {
         retVal.append(", ").append(getString("MSG_CHANGE_LOCATION"));
      }
      if ((xPermit & 0x10000) == 0x10000) {
         retVal.append(", ").append(getString("MSG_CHANGE_STATE"));
      }
      if ((xPermit & 0x20000) == 0x20000) {
         retVal.append(", ").append(getString("MSG_CHANGE_PERMISSIONS"));
      }
      if ((xPermit & 0x40000) == 0x40000) {
         retVal.append(", ").append(getString("MSG_TAKE_OWNERSHIP"));
      }

	  return retVal.toString();
   }

   /** For grant */
   protected String translateXPermitForGrant(int xPermit) {
	  // Same bit rules as translateXPermit but yields grant tokens; the leading comma is dropped,
	  // so 0 gives "execute_proc,change_location".
	  StringBuffer retVal = new StringBuffer();

      if ((xPermit & 0x1) == 0) {
         retVal.append(',').append(Permissions.EXECUTE_PROCEDURE);
      }
      if ((xPermit & 0x2) == 0) {
         retVal.append(',').append(Permissions.CHANGE_LOCATION);
      }
      if ((xPermit & 0x10000) == 0x10000) {
         retVal.append(',').append(Permissions.CHANGE_STATE);
      }
      if ((xPermit & 0x20000) == 0x20000) {
         retVal.append(',').append(Permissions.CHANGE_PERMISSION);
      }
      if ((xPermit & 0x40000) == 0x40000) {
         retVal.append(',').append(Permissions.CHANGE_OWNER);
      }

      if (retVal.length() > 0) {
         retVal.deleteCharAt(0);
      }

      return retVal.toString();
   }

   /**
    * Lists only rights the new value gains over the original, using the same bit rules; for
    * example new 0x40003 and orig 0x3 give "change_owner".
    */
   protected String translateXPermitForGrant(int xPermitNew, int xPermitOrig) {
      StringBuffer retVal = new StringBuffer();

      if ((xPermitNew & 0x1) == 0 && (xPermitOrig & 0x1) != 0) {
         retVal.append(',').append(Permissions.EXECUTE_PROCEDURE);
      }
      if ((xPermitNew & 0x2) == 0 && (xPermitOrig & 0x2) != 0) {
         retVal.append(',').append(Permissions.CHANGE_LOCATION);
      }
      if ((xPermitNew & 0x10000) == 0x10000 && (xPermitOrig & 0x10000) != 0x10000) {
         retVal.append(',').append(Permissions.CHANGE_STATE);
      }
      if ((xPermitNew & 0x20000) == 0x20000 && (xPermitOrig & 0x20000) != 0x20000) {
         retVal.append(',').append(Permissions.CHANGE_PERMISSION);
      }
      if ((xPermitNew & 0x40000) == 0x40000 && (xPermitOrig & 0x40000) != 0x40000) {
         retVal.append(',').append(Permissions.CHANGE_OWNER);
      }

      if (retVal.length() > 0) {
         retVal.deleteCharAt(0);
      }

      return retVal.toString();
   }

   /**
    * Mirror of the grant diff: lists rights the original has and the new value lacks; for example
    * new 0x1 and orig 0x0 give "execute_proc".
    */
   protected String translateXPermitForRevoke(int xPermitNew, int xPermitOrig) {
	  StringBuffer retVal = new StringBuffer();

      if ((xPermitNew & 0x1) != 0 && (xPermitOrig & 0x1) == 0) {
         retVal.append(',').append(Permissions.EXECUTE_PROCEDURE);
      }
      if ((xPermitNew & 0x2) != 0 && (xPermitOrig & 0x2) == 0) {
         retVal.append(',').append(Permissions.CHANGE_LOCATION);
      }
      if ((xPermitNew & 0x10000) != 0x10000 && (xPermitOrig & 0x10000) == 0x10000) {
         retVal.append(',').append(Permissions.CHANGE_STATE);
      }
      if ((xPermitNew & 0x20000) != 0x20000 && (xPermitOrig & 0x20000) == 0x20000) {
         retVal.append(',').append(Permissions.CHANGE_PERMISSION);
      }
      if ((xPermitNew & 0x40000) != 0x40000 && (xPermitOrig & 0x40000) == 0x40000) {
         retVal.append(',').append(Permissions.CHANGE_OWNER);
      }

	  // Dropping the first character removes the leading comma; an empty result is returned as "".
	  if (retVal.length() > 0) {
		 retVal.deleteCharAt(0);
	  }

	  return retVal.toString();
   }

   /**
    * Construct and set the table result set object based on the user/group/permission map.
    * It will refresh the content of the page.
    */
   protected void synchronizeUserGroupPerm() {
      // Row order follows the Hashtable's enumeration order, not the ACL's accessor order.
      Datagrid grid = (Datagrid) getControl(Permissions.ACCESSORS_GRID, Datagrid.class);
      TableResultSet result = new TableResultSet(Permissions.ATTRIBUTE_NAMES);
      for (Enumeration enu = m_accessorTable.elements(); enu.hasMoreElements();) {
         String[] attrValues = (String[]) enu.nextElement();
         result.add(attrValues);
      }

      grid.getDataProvider().setScrollableResultSet(result);
   }

}
