package com.seldevia.webcomponent.xforms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.DialogContainer;

/**
 * This dialog container wraps container. It receives events to initialize
 * the contain component and works as a manager to send the event to the
 * child component.
 * 
 */

public class XFormsDialogContainer extends DialogContainer 
{
	
	private static final String READONLY_KEY = "readOnly";
	private static final String LOCK_INSTANCE_KEY = "lockInstance";
	private boolean m_readOnly = false;
    public void onInit(ArgumentList arglist) 
    {

    	// the contained component is taken from the contains.component configuration
    	arglist.add("component", lookupString("contains.component"));

    	// readOnly is always passed, defaulting to false when not configured, so the contained
    	// component never inherits a stale value.
    	Boolean isReadOnly = lookupBoolean(READONLY_KEY);
    	if( isReadOnly != null)
    		m_readOnly = isReadOnly.booleanValue();
    	arglist.add(READONLY_KEY, String.valueOf(m_readOnly));
    	
    	String isLockInstance = lookupString(LOCK_INSTANCE_KEY);
		// lockInstance is passed only when configured and non-empty; otherwise the component
		// leaves locking off.
		if ((isLockInstance != null) && (isLockInstance.length() > 0))
		{
			arglist.add(LOCK_INSTANCE_KEY, isLockInstance);
		}
    	// The arguments must be added before super.onInit, which builds the contained component
    	// from them.
    	super.onInit(arglist);

    	setModal(true);
    }
    
    public void updateControls() 
    {
    	super.updateControls();
    	// Close and help are shown only in read-only mode.
    	getControl("close", Button.class).setVisible(isReadOnly());
    	getControl("close", Button.class).setEnabled(isReadOnly());

    	getControl("help", Button.class).setVisible(isReadOnly());
    	getControl("help", Button.class).setEnabled(isReadOnly());
    	super.initHelpButton();
    }
    boolean isReadOnly()
    {
    	return m_readOnly;
    }
    
}
