/*
 * Saves a role and then commits the configuration of the role's tabs, one tab after another. OK
 * runs canCommitChanges, then onCommitChanges, which calls saveRole. saveRole creates a new group
 * of class "role" from the "roleinfo" tab, or reads the group picked in its drop-down. It then
 * registers the group's id with the application manager and hands the hex-encoded role name to the
 * "assigntab" tab. Finally it commits six tab components in a fixed order and stops at the first
 * failure. Moving between tabs is allowed only when the current tab validates, and each move
 * updates hidden "current" flags on the "assigntab" and "globalsearch" tabs.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationLoader;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.preset.TaskSpacePresetListener;
import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.configuration.role.RoleFolderViewConfigComponent;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;

/**
*    Wizard container that creates or selects a role and commits
*    the configuration of its tabs.
*
*/
public class AddRoleContainer
    extends PropertySheetWizardContainer
{

    public AddRoleContainer()
    {
    }

    /**
     * Id of the label that displayError fills; onInit empties and hides it.
     */
    public static final String CONTROL_LABEL_ERROR = "errormsglbl";


    public void onInit(ArgumentList arguments)
    {
        try
        {
            super.onInit(arguments);
            // Starts with an empty, hidden error label, so the first render shows no message.
            displayError("", false);
        } catch (Exception e)
        {
            // Checked failures from init are rethrown unchecked with the same message.
            throw new WrapperRuntimeException(e.getMessage(), e);
        }
    }


    /**
     * Compares each contained component's id with equals, in iteration order, and returns the
     * first match. Resetting the variable to null on each mismatch is what makes a search with no
     * match return null instead of the last component.
     */
    public Component getComponentByTabName(String strTabName)
    {
        Component cmpContainedComponent = null;

        for (Iterator iTemp = this.getContainedComponents().iterator(); iTemp.hasNext();)
        {
            cmpContainedComponent = (Component) iTemp.next();
            if (cmpContainedComponent.getComponentId().equals(strTabName))
            {
                break;
            } else
            {
                cmpContainedComponent = null;
            }
        }

        return cmpContainedComponent;
    }


    /**
     * Returns to the caller form only when validation and commit both succeed; otherwise the
     * wizard stays open. setComponentReturn runs only if there is a caller form.
     */
    public void onOk(Control control, ArgumentList args)
    {
        if (canCommitChanges())
        {
            if (onCommitChanges())
            {
                if (null != getTopForm().getCallerForm())
                {
                    setComponentReturn();
                }
            }
        }
    }


    /**
     * A false result from saveRole is only traced. An exception is traced and also shown, with its
     * localized message appended to the MSG_SAVE_ROLE_ERROR text; the method then returns false
     * because saveRole was never reassigned.
     */
    public boolean onCommitChanges()
    {
        boolean saveRole = false;

        try
        {
            saveRole = this.saveRole();
            if (!saveRole)
            {
                Trace.error("Failed to save the role", null);
            }
        } catch (Exception ex)
        {
            Trace.error("Failed to save the role", ex);
            displayError(this.getString("MSG_SAVE_ROLE_ERROR") + ". " + ex.getLocalizedMessage(), true);
        }

        return saveRole;
    }


    private boolean saveRole()
        throws ConfigServiceException, DfException
    {
        Component cmpCurrentComponent = getComponentByTabName("roleinfo");
        // When the "isNew" argument is absent the role counts as new. Boolean.valueOf is true only
        // for "true" in any case, so a value such as "false" or "yes" selects an existing role.
        boolean bIsNew = true;
        String strIsNew = this.getInitArgs().get("isNew");

        if (null != strIsNew)
        {
            bIsNew = Boolean.valueOf(strIsNew);
        }

        String strSelectedRole = null;
        String strRoleName = null;

        if (bIsNew)
        {
            com.seldevia.web.form.control.Text tbTemp = (com.seldevia.web.form.control.Text) cmpCurrentComponent
                .getControl("roleName", com.seldevia.web.form.control.Text.class);
            // The entered name is trimmed, so " Reviewer " is stored as "Reviewer".
            strRoleName = tbTemp.getValue().trim();
        } else
        {
            // For an existing role the drop-down value is an object id string, which is loaded
            // through the component's session so its group name can be read.
            DataDropDownList dropDown = (DataDropDownList) cmpCurrentComponent.getControl("selectroledropdown", DataDropDownList.class);
            strSelectedRole = dropDown.getValue();

            IDfId selectedId = new DfId(strSelectedRole);
            IDfGroup selectedRole = (IDfGroup) getDfSession().getObject(selectedId);
            strRoleName = selectedRole.getGroupName();
        }

        com.seldevia.web.form.control.TextArea textArea = (com.seldevia.web.form.control.TextArea) cmpCurrentComponent
            .getControl("roleDescription", com.seldevia.web.form.control.TextArea.class);
        // The description is read in both cases but is stored only on a newly created group.
        String description = textArea.getValue();

        String appName = (String) SessionState.getAttribute("app");
        TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
        String strDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
        IDfSessionManager dfmgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession repositorySession = null;
        // The preset listener is marked as refreshing while the tabs commit, and the finally block
        // always clears that mark.
        TaskSpacePresetListener presetListener = TaskSpaceApplicationLoader.getInstance().getPresetListener();

        try
        {
            // A separate repository session from the session manager for the current docbase is
            // used to create the group; the finally block releases it.
            repositorySession = dfmgr.getSession(strDocbaseName);

            if (bIsNew)
            {
                // The group must be saved before its object id is read, because that id is what
                // gets registered with the application below.
                IDfGroup newRole = (IDfGroup) repositorySession.newObject("dm_group");
                newRole.setGroupName(strRoleName);
                newRole.setGroupClass("role");
                newRole.setDescription(description);
                newRole.save();

                IDfId roleId = newRole.getObjectId();
                strSelectedRole = roleId.getId();
            }
            // Both new and existing roles are registered with the application by object id.
            appManager.addRoles(new String[]
                                          {strSelectedRole});

            TabsConfig cmpAssignTabsConfiguration = (TabsConfig) getComponentByTabName("assigntab");
            ArgumentList configArgList = cmpAssignTabsConfiguration.getInitArgs();
            // The assign-tabs tab receives the role name hex-encoded through its init args;
            // replace overwrites any earlier value, and the "newrole" flag is added only for a
            // role created here.
            configArgList.replace("rolename", TaskSpaceStringUtil.hexEncode(strRoleName));
            if (bIsNew)
            {
                configArgList.add("newrole", "newrole");
            }

            AssignComponentMapping cmpAssigncomponentMapping = (AssignComponentMapping) getComponentByTabName("workflowcomponentmapping");
            // Both mapping tabs are flagged as new whether or not the role itself is new.
            cmpAssigncomponentMapping.setNew(true);

            GlobalSearchConfigComponent cmpGlobalSearch = (GlobalSearchConfigComponent) getComponentByTabName("globalsearch");

            RoleMenuConfigComponent cmpMenuConfiguration = (RoleMenuConfigComponent) getComponentByTabName("rolemenuconfig");

            AssignComponentMapping cmpAssigndocumenttypeMapping = (AssignComponentMapping) getComponentByTabName("roledocumenttypeconfig");
            cmpAssigndocumenttypeMapping.setNew(true);

            RoleFolderViewConfigComponent cmpFolderviewConfiguration = (RoleFolderViewConfigComponent) getComponentByTabName("rolefolderviewconfig");

            presetListener.setRefreshing(true);

            boolean bCommitSuccessful = true;
            // Commit order: assign tabs, global search, component mapping, document type mapping,
            // folder view, menu. A false result skips every later tab, but earlier commits and the
            // saved group are not undone.
            bCommitSuccessful = cmpAssignTabsConfiguration.onCommitChanges();
            if (bCommitSuccessful)
            {
                bCommitSuccessful = cmpGlobalSearch.onCommitChanges();
            }
            if (bCommitSuccessful)
            {
                bCommitSuccessful = cmpAssigncomponentMapping.onCommitChanges();
            }
            if (bCommitSuccessful)
            {
                bCommitSuccessful = cmpAssigndocumenttypeMapping.onCommitChanges();
            }
            if (bCommitSuccessful)
            {
                bCommitSuccessful = cmpFolderviewConfiguration.onCommitChanges();
            }
            if (bCommitSuccessful)
            {
                bCommitSuccessful = cmpMenuConfiguration.onCommitChanges();
            }

            if (bCommitSuccessful)
            {
                // The configuration service is refreshed only after all six commits succeed.
                ConfigService.refresh();
            }

            return bCommitSuccessful;
        } finally
        {
            // Runs on success, on a false result and on an exception, so the session is released
            // and the refreshing flag is reset in each case.
            if (repositorySession != null)
            {
                dfmgr.release(repositorySession);
            }
            presetListener.setRefreshing(false);
        }
    }


    /**
     * Validates the current tab first; an invalid tab blocks the move and returns false. After a
     * move the hidden status flags are updated for the new tab.
     */
    public boolean onNextComponent(Control control, ArgumentList args)
    {
        boolean result = false;
        Component containedComponent = getContainedComponent();
        containedComponent.validate();

        if (containedComponent.getIsValid())
        {
            result = super.onNextComponent(control, args);
            setStatusIndicators();
        }
        return result;
    }


    /**
     * Same guard as onNextComponent, applied to moving back.
     */
    public boolean onPrevComponent(Control control, ArgumentList args)
    {
        boolean result = false;
        Component containedComponent = getContainedComponent();
        containedComponent.validate();

        if (containedComponent.getIsValid())
        {
            result = super.onPrevComponent(control, args);
            setStatusIndicators();
        }
        return result;
    }


    /**
     * A tab click on an invalid page is undone by cancelTabSelection instead of switching pages.
     */
    public void onTabSelected(Tab control, ArgumentList args)
    {
        Component containedComponent = getContainedComponent();
        containedComponent.validate();

        if (containedComponent.getIsValid())
        {
            super.onTabSelected(control, args);
            setStatusIndicators();
        } else
        {
            cancelTabSelection();
        }
    }


    /**
     * Sets both the current component and the tab bar back to the contained component's id, so the
     * tab bar and the page shown stay on the tab that failed validation. Does nothing when there
     * is no "tabs" control.
     */
    protected void cancelTabSelection()
    {
        Tabbar tabs = (Tabbar) getControl("tabs");
        if (tabs != null)
        {
            String tabId = this.getContainedComponentId();
            setCurrentComponent(tabId);
            tabs.setValue(tabId);
        }
    }


    /**
     * isAssigntabCurrent becomes "true" or "false" depending on whether the current tab id equals
     * "assigntab", ignoring case. isAssigntabUpdated is set to "true" the first time that tab is
     * current and is never reset here. isGlobalsearchCurrent follows the same rule for
     * "globalsearch". Tabs that are missing or not yet initialized are skipped.
     */
    private void setStatusIndicators()
    {
        String tabId = this.getContainedComponentId();
        if (tabId != null)
        {
            Component cmpTabContent = this.getComponentByTabName("assigntab");
            if (cmpTabContent != null && cmpTabContent.isInitialized())
            {
                Hidden isCurrent;
                isCurrent = (Hidden) cmpTabContent.getControl("isAssigntabCurrent", Hidden.class);
                isCurrent.setValue(Boolean.toString(tabId.equalsIgnoreCase("assigntab")));
                if (tabId.equalsIgnoreCase("assigntab"))
                {
                    Hidden isUpdated;
                    isUpdated = (Hidden) cmpTabContent.getControl("isAssigntabUpdated", Hidden.class);
                    isUpdated.setValue("true");
                }
            }

            Component cmpGlobalsearchTabContent = this.getComponentByTabName("globalsearch");
            if (cmpGlobalsearchTabContent != null && cmpGlobalsearchTabContent.isInitialized())
            {
                Hidden isCurrent;
                isCurrent = (Hidden) cmpGlobalsearchTabContent.getControl("isGlobalsearchCurrent", Hidden.class);
                isCurrent.setValue(Boolean.toString(tabId.equalsIgnoreCase("globalsearch")));
            }
        }
    }


    /**
     * Shows or hides the error label; passing false hides it even when the message is not empty.
     */
    private void displayError(String message, boolean isError)
    {
        Label lblError = (Label) this.getControl(CONTROL_LABEL_ERROR, Label.class);        
        lblError.setLabel(message);
        lblError.setVisible(isError);
    }
}
