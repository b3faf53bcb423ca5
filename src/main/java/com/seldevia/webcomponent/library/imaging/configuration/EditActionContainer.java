/*
 * A two-page wizard over an ActionConfig component, with the pages "props" and "params". Init
 * forces both the component and the container to "props". Moving between the pages requires
 * canCommitChanges, and the move forward also needs the container to be valid. The title is built
 * from a page-specific message with the selected action name.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.WizardContainer;

public class EditActionContainer extends WizardContainer {
    public static final String TITLE = "title";

    public EditActionContainer() {
    }

    public void onInit(ArgumentList argumentlist) {
        super.onInit(argumentlist);
        // The component's own page and the container's record of it are kept in step; each page
        // change below sets both.
        getContainedComponent().setComponentPage("props");
        setContainedComponentPage("props");
        initCurrentComponent();
        setTitleLabel();
    }

    public boolean hasNextPage() {
        // On "props" this is true only if the action's parameters can be configured. On "params"
        // it is false. On any other page it is true.
        if(!getContainedComponentPage().equals("params") && (!getContainedComponentPage().equals("props") || ((ActionConfig)getContainedComponent()).canActionParamsBeConfigured()))
            return true;
        else
            return false;
    }

    public boolean onNextPage() {
        Component component = getContainedComponent();
        // Moving forward works only from "props", and only when the container is valid and the
        // changes can be committed.
        if(getIsValid() && getContainedComponentPage().equals("props") && canCommitChanges()) {
            component.setComponentPage("params");
            setContainedComponentPage("params");
            setTitleLabel();
            return true;
        } else {
            return false;
        }
    }

    public boolean hasPrevPage() {
        if(getContainedComponentPage().equals("props"))
            return false;
        else
            return true;
    }

    public boolean onPrevPage() {
        Component component = getContainedComponent();
        // Going back from "params" also needs canCommitChanges, so invalid parameter entries block
        // the return to "props".
        if(getContainedComponentPage().equals("params") && canCommitChanges()) {
            component.setComponentPage("props");
            setContainedComponentPage("props");
            setTitleLabel();
            return true;
        } else {
            return false;
        }
    }

    protected void setTitleLabel() {
        // "Title" is kept when the page is neither "props" nor "params". The label is not touched
        // at all when the ActionConfig is not initialized.
        String title = "Title";
        ActionConfig actionConfig = (ActionConfig) getContainedComponent();
        if (actionConfig.isInitialized())
        {
            String strPage = getContainedComponentPage();
            if(strPage.equals("props"))
                title = String.format(getString("MSG_EDIT_ACTION_PROPS"), new Object[] {
                    actionConfig.getSelectedActionName()
                });
            if(strPage.equals("params"))
                title = String.format(getString("MSG_EDIT_ACTION_ARGS"), new Object[] {
                    actionConfig.getSelectedActionName()
                });
            Label lbl = (Label)getControl("title", com.seldevia.web.form.control.Label.class);
            lbl.setLabel(title);
        }
    }
}
