/*
 * Renders the start-workflow page for one process: instructions from the process title, a
 * requirements grid, the supervisor name, contained sub-components and an optional electronic form
 * in an XForms control. It reads and writes the StartWorkflowState owned by the enclosing
 * IStartWorkflowContainer, reached through getTopForm, so it works only inside such a container.
 * On init, if the initial activity's auto-launch package matches an attachment, a new form
 * instance is created from that attachment's template and shown. Committing saves the form first,
 * then the contained components, then the workflow name, and exit unlocks the form.
 */
package com.seldevia.webcomponent.library.workflow.startworkflow;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.util.Version;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.library.workflow.attachment.StartAttachment;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState.AttachmentState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This component displays an HTML form to start up the workflow
 *
 */
public class StartWorkflow extends Component {
    /**
     * Process object id from objectId; it keys the session attribute removed on exit and is the
     * object whose title fills the instructions.
     */
    private String m_processId;
    /**
     * Set when the supervisor locator opens and cleared by the next onRender after it refreshes
     * the label.
     */
    private boolean m_bAssigningSupervisor = false;
    /**
     * Null until canChangeSupervisor first computes it; the cached answer is then kept for the
     * component's lifetime.
     */
    private Boolean m_bCanChangeSupervisor;
    /**
     * On servers ranked below this version only system administrators may change the supervisor.
     */
    private static final String MIN_SERVER_VERSION = "5.0";

    private String m_formSaveFolderPath;
    /**
     * Id of the form currently in the XForms control, or null; showForm uses it to skip reloading
     * the same form, and hideForm(String) uses it to hide only that form.
     */
    private String m_showingFormId = null;
    private String m_defaultFormACL = null;
    /**
     * Package name the process's initial activity auto-launches, if any, exposed through
     * getdefaultInitActPkgName.
     */
    private String m_InitActAutoLaunchPkgName;

    public static final String ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME = "__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME";
    public static final String HEADER_COMPONENT_INCLUDE_CONTROL_NAME = "__HEADER_COMPONENT_INCLUDE_CONTROL_NAME";
    public static final String COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME = "__COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME";
    public static final String REQUIREMENTS_GRID_CONTROL_NAME = "__REQUIREMENTS_GRID_CONTROL_NAME";
    public static final String SUPERVISOR_LABEL_CONTROL_NAME = "__SUPERVISOR_LABEL_CONTROL_NAME";
    public static final String SUPERVISOR_PANEL_CONTROL_NAME = "__SUPERVISOR_PANEL_CONTROL_NAME";
    public static final String WORKFLOW_NAME_TEXT_CONTROL_NAME = "__WORKFLOW_NAME_TEXT_CONTROL_NAME";
    public static final String XFORM_CONTROL_NAME = "__XFORM_CONTROL_NAME";
    public static final String XFORM_PANEL_CONTROL_NAME = "__XFORM_PANEL_CONTROL_NAME";
    public static final String TASK_INSTR_CONTROL_NAME = "__TASK_INSTR_CONTROL_NAME";

    public void onInit(ArgumentList nestedArgs) {
        super.onInit(nestedArgs);

        m_processId = nestedArgs.get("objectId");

        // Both values come from component configuration and are copied into the context by
        // updateContext.
        m_formSaveFolderPath = lookupString("formsavefolderpath");
        m_defaultFormACL = lookupString("defaultformacl");

        //render an empty xform
        hideForm();
        // With the form already hidden, the auto-launch package decides whether any form is shown;
        // a null or empty name skips straight to updateControls.
        m_InitActAutoLaunchPkgName = WorkflowUtil
                .getAutoLaunchPkgNamefromProcessId(getDfSession(), m_processId);
        if ((m_InitActAutoLaunchPkgName != null) && (m_InitActAutoLaunchPkgName.length() > 0)) {
            AttachmentState attach = findAttachmentByName(m_InitActAutoLaunchPkgName);
            //assume that the defaultInitActPkgName:m_InitActAutoLaunchPkgName is an electronice form;
            if (attach != null) {
                String formTemplateIdStr = null;
                IDfId formTemplateId = attach.getFormTemplateId();

                // A missing template id is passed on as null rather than as a string.
                formTemplateIdStr = (formTemplateId == null) ? null : formTemplateId.toString();
                try {
                    // Creates a new form instance in the configured save folder; a null result
                    // means nothing is viewed.
                    String xformObjectId = createXFormObject(formTemplateIdStr);
                    if (xformObjectId != null) {
                        // view the new form instance instead of the process object
                        ArgumentList newArgs = new ArgumentList(nestedArgs);
                        // The copied arguments drop objectId and type, so they describe the new
                        // form instance rather than the process.
                        newArgs.remove("objectId");
                        newArgs.remove("type");
                        newArgs.add("objectId", xformObjectId);
                        viewAttachment(xformObjectId, formTemplateIdStr, newArgs);
                    }
                } catch (DfException e) {
                    // A DfException here is only printed, and init still goes on to fill the
                    // controls.
                    e.printStackTrace();
                }
            }
        }
        // Runs whether or not a form was shown, so instructions, requirements and supervisor
        // always reflect the shared state.
        updateControls();
        updateContext();
    }

    private void updateContext() {
        Context ctx = getContext();
        ctx.set("formsavefolderpath", m_formSaveFolderPath);
        ctx.set("defaultformacl", m_defaultFormACL);
    }

    public void onExit() {
        super.onExit();
        if (m_processId != null) {
            // Drops the session attribute keyed by the process id, then releases the form lock.
            SessionState.removeAttribute(m_processId);
        }
        onCommitForm();
    }

    /**
     * unlocks the form held by the xform control
     */
    private void onCommitForm() {
        XForms xform = (XForms) getControl(XFORM_CONTROL_NAME, XForms.class);
        WorkflowFormsUtil.unlockForm(xform, this);
    }

    public void onChangeSupervisor(Control control, ArgumentList args) {
        m_bAssigningSupervisor = true;
        // The locator returns through onReturnChangeSupervisor, and the flag makes the following
        // onRender refresh the supervisor label.
        setComponentNested("wfuseronlylocatorcontainer", getContext(),
                new FormActionReturnListener(this, "onReturnChangeSupervisor"));
    }

    /**
     * shows the smartform on the control panel
     *
     * @param frmObjectId    - the object id or file name of the form
     * @param formTemplateId - the form template id (could be null)
     */
    public void showForm(String frmObjectId, String formTemplateId, boolean readOnly) {
        showForm(frmObjectId, formTemplateId, readOnly, false);
    }

    public void showForm(String frmObjectId, String formTemplateId, boolean readOnly,
                         boolean createAsNew) {
        // A null id is ignored, and the id already showing is not reloaded.
        if (frmObjectId == null)
            return;
        if (frmObjectId.equals(m_showingFormId))
            return;

        XForms xform = (XForms) getControl(XFORM_CONTROL_NAME, XForms.class);
        Panel panel = (Panel) getControl(XFORM_PANEL_CONTROL_NAME, Panel.class);

        WorkflowFormsUtil.showForm(xform, panel, this, frmObjectId, formTemplateId, readOnly,
                createAsNew);
        // The id is recorded only after the control has been filled.
        m_showingFormId = frmObjectId;
    }

    /**
     * hide the xform
     */
    public void hideForm() {
        XForms xform = (XForms) getControl(XFORM_CONTROL_NAME, XForms.class);
        Panel panel = (Panel) getControl(XFORM_PANEL_CONTROL_NAME, Panel.class);
        WorkflowFormsUtil.hideForm(xform, panel, this);
        m_showingFormId = null;
    }

    public void hideForm(String frmId) {
        // Hides only when frmId is the form currently shown; a null or different id leaves the
        // control as it is.
        if (frmId == null || !frmId.equals(m_showingFormId))
            return;

        hideForm();
    }

    public boolean onCancelChanges() {
        if (!super.onCancelChanges())
            return false;

        // Clearing the shown id lets a later showForm reload the form even for the same id.
        m_showingFormId = null;

        List widgets = getContainedControlsList();
        boolean result = true;
        // Only the first StartAttachment found is cancelled and its result returned; with none,
        // the result stays true.
        for (int i = 0; i < widgets.size(); i++) {
            Object widget = widgets.get(i);
            if (widget instanceof StartAttachment) {
                result = ((StartAttachment) widget).onCancelChanges();
                break;
            }
        }
        return result;
    }

    public boolean saveFormInstance() {
        XForms xform = (XForms) getControl(XFORM_CONTROL_NAME, XForms.class);
        return WorkflowFormsUtil.saveFormInstance(xform, this);
    }

    public void onRefreshData() {
        super.onRefreshData();
        updateControls();
    }

    /**
     * Determine the current state of this component to see if it can be committed
     */
    public boolean canCommitChanges() {
        if (!getIsValid())
            return false;

        StartWorkflowState state = getStartWorkflowState();
        // Only status 0 passes; 3 and 2 get their own messages, and any other non-zero value, e.g.
        // 1, is reported as an uninstalled process.
        int nState = state.getStartStatus();
        if (nState != 0) {
            if (nState == 3)
                setErrorMessage("MSG_ERR_SW_NO_EXECUTE_PERMISSION");
            else if (nState == 2)
                setErrorMessage("MSG_ERR_SW_NO_RELATE_PERMISSION");
            else
                setErrorMessage("MSG_ERR_SW_UNINSTALLED_PROCESS");

            return false;
        }

        // Every contained control that is a Component must also pass; other controls are skipped.
        Iterator iterEntries = getContainedControls();
        while (iterEntries.hasNext()) {
            Control entry = (Control) iterEntries.next();
            if (entry instanceof Component) {
                if (!((Component) entry).canCommitChanges())
                    return false;
            }
        }

        return true;
    }

    /**
     * Commit changes to the workflow state by iterating over the comittable components inside this
     * component
     */
    public boolean onCommitChanges() {
        // The form instance is saved before any contained component commits, and a failed save
        // stops the commit.
        if (!saveFormInstance())
            return false;

        Iterator iterEntries = getContainedControls();
        while (iterEntries.hasNext()) {
            Control entry = (Control) iterEntries.next();
            if (entry instanceof Component) {
                if (!((Component) entry).onCommitChanges())
                    return false;
            }
        }

        Text txtName = (Text) getControl(WORKFLOW_NAME_TEXT_CONTROL_NAME);
        if (txtName != null) {
            String sName = txtName.getValue();
            // A name field still holding the hint text, compared without case, is not taken as the
            // workflow name, so an untouched field leaves the state's name as it was.
            if (!getString("MSG_INIT_WORKFLOW_DESC_HINT").equalsIgnoreCase(sName)) {
                getStartWorkflowState().setWorkflowName(sName);
            }
        }

        return true;
    }

    /**
     * update the supervisor label control
     */
    public void onRender() {
        super.onRender();
        // Refreshes the supervisor label once after a locator return, then clears the flag so
        // later renders skip it.
        if (m_bAssigningSupervisor) {
            updateSupervisorNameControl();
            m_bAssigningSupervisor = false;
        }
    }

    public void onReturnChangeSupervisor(Form form, Map returnArgs) {
        // A null return map leaves the supervisor unchanged.
        if (returnArgs == null)
            return;

        LocatorItemResultSet results = (LocatorItemResultSet) returnArgs.get("_locator_sel");
        if ((results != null) && (results.first())) {
            List names = new ArrayList();
            String sId;
            // Collects a name for every selected row: an id beginning with "12" takes the
            // group_name column, and any other takes the user_name column.
            do {
                sId = results.getObject("r_object_id").toString();
                if (sId.startsWith("12"))//group object
                    names.add(results.getObject("group_name").toString());
                else
                    names.add(results.getObject("user_name").toString());
            } while (results.next());
            // Only the first selected name becomes the supervisor.
            if (names.size() > 0)
                getStartWorkflowState().setSupervisorName((String) names.get(0));
        }
    }

    protected boolean canChangeSupervisor() {
        if (m_bCanChangeSupervisor == null) {
            try {
                IDfSession session = getDfSession();
                // A compareTo result above zero means MIN_SERVER_VERSION ranks above the server's
                // version; together with a non-admin user that gives FALSE, and every other case
                // gives TRUE.
                if ((new Version(MIN_SERVER_VERSION).compareTo(session.getServerVersion()) > 0) &&
                        (!session.getUser(null).isSystemAdmin()))
                    m_bCanChangeSupervisor = Boolean.FALSE;
                else
                    m_bCanChangeSupervisor = Boolean.TRUE;
            } catch (DfException df) {
                throw new WrapperRuntimeException(df);
            }
        }
        // The cached Boolean is unboxed on return.
        return m_bCanChangeSupervisor;
    }

    private void setErrorMessage(String sMsgId) {
        // Sets both the component's return error and a non-fatal error with the same key.
        setReturnError(sMsgId, null, null);
        WebComponentErrorService.getService().setNonFatalError(this, sMsgId, null);
    }

    private StartWorkflowState getStartWorkflowState() {
        // Casts the top form, so this component must be hosted by an IStartWorkflowContainer or a
        // ClassCastException follows.
        IStartWorkflowContainer container = (IStartWorkflowContainer) getTopForm();
        return container.getStartWorkflowState();
    }

    /**
     * Update all the controls to reflect the current values in the workflow state object
     */
    protected void updateControls() {
        updateWorkflowInstructionsControl();
        updateRequirementsDatagrid();
        updateSupervisorNameControl();
    }

    protected void updateRequirementsDatagrid() {
        StartWorkflowState state = getStartWorkflowState();
        Datagrid grid = (Datagrid) getControl(REQUIREMENTS_GRID_CONTROL_NAME, Datagrid.class);
        // A new result set is built from the current state on each update, so refreshes pick up
        // changed requirements.
        grid.getDataProvider().setResultSet(
                new StartWorkflowRequirementsResultSet(state, getNlsClass()), null);
    }

    protected void updateSupervisorNameControl() {
        // When the supervisor cannot be changed, the whole supervisor panel is hidden instead of
        // labelled.
        if (canChangeSupervisor()) {
            StartWorkflowState state = getStartWorkflowState();
            Label label = (Label) getControl(SUPERVISOR_LABEL_CONTROL_NAME, Label.class);
            label.setLabel(state.getSupervisorName());
        } else {
            Panel panel = (Panel) getControl(SUPERVISOR_PANEL_CONTROL_NAME, Panel.class);
            panel.setVisible(false);
        }
    }

    protected void updateWorkflowInstructionsControl() {
        try {
            Label label = (Label) getControl(TASK_INSTR_CONTROL_NAME, Label.class);
            // The instruction label shows the process object's title attribute.
            IDfPersistentObject process = getDfSession().getObject(new DfId(m_processId));
            label.setLabel(process.getString("title"));
        } catch (DfException dfe) {
            // the instructions stay empty if the process can't be read
        }
    }

    private AttachmentState findAttachmentByName(String defaultInitActPkgName) {
        List attachments = getStartWorkflowState().getAttachments();
        AttachmentState attach = null;

        // Returns the first attachment whose package name equals the given name, or null when none
        // does.
        int nSize = attachments.size();
        for (int i = 0; i < nSize; i++) {
            AttachmentState state = (AttachmentState) attachments.get(i);
            if (state.getPackageName().equals(defaultInitActPkgName)) {
                attach = state;
                break;
            }
        }
        return attach;
    }

    /**
     * create a new xform instance from the given form template in the form save folder
     *
     * @param newFormTemplateId the form template id
     * @return xform object id
     * @throws DfException
     */
    private String createXFormObject(String newFormTemplateId) throws DfException {
        // Reads the save folder from configuration again rather than from m_formSaveFolderPath.
        return WorkflowFormsUtil.createFormInstance(getDfSession(), newFormTemplateId,
                lookupString("formsavefolderpath"));
    }

    public String getShowingFormId() {
        return m_showingFormId;
    }

    public String getdefaultInitActPkgName() {
        return m_InitActAutoLaunchPkgName;
    }

    /**
     * if it is an electronic form, then view content in XForm object
     *
     * @param m_objectId
     */
    private void viewAttachment(String m_objectId, String formTemplateId, ArgumentList nestedArgs) {
        boolean bXForm = false;
        IDfSession session = getDfSession();
        try {
            // A DfException during the check counts as not a form, so the object falls through to
            // the view action.
            bXForm = WorkflowFormsUtil.isFormInstance(session, m_objectId);
        } catch (DfException e) {
            // this probably could not be an xform
            bXForm = false;
        }

        boolean bNeedParentForViewing = true;
        // display xform object
        if ((bXForm) && !(EnvironmentService.getEnvironment().isPortalEnvironment())) {
            // Forms are shown inline only outside a portal environment and only for users allowed
            // to execute existing forms; otherwise an error is set and the view action is used
            // instead.
            if (WorkflowFormsUtil.canExecuteExistingForms(nestedArgs, getContext(), this)) {
                //show xform in the current container, read-only if it can't be edited
                bNeedParentForViewing = false;
                boolean bReadOnly = WorkflowFormsUtil.isLockedByOtherUser(m_objectId, this)
                        || !WorkflowFormsUtil.hasWritePermissionOnForm(m_objectId, this);
                showForm(m_objectId, formTemplateId, bReadOnly);
            } else {
                setErrorMessage("MSG_ERROR_NOT_FORM_USER");
                bNeedParentForViewing = true;
            }
        }

        if (bNeedParentForViewing) {
            // With no arguments, a new list carrying only the object id is built for the view
            // action.
            if (nestedArgs == null) {
                nestedArgs = new ArgumentList();
                nestedArgs.add("objectId", m_objectId);
            }
            // The view action runs with a fresh empty Context rather than this component's
            // context.
            ActionService.execute("view", nestedArgs, new Context(), this, null);
        }
    }
}
