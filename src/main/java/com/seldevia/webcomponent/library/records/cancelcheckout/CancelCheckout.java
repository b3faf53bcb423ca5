package com.seldevia.webcomponent.library.records.cancelcheckout;

public class CancelCheckout extends com.seldevia.webcomponent.library.contenttransfer.cancelcheckout.CancelCheckout{

	
	public CancelCheckout() {
		super();
	}
	
	
	
	/**
	 * For an assembly document, changes can only be committed once hasRendered() is true
	 */
	public boolean canCommitChanges(){
		// For assembly documents the parent's rule is replaced entirely by whether the page has
		// rendered.
		if (isObjectAssemblyDoc()) return hasRendered();
		return (super.canCommitChanges());
	}
	
	
	/**
	 * Override off the original
	 * modified to include the assm/vdm options
	 */
	protected void initVirtualDocOptions() {
		if (isObjectAssemblyDoc()) {
			// This branch always runs with isObjectAssemblyDoc true, so the panel is always made
			// visible here and the parent setup is skipped.
			getVdmoptionsPanelControl(true).setVisible(isObjectAssemblyDoc());
		} else super.initVirtualDocOptions();
	}

	
}
