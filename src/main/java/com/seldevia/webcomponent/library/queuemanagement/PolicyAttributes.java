/*
 * Edits one work queue policy, or in select mode lets the user pick an existing policy and return
 * its id and name. onInit reads the object id and select flag, then initializeControls fills the
 * policy and priority-module dropdowns, shows the matching panels and copies stored values into
 * the form through updateControl. getWorkQueuePolicyObject loads or creates the policy and caches
 * it in m_wqPolicy; code that changes m_objectId clears that cache so the next call reloads.
 * onCommitChanges either hands back the selected policy or rejects a duplicate name, writes the
 * form fields onto the policy and saves it.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.bpm.priority.PriorityUtils;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueuePolicy;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionLink;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;

import java.util.HashMap;
import java.util.Map;

public class PolicyAttributes extends Component {

    /**
     * Cached policy object; it is set back to null whenever m_objectId changes so that
     * getWorkQueuePolicyObject fetches the policy for the new id.
     */
    private IWorkQueuePolicy m_wqPolicy = null;
    /**
     * Created on first use by getWorkQueueService and reused after that.
     */
    private IWorkQueueMgmt m_wqMgr = null;

    /**
     * Set once in onInit. It controls the dynamic priority panel, the module options, and whether
     * the priority module is read from the policy and written back to it.
     */
    private boolean m_supportDynamicPriority = false;
    /**
     * When true and not in select mode, getWorkQueuePolicyObject creates a new repository object
     * instead of loading one by id.
     */
    private boolean m_bNewObject = false;

    /**
     * Id of the policy shown. It is null for a new policy until the object is created, and in
     * select mode it falls back to the first policy listed.
     */
    private String m_objectId = null;

    /**
     * Parsed with Boolean.valueOf, so "TRUE" or "true" turns select mode on and any other text
     * such as "yes" leaves it off.
     */
    private boolean m_selectPolicy = false;
    /**
     * Maps each listed r_object_id to its policy_name. It is built only in select mode, which is
     * the only mode in which getSelectedPolicyName reads it.
     */
    private Map m_idToNameMap = null;

    public static final String POLICY_NAME_DROPDOWN_PANEL = "__POLICY_NAME_DROPDOWN_PANEL";
    public static final String POLICY_NAME_TEXT_PANEL = "__POLICY_NAME_TEXT_PANEL";
    public static final String POLICY_NAME_DROPDOWN = "__POLICY_NAME_DROPDOWN";
    public static final String POLICY_NAME_CONTROL = "__POLICY_NAME_CONTROL";
    public static final String POLICY_NAME_MSG_CONTROL = "__POLICY_NAME_MSG_CONTROL";
    public static final String POLICY_MANAGER_CONTROL = "__POLICY_MANAGER_CONTROL";
    public static final String POLICY_TRHESHOLD_CONTROL = "__POLICY_TRHESHOLD_CONTROL";
    public static final String MAX_PRIORITY_CONTROL = "__MAX_PRIORITY_CONTROL";
    public static final String INITIAL_PRIORITY_CONTROL = "__INITIAL_PRIORITY_CONTROL";
    public static final String INCREMENT_PRIORITY_CONTROL = "__INCREMENT_PRIORITY_CONTROL";
    public static final String DYNAMIC_PRIORITY_CHECKBOX_CONTROL = "__DYNAMIC_PRIORITY_CHECKBOX_CONTROL";
    public static final String DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL = "__DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL";
    public static final String PERCENT_QC_CONTROL = "__PERCENT_QC_CONTROL";

    public static final String THRESHOLD_VALIDATOR_PANEL = "__THRESHOLD_VALIDATOR_PANEL";
    public static final String MAX_PRIORITY_VALIDATOR_PANEL = "__MAX_PRIORITY_VALIDATOR_PANEL";
    public static final String INITIAL_PRIORITY_VALIDATOR_PANEL = "__INITIAL_PRIORITY_VALIDATOR_PANEL";
    public static final String INC_PRIORITY_VALIDATOR_PANEL = "__INC_PRIORITY_VALIDATOR_PANEL";
    public static final String PERCENT_QC_VALIDATOR_PANEL = "__PERCENT_QC_VALIDATOR_PANEL";
    public static final String DYNAMIC_PRIORITY_PANEL = "__DYNAMIC_PRIORITY_PANEL";

    public static final String THRESHOLD_REQUIRED_VALIDATOR = "__THRESHOLD_REQUIRED_VALIDATOR";
    public static final String THRESHOLD_NUMERIC_VALIDATOR = "__THRESHOLD_NUMERIC_VALIDATOR";
    public static final String THRESHOLD_RANGE_VALIDATOR = "__THRESHOLD_RANGE_VALIDATOR";

    public static final String MAX_PRIORITY_REQUIRED_VALIDATOR = "__MAX_PRIORITY_REQUIRED_VALIDATOR";
    public static final String MAX_PRIORITY_NUMERIC_VALIDATOR = "__MAX_PRIORITY_NUMERIC_VALIDATOR";

    public static final String INITIAL_PRIORITY_REQUIRED_VALIDATOR = "__INITIAL_PRIORITY_REQUIRED_VALIDATOR";
    public static final String INITIAL_PRIORITY_NUMERIC_VALIDATOR = "__INITIAL_PRIORITY_NUMERIC_VALIDATOR";

    public static final String INC_PRIORITY_REQUIRED_VALIDATOR = "__INC_PRIORITY_REQUIRED_VALIDATOR";
    public static final String INC_PRIORITY_NUMERIC_VALIDATOR = "__INC_PRIORITY_NUMERIC_VALIDATOR";

    public static final String PERCENT_QC_REQUIRED_VALIDATOR = "__PERCENT_QC_REQUIRED_VALIDATOR";
    public static final String PERCENT_QC_NUMERIC_VALIDATOR = "__PERCENT_QC_NUMERIC_VALIDATOR";

    public static final String QUEUE_MANAGER_ACTION_LINK = "queue_manager_action";
    public static final String POLICY_MANAGER_EDIT_PANEL = "queue_policy_manager_edit_panel";

    /**
     * Value of the objectId argument that requests a new policy. A blank id is treated the same
     * way in onInit.
     */
    public static final String NEW_WORKQUEUE_POLICY_ID = "newobject";

    public static final String PARAM_OBJECT_NAME = "objectname";
    public static final String PARAM_OBJECT_ID = "objectId";
    public static final String PARAM_SELECT_POLICY = "selectPolicy";

    public static final String PARAM_POLICY_ID = "policyId";
    public static final String PARAM_POLICY_NAME = "policyName";

    /**
     * Default type for new policies, used unless the component config supplies an "objecttype"
     * entry.
     */
    public static final String TYPE_WORKQUEUE_POLICY = "dmc_workqueue_policy";

    public PolicyAttributes() {
    }

    public void onInit(ArgumentList arglist) {
        super.onInit(arglist);
        try {
            // A failure while probing for support is treated as no dynamic priority support, so
            // the panel stays hidden.
            m_supportDynamicPriority = QueueManagementUtil.isDynamicPrioritySupported(getDfSession());
        } catch (DfException e) {
            m_supportDynamicPriority = false;
        }
        m_objectId = arglist.get(PARAM_OBJECT_ID);

        // For example, an id of "newobject" or "   " marks a new policy, and m_objectId is cleared
        // so that creation rather than loading happens later.
        if (m_objectId.trim().length() == 0 || m_objectId.equals(NEW_WORKQUEUE_POLICY_ID)) {
            m_bNewObject = true;
            m_objectId = null;
        } else {
            m_bNewObject = false;
        }
        String sValue = arglist.get(PARAM_SELECT_POLICY);
        if (sValue != null && sValue.length() > 0) {
            m_selectPolicy = Boolean.valueOf(sValue).booleanValue();
        }
        // Runs only after the mode flags are set, because every branch in initializeControls
        // depends on them.
        initializeControls();
        setModal(true);
    }

    public void onChangePolicySelection(DropDownList policyList, ArgumentList list) throws DfException {
        // The id comes from the option value, which initializePoliciesDropDown filled with
        // r_object_id, so it can be used directly to load the policy.
        m_objectId = policyList.getValue();
        // Drops the cached object so updateControl loads the newly selected policy instead of
        // showing the old one.
        m_wqPolicy = null;
        updateControl();
    }

    public String getString(String key) {
        String value;
        // The create-new title is used only when the component arguments point to a new policy.
        if ("MSG_TITLE".equals(key) && WQObjectAttributesUtil.isCreateNewForGetString(this, NEW_WORKQUEUE_POLICY_ID, PARAM_OBJECT_ID))
            value = super.getString("MSG_CREATE_NEW_TITLE");
        else if (key.equals("MSG_OBJECT") || "MSG_HEADER".equals(key)) {
            // The header text uses the objectname argument when one is passed for an existing
            // policy. Otherwise it loads the policy to read its name, and as a last resort uses
            // the plain MSG_OBJECT resource.
            String sObjectId = WQObjectAttributesUtil.getComponentArgForGetString(this, PARAM_OBJECT_ID);
            if (sObjectId != null && sObjectId.length() > 0 && !sObjectId.equals(NEW_WORKQUEUE_POLICY_ID))
                value = WQObjectAttributesUtil.getComponentArgForGetString(this, PARAM_OBJECT_NAME);
            else
                value = null;
            if (value == null || value.length() == 0)
                if (sObjectId != null && sObjectId.trim().length() > 0 && !sObjectId.equals(NEW_WORKQUEUE_POLICY_ID)) {
                    try {
                        // These fields are set as a side effect so that getWorkQueuePolicyObject
                        // loads the policy for this id, which can also happen before onInit has
                        // run.
                        m_bNewObject = false;
                        m_objectId = sObjectId;
                        value = getWorkQueuePolicyObject().getPolicyName();
                    } catch (DfException savedException) {
                        // If the policy cannot be loaded, the generic label is shown instead of an
                        // error.
                        value = super.getString("MSG_OBJECT");
                    }
                } else {
                    value = super.getString("MSG_OBJECT");
                }
        } else {
            value = super.getString(key);
        }
        return value;
    }

    private void initializePoliciesDropDown() throws DfException {
        // The dropdown is only used in select mode, so outside it the map stays null and no query
        // is run.
        if (!m_selectPolicy)
            return;
        m_idToNameMap = new HashMap();
        IDfCollection policies = getWorkQueueService().getWorkQueuePolicies();
        DropDownList list = (DropDownList) getControl(POLICY_NAME_DROPDOWN, DropDownList.class);
        String policyName;
        String policyId;
        // The loop's update clause records each id and name pair after the body runs, so every row
        // added to the list also ends up in m_idToNameMap.
        for (; policies.next(); m_idToNameMap.put(policyId, policyName)) {
            Option option = new Option();
            policyName = policies.getString("policy_name");
            policyId = policies.getString("r_object_id");
            option.setLabel(policyName);
            option.setValue(policyId);
            list.addOption(option);
            // When no id was passed in, the first row becomes the default choice and the cache is
            // cleared so that this policy is loaded.
            if (m_objectId == null) {
                m_objectId = policyId;
                m_wqPolicy = null;
            }
        }

        policies.close();
    }

    private void initializeControls() {
        try {
            initializePoliciesDropDown();
            // The module options must be in the dropdown before updateControl selects the stored
            // module name.
            updatePriorityModuleOptions();
            Panel p = (Panel) getControl(POLICY_NAME_DROPDOWN_PANEL, Panel.class);
            Panel p2 = (Panel) getControl(POLICY_NAME_TEXT_PANEL, Panel.class);
            Panel p3 = (Panel) getControl(DYNAMIC_PRIORITY_PANEL, Panel.class);
            p.setVisible(m_selectPolicy);
            p2.setVisible(!m_selectPolicy);
            p3.setVisible(m_supportDynamicPriority);
            // For a new policy being edited, the current login user becomes the proposed manager
            // and dynamic priority starts unchecked with its list disabled.
            if (!m_selectPolicy && m_bNewObject) {
                Label control = (Label) getControl(POLICY_MANAGER_CONTROL, Label.class);
                control.setLabel(getCurrentLoginUsername());
                Checkbox checkbox = (Checkbox) getControl(DYNAMIC_PRIORITY_CHECKBOX_CONTROL, Checkbox.class);
                checkbox.setValue(false);
                DropDownList list = (DropDownList) getControl(DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL, DropDownList.class);
                list.setEnabled(false);
            } else if (m_selectPolicy && m_objectId == null) {
                setControlForSelectOnly();
            } else {
                // In select mode m_objectId was set by initializePoliciesDropDown to the first
                // policy when none came in.
                IWorkQueuePolicy wqPolicyObject = getWorkQueuePolicyObject();
                if (m_selectPolicy) {
                    DropDownList list = (DropDownList) getControl(POLICY_NAME_DROPDOWN, DropDownList.class);
                    list.setValue(wqPolicyObject.getObjectId().getId());
                } else {
                    Text text = (Text) getControl(POLICY_NAME_CONTROL, Text.class);
                    text.setValue(wqPolicyObject.getPolicyName());
                    text.setEnabled(false);
                }
                // Loads the values first and then sets enablement. In edit mode this enables the
                // fields, and the module list only when its checkbox is checked.
                updateControl();
                setControlForSelectOnly();
            }
            Panel policyManagerEditPanel = (Panel) getControl(POLICY_MANAGER_EDIT_PANEL, Panel.class);
            // The panel for choosing a manager is shown only when editing.
            if (m_selectPolicy)
                policyManagerEditPanel.setVisible(false);
            else
                policyManagerEditPanel.setVisible(true);
        } catch (DfException e) {
            // Wrapped because the checked DfException cannot pass through onInit.
            throw new WrapperRuntimeException(e);
        }
    }

    private void setControlForSelectOnly() {
        // Fields are read-only in select mode and editable otherwise.
        boolean enabled = m_selectPolicy ? false : true;
        Text text = (Text) getControl(POLICY_TRHESHOLD_CONTROL, Text.class);
        text.setEnabled(enabled);
        text = (Text) getControl(MAX_PRIORITY_CONTROL, Text.class);
        text.setEnabled(enabled);
        text = (Text) getControl(INITIAL_PRIORITY_CONTROL, Text.class);
        text.setEnabled(enabled);
        text = (Text) getControl(INCREMENT_PRIORITY_CONTROL, Text.class);
        text.setEnabled(enabled);
        Checkbox checkbox = (Checkbox) getControl(DYNAMIC_PRIORITY_CHECKBOX_CONTROL, Checkbox.class);
        checkbox.setEnabled(enabled);
        DropDownList list = (DropDownList) getControl(DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL, DropDownList.class);
        // The module list is editable only when the form is editable and dynamic priority is
        // checked. This matches onClickPriorityModule.
        list.setEnabled(enabled && checkbox.getValue());
        text = (Text) getControl(PERCENT_QC_CONTROL, Text.class);
        text.setEnabled(enabled);
        ActionLink link = (ActionLink) getControl(QUEUE_MANAGER_ACTION_LINK, ActionLink.class);
        link.setEnabled(enabled);
        Panel panel = (Panel) getControl(THRESHOLD_VALIDATOR_PANEL, Panel.class);
        // Validator panels are hidden together with the read-only fields.
        panel.setVisible(enabled);
        panel = (Panel) getControl(MAX_PRIORITY_VALIDATOR_PANEL, Panel.class);
        panel.setVisible(enabled);
        panel = (Panel) getControl(INITIAL_PRIORITY_VALIDATOR_PANEL, Panel.class);
        panel.setVisible(enabled);
        panel = (Panel) getControl(INC_PRIORITY_VALIDATOR_PANEL, Panel.class);
        panel.setVisible(enabled);
        panel = (Panel) getControl(PERCENT_QC_VALIDATOR_PANEL, Panel.class);
        panel.setVisible(enabled);
    }

    private void updateControl() throws DfException {
        // Copies the stored numbers into the text fields as decimal strings. For example, a max
        // threshold of 50 appears as "50".
        IWorkQueuePolicy wqPolicy = getWorkQueuePolicyObject();
        Label manager = (Label) getControl(POLICY_MANAGER_CONTROL, Label.class);
        manager.setLabel(wqPolicy.getOwnerName());
        Text text_threshold = (Text) getControl(POLICY_TRHESHOLD_CONTROL, Text.class);
        text_threshold.setValue(String.valueOf(wqPolicy.getMaxThreshold()));
        Text text_maxPriority = (Text) getControl(MAX_PRIORITY_CONTROL, Text.class);
        text_maxPriority.setValue(String.valueOf(wqPolicy.getMaxPriority()));
        Text text_initialPriority = (Text) getControl(INITIAL_PRIORITY_CONTROL, Text.class);
        text_initialPriority.setValue(String.valueOf(wqPolicy.getInitialPriority()));
        Text text_incPriority = (Text) getControl(INCREMENT_PRIORITY_CONTROL, Text.class);
        text_incPriority.setValue(String.valueOf(wqPolicy.getIncrementPriority()));
        if (m_supportDynamicPriority) {
            String priorityModule = wqPolicy.getPriorityModule();
            // A null or blank module name such as "  " leaves the checkbox unchecked. A real name
            // checks it and selects the matching option.
            boolean hasModuleValue = priorityModule != null && priorityModule.trim().length() > 0;
            Checkbox priorityModuleCheckbox = (Checkbox) getControl(DYNAMIC_PRIORITY_CHECKBOX_CONTROL, Checkbox.class);
            priorityModuleCheckbox.setValue(hasModuleValue);
            DropDownList priorityModuleList = (DropDownList) getControl(DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL, DropDownList.class);
            priorityModuleList.setValue(priorityModule);
        }
        Text text_percentQC = (Text) getControl(PERCENT_QC_CONTROL, Text.class);
        // Percent quality check is filled whether or not dynamic priority is supported.
        text_percentQC.setValue(String.valueOf(wqPolicy.getPercentQualityCheck()));
    }

    private void updatePriorityModuleOptions() throws DfException {
        if (!m_supportDynamicPriority)
            return;
        // Each module name becomes one option whose label and value are the same, so the value
        // saved later is the module name itself.
        String moduleNames[] = PriorityUtils.getPriorityModulesNames(getDfSession());
        if (moduleNames == null || moduleNames.length == 0)
            return;
        int len = moduleNames.length;
        for (int i = 0; i < len; i++) {
            String name = moduleNames[i];
            DropDownList list = (DropDownList) getControl(DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL, DropDownList.class);
            Option option = new Option();
            option.setLabel(name);
            option.setValue(name);
            list.addOption(option);
        }

    }

    public void onClickPriorityModule(Control c, ArgumentList list) throws DfException {
        // A null control is ignored. Otherwise the module list is enabled exactly when the
        // checkbox is checked.
        if (c == null)
            return;
        boolean selected = ((Checkbox) c).getValue();
        DropDownList priorityModuleList = (DropDownList) getControl(DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL, DropDownList.class);
        priorityModuleList.setEnabled(selected);
    }

    public void onCompleteSelectManager(String lovName, boolean bResult, Map lovResult) throws DfException {
        // Only a successful return from the "userorgroupchooser" lookup is handled. Other lookups
        // and cancelled choices leave the manager unchanged.
        if (bResult && lovName.equals("userorgroupchooser")) {
            String user = QueueManagementUtil.getSelectedObjectNameFromLocator(lovResult);
            if (user != null && user.length() > 0) {
                Label manager = (Label) getControl(POLICY_MANAGER_CONTROL, Label.class);
                // onCommitChanges later reads this label as the policy owner, so the choice is
                // kept only in the label until then.
                manager.setLabel(user);
            }
        }
    }

    protected String getSelectedPolicyId() {
        // Returns null outside select mode, and getSelectedPolicyName passes that null on.
        if (!m_selectPolicy)
            return null;
        DropDownList list = (DropDownList) getControl(POLICY_NAME_DROPDOWN, DropDownList.class);
        return list.getValue();
    }

    private String getSelectedPolicyName() {
        String policyId = getSelectedPolicyId();
        if (policyId == null)
            return null;
        else
            return (String) m_idToNameMap.get(policyId);
    }

    public boolean onCommitChanges() {
        validate();
        // An invalid form returns false and changes nothing.
        if (!getIsValid())
            return false;
        // Select mode saves nothing. It hands back the chosen policy's id and name as return
        // values.
        if (m_selectPolicy) {
            setReturnValue(PARAM_POLICY_ID, getSelectedPolicyId());
            setReturnValue(PARAM_POLICY_NAME, getSelectedPolicyName());
            return true;
        }
        try {
            // For a new policy, this call creates the repository object if it does not exist yet,
            // so its id is available for the duplicate check below.
            IWorkQueuePolicy wqPolicy = getWorkQueuePolicyObject();
            IDfId id = wqPolicy.getObjectId();
            Text textPolicyName = (Text) getControl(POLICY_NAME_CONTROL, Text.class);
            IDfCollection policies = getWorkQueueService().getWorkQueuePolicies();
            // Reject the name if another policy already uses it
            try {
                String name;
                IDfId policyId;
                do {
                    if (!policies.next())
                        break;
                    name = policies.getString("policy_name");
                    policyId = policies.getId("r_object_id");
                    // A name clash counts only with a different object. For example, renaming
                    // policy A to "Q1" while policy B is named "Q1" is rejected, while saving A
                    // under its own name passes.
                    if (name.equals(textPolicyName.getValue()) && !policyId.equals(id)) {
                        Label lblMsgPolicyName = (Label) getControl(POLICY_NAME_MSG_CONTROL, Label.class);
                        lblMsgPolicyName.setLabel(getString("MSG_DUPLICATE_POLICY_NAME"));
                        boolean committed = false;
                        // Returns before any field is written, so the policy keeps its old values.
                        // The finally block still closes the collection.
                        return committed;
                    }
                } while (true);
            } finally {
                policies.close();
            }
            wqPolicy.setPolicyName(textPolicyName.getValue());
            Label policyOwner = (Label) getControl(POLICY_MANAGER_CONTROL, Label.class);
            wqPolicy.setOwnerName(policyOwner.getLabel());
            Text tmpDropDownForValue = (Text) getControl(POLICY_TRHESHOLD_CONTROL, Text.class);
            // A blank threshold or priority field leaves the stored value as it is.
            if (tmpDropDownForValue.getValue().trim().length() != 0)
                wqPolicy.setMaxThreshold(Integer.parseInt(tmpDropDownForValue.getValue()));
            tmpDropDownForValue = (Text) getControl(MAX_PRIORITY_CONTROL, Text.class);
            if (tmpDropDownForValue.getValue().trim().length() != 0)
                wqPolicy.setMaxPriority(Integer.parseInt(tmpDropDownForValue.getValue()));
            tmpDropDownForValue = (Text) getControl(INITIAL_PRIORITY_CONTROL, Text.class);
            if (tmpDropDownForValue.getValue().trim().length() != 0)
                wqPolicy.setInitialPriority(Integer.parseInt(tmpDropDownForValue.getValue()));
            tmpDropDownForValue = (Text) getControl(INCREMENT_PRIORITY_CONTROL, Text.class);
            if (tmpDropDownForValue.getValue().trim().length() != 0)
                wqPolicy.setIncrementPriority(Integer.parseInt(tmpDropDownForValue.getValue()));
            if (m_supportDynamicPriority) {
                Checkbox chkBox = (Checkbox) getControl(DYNAMIC_PRIORITY_CHECKBOX_CONTROL, Checkbox.class);
                // An unchecked box stores a null module, which clears any module set before.
                String moduleName = null;
                if (chkBox.getValue()) {
                    DropDownList tmpDropDown = (DropDownList) getControl(DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL, DropDownList.class);
                    moduleName = tmpDropDown.getValue();
                }
                wqPolicy.setPriorityModule(moduleName);
            }
            tmpDropDownForValue = (Text) getControl(PERCENT_QC_CONTROL, Text.class);
            // Unlike the other numeric fields, a blank percent quality check is stored as 0.
            if (tmpDropDownForValue.getValue().trim().length() != 0)
                wqPolicy.setPercentQualityCheck(Integer.parseInt(tmpDropDownForValue.getValue()));
            else
                wqPolicy.setPercentQualityCheck(0);
            // The policy is saved before the base commit runs.
            wqPolicy.save();
            super.onCommitChanges();
        } catch (DfException e) {
            // A repository error is reported as a non-fatal message and the method still returns
            // true.
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_CATEGORY_ATTRIBUTES", e);
        }
        return true;
    }

    protected IWorkQueueMgmt getWorkQueueService() throws DfException {
        if (m_wqMgr == null) {
            // Creates the service once per component instance and binds it to the docbase of the
            // current HTTP session.
            m_wqMgr = (IWorkQueueMgmt) DfcUtils.getClientX().getLocalClient().newService(com.seldevia.services.workqueue.IWorkQueueMgmt.class.getName(), getDfSession().getSessionManager());
            m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wqMgr;
    }

    /**
     * Returns the default type name used when a new policy is created.
     */
    protected String getWorkQueuePolicyTypeName() {
        return TYPE_WORKQUEUE_POLICY;
    }

    protected IWorkQueuePolicy getWorkQueuePolicyObject() throws DfException {
        // A typed-object container takes priority, and its object is returned without using
        // m_wqPolicy or m_objectId.
        Control c = getContainer();
        if (c instanceof ITypedObjectContainer)
            return (IWorkQueuePolicy) ((ITypedObjectContainer) c).getDfTypedObject();
        if (m_wqPolicy == null)
            if (!m_selectPolicy && m_bNewObject) {
                String defaultPolicyType = getWorkQueuePolicyTypeName();
                String policyType = WQObjectAttributesUtil.readTypeNameFromConfig(this, "objecttype", defaultPolicyType);
                m_wqPolicy = (IWorkQueuePolicy) getDfSession().newObject(policyType);
                m_objectId = m_wqPolicy.getObjectId().getId();
            } else {
                // Otherwise the object is loaded by m_objectId, which must be set by this point.
                m_wqPolicy = (IWorkQueuePolicy) getDfSession().getObject(DfcUtils.getClientX().getId(m_objectId));
            }
        return m_wqPolicy;
    }

    /**
     * Resolves the policy through getWorkQueuePolicyObject, so it can create or load the object as
     * a side effect.
     */
    public IDfId getWorkQueuePolicyId() throws DfException {
        IWorkQueuePolicy wqPolicy = getWorkQueuePolicyObject();
        IDfId id = wqPolicy.getObjectId();
        return id;
    }

    /**
     * Same resolution as getWorkQueuePolicyId. It returns the stored name, not the value currently
     * typed in the form.
     */
    public String getWorkQueuePolicyName() throws DfException {
        IWorkQueuePolicy wqPolicy = getWorkQueuePolicyObject();
        String name = wqPolicy.getPolicyName();
        return name;
    }
}
