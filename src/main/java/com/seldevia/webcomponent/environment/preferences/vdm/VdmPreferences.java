/*
 * Backs the preferences page for the vdm settings: the click action, the broken-bindings flag, the
 * copy option and the checkout warning for checked-out items. onInit loads each value from the
 * user's preference store into the fields, writing a default back for any key that is unset. It
 * then selects the radio button or sets the checkbox whose control id is a fixed prefix followed
 * by the stored value. onCommitChanges reads the controls back into the store. A change to the
 * broken-bindings flag also updates VdmStore and sets m_bRefreshClient, which makes commit fire a
 * client event that refreshes the frames other than the content frame.
 */
package com.seldevia.webcomponent.environment.preferences.vdm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;

public class VdmPreferences extends Component {

    // Variables

    private boolean m_bRefreshClient = false;
    /**
     * Filled by readPreferences during onInit; the string values double as control id suffixes, so
     * "Structure" selects "vdmClickOptionStructure".
     */
    private String m_vdmClick = null;
    private boolean m_vdmBrokenBindings = false;
    private String m_vdmCopy = null;
    /**
     * Also used by writePreferences as the baseline, so the checkout key is written only when the
     * chosen radio differs from the value loaded at init.
     */
    private String m_checkoutPreference = null;

    // Constants

    public static final String STRUCTURE = "Structure";
    public static final String CONTENT = "Content";
    public static final String PROMPT = "Prompt";

    public static final String PROMPT_PREFERENCE = "Prompt";
    public static final String ROOT_ONLY_PREFERENCE = "Root";
    public static final String COPY_DESCENDENTS_PREFERENCE = "Copy";
    public static final String REFERENCE_DESCENDENTS_PREFERENCE = "Reference";

    public static final String PREF_VDM_CLICK_ACTION_DEFAULT = STRUCTURE;
    public static final String PREF_VDM_CLICK_ACTION = "vdm.click.action";
    public static final String PREF_VDM_COPY_PREFERENCE = "vdm.copy.preference";
    public static final String PREF_CHECKOUT_CHECKEDOUT_WARNING = "application.checkout.warning.checkedout";

    public static final String CHECKOUT_WARNING_READ_ONLY = "ReadOnly";
    public static final String CHECKOUT_WARNING_PROMPT = "Prompt";

    /**
     * Click ids are this prefix plus a click value, e.g. CONTROL_VDM_CLICK + CONTENT is
     * "vdmClickOptionContent"; renaming a value or an id must keep both in step.
     */
    public static final String CONTROL_VDM_CLICK = "vdmClickOption";
    public static final String CONTROL_VDM_CLICK_STRUCTURE = "vdmClickOptionStructure";
    public static final String CONTROL_VDM_CLICK_CONTENT = "vdmClickOptionContent";
    public static final String CONTROL_VDM_CLICK_PROMPT = "vdmClickOptionPrompt";
    public static final String CONTROL_INCLUDE_BROKEN_BINDINGS_OPTION = "brokenBindingOption";

    /**
     * Copy ids follow the same rule: "vdmCopyPreference" + "Reference" gives
     * CONTROL_VDM_COPY_PREFERENCE_REFERENCE_DESCENDENTS.
     */
    public static final String CONTROL_VDM_COPY_PREFERENCE = "vdmCopyPreference";
    public static final String CONTROL_VDM_COPY_PREFERENCE_ROOT_ONLY = "vdmCopyPreferenceRoot";
    public static final String CONTROL_VDM_COPY_PREFERENCE_COPY_DESCENDENTS = "vdmCopyPreferenceCopy";
    public static final String CONTROL_VDM_COPY_PREFERENCE_REFERENCE_DESCENDENTS = "vdmCopyPreferenceReference";
    public static final String CONTROL_VDM_COPY_PREFERENCE_PROMPT = "vdmCopyPreferencePrompt";

    /**
     * initCheckoutControls builds these ids from the literal prefix
     * "checkoutCheckedoutWarningPreference" plus "ReadOnly" or "Prompt".
     */
    public static final String CONTROL_CHECKOUT_WARNING_READ_ONLY_OPTION = "checkoutCheckedoutWarningPreferenceReadOnly";
    public static final String CONTROL_CHECKOUT_WARNING_PROMPT_OPTION = "checkoutCheckedoutWarningPreferencePrompt";

    private static final String ON_REFRESH_FRAMES = "RefreshFrames";
    private static final String CONTENT_FRAME = "content";
    public static final String PREF_CHECKOUT_CHECKEDOUT_WARNING_DEFAULT = CHECKOUT_WARNING_PROMPT;


    // Methods 

    public void onInit(ArgumentList args) {
        // readPreferences must run first, because the init calls below read the fields it fills.
        super.onInit(args);
        this.readPreferences();
        this.initVdmClickSectionControls(m_vdmClick);
        this.initVdmIncludeBrokenBindingsControl(m_vdmBrokenBindings);
        this.initVdmCopySectionControls(m_vdmCopy);
        this.initCheckoutControls();
    }

 

    public boolean onCommitChanges() {
      // If the inherited check fails, nothing is written and the commit is refused.
      if (!canCommitChanges())
          return false;

    	this.writePreferences();
    	// writePreferences sets this flag only when the broken-bindings choice differs from the
    	// stored value.
    	if (m_bRefreshClient) {
    		ArgumentList refreshArgs = new ArgumentList();
    		refreshArgs.add("exclude", CONTENT_FRAME);

    		// refresh all frames except the content frame
			setClientEvent(ON_REFRESH_FRAMES, refreshArgs);
    	}
		return true;
    }

    /**
     * Static, so it can be called without a component instance. If the key is unset, the first
     * call stores and returns "Copy", and later calls read that stored value.
     */
    public static String getUserVdmCopyPreference() {
        IPreferenceStore preferenceStore = PreferenceService.getPreferenceStore();
        String copyPreference = preferenceStore.readString(PREF_VDM_COPY_PREFERENCE);
        if (copyPreference == null) {
            copyPreference = COPY_DESCENDENTS_PREFERENCE;
            preferenceStore.writeString(PREF_VDM_COPY_PREFERENCE, copyPreference);
        }
        return copyPreference;
    }

    protected void initVdmClickSectionControls(String vdmClick) {
        // A null or empty value leaves every click radio unselected; any other value is used
        // directly as the id suffix.
        if (vdmClick != null && vdmClick.length() > 0) {
            Radio vdmClickOptionControl = (Radio) getControl(CONTROL_VDM_CLICK + vdmClick, Radio.class);
            vdmClickOptionControl.setValue(true);
        }
    }
 protected void initVdmIncludeBrokenBindingsControl(boolean vdmBrokenBindings) {
        Checkbox vdmClickOptionControl = (Checkbox) getControl(CONTROL_INCLUDE_BROKEN_BINDINGS_OPTION, Checkbox.class);
        
            vdmClickOptionControl.setValue(vdmBrokenBindings);
       
    }
    protected void initVdmCopySectionControls(String vdmCopy) {
        if (vdmCopy != null && vdmCopy.length() > 0) {
            Radio vdmCopyControl = (Radio) getControl(CONTROL_VDM_COPY_PREFERENCE + vdmCopy, Radio.class);
            vdmCopyControl.setValue(true);
        }
    }

    protected void initCheckoutControls() {
        // m_checkoutPreference is not null here after readPreferences, which falls back to
        // "Prompt".
        Radio checkoutWarningControl = (Radio) getControl("checkoutCheckedoutWarningPreference" + m_checkoutPreference, Radio.class);
        checkoutWarningControl.setValue(true);
    }


    protected void readPreferences() {
        IPreferenceStore preferenceStore = PreferenceService.getPreferenceStore();
        // Each key that is missing is persisted with its default, so the store holds explicit
        // values after the first visit.
        m_vdmClick = preferenceStore.readString(PREF_VDM_CLICK_ACTION);
        if (m_vdmClick == null) {
            m_vdmClick = PREF_VDM_CLICK_ACTION_DEFAULT;
            preferenceStore.writeString(PREF_VDM_CLICK_ACTION, m_vdmClick);
        }
        // Read Broken bindings preferences
        Boolean brokenBindings = preferenceStore.readBoolean("vdm.include_broken_bindings");
        // The same literal key is used in writePreferences; the default comes from VdmUtil.
        if (brokenBindings == null) {
            brokenBindings = VdmUtil.PREF_VDM_INCLUDE_BROKEN_BINDINGS_DEFAULT;
            preferenceStore.writeBoolean("vdm.include_broken_bindings", brokenBindings);
        }
        m_vdmBrokenBindings = brokenBindings.booleanValue();
        // Reuses the static read-or-default logic, so the copy default "Copy" is stored here too.
        m_vdmCopy = getUserVdmCopyPreference();
        m_checkoutPreference = preferenceStore.readString(PREF_CHECKOUT_CHECKEDOUT_WARNING);
        if (m_checkoutPreference == null) {
            m_checkoutPreference = CHECKOUT_WARNING_PROMPT;
            preferenceStore.writeString(PREF_CHECKOUT_CHECKEDOUT_WARNING, m_checkoutPreference);
        }
    }

    protected void writePreferences() {

        IPreferenceStore prefStore = PreferenceService.getPreferenceStore();

        //
        //  vdm click action
        //

        String vdmClick = null;
        // The radios are checked in a fixed order and each match overwrites the previous one, so
        // Prompt would win over Content and Structure; with none selected, null is passed to the
        // store.
        Radio vdmClickOptionControl = (Radio) getControl("vdmClickOptionStructure", Radio.class);
        if (vdmClickOptionControl.getValue())
            vdmClick = STRUCTURE;
        vdmClickOptionControl = (Radio) getControl("vdmClickOptionContent", Radio.class);
        if (vdmClickOptionControl.getValue())
            vdmClick = CONTENT;
        vdmClickOptionControl = (Radio) getControl("vdmClickOptionPrompt", Radio.class);
        if (vdmClickOptionControl.getValue())
            vdmClick = PROMPT;
        prefStore.writeString(PREF_VDM_CLICK_ACTION, vdmClick);

        //
        //  Broken bindings
        //

        Checkbox vdmIncludeBrokenBindingsControl = (Checkbox) getControl(CONTROL_INCLUDE_BROKEN_BINDINGS_OPTION, Checkbox.class);
        boolean bIncludeBrokenBindings = vdmIncludeBrokenBindingsControl.getValue();

        // The checkbox is compared with the stored value, or the default when unset, so VdmStore
        // is updated and a refresh requested only on a real change. For example, stored true with
        // the box unchecked writes false, updates VdmStore and sets the refresh flag.
        Boolean brokenBindings = prefStore.readBoolean("vdm.include_broken_bindings");
        if (brokenBindings == null) {
            brokenBindings = VdmUtil.PREF_VDM_INCLUDE_BROKEN_BINDINGS_DEFAULT;
        }

        if (brokenBindings.booleanValue() != bIncludeBrokenBindings)
        {
            prefStore.writeBoolean("vdm.include_broken_bindings", bIncludeBrokenBindings);
            VdmStore.getInstance().updateIncludeBrokenBindings(bIncludeBrokenBindings);
            setRefreshClient(true);
        }


        //
        //  vdm copy action
        //

        String vdmCopyOption = null;

        // The same last-match-wins order applies here: Root, then Copy, then Reference, then
        // Prompt.
        Radio copyRootOnly = (Radio) getControl(CONTROL_VDM_COPY_PREFERENCE_ROOT_ONLY, Radio.class);
        if (copyRootOnly.getValue())
            vdmCopyOption = ROOT_ONLY_PREFERENCE;

        Radio copyCopyDescendents = (Radio) getControl(CONTROL_VDM_COPY_PREFERENCE_COPY_DESCENDENTS, Radio.class);
        if (copyCopyDescendents.getValue())
            vdmCopyOption = COPY_DESCENDENTS_PREFERENCE;

        Radio copyReferenceDescendents = (Radio) getControl(CONTROL_VDM_COPY_PREFERENCE_REFERENCE_DESCENDENTS, Radio.class);
        if (copyReferenceDescendents.getValue())
            vdmCopyOption = REFERENCE_DESCENDENTS_PREFERENCE;

        Radio copyPrompt = (Radio) getControl(CONTROL_VDM_COPY_PREFERENCE_PROMPT, Radio.class);
        if (copyPrompt.getValue())
            vdmCopyOption = PROMPT_PREFERENCE;

        prefStore.writeString(PREF_VDM_COPY_PREFERENCE, vdmCopyOption);

        //
        //  checkout warning preference
        //  
        String checkoutWarningPreference = null;
        // As above, a later selected radio overrides an earlier one.
        Radio radioControl = (Radio) getControl(CONTROL_CHECKOUT_WARNING_READ_ONLY_OPTION, Radio.class);
        if (radioControl.getValue())
            checkoutWarningPreference = CHECKOUT_WARNING_READ_ONLY;

        radioControl = (Radio) getControl(CONTROL_CHECKOUT_WARNING_PROMPT_OPTION, Radio.class);
        if (radioControl.getValue())
            checkoutWarningPreference = CHECKOUT_WARNING_PROMPT;

        if (!checkoutWarningPreference.equals(m_checkoutPreference))
            prefStore.writeString(PREF_CHECKOUT_CHECKEDOUT_WARNING, checkoutWarningPreference);
    }


    /**
     * onCommitChanges reads this flag after writePreferences returns.
     */
    protected void setRefreshClient(boolean bValue)
    {
    	m_bRefreshClient = bValue;
    }
}
