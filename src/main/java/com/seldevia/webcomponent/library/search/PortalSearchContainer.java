package com.seldevia.webcomponent.library.search;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;

/**
 * A property sheet container for portal search. It hides ok and cancel and shows close only when
 * another form called it.
 */
public class PortalSearchContainer extends PropertySheetContainer
{
    
	public void onInit(ArgumentList list) {
        super.onInit(list);

        // The contained component is initialised here if the container's own init left it
        // uninitialised.
        if (!this.getContainedComponent().isInitialized()) {
        	// Re-init the contained component if it hasn't been initialized.
        	this.initCurrentComponent();
        }
    }
	
    public void onTabSelected(Tab tab, ArgumentList args) {
        super.onTabSelected(tab, args);

        // Switching tabs can select a component that has not been initialised yet, so it is
        // initialised on demand.
        if (!this.getContainedComponent().isInitialized()) {
        	// Re-init the contained component if it hasn't been initialized.
        	this.initCurrentComponent();
        }
    }
    
    /**
     * Overrides the method implemented in PropertySheetContainer.
     * 
     * In the implementation, we don't show the "ok" and "cancel" button.
     * If there's need to show the "close" button, we show the button 
     * forcefully.
     */
    public void updateControls()
    {
        super.updateControls();
        
        // Don't show the "ok" and "cancel" button here.
        Button ok = (Button)getControl("ok", Button.class);
        // The ok, cancel and close controls are assumed to exist. A missing control would throw
        // NullPointerException.
        ok.setVisible(false);
        Button cancel = (Button)getControl("cancel", Button.class);
        cancel.setVisible(false);

		// Check the current form
		Form callerForm = null;
		Form topForm = getTopForm();
		if (topForm instanceof Component) 
		{
			callerForm = getCallerForm();
		}
		// Close is shown only when this container was invoked from another form, so there is
		// somewhere to return to.
		if (callerForm != null && callerForm != this)
		{
			// In this case, we will show the "close" button
            Button close = (Button)getControl("close", Button.class);
            close.setVisible(true);
		} 
		else 
		{
			// No need to show the button forcefully.
			Button close = (Button)getControl("close", Button.class);
            close.setVisible(false);
		}
    }

	
}
