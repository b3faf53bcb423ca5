package com.seldevia.web.formext.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.control.Button;

/**
 * A dialog container that is nested inside another container. It does not
 * commit or cancel changes itself.
 */
public class NestedComponentContainer extends DialogContainer {
    public NestedComponentContainer() {
    }

    @Override
    public void onInit(ArgumentList args) {
        // The base class runs first so that the contained component exists before its state is
        // checked.
        super.onInit(args);

        // Initialize the contained component right away if it has not been yet
        if(!getContainedComponent().isInitialized())
            initCurrentComponent();
    }

    /**
     * Always false: commits are left to the enclosing container.
     */
    public boolean canCommitChanges() {
        return false;
    }

    /**
     * Always false: cancels are left to the enclosing container.
     */
    public boolean canCancelChanges() {
        return false;
    }

    @Override
    public void updateControls() {
    	// The base controls are updated first, so the visibility set below overrides whatever the
    	// base class set for close and help.
    	super.updateControls();
    	
    	Component component = getContainedComponent();
    	if (component!= null) {
    		// Only show the close button when there is a caller form to return to
    		boolean v = component.getCallerForm() != null;
    		getControl("close", Button.class).setVisible(v);
    	}
    	// Help is shown only in a modal dialog outside a portal; in every other case it is hidden.
    	if (isModal() && !EnvironmentService.getEnvironment().isPortalEnvironment()) {
            getControl("help", Button.class).setVisible(true);
        }
        else{
            getControl("help", Button.class).setVisible(false);
        }
    }
}
