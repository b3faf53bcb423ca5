/*
 * Provides the admin form for creating or editing one repository user, binding form controls to
 * the user object taken from the parent container. onInit captures that object and records whether
 * the user is new and whether the repository supports restricted folders; updateControls and
 * updateLdapMappedControls then fill the controls and show, hide or disable panels. Browse
 * callbacks and event handlers change labels, the accessible-folder list and the
 * "selectedfolderids" context value while the form is open, and onRender keeps the folder panels
 * consistent. onCommitChanges validates login-name uniqueness and then copies each control back
 * onto the user object, skipping LDAP-mapped fields for non-superusers, before saving through the
 * docbase object control.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.admin.DfAdminUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ListResultSet;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionLink;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IObjectAdapter;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;
import com.seldevia.webcomponent.admin.control.erasevalueimage.EraseValueImage;
import com.seldevia.webcomponent.admin.utilities.AdminUtils;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class UserAttributes extends UserComponent
{
    /**
     * The user being edited. It is set once in onInit from the parent container, and every read
     * for display and every write at commit goes through it, so it must be set before any
     * configure or set method runs.
     */
    private IDfUser m_userObject = null;
    /**
     * Wraps m_userObject so the DocbaseObject control and its attribute-bound controls read and
     * write the same object that the explicit setters below modify.
     */
    private IObjectAdapter m_userObjectAdapter = null;
    /**
     * Set in onInit from whether the user name is empty. It selects configureNewUser or
     * configureExistingUser, makes the home docbase writable at commit, and forces the default
     * label fields to be written even when unchanged.
     */
    private boolean m_bNewUser = false;
    private String  m_userName     = null;
    /**
     * Kept for validate, which excludes this id from the login-name uniqueness query so the user
     * does not collide with itself.
     */
    private String  m_objectId      = null;
    /**
     * True only when the repository is federated and governing (see configureUserGlobalPanel).
     * setGlobal writes globally_managed only when this is set.
     */
    private boolean m_bCheckGlobal  = false;
    /**
     * True only for a globally managed user edited in a governing federated repository. It keeps
     * the four propagate panels visible and makes setUserAttributes call
     * propogateToFederationMember.
     */
    private boolean m_bShowPropagateChangeCheckbox  = false;
    /**
     * True when the user object has a restricted_folder_ids attribute. It chooses the multi-state
     * list over the active/inactive radios, the login name and domain panels over the OS name
     * validator, the inline password handling, and whether validate runs the uniqueness query.
     */
    private boolean m_isRestrictedUserSupported  = false;
    /**
     * IDfId values of folders the user may access, never including the default folder. It stays
     * null until configureExistingUser or a browse callback fills it, and setRestrictedFolders
     * writes it to restricted_folder_ids at commit. A null or empty list means no folders are
     * selected.
     */
    protected List	m_listOfAccessibleFolderIds = null;
	/**
	 * Path of the default folder. It is set from the user's default folder in
	 * setDefaultFolderOptions or from a folder browse, and is shown as the default accessible
	 * folder in onRender.
	 */
	private String m_defaultFolderName = null;
    /**
     * Object id string of the default folder. Accessible-folder lists compare against it to leave
     * the default folder out, and setRestrictedFolders appends it back when the existing-folder
     * link panel is visible.
     */
    private String m_defaultFolderId = null;

    /**
     * holds form labels and components
     */
    public static final String USER_TITLE                             = "usertitle";
    public static final String RADIO_ACTIVE_PANEL                     = "radioactivepanel";
    public static final String RADIO_INACTIVE_PANEL                   = "radioinactivepanel";
    public static final String CHANGE_STATE_PANEL                     = "changestatepanel";
    public static final String USER_STATE_LABEL                       = "statelabel";

    /**
     * Start of a DQL qualification. validate appends the login name, object id and optional domain
     * conditions to it and passes the whole string to getIdByQualification.
     */
    public static final String USER_NAME_DOMAIN_UNIQUE_QUERY = "dm_user where";

    /**
     * user state in repository
     */
    public static final String USER_STATE_ACTIVE                      = "userstateactive";
    public static final String USER_STATE_INACTIVE                    = "userstateinactive";

    public static final String USER_HOME_LIST                         = "userhomelist";
    public static final String USER_ISGLOBAL_CHECKBOX                = "userisglobalcheckbox";
    public static final String USER_PRIVILEGES_LIST                   = "userprivilegeslist";
    public static final String USER_CLIENTCAPABILITY_LIST             = "clientcapabilitylist";

    public static final String USER_NAME_ATTRIBUTE                    = "usernameattribute";
    public static final String USER_DOCBASE_OBJECT   				  = "userdocbaseobject";

    public static final String USER_ADDRESS                           = "useraddress";
    public static final String USER_OSNAME                            = "userosname";
    public static final String USER_OSDOMAIN                          = "userosdomain";
    public static final String USER_DB_NAME                           = "userdbname";
    public static final String USER_LOGIN_NAME_ATTRIBUTE              = "userloginnameattribute";
    public static final String USER_LOGIN_DOMAIN_ATTRIBUTE            = "userlogindomainattribute";

    public static final String INLINE_PASSWORD_VERIFY_CONTROL         = "verifypassword";

    public static final String USER_SOURCE                            = "userource";
    public static final String USER_DESCRIPTION                       = "userdescription";
    public static final String USER_GLOBAL_PANEL                      = "userglobalpanel";
    public static final String USER_ACCESSIBLE_DEFAULT_FOLDERS_PANEL = "accessibledefaultfolderpanel";

    public static final String DEFAULT_FOLDER                         = "defaultfolder";
    public static final String DEFAULT_FOLDER_BROWSE                  = "defaultfolderbrowse";
    public static final String DEFAULT_ACCESSIBLE_FOLDER              = "defaultaccessiblefolder";
    public static final String DEFAULT_GROUP                          = "defaultgroup";
    public static final String DEFAULT_GROUP_BROWSE                   = "defaultgroupbrowse";
    public static final String DEFAULT_ACL                            = "defaultacl";
    public static final String DEFAULT_ACL_OWNER                      = "defaultaclowner";
    public static final String DEFAULT_ACL_BROWSE					  = "defaultaclbrowse";
    public static final String DEFAULT_ALIAS_SET					  = "defaultaliasset";
    public static final String DEFAULT_ALIAS_BROWSE_LINK              = "defaultaliassetbrowselink";
    public static final String HOME_DOCBASE                           = "homedocbase";
    public static final String USER_HOME_DOCBASE_LIST_PANEL			  = "docbaselistpanel";
    public static final String USER_HOME_DOCBASE_LABEL_PANEL		  = "docbaselabelpanel";
    public static final String USER_WORKFLOW_DISABLED_CHECKBOX		  = "workflowdisabled";
    public static final String ACCESSIBLE_FOLDER_LABEL                = "accessiblefolderlabel";
    public static final String ERASE_ACCESSIBLE_FOLDER_LABEL          = "eraseaccessiblefolderlabel";

    public static final String STATE_CHANGE_PROPAGATE_PANEL			  = "statechangepanel";
    public static final String PRIVILEGE_CHANGE_PROPAGATE_PANEL		  = "privilegechangepanel";
    public static final String CAPABILITY_CHANGE_PROPAGATE_PANEL	  = "capabilitychangepanel";
    public static final String WORKFLOW_CHANGE_PROPAGATE_PANEL		  = "workflowchangepanel";

    public static final String STATE_CHANGE_PROPAGATE_CHECKBOX		  = "statechangecheckbox";
    public static final String PRIVILEGE_CHANGE_PROPAGATE_CHECKBOX	  = "privilegechangecheckbox";
    public static final String CAPABILITY_CHANGE_PROPAGATE_CHECKBOX   = "capabilitychangecheckbox";
    public static final String WORKFLOW_CHANGE_PROPAGATE_CHECKBOX     = "workflowchangecheckbox";

    public static final String WINDOWS_DOCBASE_USER_SOURCE_CHOICES    = "windowspanel";
    public static final String UNIX_DOCBASE_USER_SOURCE_CHOICES       = "unixchoices";
    public static final String USER_AUTHENTICATE_INLINE_PASSWORD_CHOICES = "externaluserchoices";
    public static final String USER_STATE_LIST               		  = "userstatelist";

    public static final String USER_EXTPRIVILEGES_LIST		= "extprivilegeslist";
    public static final String USER_XPRIVILEGES_PANEL 		= "userxprivilegespanel";
    public static final String USER_ACCESSIBLE_FOLDERS_MESSAGE_PANEL = "useraccessiblefoldermessagepanel";
    public static final String ACTIVE_INACTIVE_PANEL          = "activeinactivepanel";
    public static final String MORE_USER_STATES_PANEL         = "moreuserstatespanel";

    public static final String USER_AUTHENTICATION_PANEL         = "authenticationpanel";
    public static final String USER_AUTHENTICATION_CHECKBOX     = "userauthenticationcheckbox";

    public static final String EXISTING_FOLDER_SELECTION = "existingfolderselection";
    public static final String EXISTING_FOLDER_LINK_PANEL = "existingfolderlinkpanel";
    public static final String NEW_FOLDER_SELECTION = "newfolderselection";
    public static final String NONCONFIGURABLE_DEFAULT_FOLDER_PANEL = "nonconfigurablefolderselection";
    public static final String NONCONFIGURABLE_DEFAULT_FOLDER_LINK_PANEL = "nonconfigurablefolderselectionlink";
    public static final String CONFIGURABLE_DEFAULT_FOLDER_PANEL = "configurablefolderselection";

    public static final String USER_OS_NAME_VALIDATOR_PANEL = "userosnamevalidatorpanel";

    public static final String USER_ACCESSIBLE_FOLDERS_PANEL = "useraccessiblefolderpanel";

    public static final String MSG_ACCESSIBLE_FOLDER_MESSAGE_PANEL_HIDDEN = "useraccessiblefoldermessagepanelhidden";
    public static final String DEFAULT_ACCESSIBLE_FOLDER_PANEL_HIDDEN = "useraccessiblefolderpanelhidden";
    public static final String USER_CLEAR_ACCESSIBLE_FOLDERPANEL = "userclearaccessiblefolders";
    public static final String USER_LOGIN_NAME_DOMAIN_PANEL = "userloginnamedomainpanel";
    public static final String LOGIN_NAME_DOMAIN_UNIQUE_ERROR_PANEL = "loginnamedomainunqiueerrorpanel";
    public static final String USER_OS_NAME_REQUIRED_LABEL_PANEL = "userosnamerequiredlabelpanel";
    public static final String USER_OS_NAME_REQUIRED_PANEL = "userosnamerequiredpanel";

    public static final String INLINE_PASSWORD_CONTROL = "externaluserpassword";
    public static final String INLINE_PASSWORD_PANEL = "externaluserpasswordpanel";

    /**
     * Placeholder shown in both password fields for an existing inline-password user.
     * setUserPassword writes a password only when the field no longer equals this text, so the
     * stored password is left alone unless the administrator types a new one.
     */
    public static final String DEFAULT_HIDDEN_PASSWORD = "----------------";

    // Extended Privilege
    public static final String EXT_NONE                     = "0";
    /**
     * Control ids and values of the extended privilege options. Each combination is the sum of its
     * parts, for example EXT_CONFIGPURGE 24 = 8 + 16 and EXT_CONFIGVIEWPURGE 56 = 8 + 16 + 32.
     */
    public static final String EXT_CONFIG                   = "8";
    public static final String EXT_PURGE                    = "16";
    public static final String EXT_CONFIGPURGE       		= "24";
    public static final String EXT_VIEW		                = "32";
    public static final String EXT_CONFIGVIEW               = "40";
    public static final String EXT_VIEWPURGE       		    = "48";
    public static final String EXT_CONFIGVIEWPURGE		    = "56";

    // User Privileges
    public static final int USER_PRIVILEGES_NONE             	= 0;
    /**
     * Privilege levels as stored in user_privileges. The option values of the privileges list are
     * these numbers as text, and isUserSysadmin and isUserSuperuser test the logged-in user
     * against 8 and 16 with >=.
     */
    public static final int USER_PRIVILEGES_TYPE               	= 1;
    public static final int USER_PRIVILEGES_CABINET            	= 2;
    public static final int USER_PRIVILEGES_TYPECABINET       	= 3;
    public static final int USER_PRIVILEGES_GROUP              	= 4;
    public static final int USER_PRIVILEGES_GROUPTYPE          	= 5;
    public static final int USER_PRIVILEGES_GROUPCABINET       	= 6;
    public static final int USER_PRIVILEGES_GROUPTYPECABINET	= 7;
    public static final int USER_PRIVILEGES_SYSADMIN           	= 8;
    public static final int USER_PRIVILEGES_SUPERUSER          	= 16;

    public static final int USER_EXTPRIVILEGES_NONE 			= 0;
    public static final int USER_EXTPRIVILEGES_CONFIGAUDIT  	= 8;
    public static final int USER_EXTPRIVILEGES_PURGEAUDIT		= 16;
    public static final int USER_EXTPRIVILEGES_CONFIGPURGEAUDIT = 24;
    public static final int USER_EXTPRIVILEGES_VIEWAUDIT    	= 32;
    public static final int USER_EXTPRIVILEGES_CONFIGVIEWAUDIT  = 40;
    public static final int USER_EXTPRIVILEGES_VIEWPURGEAUDIT   = 48;
    public static final int USER_EXTPRIVILEGES_CONFIGVIEWPURGEAUDIT = 56;


    // User State
    public static final int USER_MULTI_STATE_ACTIVE              = 0;
    public static final int USER_MULTI_STATE_INACTIVE            = 1;
    public static final int USER_MULTI_STATE_LOCKED              = 2;
    public static final int USER_MULTI_STATE_LOCKED_INACTIVE     = 3;


    public static final int USER_CLIENTCAPABILITY_DEFAULT        = 0;
    public static final int USER_CLIENTCAPABILITY_CONSUMER       = 1;
    public static final int USER_CLIENTCAPABILITY_CONTRIBUTOR    = 2;
    public static final int USER_CLIENTCAPABILITY_COORDINATOR    = 4;
    public static final int USER_CLIENTCAPABILITY_SYSTEMADMINISTRATOR = 8;

    // User Authentication
    public static final int USER_AUTHENTICATE_NONE               = 0;
    // external: LDAP
    public static final int USER_AUTHENTICATE_LDAP				 = 1;
    // External: Operating System only
    public static final int USER_AUTHENTICATE_UNIX_ONLY          = 2;
    public static final int USER_AUTHENTICATE_DOMAIN_ONLY        = 3;
    // External: Operating System first, domain only if operating system fails
    public static final int USER_AUTHENTICATE_UNIX_FIRST         = 4;
    public static final int USER_AUTHENTICATE_DOMAIN_FIRST       = 5;

    // external; inline password
    public static final String USER_AUTHENTICATE_INLINE_PASSWORD = "inline password";

    public static final String DEFAULT_HOME_DOCBASE = "";


    // for user default folder and acl alias set
    private static final String USER_ALIAS_SET_NAME       =    "UserPropertiesConfiguration";
    private static final String USER_FOLDER_ACL_NAME      = 	"DefaultFolderAcl";
    private static final String USER_FOLDER_ACL_DOMAIN   =   "DefaultFolderAclDomain";

    public static final String USER_PRIV_VALIDATOR_PANEL = "privilegevalidator";
    public static final String USER_ISUNLISTED_CHECKBOX         ="userisunlistedcheckbox";

    /**
     * Cache for the LDAP configuration object read by isLDAPMappedAttribute. It is loaded on first
     * use; when the server config has no ldap_config_id it stays null and the lookup is repeated
     * on each call.
     */
    private IDfPersistentObject m_ldapObj = null;

    // user attributes
    public static final String ATTR_USER_STATE                          = "user_state";
    public static final String ATTR_USER_NAME                           = "user_name";
    public static final String ATTR_USER_LOGIN_NAME                     = "user_login_name";
    public static final String ATTR_USER_SOURCE                         = "user_source";
    public static final String ATTR_USER_PASSWORD                       = "user_password";

    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_USER_ADDRESS = "user_address";
    public static final String ATTR_USER_OS_NAME = "user_os_name";
    public static final String ATTR_USER_OS_DOMAIN = "user_os_domain";
    public static final String ATTR_HOME_DOCBASE = "home_docbase";
    public static final String ATTR_GLOBALLY_MANAGED = "globally_managed";
    public static final String ATTR_RESTRICTED_FOLDER_ID = "restricted_folder_ids";
    public static final String ATTR_DEFAULT_FOLDER_ID = "default_folder";
    public static final String ATTR_USER_GROUP_NAME = "user_group_name";
    public static final String ATTR_ACL_NAME = "acl_name";
    public static final String ATTR_USER_DB_NAME = "user_db_name";
    public static final String ATTR_USER_PRIVILAGE = "user_privileges";
    public static final String ATTR_USER_XPRIVILAGE = "user_xprivileges";
    public static final String ATTR_CLIENT_CAPABILITY = "client_capability";
    public static final String ATTR_ALIAS_SET_ID = "alias_set_id";

    public static final String ATTR_WORKFLOW_DISABLED = "workflow_disabled";
    public static final String ATTR_FAILED_AUTH_ATTEMPT = "failed_auth_attempt";

    public static final String USER_ISUNLISTED_PANEL = "isuserunlistedpanel";

    /**
     * Sets up the form once. It stores the object id and name in the context and clears any
     * earlier folder selection. It then binds the user object, decides new versus existing user
     * and restricted-folder support, and runs the panel and control configuration in a fixed
     * order. Repository errors are rethrown wrapped in WrapperRuntimeException.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
		try {
                String objectName = args.get("objectname");
                // The id is kept both in the field for validate and in the context, next to the
                // object name, for other parts of the component to read.
                m_objectId = args.get("objectId");
                Context context = getContext();
                context.set("objectId", m_objectId);
                context.set("objectname", objectName);

                //clear previously selected accessible folder ids
                context.remove("selectedfolderids");

				// The user object is taken only when the parent container is an
				// ITypedObjectContainer; the lines below dereference m_userObject, so onInit
				// requires such a parent.
				Control parentContainer = getContainer();
		        if(parentContainer instanceof ITypedObjectContainer)
					m_userObject = (IDfUser)((ITypedObjectContainer) parentContainer).getDfTypedObject();
				// The adapter must be installed on the DocbaseObject control before any
				// attribute-bound control is used, or those controls would have no object to read.
				m_userObjectAdapter = new UserObjectAdapter(m_userObject);
				DocbaseObject docbaseObjectControl = (DocbaseObject) getControl(USER_DOCBASE_OBJECT, DocbaseObject.class);
				docbaseObjectControl.setObjectAdapter(m_userObjectAdapter);
				m_userName = m_userObject.getUserName();
				// The name is read before the fetch. If it is non-empty and differs from the
				// objectname argument, fetch(null) reloads the user from the repository so the
				// form shows current values.
				if((m_userName != null) && (m_userName.length() > 0) && !m_userName.equals(objectName))
					m_userObject.fetch(null);
				// A null or empty user name is treated as a new user, which switches the form into
				// creation mode everywhere isUserNew is checked.
				if(m_userName == null || m_userName.equals(""))
				{
                     setNewUser(true);
				} else {
                     setNewUser(false);
				}

				// The presence of restricted_folder_ids is used as the test for restricted-user
				// support; without it the accessible folders panel is hidden here and the flag
				// stays false.
				if((m_userObject.hasAttr(ATTR_RESTRICTED_FOLDER_ID))) {
					m_isRestrictedUserSupported = true;
			    } else {
	    				//if docbase version does not support restricted user
    					//then disable this field
				   	 	hidePanel(USER_ACCESSIBLE_FOLDERS_PANEL);
    		    }


            	// The order matters: initUnlistedUserPanels sets a baseline that updateControls
            	// may reverse, and updateLdapMappedControls runs last so its disables are not
            	// undone by the configuration steps.
            	initUnlistedUserPanels();

                updateControls();
                updateLdapMappedControls();

    	} catch(DfException e) {
			throw new WrapperRuntimeException(e);
        }
    }
    /**
     * Event handler for the user source dropdown. Choosing the inline password source shows the
     * password and login name/domain panels and turns off the OS name validator. Any other source
     * hides the password panel; with restricted-user support the login name/domain and extra state
     * panels stay shown and the validator stays off, and without it the OS name panels and
     * validator come back.
     */
    public void onUserSourceChanged(DataDropDownList control, ArgumentList args){
         String userSource = control.getValue();
         String inlinePassword = USER_AUTHENTICATE_INLINE_PASSWORD;
         // The required-field validator for the OS name is looked up by id; enabling it makes the
         // OS name mandatory and disabling it lets the form validate without one.
         Control ufv = (Control)getControl("userosnamevalidator", RequiredFieldValidator.class);

         if(userSource.equals(inlinePassword)){
           showPanel(INLINE_PASSWORD_PANEL);
           hidePanel(USER_OS_NAME_VALIDATOR_PANEL);
           ufv.setEnabled(false);
           showPanel(USER_LOGIN_NAME_DOMAIN_PANEL);
           // there exists a RequiredFieldValidator for this one
           hidePanel("userosnamerequiredpanel");
         }else{
   	       hidePanel(INLINE_PASSWORD_PANEL);
   	       if (m_isRestrictedUserSupported) {
    	      	hidePanel(USER_OS_NAME_VALIDATOR_PANEL);
    	      	hidePanel(USER_OS_NAME_REQUIRED_PANEL);
    	        showPanel(USER_LOGIN_NAME_DOMAIN_PANEL);
    	        showPanel(MORE_USER_STATES_PANEL);
                 ufv.setEnabled(false);
              } else {
              	ufv.setEnabled(true);
              	hidePanel(USER_LOGIN_NAME_DOMAIN_PANEL);
              	hidePanel(MORE_USER_STATES_PANEL);
    	        showPanel(USER_OS_NAME_VALIDATOR_PANEL);
    	        showPanel(USER_OS_NAME_REQUIRED_PANEL);
              }
         }
    }
    /**
     * Baseline panel state applied before updateControls. Because hidePanel acts only on visible
     * panels and showPanel only on hidden ones, a later show or hide call can change any of these.
     */
    protected void initUnlistedUserPanels(){
    	hidePanel(USER_ACCESSIBLE_FOLDERS_MESSAGE_PANEL);
    	hidePanel(USER_AUTHENTICATE_INLINE_PASSWORD_CHOICES);
    	hidePanel(USER_ISUNLISTED_PANEL);
    	hidePanel(INLINE_PASSWORD_PANEL);
        hidePanel(USER_ACCESSIBLE_FOLDERS_PANEL);
		showPanel(USER_OS_NAME_REQUIRED_PANEL);
	    showPanel(USER_PRIV_VALIDATOR_PANEL);
    }
    /**
     * Gives subclasses the same user object the form edits and saves.
     */
    protected IDfUser getUserObject()
    {
        return m_userObject;
    }

    /**
     * Returns the name read in onInit, which may be null or empty for a new user.
     */
    protected String getUserName()
    {
        return m_userName;
    }


    /**
     * Fills and arranges the controls for the current user. Shared panels are configured first,
     * then either the existing-user or the new-user branch, then the global and default folder
     * panels. Finally the workflow checkbox is locked for inactive users and user_db_name is made
     * read-only for non-superusers. Repository errors are wrapped in WrapperRuntimeException.
     */
    protected void updateControls()
    {
        try {
            // The uniqueness error panel starts hidden; only validate shows it, after a duplicate
            // login name is found.
            hidePanel(LOGIN_NAME_DOMAIN_UNIQUE_ERROR_PANEL);
            populateUserSourceChoices();

            configureRestrictedUser();
            configureUserExtendedPrivilegePanel();
            configureUserAuthenticationPanel();
            // The inline password panel is hidden before the user-specific branch so that
            // configureExistingUser shows it only for users whose source is the inline password.
            hidePanel(INLINE_PASSWORD_PANEL);

            if(!isUserNew()) {
                  configureExistingUser();
            } else {
                  configureNewUser();
            }

            configureUserGlobalPanel();
            configureDefaultFolderBrowse();

            // Only state 1 (inactive) locks the checkbox here; locked states 2 and 3 leave it
            // enabled, although setUserWorkflowState still forces workflow_disabled to true for
            // them at commit.
            if(m_userObject.getUserState() == USER_MULTI_STATE_INACTIVE) {
                   Checkbox workflowDisabled = (Checkbox)getControl(USER_WORKFLOW_DISABLED_CHECKBOX, Checkbox.class);
                   workflowDisabled.setEnabled(false);
            }
            // Only a superuser session can edit user_db_name; for anyone else the field is
            // disabled and read-only.
            if(!isUserSuperuser()){
                DocbaseAttributeValue userDbName = (DocbaseAttributeValue)getControl(USER_DB_NAME, DocbaseAttributeValue.class);
        			userDbName.setEnabled(false);
        			userDbName.setReadonly(true);
            }
        } catch (DfException de) {
                throw new WrapperRuntimeException(de);
        }
    }
    /**
     * Disables the control or panel tied to each attribute listed in the LDAP configuration's
     * map_attr. It does nothing for new users or when the logged-in user is a superuser, and
     * nothing is disabled when the server has no LDAP configuration, because isLDAPMappedAttribute
     * then returns false. Any exception is rethrown wrapped.
     */
    private void updateLdapMappedControls() {
       try{
            if ( (!isUserNew()) && (!isUserSuperuser()) ) {
            	// A mapped user_state disables every state control, including the state propagate
            	// panel, so the state cannot be changed or propagated from this form.
            	if(isLDAPMappedAttribute(ATTR_USER_STATE)){
                    disablePanel(ACTIVE_INACTIVE_PANEL);
                    disablePanel(MORE_USER_STATES_PANEL);
                    disablePanel(STATE_CHANGE_PROPAGATE_PANEL);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_NAME)){
                    DocbaseAttributeValue userNameAttribute = (DocbaseAttributeValue)getControl(USER_NAME_ATTRIBUTE, DocbaseAttributeValue.class);
            		userNameAttribute.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_LOGIN_NAME)){
                    DocbaseAttributeValue loginNameAttribute = (DocbaseAttributeValue)getControl(USER_LOGIN_NAME_ATTRIBUTE, DocbaseAttributeValue.class);
            		loginNameAttribute.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_SOURCE)){
                    DataDropDownList userAuthenticationControl = (DataDropDownList)getControl(USER_SOURCE, DataDropDownList.class);
            		userAuthenticationControl.setEnabled(false);
            	}
            	// disablePanel also hides the panel, so a mapped password leaves no visible
            	// password field and setUserPassword then finds the panel not visible.
            	if(isLDAPMappedAttribute(ATTR_USER_PASSWORD)){
                    disablePanel(INLINE_PASSWORD_PANEL);
            	}
            	if(isLDAPMappedAttribute(ATTR_DESCRIPTION)){
                    TextArea description = (TextArea)getControl(USER_DESCRIPTION, TextArea.class);
                    description.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_ADDRESS)){
                    DocbaseAttributeValue userAddress = (DocbaseAttributeValue)getControl(USER_ADDRESS, DocbaseAttributeValue.class);
                    userAddress.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_OS_NAME)){
                    DocbaseAttributeValue userOSName = (DocbaseAttributeValue)getControl(USER_OSNAME, DocbaseAttributeValue.class);
                    userOSName.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_OS_DOMAIN)){
                    DocbaseAttributeValue userOSDomain = (DocbaseAttributeValue)getControl(USER_OSDOMAIN, DocbaseAttributeValue.class);
                    userOSDomain.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_HOME_DOCBASE)){
            		disablePanel(USER_HOME_DOCBASE_LIST_PANEL);
            		disablePanel(USER_HOME_DOCBASE_LABEL_PANEL);
            	}
            	if(isLDAPMappedAttribute(ATTR_GLOBALLY_MANAGED)){
            		disablePanel(USER_GLOBAL_PANEL);
            	}
            	if(isLDAPMappedAttribute(ATTR_RESTRICTED_FOLDER_ID)){
            		disablePanel(USER_ACCESSIBLE_FOLDERS_PANEL);
            	}
            	// Both default folder panels are disabled, covering the fixed-folder and the
            	// choose-or-create layouts.
            	if(isLDAPMappedAttribute(ATTR_DEFAULT_FOLDER_ID)){
            		disablePanel(NONCONFIGURABLE_DEFAULT_FOLDER_PANEL);
            		disablePanel(CONFIGURABLE_DEFAULT_FOLDER_PANEL);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_GROUP_NAME)){
            		ActionLink groupAtt = (ActionLink)getControl(DEFAULT_GROUP_BROWSE, ActionLink.class);
            		groupAtt.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_ACL_NAME)){
            		ActionLink aclAtt = (ActionLink)getControl(DEFAULT_ACL_BROWSE, ActionLink.class);
            		aclAtt.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_DB_NAME)){
                    DocbaseAttributeValue docbaseNameAtt = (DocbaseAttributeValue)getControl(USER_DB_NAME, DocbaseAttributeValue.class);
            		docbaseNameAtt.setEnabled(false);
            	}
            	// Privilege mapping disables both the list and the matching propagate panel so no
            	// privilege change is saved or propagated.
            	if(isLDAPMappedAttribute(ATTR_USER_PRIVILAGE)){
            		DataDropDownList privAtt = (DataDropDownList)getControl(USER_PRIVILEGES_LIST, DataDropDownList.class);
            		privAtt.setEnabled(false);
            		disablePanel(PRIVILEGE_CHANGE_PROPAGATE_PANEL);
            	}
            	if(isLDAPMappedAttribute(ATTR_USER_XPRIVILAGE)){
            		disablePanel(USER_XPRIVILEGES_PANEL);
            	}
            	if(isLDAPMappedAttribute(ATTR_CLIENT_CAPABILITY)){
            		DropDownList capabilityAtt = (DropDownList)getControl(USER_CLIENTCAPABILITY_LIST, DropDownList.class);
            		capabilityAtt.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_ALIAS_SET_ID)){
            		ActionLink aliasLink = (ActionLink)getControl(DEFAULT_ALIAS_BROWSE_LINK, ActionLink.class);
            		aliasLink.setEnabled(false);
            	}
            	if(isLDAPMappedAttribute(ATTR_WORKFLOW_DISABLED)){
                    Checkbox workflow_disable = (Checkbox)getControl(USER_WORKFLOW_DISABLED_CHECKBOX, Checkbox.class);
                    workflow_disable.setEnabled(false);
                    disablePanel(WORKFLOW_CHANGE_PROPAGATE_PANEL);
            	}
            	if(isLDAPMappedAttribute(ATTR_FAILED_AUTH_ATTEMPT)){
                    Checkbox failed_auth = (Checkbox)getControl(USER_AUTHENTICATION_CHECKBOX, Checkbox.class);
                    failed_auth.setEnabled(false);
            	}
            }
       }catch(Exception e){
		throw new WrapperRuntimeException(e);
       }
    }

    /**
     * Re-applied on every render from onRender: the extended privileges panel is shown and enabled
     * only when the logged-in user is a superuser, and is hidden and disabled otherwise.
     */
    public void disableXPrivIfNotSuperUser(){
    	if(isUserSuperuser())
       		enablePanel(USER_XPRIVILEGES_PANEL);
    	else
       		disablePanel(USER_XPRIVILEGES_PANEL);
    }

    /**
     * Looks up the logged-in user through the session on every call, with no caching, and compares
     * its privileges with 16. For example privileges 8 give false and 16 give true.
     */
    private boolean isUserSuperuser()
    {
        boolean result=false;
        try
        {
       		String userSuper = getDfSession().getLoginUserName();
        	IDfUser superUser = (IDfUser)getDfSession().getUser(userSuper);
            if (superUser.getUserPrivileges()>=USER_PRIVILEGES_SUPERUSER)
            	result=true;
        } catch (DfException e) {
        	throw new WrapperRuntimeException(e);
        }
        return result;
    }


    /**
     * Unlike showPanel, this sets visibility and enabled state unconditionally, whatever the
     * panel's current state.
     */
    private void enablePanel(String domainId){
        Panel xpanel = (Panel)getControl(domainId, Panel.class);
        xpanel.setVisible(true);
        xpanel.setEnabled(true);
    }

    /**
     * Unlike hidePanel, this always disables the panel, even when it is already hidden.
     */
    private void disablePanel(String domainId){
        Panel xpanel = (Panel)getControl(domainId, Panel.class);
	    xpanel.setVisible(false);
	    xpanel.setEnabled(false);
    }

    /**
     * In a federated repository the global panel is shown and its checkbox reflects
     * globally_managed. Only a governing repository sets m_bCheckGlobal so the value can be saved;
     * any other member shows the checkbox disabled. In a non-federated repository the panel is
     * hidden.
     */
    private void configureUserGlobalPanel() throws DfException {
        Panel userGlobal = (Panel)getControl(USER_GLOBAL_PANEL, Panel.class);
         /*
            show global panel if is federation else hide this control
        */
        if(DfAdminUtils.isDocbaseFederated(getDfSession())){
				userGlobal.setVisible(true);

            	userGlobal.setEnabled(true);

                    //set globally managed checkbox
            	Checkbox globalCheckbox = (Checkbox)getControl(USER_ISGLOBAL_CHECKBOX, Checkbox.class);
            	// The checkbox is only ever set to true here; a user that is not globally managed
            	// keeps the checkbox's existing value.
            	if(m_userObject.isGloballyManaged())
            		globalCheckbox.setValue(true);

            	// check if docbase is governing docbase and enable checkbox
            	if(DfAdminUtils.isDocbaseGoverning(getDfSession())){
                	m_bCheckGlobal = true;
            	}else{
                	globalCheckbox.setEnabled(false);
                }

        } else {
            hidePanel(USER_GLOBAL_PANEL);
        }
    }

    /**
     * Hides the default folder browse link when a globally managed user's home docbase differs,
     * ignoring case, from the connected repository. For example home "HR" and current "hr" count
     * as the same repository, so the link stays.
     */
    private void configureDefaultFolderBrowse() throws DfException {
         // if user is global and home docbase is different from current docbase
         // then hide the default folder browse
        if ( (m_userObject.isGloballyManaged())
               && !m_userObject.getHomeDocbase().equalsIgnoreCase(getDfSession().getDocbaseName()) ) {
              hidePanel(NONCONFIGURABLE_DEFAULT_FOLDER_LINK_PANEL);
        }
    }

    private void configureNewUser() throws DfException {
		//for new user set the default folder option to
		//new user configured folder by default
		Radio defaultFolderOption = (Radio)getControl(NEW_FOLDER_SELECTION, Radio.class);
		// A new user defaults to having a new home folder created at commit;
		// setDefaultFolderOptions may switch this to the existing-folder option when a default
		// folder path already resolves.
		defaultFolderOption.setValue(true);
        hidePanel(EXISTING_FOLDER_LINK_PANEL);
        hidePanel(NONCONFIGURABLE_DEFAULT_FOLDER_PANEL);

        //set radio active
        Radio activeUser = (Radio)getControl(USER_STATE_ACTIVE, Radio.class);
        activeUser.setValue(true);

        //hide home docbase label
        hidePanel(USER_HOME_DOCBASE_LABEL_PANEL);
        // getDefaultLabels must run before setDefaultFolderOptions so the labels show the object's
        // current defaults before the folder option is chosen.
        getDefaultLabels();
		setDefaultFolderOptions();

        DataDropDownList  userHomeControl = (DataDropDownList)getControl(USER_HOME_LIST, DataDropDownList.class);
    	// The dropdown's data provider needs the session before it is given a result set.
    	userHomeControl.getDataProvider().setDfSession(getDfSession());
        // The home docbase list is built from all known docbase names as a single "docbasename"
        // column, sorted, with the connected repository preselected as the default home.
        ListResultSet homeResultSet = new ListResultSet(getDocbaseNames(), "docbasename");
        homeResultSet.sort("docbasename", 0, 0);
        userHomeControl.getDataProvider().setScrollableResultSet(homeResultSet);
        userHomeControl.setValue(getDfSession().getDocbaseName());
        // A new user cannot propagate changes yet, so all four propagate panels are hidden.
        hidePanel(STATE_CHANGE_PROPAGATE_PANEL);
        hidePanel(PRIVILEGE_CHANGE_PROPAGATE_PANEL);
        hidePanel(CAPABILITY_CHANGE_PROPAGATE_PANEL );
        hidePanel(WORKFLOW_CHANGE_PROPAGATE_PANEL);
    }

    /**
     * Loads an existing user's values into the controls: home docbase, privileges, inline password
     * placeholder, extended privileges, capability, description, source, workflow, default labels,
     * state, accessible folders and failed-auth flag. It ends by deciding whether the federation
     * propagate panels stay visible. The default folder id set by setDefaultFolderOptions is
     * needed by the accessible-folder loop, so that call must stay before it.
     */
    private void configureExistingUser() throws DfException {
		Label homeDocbase = (Label)getControl(HOME_DOCBASE, Label.class);
		homeDocbase.setLabel(m_userObject.getHomeDocbase());

   		// for user privileges
		DropDownList userPrivilegeControl = (DropDownList)getControl(USER_PRIVILEGES_LIST, DropDownList.class);
    	int iPriv = m_userObject.getUserPrivileges();
    	// Numbers are shown as their decimal text to match option values, so privileges 3 select
    	// the "3" option.
    	String privilege = new Integer(iPriv).toString();
    	userPrivilegeControl.setValue(privilege);

         if (m_isRestrictedUserSupported){
                 String uAuthSource = m_userObject.getUserSourceAsString();
                 // Only with restricted-user support and the inline password source are both
                 // password fields filled with the placeholder, so no real password is ever placed
                 // in the form.
                 if ( (uAuthSource.equals(USER_AUTHENTICATE_INLINE_PASSWORD)) ) {
                 	 showPanel(INLINE_PASSWORD_PANEL);
                	 Password  dpv = (Password)getControl(INLINE_PASSWORD_CONTROL, Password.class);
                     dpv.setValue(DEFAULT_HIDDEN_PASSWORD);
                     Password  dv = (Password)getControl(INLINE_PASSWORD_VERIFY_CONTROL, Password.class);
                     dv.setValue(DEFAULT_HIDDEN_PASSWORD);
                 }
         }

         // Extended privileges are configured only when the repository's user type has the
         // user_xprivileges attribute.
         if (m_userObject.hasAttr(ATTR_USER_XPRIVILAGE)){
        	 	configureUserExtPrivileges();
         }

    	//for user client capability
		DropDownList userClientCapabilityControl = (DropDownList)getControl(USER_CLIENTCAPABILITY_LIST, DropDownList.class);
        int capability = m_userObject.getClientCapability();
    	String userCapability = new Integer(capability).toString();
        userClientCapabilityControl.setValue(userCapability);


        //for user description
        TextArea userDescriptionControl = (TextArea)getControl(USER_DESCRIPTION, TextArea.class);
        String userDescription = m_userObject.getDescription();
	    userDescriptionControl.setValue(userDescription);

        DataDropDownList sourceControl = (DataDropDownList) getControl(USER_SOURCE, DataDropDownList.class);
        // A positive numeric source is shown as its number. Otherwise the string form of
        // user_source is used when non-empty, for example "inline password", and failing that the
        // numeric value, so 0 is shown as "0".
        int userSrc = m_userObject.getUserSource();
        if(userSrc > 0)
	        sourceControl.setValue(userSrc + "");
        else {
            String strUserSrc = m_userObject.getUserSourceAsString();
            if(strUserSrc != null && strUserSrc.length() > 0)
                sourceControl.setValue(strUserSrc);
            else
                sourceControl.setValue(Integer.toString(userSrc));
        }

        Checkbox workflowDisabled = (Checkbox)getControl(USER_WORKFLOW_DISABLED_CHECKBOX, Checkbox.class);
        workflowDisabled.setValue(m_userObject.isWorkflowDisabled());


		// An existing user's home docbase is shown as a label, so the editable list is hidden.
		hidePanel(USER_HOME_DOCBASE_LIST_PANEL);

		getDefaultLabels();
		setDefaultFolderOptions();

        // Holds the comma-separated folder paths for the accessible-folder label, or the error
        // message when a folder cannot be read.
        StringBuffer keyString = new StringBuffer();
        if (m_isRestrictedUserSupported){
            getUserStateMulti();
			StringBuffer restricted_folders = new StringBuffer();
            // Walks every restricted folder id stored on the user, turning each into a path for
            // display and an IDfId for the working list.
            int rest_cnt = m_userObject.getValueCount(ATTR_RESTRICTED_FOLDER_ID);
            for(int i=0; i<rest_cnt; i++){
               	IDfId folderId = m_userObject.getRepeatingId(ATTR_RESTRICTED_FOLDER_ID, i);
	   	        if (m_listOfAccessibleFolderIds == null) {
			   		m_listOfAccessibleFolderIds = new ArrayList();
                }
                	IDfFolder f = null;
                	try {
                    	f = (IDfFolder)getDfSession().getObject(folderId);
                	} catch (DfException ex) {
		        	      // When a stored folder no longer exists (message id DM_API_E_EXIST), the
		        	      // label shows a cannot-show message, the working list is cleared and the
		        	      // loop stops, so no later folders are read.
		        	      if ( ex.getMessageId().equals("DM_API_E_EXIST") ) {
                    	      	keyString = new StringBuffer(getString("MSG_CANNOT_SHOW_RESTRICTED_FOLDERS"));
                    	   	    m_listOfAccessibleFolderIds.clear();
                    		    break;
                        }
                	}
                	String folderStringId = folderId.getId();
                	String fullPath = f.getFolderPath(0);

                	//the default folder is not listed as an accessible folder
                	if (!folderStringId.equals(m_defaultFolderId)){
                    	m_listOfAccessibleFolderIds.add(folderId);
                    	// Paths are joined with "," and ids with " ,". For ids x and y at /A and
                    	// /B the label reads "/A,/B" and the context holds "x ,y".
                    	if (keyString.length() > 0) {
                        	keyString.append(",");
                        	restricted_folders.append(" ,");
                    	}

                    	keyString.append(fullPath);
                    	restricted_folders.append(folderStringId);
                	}
            }
            Context ct = getContext();
            // The context value is written only when at least one accessible folder remains;
            // otherwise it is removed and the label shows the none-selected text.
            if (restricted_folders.length() > 0) {
                ct.set("selectedfolderids", restricted_folders.toString());
	            setLabelValue(ACCESSIBLE_FOLDER_LABEL, keyString.toString());
            }else {
   		            ct.remove("selectedfolderids");
					setLabelValue(ACCESSIBLE_FOLDER_LABEL, getString("MSG_NONE_SELECTED"));
            }
        } else {
            // Without restricted-user support the state is shown through the active/inactive
            // radios instead of the multi-state list.
            getUserState();
        }
        DocbaseAttributeValue userName = (DocbaseAttributeValue)getControl(USER_NAME_ATTRIBUTE, DocbaseAttributeValue.class);
        // An existing user's name is read-only, so the name cannot change from this form.
        userName.setReadonly(true);

        if (m_userObject.hasAttr(ATTR_FAILED_AUTH_ATTEMPT)){
                	Checkbox au = (Checkbox)getControl(USER_AUTHENTICATION_CHECKBOX, Checkbox.class);
                 	int authAtt = m_userObject.getInt(ATTR_FAILED_AUTH_ATTEMPT);
                    // A failed_auth_attempt value of -1 checks the box; any other value leaves it
                    // unchanged. onAuthenticationChanged writes -1 or 0 back.
                    if (authAtt == -1)
                 		au.setValue(true);
		}

       // Propagation is offered only when the repository is federated and governing and the user
       // is globally managed; in every other case the four propagate panels are hidden below.
       if(DfAdminUtils.isDocbaseFederated(getDfSession()))
        {
            // check if it is governing repository && client is connected to global managed user
            if(DfAdminUtils.isDocbaseGoverning(getDfSession()))
            {
                if(m_userObject.isGloballyManaged())
                    m_bShowPropagateChangeCheckbox = true;
            }
        }

        if(!m_bShowPropagateChangeCheckbox)
        {
            hidePanel(STATE_CHANGE_PROPAGATE_PANEL);
            hidePanel(PRIVILEGE_CHANGE_PROPAGATE_PANEL);
            hidePanel(CAPABILITY_CHANGE_PROPAGATE_PANEL );
            hidePanel(WORKFLOW_CHANGE_PROPAGATE_PANEL);
        }
    }

    /**
     * Hides and disables the authentication panel when the user type has no failed_auth_attempt
     * attribute.
     */
    private void configureUserAuthenticationPanel() throws DfException {
         if (!m_userObject.hasAttr("failed_auth_attempt")) {
                  Panel userAuth = (Panel)getControl(USER_AUTHENTICATION_PANEL, Panel.class);
            	  userAuth.setVisible(false);
            	  userAuth.setEnabled(false);
         }

    }

    /**
     * Hides and disables the extended privileges panel when the user type has no user_xprivileges
     * attribute.
     */
    private void configureUserExtendedPrivilegePanel() throws DfException {
         if (!m_userObject.hasAttr(ATTR_USER_XPRIVILAGE)) {
                 Panel uxpriv = (Panel)getControl(USER_XPRIVILEGES_PANEL, Panel.class);
                 uxpriv.setEnabled(false);
                 uxpriv.setVisible(false);
         }
    }
    /**
     * With restricted-user support the multi-state list and login name/domain fields replace the
     * active/inactive radios and OS name validation; without it the opposite panels are hidden.
     */
    private void configureRestrictedUser(){
         if (m_isRestrictedUserSupported){
               hidePanel(ACTIVE_INACTIVE_PANEL);
               hidePanel(USER_OS_NAME_VALIDATOR_PANEL);
               hidePanel(USER_OS_NAME_REQUIRED_PANEL);
         } else {
               hidePanel(USER_LOGIN_NAME_DOMAIN_PANEL);
               hidePanel(MORE_USER_STATES_PANEL);
         }
    }
    /**
     * Selects the user's extended privileges in the list. When the user being edited is the
     * logged-in user, six options are hidden and only the current value is shown again; unless
     * that value is 32, the view and none options are hidden too. For example value 40 leaves only
     * "40" visible, value 32 leaves "32" and "0" visible, and value 0 leaves "0" and "32" visible
     * without setting the list.
     */
    private void configureUserExtPrivileges() {
             try {
                  String userName = m_userObject.getUserName();
    			  String current = getDfSession().getLoginUserName();
                  if (userName.equals(current)) {
                      // hide the configure and purge audit options when editing the logged-in user
                      Option auditOpt = (Option)getControl(EXT_CONFIG, Option.class);
                      Option purgeOpt = (Option)getControl(EXT_PURGE, Option.class);
                      Option configpurgeOpt = (Option)getControl(EXT_CONFIGVIEW, Option.class);
                      Option configviewOpt = (Option)getControl(EXT_CONFIGPURGE, Option.class);
                      Option viewpurgeOpt = (Option)getControl(EXT_VIEWPURGE, Option.class);
                      Option configviewpurgeOpt = (Option)getControl(EXT_CONFIGVIEWPURGE, Option.class);

                      auditOpt.setVisible(false);
                      purgeOpt.setVisible(false);
                      configpurgeOpt.setVisible(false);
                      configviewOpt.setVisible(false);
                      viewpurgeOpt.setVisible(false);
                      configviewpurgeOpt.setVisible(false);

                      int value = m_userObject.getUserXPrivileges();
                      if (value > 0) {
                          // The option control id equals the privilege number as text, so the
                          // current value's option can be found by its value.
                          Option selectedOption = (Option)getControl(Integer.toString(value), Option.class);
                          selectedOption.setVisible(true);
                          DropDownList xpriv = (DropDownList)getControl(
                                             USER_EXTPRIVILEGES_LIST, DropDownList.class);
                          xpriv.setValue(Integer.toString(value));

                          if (value != USER_EXTPRIVILEGES_VIEWAUDIT){
                          	Option viewOpt = (Option)getControl(EXT_VIEW, Option.class);
                          	Option noneOpt = (Option)getControl(EXT_NONE, Option.class);
                          	viewOpt.setVisible(false);
                          	noneOpt.setVisible(false);
                          }
                      }

                  } else {
                        // Editing another user shows all options and simply selects the stored
                        // value.
                        int value = m_userObject.getUserXPrivileges();
                        DropDownList xpriv = (DropDownList)getControl(
                                             USER_EXTPRIVILEGES_LIST, DropDownList.class);
                        xpriv.setValue(Integer.toString(value));
                  }

                } catch (DfException de) {
	        		throw new WrapperRuntimeException(de);
                }
    }
    /**
     * Runs the base validation and then, with restricted-user support only, checks that no other
     * dm_user has the same login name, and the same login domain when the docbase config's
     * auth_protocol is "domain_required". A match marks the form invalid and shows the uniqueness
     * error panel. Values are escaped with DfUtil.escapeQuotedString before being placed in
     * quotes.
     */
    public void validate(){
         super.validate();
         if (m_isRestrictedUserSupported) {
         	String whereClause = USER_NAME_DOMAIN_UNIQUE_QUERY;
            DocbaseAttributeValue loginNameAttribute = (DocbaseAttributeValue)getControl(USER_LOGIN_NAME_ATTRIBUTE, DocbaseAttributeValue.class);
            String loginName = loginNameAttribute.getValue();
            // The char ' ' joined to a String yields a leading space. For login "jdoe" and id "x"
            // the clause becomes "dm_user where user_login_name = 'jdoe' and r_object_id != 'x'".
            // String.valueOf turns a null m_objectId into the text "null".
            whereClause += ' ' + ATTR_USER_LOGIN_NAME + " = '" + DfUtil.escapeQuotedString(loginName) + "' and r_object_id != '" + DfUtil.escapeQuotedString(String.valueOf(m_objectId)) + "'";

            DocbaseAttributeValue loginDomainAttribute = (DocbaseAttributeValue)getControl(USER_LOGIN_DOMAIN_ATTRIBUTE, DocbaseAttributeValue.class);
			try {
				IDfTypedObject serverConfig = getDfSession().getDocbaseConfig();
				String authProtocol = null;
				if(serverConfig.hasAttr("auth_protocol"))
					authProtocol = serverConfig.getString("auth_protocol");
				// "domain_required".equals(authProtocol) is false when the attribute is absent and
				// authProtocol stays null, so the domain condition is added only when the protocol
				// is explicitly set.
				if ("domain_required".equals(authProtocol))
				{
					String domain = loginDomainAttribute.getValue();
                    // A null domain is compared as an empty string.
                    if(domain == null)
                        domain = "";
					whereClause += " and user_login_domain = '" + DfUtil.escapeQuotedString(domain) + '\'';
				}

				IDfId resultObjectId = getDfSession().getIdByQualification(whereClause);
				// Either a null id or a null-valued id means no other user matched.
				if ( (resultObjectId!=null) && !resultObjectId.isNull() ) {
					setInvalid();
                   	showPanel(LOGIN_NAME_DOMAIN_UNIQUE_ERROR_PANEL);
				}

            } catch (DfException e) {
                throw new WrapperRuntimeException(e);
            }
         }
    }

    /**
     * Clears the folder selection from the context, validates, and saves only when the form is
     * valid. It returns true only when setUserAttributes succeeds.
     */
    public boolean onCommitChanges()
    {
		getContext().remove("selectedfolderids");

        boolean bSuccessful = false;
        validate();
        if(getIsValid())
          bSuccessful = setUserAttributes();
        return bSuccessful;
    }

    /**
     * Copies the form into the user object and saves it. setUserState runs before
     * setUserWorkflowState because the latter reads the new state, and default labels are set
     * before save because they may create a home cabinet. A DfException is reported as a non-fatal
     * error and the method returns false.
     */
    protected boolean setUserAttributes()
    {
        boolean result = false;
        try {
            setGlobal();
            setUserPrivileges();
            setClientCapability();
            setDescription();
		    setUserSource();
            setUserState();
            if (m_userObject.hasAttr(ATTR_USER_XPRIVILAGE)) {
			    setUserXPrivileges();
            }
            setUserPassword();
		    setUserWorkflowState();

            if(isUserNew())
            {
                // The home docbase is written only for new users; existing users show it as a
                // read-only label.
                DataDropDownList control  = (DataDropDownList)getControl(USER_HOME_LIST);
                m_userObject.setHomeDocbase(control.getValue());
            }

            setDefaultLabels();

            // Propagation options are passed only when the propagate panels were offered.
            if(m_bShowPropagateChangeCheckbox)
                propogateToFederationMember();
            if (m_isRestrictedUserSupported)
            	setRestrictedFolders();

            DocbaseObject doco = (DocbaseObject)getControl(USER_DOCBASE_OBJECT);
            // The save runs when either the bound controls or the explicit setters changed
            // something, so an unchanged form is not saved.
            if( doco.hasChanged() || m_userObject.isDirty())
            {
                doco.save();
            }
            result = true;
        } catch(DfException e)
        {
            //error handling
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_USER_COMMIT", e);
        }
        return result;
    }

    /**
     * Returns all known docbase names for the home docbase list; lookup errors are rethrown
     * wrapped.
     */
    protected Vector getDocbaseNames() {
     	Vector allDocbaseNames = new Vector();

     	try{
    		allDocbaseNames = AdminUtils.getAllKnownDocbases();
    	} catch (DfException de){
    		throw new WrapperRuntimeException(de);
    	}
    	return allDocbaseNames;
    }
    protected boolean isUserNew()
    {
        return m_bNewUser;
    }

    private void setNewUser(boolean bUserNew)
    {
        m_bNewUser = bUserNew;
    }

    /**
     * Writes the selected privilege level when the list is enabled. A value that does not parse,
     * including null, falls back to 0.
     */
    private void setUserPrivileges() throws DfException {
    	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_USER_PRIVILAGE))
			return;

        DropDownList userPrivilegeControl = (DropDownList)getControl(USER_PRIVILEGES_LIST);

        if(userPrivilegeControl.isEnabled())
        {
	        String strPriv = userPrivilegeControl.getValue();
            int iPriv = USER_PRIVILEGES_NONE;
            try {
                iPriv = Integer.parseInt(strPriv);
            }catch(NumberFormatException ex) {}
    	    m_userObject.setUserPrivileges(iPriv);
    	}
    }

    /**
     * Writes the extended privilege value when the list exists and is enabled, falling back to 0
     * when the value does not parse.
     */
    private void setUserXPrivileges() throws DfException {
    	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_USER_XPRIVILAGE))
			return;

        DropDownList extendedPrivilegeControl = (DropDownList)getControl(
        															USER_EXTPRIVILEGES_LIST);
        if (extendedPrivilegeControl !=null && extendedPrivilegeControl.isEnabled()) {
        	String strPriv = extendedPrivilegeControl.getValue();
            int iPriv = USER_EXTPRIVILEGES_NONE;
            try {
                iPriv = Integer.parseInt(strPriv);
            }catch(NumberFormatException ex) {}
            m_userObject.setUserXPrivileges(iPriv);
        }
    }

    /**
     * Writes the client capability when the list is enabled, falling back to 1 when the value does
     * not parse.
     */
    private void setClientCapability() throws DfException {
      	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_CLIENT_CAPABILITY))
			return;

        DropDownList clientCapabilityControl = (DropDownList)getControl(USER_CLIENTCAPABILITY_LIST);

        if(clientCapabilityControl.isEnabled())
        {
            int iCapability = USER_CLIENTCAPABILITY_CONSUMER;
            String strCapability = clientCapabilityControl.getValue();
            try {
                iCapability = Integer.parseInt(strCapability);
            } catch(NumberFormatException ex) {

            }
            m_userObject.setClientCapability(iCapability);
        }
    }

    /**
     * Writes a new inline password only with restricted-user support, a visible password panel, an
     * enabled field and a value other than the placeholder; otherwise user_password is left
     * untouched.
     */
    private void setUserPassword() throws DfException {
    	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_USER_PASSWORD))
			return;

    	Panel inlinePasswordPanel = (Panel)getControl(INLINE_PASSWORD_PANEL, Panel.class);
    	if (m_isRestrictedUserSupported) {
            if(inlinePasswordPanel.isVisible()) {
	    	   		Password  dpv = (Password)getControl(INLINE_PASSWORD_CONTROL, Password.class);
	        	    if(dpv.isEnabled()){
	        	        String password = dpv.getValue();
	        	        if (!password.equals(DEFAULT_HIDDEN_PASSWORD)) {
	        	        	m_userObject.setString(ATTR_USER_PASSWORD, password);
	        	        }
	        	    }
            }
        }
    }

    /**
     * When the checkbox is enabled, any state other than active (1, 2 or 3) forces
     * workflow_disabled to true whatever the checkbox shows; an active user takes the checkbox
     * value. For example state 2 with the box unchecked still saves true.
     */
    private void setUserWorkflowState() throws DfException  {
    	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_WORKFLOW_DISABLED))
			return;

        Checkbox workflowDisableControl = (Checkbox)getControl(USER_WORKFLOW_DISABLED_CHECKBOX);
		
    	if(workflowDisableControl.isEnabled())
        {
			if( m_userObject.getUserState() == USER_MULTI_STATE_INACTIVE ||
               (m_userObject.getUserState() == USER_MULTI_STATE_LOCKED ||
	            m_userObject.getUserState() == USER_MULTI_STATE_LOCKED_INACTIVE)) {
                    m_userObject.setWorkflowDisabled(true);
        	} else {
               boolean bDisable = workflowDisableControl.getValue();
           	   m_userObject.setWorkflowDisabled(bDisable);
            }
        }
    }


    /**
     * Replaces restricted_folder_ids with the working list, then appends the default folder when
     * the existing-folder link panel is visible. For list [x, y] and default z the attribute
     * becomes x, y, z. A null or empty list leaves the attribute empty, and the default folder is
     * not added.
     */
    protected void setRestrictedFolders() throws DfException {
    	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_RESTRICTED_FOLDER_ID))
			return;

        // All existing values are removed first so the attribute ends up holding exactly the
        // working list.
        m_userObject.removeAll(ATTR_RESTRICTED_FOLDER_ID);
		if (m_listOfAccessibleFolderIds != null  &&
            m_listOfAccessibleFolderIds.size() > 0){

            int rest_cnt = m_listOfAccessibleFolderIds.size();
            for(int i=0; i < rest_cnt; i++){
            	IDfId fId = (IDfId)m_listOfAccessibleFolderIds.get(i);
                m_userObject.appendId(ATTR_RESTRICTED_FOLDER_ID, fId);
            }

			Panel msgPanel = (Panel)getControl(EXISTING_FOLDER_LINK_PANEL, Panel.class);
            if ( (rest_cnt > 0) && msgPanel.isVisible()) {
                IDfId defaultFolderId = new DfId(m_defaultFolderId);
                m_userObject.appendId(ATTR_RESTRICTED_FOLDER_ID, defaultFolderId);
            }
        }
    }

    /**
     * Builds the federation propagate bitmask from the checkboxes: capability 1, privileges 2,
     * state 4, workflow 8. For example privileges plus workflow gives 10. The value is stored on
     * the user object for the save to use.
     */
    private void propogateToFederationMember() throws DfException
    {
        int propagateOption = 0;

        Checkbox capabilityCheck = (Checkbox)getControl(CAPABILITY_CHANGE_PROPAGATE_CHECKBOX);
        if(capabilityCheck.getValue())
            propagateOption |= 1;
        Checkbox privCheck = (Checkbox)getControl(PRIVILEGE_CHANGE_PROPAGATE_CHECKBOX);
        if(privCheck.getValue())
            propagateOption |= 2;

        Checkbox stateCheck = (Checkbox)getControl(STATE_CHANGE_PROPAGATE_CHECKBOX);
        if(stateCheck.getValue())
            propagateOption |= 4;

        Checkbox workflowCheck = (Checkbox)getControl(WORKFLOW_CHANGE_PROPAGATE_CHECKBOX);
        if(workflowCheck.getValue())
            propagateOption |= 8;

        // pass the propagate option to be considered during save.
        m_userObject.setWriteFederationLogOption(propagateOption);
    }
    /**
     * Hides and disables the panel only when it is visible; an already hidden panel is left as it
     * is.
     */
    private void hidePanel(String controlId)
    {
        Panel panel = (Panel)getControl(controlId, Panel.class);
        if(panel.isVisible()){
           panel.setVisible(false);
           panel.setEnabled(false);
        }
    }

    /**
     * Shows and enables the panel only when it is hidden; an already visible panel keeps its
     * enabled state.
     */
    private void showPanel(String controlId)
    {
        Panel panel = (Panel)getControl(controlId, Panel.class);
        if(!panel.isVisible()){
           panel.setVisible(true);
           panel.setEnabled(true);
        }
    }

    /**
     * Writes globally_managed only in a governing repository (m_bCheckGlobal) and only when the
     * checkbox is enabled; the DfException is wrapped inside this method.
     */
    private void setGlobal() throws DfException
    {
    	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_GLOBALLY_MANAGED))
			return;

        if(m_bCheckGlobal)
        {
            Checkbox globalCheckbox = (Checkbox)getControl(USER_ISGLOBAL_CHECKBOX);
            if(globalCheckbox.isEnabled())
            {
                try {
                    m_userObject.setGloballyManaged(globalCheckbox.getValue());
                } catch(DfException ex) {
                    throw new WrapperRuntimeException(ex);
                }
            }
        }
    }
    /**
     * Writes the description only when the text area is enabled and its value is not null.
     */
    public void setDescription() throws DfException {
    	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_DESCRIPTION))
			return;

       TextArea descriptionControl = (TextArea)getControl(USER_DESCRIPTION);
       // do a null check here
       if(descriptionControl.isEnabled() && (descriptionControl.getValue()!=null))
    	    m_userObject.setDescription(descriptionControl.getValue());
    }
    /**
     * A numeric dropdown value is written with setUserSource; any value that does not parse, such
     * as "inline password", is stored as the user_source string instead.
     */
    private void setUserSource() throws DfException {
    	//validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_USER_SOURCE))
			return;

        DataDropDownList sourceControl = (DataDropDownList) getControl(USER_SOURCE);
        if(sourceControl.isEnabled()) {
            int iPriv = USER_AUTHENTICATE_NONE;
            try {
                int iAuth = Integer.parseInt(sourceControl.getValue());
                m_userObject.setUserSource(iAuth);
            }catch(NumberFormatException ex) {
                   String un = sourceControl.getValue();
                   m_userObject.setString(ATTR_USER_SOURCE, un);
            }
        }
    }

    /**
     * Fills the default folder, group, ACL, alias set and home docbase labels from the user
     * object, showing the none-selected text for empty values. The ACL domain goes into a hidden
     * field because setDefaultLabels needs it with the ACL name.
     */
    private void getDefaultLabels() throws DfException {
    	//default folder
    	Label defaultFolder = (Label)getControl(DEFAULT_FOLDER, Label.class);
        //default group
    	Label defaultGroup = (Label)getControl(DEFAULT_GROUP, Label.class);
    	//default acl
    	Label defaultAcl = (Label)getControl(DEFAULT_ACL, Label.class);
    	  //default alias set
    	Label defaultAliasSet = (Label)getControl(DEFAULT_ALIAS_SET, Label.class);

    	// home docbase
    	Label userHomeDocbase = (Label)getControl(HOME_DOCBASE, Label.class);

    	// acl owner
    	Hidden defaultAclOwner = (Hidden)getControl(DEFAULT_ACL_OWNER, Hidden.class);

    	configureDefaultLabels(defaultFolder, m_userObject.getDefaultFolder());
    	configureDefaultLabels(defaultGroup, m_userObject.getUserGroupName());
    	configureDefaultLabels(defaultAcl, m_userObject.getACLName());
    	configureDefaultLabels(defaultAliasSet, m_userObject.getAliasSet());
    	defaultAclOwner.setValue(m_userObject.getACLDomain());
    	configureDefaultLabels(userHomeDocbase, m_userObject.getHomeDocbase());
    }

	/**
	 * When the user's default folder path resolves to a folder, records its id and path. An
	 * existing user then gets the fixed folder layout, and a new user gets the existing-folder
	 * option selected. A path that does not resolve leaves the fields null and the radios as they
	 * were.
	 */
	private void setDefaultFolderOptions() throws DfException {
        String folderPath = m_userObject.getDefaultFolder();
        if(folderPath != null && folderPath.length() > 0)
        {
            IDfFolder folder = getDfSession().getFolderByPath(folderPath);
            if(folder != null)
            {
                m_defaultFolderId = folder.getObjectId().getId();
                m_defaultFolderName = folderPath;

                // set default folder
               	if(!isUserNew()) {
            		hidePanel(CONFIGURABLE_DEFAULT_FOLDER_PANEL);
            	} else {
            		//select existing default folder
            		Radio defaultFolderOption = (Radio)getControl(EXISTING_FOLDER_SELECTION, Radio.class);
            		defaultFolderOption.setValue(true);
            		hidePanel(NONCONFIGURABLE_DEFAULT_FOLDER_PANEL);
            	}
            }
        }
	}
   /**
    * Shows the value, or the none-selected text when the value is null or empty; that text acts as
    * the empty marker for setDefaultLabels.
    */
   private void configureDefaultLabels(Label controlName, String defaultValue) {
	  if ((defaultValue != null) && !(defaultValue.equals(""))) {
              controlName.setLabel(defaultValue);
      } else {
              controlName.setLabel(getString("MSG_NONE_SELECTED"));
      }
   }

    /**
     * Copies the default folder, group, ACL and alias set labels back to the user. A field is
     * written only when it is not LDAP-mapped (unless the user is a superuser) and either the user
     * is new or the value differs from the stored one. For the group and alias set, the
     * none-selected text clears a non-empty stored value.
     */
    protected void setDefaultLabels() throws DfException {

    	Label defaultFolder = (Label)getControl(DEFAULT_FOLDER);
    	Label defaultGroup = (Label)getControl(DEFAULT_GROUP);
    	Label defaultAcl = (Label)getControl(DEFAULT_ACL);
    	Label defaultAliasset = (Label)getControl(DEFAULT_ALIAS_SET);

    	Hidden defaultAclOwner = (Hidden)getControl(DEFAULT_ACL_OWNER);

		//check which default folder option is enabled/selected
		Radio defaultFolderOption = (Radio)getControl(EXISTING_FOLDER_SELECTION);
		// When the existing-folder option is present and not selected, a new home cabinet is
		// created instead of using the folder label; a missing radio falls through to the label
		// path.
		if (defaultFolderOption != null && !defaultFolderOption.getValue()) {
			createNewDefaultFolder();
		} else {
    		// The folder label is used only when it holds a real path, not an empty value or the
    		// none-selected marker.
    		if(defaultFolder.getLabel() != null && !defaultFolder.getLabel().equals("")
     			&& !defaultFolder.getLabel().equals(getString("MSG_NONE_SELECTED"))) {
    			if((isUserSuperuser() || (!isLDAPMappedAttribute(ATTR_DEFAULT_FOLDER_ID))))
    				if( isUserNew() || !defaultFolder.getLabel().equals(m_userObject.getDefaultFolder()))
    					m_userObject.setDefaultFolder(defaultFolder.getLabel(), false);
    		}
  		}

    	// The none-selected text clears the group; an empty label leaves it untouched.
    	if(defaultGroup.getLabel() != null && !defaultGroup.getLabel().equals("")){
    		if(!defaultGroup.getLabel().equals(getString("MSG_NONE_SELECTED"))) {
    			if((isUserSuperuser() || (!isLDAPMappedAttribute(ATTR_USER_GROUP_NAME))))
    				if( isUserNew() || !defaultGroup.getLabel().equals(m_userObject.getUserGroupName()))
    	    			m_userObject.setUserGroupName(defaultGroup.getLabel());
    		} else {
    			if((isUserSuperuser() || (!isLDAPMappedAttribute(ATTR_USER_GROUP_NAME)))) {
    				//set group name to null only if its not null
    				if( isUserNew() || (m_userObject.getUserGroupName() != null && m_userObject.getUserGroupName().length() > 0))
    	            	m_userObject.setString(ATTR_USER_GROUP_NAME, null);
    			}
    		}
    	}
    	// The ACL is rewritten when either its name or its owner changed, using the owner kept in
    	// the hidden field.
    	if(defaultAcl.getLabel() != null && !defaultAcl.getLabel().equals("") && !defaultAcl.getLabel().equals(getString("MSG_NONE_SELECTED"))) {
			if((isUserSuperuser() || (!isLDAPMappedAttribute(ATTR_ACL_NAME))))
				if( isUserNew() || !defaultAclOwner.getValue().equals(m_userObject.getACLDomain()) || !defaultAcl.getLabel().equals(m_userObject.getACLName()))
           			m_userObject.setDefaultACLEx(defaultAclOwner.getValue(), defaultAcl.getLabel());
    	}
    	if(defaultAliasset.getLabel() != null && !defaultAliasset.getLabel().equals("")){
    		if(!defaultAliasset.getLabel().equals(getString("MSG_NONE_SELECTED"))) {
    			if((isUserSuperuser() || (!isLDAPMappedAttribute(ATTR_ALIAS_SET_ID))))
    				if( isUserNew() || !defaultAliasset.getLabel().equals(m_userObject.getAliasSet()))
    	            	m_userObject.setAliasSet(defaultAliasset.getLabel());
    		} else {
    			if((isUserSuperuser() || (!isLDAPMappedAttribute(ATTR_ALIAS_SET_ID)))) {
    				//set alias set  to null only if its not null
    				if( isUserNew() || (m_userObject.getAliasSet() != null && m_userObject.getAliasSet().length() > 0))
    	            	m_userObject.setAliasSet(null);
    			}
    		}
    	}
    }

    /**
     * Handles folder locator results. "folderbrowse" sets a new default folder and drops it from
     * the accessible list, rebuilding the label and context. "accessiblefolderbrowse" replaces the
     * accessible list with the selection, leaving out the default folder. The context value is
     * removed whenever the list ends up null or empty.
     */
    public void doneFolderBrowse(String containerName, boolean bSuccessful, Map returnValue)
    {
		LocatorItemResultSet resultSet = (LocatorItemResultSet)returnValue.get("_locator_sel");
		Context ct = getContext();
		StringBuffer restricted_folders = new StringBuffer();
        if (containerName.equals("folderbrowse")) {
              if(resultSet != null && resultSet.first()) {
		   	  	m_defaultFolderName = (String)resultSet.getObject("fullpath");
           	  	m_defaultFolderId = (String)resultSet.getObject("r_object_id");

           	  	// drop the new default folder from the accessible folders
                try {
		           if (m_listOfAccessibleFolderIds != null &&
                    	m_listOfAccessibleFolderIds.size() > 0) {
                        int rest_cnt = m_listOfAccessibleFolderIds.size();
            		 	StringBuffer keyString = new StringBuffer();
                        // The list is walked from the end so remove(i) does not shift entries not
                        // yet visited. The label is built in reverse, so [a, b, c] with b as
                        // default gives "/c,/a".
                        for(int i=rest_cnt-1; i>-1; i--){
            	    		IDfId fId = (IDfId)m_listOfAccessibleFolderIds.get(i);
                            String folderStringId = fId.getId();

                            if (folderStringId.equals(m_defaultFolderId)) {
                            	   m_listOfAccessibleFolderIds.remove(i);
                            } else {
                            	// Each remaining folder is loaded to get its path; a failed load
                            	// is rethrown wrapped.
                            	IDfFolder folder  = (IDfFolder)getDfSession().getObject(fId);
                                String fullPath = folder.getFolderPath(0);
                                if (keyString.length() > 0) {
                             		keyString.append(",");
                                 	restricted_folders.append(" ,");
                            	}

                            	keyString.append(fullPath);
                            	restricted_folders.append(folderStringId);
                            }
                         }

                        ct.set("selectedfolderids", restricted_folders.toString());
            			if (keyString.length() > 0)
		      	 			setLabelValue(ACCESSIBLE_FOLDER_LABEL, keyString.toString());
            			else
		                	setLabelValue(ACCESSIBLE_FOLDER_LABEL, getString("MSG_NONE_SELECTED"));

                   }
                }catch (DfException e) {
                    throw new WrapperRuntimeException (e);
                }
    	    	setLabelValue(DEFAULT_FOLDER, m_defaultFolderName);
            }
        } else if (containerName.equals("accessiblefolderbrowse")) {
              // accessible folders
	     	  if (resultSet != null) {
				   // A new selection replaces the list entirely rather than adding to it.
				   m_listOfAccessibleFolderIds = new ArrayList();
                   StringBuffer keyString;
		      	   if (resultSet.first()) {
			  			keyString = new StringBuffer(1024);
                        do {
			   	   			String fullPath = (String)resultSet.getObject("fullpath");
			   	   			String folderIdString = (String)resultSet.getObject("r_object_id");
	                   		// not allow accessible folder with same folder
	                   		if (!folderIdString.equals(m_defaultFolderId)) {
			   	   				if (keyString.length() > 0) {
               		   	   				keyString.append(",");
			              	   				restricted_folders.append(" ,");
                                }
                                keyString.append(fullPath);
                                restricted_folders.append(folderIdString);
                                DfId folderId = new DfId(folderIdString);
                                m_listOfAccessibleFolderIds.add(folderId);
                             }
                         } while (resultSet.next());
                         // If every selected folder was the default folder, the label is set to
                         // the empty text rather than the none-selected text.
                         setLabelValue(ACCESSIBLE_FOLDER_LABEL, keyString.toString());
                    } else
	                	setLabelValue(ACCESSIBLE_FOLDER_LABEL, getString("MSG_NONE_SELECTED"));

                    // set restricted folder context
                    ct.set("selectedfolderids", restricted_folders.toString());
	      	   }
        }
	  	if (m_listOfAccessibleFolderIds == null ||
         	m_listOfAccessibleFolderIds.size() == 0)
         	ct.remove("selectedfolderids");
   }

    /**
     * The folder panels are arranged before the base render, and the extended privilege panel is
     * reset afterwards on every render.
     */
    public void onRender() {
        setDefaultFolderAccessisbleFolderOptions();
        super.onRender();
        disableXPrivIfNotSuperUser();
    }

    /**
     * With no accessible folders, the default accessible folder label is cleared (only with
     * restricted-user support) and the message panel hidden. Otherwise the default folder is
     * listed as also accessible, unless the configurable panel is visible with the new-folder
     * option chosen, in which case the default accessible panel is hidden.
     */
    private void setDefaultFolderAccessisbleFolderOptions() {
	    if (m_listOfAccessibleFolderIds == null || m_listOfAccessibleFolderIds.size() == 0) {
	        if (m_isRestrictedUserSupported) {
				setLabelValue(DEFAULT_ACCESSIBLE_FOLDER, "");
                setLabelValue(ACCESSIBLE_FOLDER_LABEL, getString("MSG_NONE_SELECTED"));
            }
            hidePanel(USER_ACCESSIBLE_FOLDERS_MESSAGE_PANEL);
       } else {
			setLabelValue(DEFAULT_ACCESSIBLE_FOLDER, m_defaultFolderName);
            showPanel(USER_ACCESSIBLE_FOLDERS_MESSAGE_PANEL);
			showPanel(USER_ACCESSIBLE_DEFAULT_FOLDERS_PANEL);
            //hide the default accessible folder when a new default folder is selected
			Panel defaultFolderPanel = (Panel)getControl(CONFIGURABLE_DEFAULT_FOLDER_PANEL, Panel.class);
			Radio newDefaultFolderOption = (Radio)getControl(NEW_FOLDER_SELECTION, Radio.class);

            if (defaultFolderPanel.isVisible() && newDefaultFolderOption.getValue())
            	hidePanel(USER_ACCESSIBLE_DEFAULT_FOLDERS_PANEL);
       }
	}

    /**
     * Shows the chosen group name in the default group label; it is saved by setDefaultLabels.
     */
    public void doneGroupBrowse(String containerName, boolean bSuccessful, Map returnValue)
    {
        if(containerName.equals("groupbrowse"))
        {
            LocatorItemResultSet resultSet = (LocatorItemResultSet)returnValue.get("_locator_sel");
            if(resultSet != null && resultSet.first())
            {
                String groupName = (String)resultSet.getObject("group_name");
                setLabelValue(DEFAULT_GROUP, groupName);
            }
        }

    }
    /**
     * Shows the chosen ACL name and stores its owner in the hidden field, so setDefaultLabels can
     * pass both to setDefaultACLEx. A null owner leaves the previous owner in place.
     */
    public void doneAclBrowse(String containerName, boolean bSuccessful, Map returnValue)
    {
    	Hidden defaultAclOwner = (Hidden)getControl(DEFAULT_ACL_OWNER, Hidden.class);

        if(containerName.equals("aclbrowse"))
        {
            LocatorItemResultSet resultSet = (LocatorItemResultSet)returnValue.get("_locator_sel");
            if(resultSet != null && resultSet.first())
            {
                String aclName = (String)resultSet.getObject("object_name");
                setLabelValue(DEFAULT_ACL, aclName);
                if (resultSet.getObject("owner_name") != null)
                	defaultAclOwner.setValue(resultSet.getObject("owner_name").toString());
            }
        }
    }

    /**
     * Shows the chosen alias set name in the default alias set label; it is saved by
     * setDefaultLabels.
     */
    public void doneAliasSetBrowse(String containerName, boolean bSuccessful, Map returnValue)
    {
        if(containerName.equals("aliassetbrowse"))
        {
            LocatorItemResultSet resultSet = (LocatorItemResultSet)returnValue.get("_locator_sel");
            if(resultSet != null && resultSet.first())
            {
                String aliasName = (String)resultSet.getObject("object_name");
                setLabelValue(DEFAULT_ALIAS_SET, aliasName);
            }
        }
    }

    /**
     * Sets the text of the label control with the given id.
     */
    private void setLabelValue(String fieldId, String value) {
    	Label fieldLabel = (Label)getControl(fieldId, Label.class);
    	fieldLabel.setLabel(value);

    }

   /**
    * Selects the user's state number as text in the multi-state list, for example state 2 selects
    * "2".
    */
   private void getUserStateMulti() {
    	DropDownList userStateMultiListControl = (DropDownList)getControl(USER_STATE_LIST, DropDownList.class);

        try {
    	       String userState = new Integer( m_userObject.getUserState()).toString();
    	       userStateMultiListControl.setValue(userState);
        } catch (DfException de) {
                throw new WrapperRuntimeException(de);
        }
    }

    /**
     * Sets the radios only for states 0 and 1; locked states 2 and 3 leave both radios unchanged.
     */
    private void getUserState() {
    	Radio userStateActive = null;
		Radio userStateInactive = null;

        try {
	        userStateActive = (Radio)getControl(USER_STATE_ACTIVE, Radio.class);
	   	    userStateInactive = (Radio)getControl(USER_STATE_INACTIVE, Radio.class);

    	    if(m_userObject.getUserState() == USER_MULTI_STATE_ACTIVE){
    			userStateActive.setValue(true);
    			userStateInactive.setValue(false);
    	   	} else if (m_userObject.getUserState() == USER_MULTI_STATE_INACTIVE){
    			userStateInactive.setValue(true);
    			userStateActive.setValue(false);
    	   	}
        } catch (DfException de) {
             throw new WrapperRuntimeException(de);
        }
    }


    /**
     * With restricted-user support the list's state number is written directly; otherwise the
     * active radio maps to 0 and anything else to 1. Each branch writes only when its control is
     * enabled.
     */
    private void setUserState() throws DfException {
        //validate if user is not superuser and LDAP attribute is set
    	if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_USER_STATE))
			return;

        if (m_isRestrictedUserSupported){
          		DropDownList userStateMultiList = (DropDownList)getControl(USER_STATE_LIST, DropDownList.class);
        	  	if(userStateMultiList.isEnabled())
        	  	{
        	  		   int state = Integer.parseInt(userStateMultiList.getValue());
               		   m_userObject.setUserState(state, false);
		  		}
        } else {
          		Radio usUserStateActive = (Radio)getControl(USER_STATE_ACTIVE);
          		if(usUserStateActive.isEnabled())
          		{
                   if(usUserStateActive.getValue())
                       m_userObject.setUserState(USER_MULTI_STATE_ACTIVE, false);
                   else
                       m_userObject.setUserState(USER_MULTI_STATE_INACTIVE, false);

            	}
        }
    }


    /**
     * Prepares the user source choices. The inline password choices panel follows restricted-user
     * support. When the user type has user_xprivileges, the dropdown is filled either with the
     * server's authentication plugins (for sysadmins and above) or with the existing user's string
     * source. Finally the Windows or Unix choices panel is hidden depending on whether the server
     * version text contains "win", ignoring case.
     */
    private void populateUserSourceChoices() throws DfException{
        if (m_isRestrictedUserSupported) {
                   showPanel(USER_AUTHENTICATE_INLINE_PASSWORD_CHOICES);
        } else {
                   hidePanel(USER_AUTHENTICATE_INLINE_PASSWORD_CHOICES);
        }

        boolean isXPrivOnly = false;
        try {
         	if(m_userObject.hasAttr(ATTR_USER_XPRIVILAGE)) {
         		isXPrivOnly = true;
         	}
        } catch (DfException e) {
                throw new WrapperRuntimeException(e);
        }

        if (isXPrivOnly) {
        	IDfCollection userAuthenticationCollection = null;
    	    Vector choices = new Vector();

        	if ( isUserSysadmin()) {
        		// list the authentication plugins known to the server
            	try {
            		// LIST_AUTH_PLUGINS returns one row whose repeating plugin_id attribute holds
            		// every plugin; only the first row is read.
            		userAuthenticationCollection = getDfSession().apply(null, "LIST_AUTH_PLUGINS", null, null, null);
            		if((userAuthenticationCollection != null) && userAuthenticationCollection.next()){
            			int authPluginCount = userAuthenticationCollection.getValueCount("plugin_id");
            			for(int index=0; index < authPluginCount;index++){
            				String authPluginId = userAuthenticationCollection.getRepeatingString("plugin_id", index);
	       					choices.add(authPluginId);
            			}
            		}
            	}catch (DfException ex) {
                   throw new WrapperRuntimeException(ex);
            	} finally {
            		if (userAuthenticationCollection != null) {
		           		try {
            				userAuthenticationCollection.close();
        	       		} catch (DfException ex) {
            			   throw new WrapperRuntimeException(ex);
                		}
            		}
            	}
    	    }else if (!m_userObject.isNew()) {
            		int iAuth = m_userObject.getUserSource();
         	   		if(iAuth != USER_AUTHENTICATE_NONE) {
	                	String strAuth = Integer.toString(iAuth);
    	                try {
        	                Integer.parseInt(strAuth);
                		} catch(NumberFormatException ex) {
                			choices.add(m_userObject.getString(ATTR_USER_SOURCE));
            	        }
        	        } else {
	              		// For a user whose numeric source is 0, a non-empty string source is
	              		// offered as the only choice so the current value can be shown.
	              		String uAuthSource = m_userObject.getString(ATTR_USER_SOURCE);
    	            	if(uAuthSource!=null && uAuthSource.length() > 0)
        	            	 choices.add(uAuthSource);
            	    }
          }
              //listbox for user source choice
	        DataDropDownList sourceControl = (DataDropDownList) getControl(USER_SOURCE, DataDropDownList.class);
    	    sourceControl.getDataProvider().setDfSession(getDfSession());
	        // The choices become a single "pluginid" column in the dropdown's result set.
	        ListResultSet lrs = new ListResultSet(choices, "pluginid");
    	    sourceControl.getDataProvider().setScrollableResultSet(lrs);
    	 }

    	//panel for user authentication
    	Panel windowsChoices = (Panel)getControl(WINDOWS_DOCBASE_USER_SOURCE_CHOICES, Panel.class);
	    Panel unixChoices = (Panel)getControl(UNIX_DOCBASE_USER_SOURCE_CHOICES, Panel.class);

        try {
            IDfSession session = getDfSession();
       		String serverVersion = session.getServerVersion();
       		serverVersion = serverVersion.toLowerCase();
       		// The server version is lowercased first, so a version text containing "Win" or "WIN"
       		// also counts as Windows.
       		int winIndex = serverVersion.indexOf("win");
       		if(winIndex != -1) {
            	   unixChoices.setEnabled(false);
            	   unixChoices.setVisible(false);
        	}else {
            	   windowsChoices.setEnabled(false);
            	   windowsChoices.setVisible(false);
        	}
        } catch (DfException de) {
        	   throw new WrapperRuntimeException(de);
       }
    }

	/**
	 * Like isUserSuperuser but compares with 8, so both sysadmins (8) and superusers (16) pass.
	 */
	private boolean isUserSysadmin()
	{
		boolean result = false;
		try
		{
			String userSuper = getDfSession().getLoginUserName();
			IDfUser superUser = (IDfUser)getDfSession().getUser(userSuper);
			if (superUser.getUserPrivileges()>=USER_PRIVILEGES_SYSADMIN)
			{
				result = true;
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
		return result;
	}
    /**
     * Shows the four propagate panels when the global checkbox is ticked and hides them when it is
     * cleared.
     */
    public void onChangeUserGlobal(Checkbox box, ArgumentList args)
    {
        if(box.getValue())
        {
            showPanel(STATE_CHANGE_PROPAGATE_PANEL);
            showPanel(PRIVILEGE_CHANGE_PROPAGATE_PANEL);
            showPanel(CAPABILITY_CHANGE_PROPAGATE_PANEL);
            showPanel(WORKFLOW_CHANGE_PROPAGATE_PANEL);
        } else {
            hidePanel(STATE_CHANGE_PROPAGATE_PANEL);
            hidePanel(PRIVILEGE_CHANGE_PROPAGATE_PANEL);
            hidePanel(CAPABILITY_CHANGE_PROPAGATE_PANEL);
            hidePanel(WORKFLOW_CHANGE_PROPAGATE_PANEL);
        }
    }
    /**
     * Writes failed_auth_attempt straight to the user object, -1 when checked and 0 when not,
     * unless the attribute is LDAP-mapped and the logged-in user is not a superuser.
     */
    public void onAuthenticationChanged(Checkbox box, ArgumentList args)
    {
       try{
           	//validate if user is not superuser and LDAP attribute is set
    		if(!isUserSuperuser() && isLDAPMappedAttribute(ATTR_FAILED_AUTH_ATTEMPT))
				return;

           	if(box.getValue())
            	 m_userObject.setInt(ATTR_FAILED_AUTH_ATTEMPT, -1);
           else
            	 m_userObject.setInt(ATTR_FAILED_AUTH_ATTEMPT, 0);
       	} catch (DfException e) {
            throw new WrapperRuntimeException(e);
       	}
    }
	/**
	 * Choosing active re-enables the workflow checkbox and restores the stored value. Choosing
	 * inactive ticks it if needed, also sets workflow_disabled on the user object unless that
	 * attribute is LDAP-mapped for a non-superuser, and locks the checkbox.
	 */
	public void onUserStateChange(Radio radio, ArgumentList args)
    {
        String control = radio.getName();
        Checkbox disableWorkFlow = (Checkbox)getControl(USER_WORKFLOW_DISABLED_CHECKBOX);
        if(control.equals(USER_STATE_ACTIVE)) {
                disableWorkFlow.setEnabled(true);
                try{
                	disableWorkFlow.setValue(m_userObject.isWorkflowDisabled());
				}catch(DfException e){
            		throw new WrapperRuntimeException(e);
           		}

        } else if(control.equals(USER_STATE_INACTIVE)){
                if(!disableWorkFlow.getValue()) {
                    	disableWorkFlow.setValue(true);
                   		 try{
                   		 		//check whether user is super user or the LDAP attribute
                   		 		if(isUserSuperuser() || (!isLDAPMappedAttribute(ATTR_WORKFLOW_DISABLED)))
                    	  			m_userObject.setWorkflowDisabled(true);
                    	 } catch(DfException e){
            				throw new WrapperRuntimeException(e);
            			}
                }
                disableWorkFlow.setEnabled(false);
        }
    }

	/**
	 * Resets the label linked to the erase image to the none-selected text, which setDefaultLabels
	 * treats as empty.
	 */
	public void eraseLabelValue(Control ctrl ,ArgumentList args)
	{
    	Label invalidcontrol = (Label)((EraseValueImage)ctrl).getControlToErase();
    	if(invalidcontrol != null)
    	{
    		invalidcontrol.setLabel(getString("MSG_NONE_SELECTED"));
       	}
    }

    /**
     * The existing-folder option shows its browse link. The new-folder option hides it and resets
     * the folder label to the user's stored default, discarding a browsed choice.
     */
    public void defaultFolderSelection(Radio radio, ArgumentList args) {
   		String control = radio.getName();
         if (control.equals(EXISTING_FOLDER_SELECTION)) {
         	showPanel(EXISTING_FOLDER_LINK_PANEL);
         } else {
         	//reset default folder label for new folder
         	hidePanel(EXISTING_FOLDER_LINK_PANEL);
         	Label defaultFolder = (Label)getControl(DEFAULT_FOLDER);
         	try {
         		configureDefaultLabels(defaultFolder, m_userObject.getDefaultFolder());
         	} catch (DfException ex) {
            	throw new WrapperRuntimeException(ex);
        	}
        }
	}
   	/**
   	 * Creates or reuses the cabinet "/<username>" as the new user's home folder when the
   	 * configuration alias set supplies both an ACL name and an ACL domain. A reused cabinet gets
   	 * its ACL overwritten; a new one is marked private. Without both values, only the default
   	 * folder path "/<username>" is set and no cabinet is saved.
   	 */
   	private void createNewDefaultFolder() throws DfException {
   		//create new default folder
   		IDfSession session = getDfSession();
   		DocbaseAttributeValue usernameattr = (DocbaseAttributeValue)getControl(USER_NAME_ATTRIBUTE);
   		String username = usernameattr.getValue();

   		//check the user folder properties configuration object
   		String folderAclName = null;
   		String folderAclOwner = null;
   		String docbaseOwnerName = session.getDocbaseOwnerName();
   		// The alias set is looked up by its fixed name under the repository owner; when none
   		// exists both ACL values stay null and the else branch below runs.
   		IDfAliasSet aliasSet =
         		(IDfAliasSet)session.getObjectByQualification("dm_alias_set where object_name = '"
         		+ USER_ALIAS_SET_NAME + "' and " + "owner_name" + " = '" + docbaseOwnerName + '\'');

	   	if (aliasSet != null)
		{
			int index = aliasSet.findAliasIndex(USER_FOLDER_ACL_NAME);

			// findAliasIndex returns a negative index when the alias is missing, and the value is
			// then left null.
			if (index >= 0)
		        folderAclName = aliasSet.getAliasValue(index);

			index = aliasSet.findAliasIndex(USER_FOLDER_ACL_DOMAIN);
			if (index >= 0)
		    	folderAclOwner = aliasSet.getAliasValue(index);
		}

	   	String defaulfFolderPath = null;
	   	if ((folderAclName != null && folderAclName.length() > 0) && (folderAclOwner != null && folderAclOwner.length() > 0)){
	   		//check for existing cabinet folder
   			IDfFolder newFolder = session.getFolderByPath("/" + username);
   			if (newFolder == null) {
   				newFolder = (IDfFolder)getDfSession().newObject("dm_cabinet");
	   			newFolder.setObjectName(username);
	   			newFolder.setBoolean("is_private", true);
   			}

   			//set acl name and acl owner with the values from user properties configuration object
   			newFolder.setACLName(folderAclName);
   			newFolder.setACLDomain(folderAclOwner);
   			newFolder.save();
   			defaulfFolderPath = newFolder.getFolderPath(0);
   			m_userObject.setDefaultFolder(defaulfFolderPath, true);
	   	} else {
	   		//if aclname and owner name is not provided from user properties configuration object
    		m_userObject.setDefaultFolder("/" + username, true);
	   	}

   }

   /**
    * Returns true when attrName matches, ignoring case, any value of the LDAP configuration's
    * repeating map_attr. The configuration object is found through the server config's
    * ldap_config_id and cached in m_ldapObj; with no configured id it returns false.
    */
   private boolean isLDAPMappedAttribute(String attrName) throws DfException{
   		boolean result = false;
   		IDfId ldapId = null;
   		// get from cache if not null
   		if(m_ldapObj == null){
	   		IDfTypedObject serverConfig = getDfSession().getServerConfig();
	   		//get ldap_config_id
	   		ldapId = serverConfig.getId("ldap_config_id");
			if(ldapId != null && !ldapId.isNull())
				m_ldapObj = getDfSession().getObject(ldapId);
		}
		//if ldap object is not null search for attribute in ldap configuration object
		if (m_ldapObj != null){
			//get the map attr repeating
			int mapAttrCount = m_ldapObj.getValueCount("map_attr");
			for (int index = 0;index < mapAttrCount;index++){
				String ldapAttr = m_ldapObj.getRepeatingString("map_attr", index);
				// The first case-insensitive match returns at once, so for example "USER_STATE" in
				// map_attr matches ATTR_USER_STATE.
				if (ldapAttr.equalsIgnoreCase(attrName))
					return true;
				}
		}
		return result;
   }
}
