/*
 * A wizard container with the pages "start" and "tabactions" for editing a tab. Init asks the
 * application manager for the tab type of the contained component's "object_name" argument and
 * whether that type is actionable. The "tabactions" page is offered only for actionable tabs. OK
 * commits and returns to any caller form; a failed commit sends both the container and the
 * component back to "start".
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.WizardContainer;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class EditTabContainer extends WizardContainer {
    public static final String TITLE = "title";
    /**
     * The fields stay null and false if the lookup in onInit fails. hasNextPage is then false, and
     * the start title shows a null type.
     */
    protected String m_tabType;
    protected boolean m_actionableTab;

    public EditTabContainer() {
    }

    public void onInit(ArgumentList argumentlist) {
        super.onInit(argumentlist);
        try {
            String appName = (String)SessionState.getAttribute("app");
            TaskSpaceApplicationManager appMgr = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
            // The tab name comes from the contained component's arguments, not from the
            // container's own.
            m_tabType = appMgr.getTabType((String)getContainedComponentArgs().get("object_name"));
            m_actionableTab = appMgr.isTabTypeActionable(m_tabType);
        } catch(ConfigServiceException e) {
            // The error is only logged, and init goes on to set the title.
            Trace.error("Failed to get tab type.", e);
        }
        setTitleLabel();
    }

    private void setTitleLabel() {
        String title = "";
        // On "start", "%1" in MSG_EDIT_TAB is replaced by the tab type. Every other page uses the
        // fixed assign title.
        if(getContainedComponentPage().equals("start"))
            title = StringUtil.replace(getString("MSG_EDIT_TAB"), "%1", m_tabType);
        else
            title = getString("MSG_EDIT_ASSIGN_TAB");
        Label titleLbl = (Label)getControl("title", com.seldevia.web.form.control.Label.class);
        titleLbl.setLabel(title);
    }

    public boolean onNextPage() {
        Component component = getContainedComponent();
        // Moving forward is only possible from "start"; from any other page it returns false.
        if(getContainedComponentPage().equals("start")) {
            component.setComponentPage("tabactions");
            setContainedComponentPage("tabactions");
            setTitleLabel();
            return true;
        } else {
            return false;
        }
    }

    public boolean hasNextPage() {
        // A next page exists only for an actionable tab that is not already on "tabactions".
        if(m_actionableTab && !getContainedComponentPage().equals("tabactions"))
            return true;
        else
            return false;
    }

    public boolean hasPrevPage() {
        if(getContainedComponentPage().equals("start"))
            return false;
        else
            return true;
    }

    public boolean onPrevPage() {
        Component component = getContainedComponent();
        // Going back is only possible from "tabactions", and it does not check for commit.
        if(getContainedComponentPage().equals("tabactions")) {
            component.setComponentPage("start");
            setContainedComponentPage("start");
            setTitleLabel();
            return true;
        } else {
            return false;
        }
    }

    public void onOk(Control control, ArgumentList argumentlist) {
        // Both the check and the commit must pass. The return is set only when a caller form
        // exists.
        if(canCommitChanges() && onCommitChanges()) {
            if(getTopForm().getCallerForm() != null)
                setComponentReturn();
        } else {
            // A failed check or commit does not return to the caller. It sets the container's and
            // the contained component's page back to "start".
            getContainedComponent().setComponentPage("start");
            setContainedComponentPage("start");
            setTitleLabel();
        }
    }
}
