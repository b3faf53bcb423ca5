package com.seldevia.webcomponent.xforms;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;

/**
 * Variant of the xforms edit component that, on exit, closes the open item in an enclosing
 * IOpenItemContainer instead of returning normally.
 */
public class TaskSpaceXFormsOpenItemComponent extends XFormsComponent
{

	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
	}
	
	/**
	 * Unlocking happens before the return so a checkout taken in onInit is released even when the
	 * item tab is closed.
	 */
	protected void exitComponent()
	{
		try
		{
			unlockFormInstance();
		}
		catch (DfException e)
		{
			DfLogger.warn("Unable to unlock form instance.", null, null, e);
		}
	    setComponentReturn();
	}
	
	public void setComponentReturn()
    {
    	if (this instanceof IOpenItemContainer)
    	{
    		IOpenItemContainer itemContainerControl = (IOpenItemContainer)this;
    		itemContainerControl.closeOpenItem();
    	}
    	else
    	{
    		Control control = this;
    		// The loop walks up the chain of enclosing containers until it finds an
    		// IOpenItemContainer or runs out of containers.
    		while ((control = control.getContainer()) != null)
    		{
    			if (control instanceof IOpenItemContainer)
    			{
    				IOpenItemContainer itemContainerControl = (IOpenItemContainer)control;
    				itemContainerControl.closeOpenItem();
    	    		return;
    			}
    		}
    		// if this action is performed outside of container,
    		// just fall back to super class implementation.
    		super.exitComponent();
    		return;
    	}
    }
   
	/**
	 * Unlock here too, because a close driven by the framework does not pass through
	 * exitComponent.
	 */
	public void onExit()
	{
		try
		{
			unlockFormInstance();
		}
		catch (DfException e)
		{
			DfLogger.warn("Unable to unlock form instance.", null, null, e);
		}
		super.onExit();
	}
	
	
}
