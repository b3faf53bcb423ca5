package com.seldevia.webcomponent.library.contenttransfer.cancelcheckout;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.impl.CancelCheckoutProcessor;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.webcomponent.library.contenttransfer.SysobjectContentTransferComponent;

/**
 * CancelCheckout component, cancels checkout of a sysobject when invoked via container. There is no
 * transport-specific functionality here at all; subclasses are expected to flesh things out.
 */
public class CancelCheckout extends SysobjectContentTransferComponent {
	public CancelCheckout() {
	}

	public void onInit(ArgumentList arguments) {
		super.onInit(arguments);

		// Controls are initialised after super.onInit so the object id, type and format it sets
		// are available.
		initControls();
	}

	/**
	 * Initializes controls for this component.
	 */
	protected void initControls() {
		initHeaderControls();
		initVirtualDocOptions();
		initChangeLossWarning();
	}

	/**
	 * Initializes header controls.
	 */
	protected void initHeaderControls() {
		getDocbaseObjectControl(true).setObjectId(getObjectId());
		DocbaseIcon objectDocbaseIconControl = getObjectDocbaseIconControl(true);
		objectDocbaseIconControl.setFormat(getObjectContentType());
		objectDocbaseIconControl.setType(getObjectType());
	}

	/**
	 * Initializes warning for losing changes.
	 */
	protected void initChangeLossWarning() {
		getWarningPanelControl(true).setVisible(showChangeLossWarning());
	}

	/**
	 * Initializes virtual doc options.
	 */
	protected void initVirtualDocOptions() {
		getVdmoptionsPanelControl(true).setVisible(isObjectVirtualDoc());
	}

	/**
	 * Overridden to be parameterized to the vdm root and
	 * node ids, if appropriate.
	 */
	public IServiceProcessor getServiceProcessor() {
		IServiceProcessor superProc = createServiceProcessor();
		if (superProc instanceof CancelCheckoutProcessor) {
			CancelCheckoutProcessor proc = (CancelCheckoutProcessor) superProc;
			proc.setObjectId(getObjectId());
			proc.setWithDescendants(getWithDescendantsSelection());
			// Both ids come straight from the init arguments and may be null when the object was
			// not opened from a virtual document.
			proc.setVirtualDocRootObjectId(getInitArgs().get("vdmRootObjectId"));
			proc.setVirtualDocNodeId(getInitArgs().get("nodeId"));
		}
		return superProc;
	}

	/**
	 * Updates show change lost preference.
	 */
	public boolean onCommitChanges() {
		if (super.onCommitChanges()) {
			// The preference is written only after the superclass commit succeeds, so a failed
			// commit leaves the warning on.
			updateShowChangeLostPreference();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets true if the with descendants style was selected for a virtual document (otherwise false).
	 */
	protected boolean getWithDescendantsSelection() {
		// get the radio choice
		boolean withDesc = false;
		// Passing false avoids creating the radio; a missing or hidden radio (non-virtual
		// documents) counts as "without descendants".
		Radio withDescRadioControl = getVdmWithDescRadioControl(false);
		if (withDescRadioControl != null
				&& withDescRadioControl.isVisible()
				&& withDescRadioControl.getValue()) {
			withDesc = true;
		}
		return withDesc;
	}

	/**
	 * Checks if the component is in the correct state to commit changes.
	 */
	public boolean canCommitChanges() {
		// Before the page renders, commit is allowed only when there is nothing to ask the user:
		// not a virtual document and no warning to show.
		return hasRendered() || !isObjectVirtualDoc() && !showChangeLossWarning();
	}

	/**
	 * Gets true if the change loss warning should be shown (otherwise false).
	 */
	protected boolean showChangeLossWarning() {
		Boolean curPref = PreferenceService.getPreferenceStore().readBoolean("cancelcheckout.inhibitchangelosswarning");
		// An unset preference means the warning is shown.
		return (curPref == null || !curPref.booleanValue());
	}

	/**
	 * Writes out the change loss warning preference. Note, this only inhibits the warning once the
	 * user has asked not to be warned again.
	 */
	protected void updateShowChangeLostPreference() {
		Checkbox doNotWarnAgainCheckboxControl = getDoNotWarnAgainCheckboxControl(false);
		if (doNotWarnAgainCheckboxControl != null && doNotWarnAgainCheckboxControl.getValue()
				&& showChangeLossWarning()) {
			PreferenceService.getPreferenceStore().writeBoolean("cancelcheckout.inhibitchangelosswarning", Boolean.TRUE);
		}
	}

	/**
	 * Gets the "with descendants" radio.
	 */
	protected Radio getVdmWithDescRadioControl(boolean create) {
		return (Radio) getControl0("alldescendents", create, Radio.class);
	}

	/**
	 * Gets the "without descendants" radio.
	 */
	protected Radio getVdmWithoutDescRadioControl(boolean create) {
		return (Radio) getControl0("nodescendents", create, Radio.class);
	}

	protected DocbaseIcon getObjectDocbaseIconControl(boolean create) {
		return (DocbaseIcon) getControl0("obj_icon", create, DocbaseIcon.class);
	}

	protected DocbaseObject getDocbaseObjectControl(boolean create) {
		return (DocbaseObject) getControl0("object", create, DocbaseObject.class);
	}

	protected Checkbox getDoNotWarnAgainCheckboxControl(boolean create) {
		return (Checkbox) getControl0("donotwarnagain", create, Checkbox.class);
	}

	protected Panel getWarningPanelControl(boolean create) {
		return (Panel) getControl0("warningoption", create, Panel.class);
	}

	protected Panel getVdmoptionsPanelControl(boolean create) {
		return (Panel) getControl0("vdmoptions", create, Panel.class);
	}

	private Control getControl0(String controlName, boolean create, Class controlClass) {
		// With create false the control is looked up by name only and may be null.
		return create ? getControl(controlName, controlClass) : getControl(controlName);
	}
}
