package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;

/**
 * Handle New Application dialog and display confirmation dialog
 * 
 *
 */

public class NewApplicationContainer extends DialogContainer
{
    public static final String TITLE = "title";

    /**
     * Default method called before starting a component
     */
    public void onInit(ArgumentList args)
    {
    	// The contained component is chosen by configuration and overrides any "component"
    	// argument from the caller.
    	args.replace("component", lookupString("contains.component"));
    	
        super.onInit(args);
    }

    /**
     * Default method called when OK button is pressed
     */
    public void onOk(Control control, ArgumentList args)
    {
        Component component;
        // canCommitChanges is checked first so onCommitChanges, which creates the application,
        // runs only when allowed.
        if(canCommitChanges() && onCommitChanges())
        {
            component = getContainedComponent();
            // The confirmation page opens only when the contained component is the new-application
            // dialog.
            if(component instanceof NewApplicationComponent) 
            {
            	args.add(NewApplicationComponent.CONTROL_TEXT_NAME, ((Text)((NewApplicationComponent)component).getControl(NewApplicationComponent.CONTROL_TEXT_NAME)).getValue());
            	
            	String title = ((Text)((NewApplicationComponent)component).getControl(NewApplicationComponent.CONTROL_TEXT_TITLE)).getValue();
            	// The title is passed only when it is not empty, which the confirmation page
            	// relies on to fall back to the name.
            	if(title != null && title.length() > 0) {
            		args.add(NewApplicationComponent.CONTROL_TEXT_TITLE, title);
            	}
            	
            	setCurrentComponent("newapplicationconfirm", args);
            }
        }
    }

    /**
     * Start the confirmation component for the new Application
     * @param component id
     * @param args arguments
     */
    public void setCurrentComponent(String component, ArgumentList args)
    {
        setContainedComponentId(component);
        // The contained component name follows the "<id>_contents" convention.
        setContainedComponentName(component + "_contents");
        setContainedComponentArgs(args);
    }
}
