/*
 * Lets a user mark themselves unavailable for workflow and name a delegated user. The form is
 * loaded from WorkflowService on init and written back on commit. The checkbox is inverted:
 * checked means unavailable. The delegated-user label holds both the display text and the value to
 * save, with the localized "not selected" message serving as the empty marker. A nested locator
 * picks the user and returns it through a callback.
 */
package com.seldevia.webcomponent.library.workflow.availability;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

import java.util.Map;

public class WorkflowAvailability extends Component
{

    /**
     * Checkbox name; a checked box stores the user as unavailable, the opposite of
     * WorkflowService's availability flag.
     */
    public static final String CONTROL_WORKFLOW_AVAILABILITY_OPTION = "workflowAvailabilityOption";
    public static final String CONTROL_WORKFLOW_DELEGATED_USER_LABEL = "workflowDelegatedUserLabel";
    public static final String CONTROL_WORKFLOW_DELEGATED_USER_LINK = "workflowDelegatedUserLink";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        initWorkflowAvailabilityControls();
    }

    public boolean canCommitChanges()
    {
        // Commit is refused only when the box is checked and the label still shows the "not
        // selected" message. For example, checked with label "jsmith" passes, while checked with
        // the default text fails.
        boolean isOn = ((Checkbox)getControl(CONTROL_WORKFLOW_AVAILABILITY_OPTION, Checkbox.class)).getValue();
        String delegatedUserLabelStr = ((Label)getControl(CONTROL_WORKFLOW_DELEGATED_USER_LABEL, Label.class)).getLabel();
        String defaultDelegatedUserLabelStr = getNlsClass().getString("MSG_DELEGATED_USER_NOT_SELECTED", LocaleService.getLocale());
        if(isOn && delegatedUserLabelStr.equals(defaultDelegatedUserLabelStr))
            return false;
        else
            return true;
    }

    public boolean onCommitChanges()
    {
        // Validation runs first so that an unavailable state without a delegate is never written
        // to WorkflowService.
        if(!canCommitChanges())
            return false;
        else
            return writeWorkflowAvailabilityPreferences();
    }

    public void onWorkflowAvailabilitySelected(Control ctl, ArgumentList args)
    {
        boolean isOn = ((Checkbox)getControl(CONTROL_WORKFLOW_AVAILABILITY_OPTION, Checkbox.class)).getValue();
        // Unchecking resets the label to the "not selected" text, so a stale delegate cannot block
        // a later commit or be saved. The link can pick a user only while the box is checked.
        if(!isOn)
            ((Label)getControl(CONTROL_WORKFLOW_DELEGATED_USER_LABEL, Label.class)).setLabel(getNlsClass().getString("MSG_DELEGATED_USER_NOT_SELECTED", LocaleService.getLocale()));
        getControl(CONTROL_WORKFLOW_DELEGATED_USER_LINK, Link.class).setEnabled(isOn);
    }

    public void onEditDelegatedUser(Control ctl, ArgumentList args)
    {
        // The nested locator's result comes back later through onReturnFromEditUser, named here as
        // the return callback.
        FormActionReturnListener listener = new FormActionReturnListener(this, "onReturnFromEditUser");
        setComponentNested("wfuseronlylocatorcontainer", args, getContext(), listener);
    }

    public void onReturnFromEditUser(Form f, Map valueListener)
    {
        if(valueListener == null)
            return;
        String selectedUser = null;
        LocatorItemResultSet locatorResult = (LocatorItemResultSet)valueListener.get("_locator_sel");
        // Only the first selected row is used; a null or empty result set leaves selectedUser
        // null.
        if(locatorResult != null && locatorResult.first())
            selectedUser = locatorResult.getObject("user_name").toString();
        // An empty or missing selection keeps the current label rather than clearing it.
        if(selectedUser != null && selectedUser.length() > 0)
            ((Label)getControl(CONTROL_WORKFLOW_DELEGATED_USER_LABEL, Label.class)).setLabel(selectedUser);
    }

    protected void initWorkflowAvailabilityControls()
    {
        Checkbox availabilityOption = (Checkbox)getControl(CONTROL_WORKFLOW_AVAILABILITY_OPTION, Checkbox.class);
        boolean isAvailable = WorkflowService.isWorkflowAvailable();
        // Inverted on purpose: available (true) leaves the box unchecked.
        availabilityOption.setValue(!isAvailable);
        Label delegatedUserLabel = (Label)getControl(CONTROL_WORKFLOW_DELEGATED_USER_LABEL, Label.class);
        String delegatedUserStr = WorkflowService.getWorkflowUnavailableDelegatedUserName();
        // A null or empty stored delegate shows the "not selected" text, which canCommitChanges
        // treats as no delegate.
        if(delegatedUserStr == null || delegatedUserStr.length() == 0)
            delegatedUserStr = getNlsClass().getString("MSG_DELEGATED_USER_NOT_SELECTED", LocaleService.getLocale());
        delegatedUserLabel.setLabel(delegatedUserStr);
        Link delegatedUserLink = (Link)getControl(CONTROL_WORKFLOW_DELEGATED_USER_LINK, Link.class);
        delegatedUserLink.setEnabled(!isAvailable);
    }

    protected boolean writeWorkflowAvailabilityPreferences()
    {
        Checkbox availabilityOption = (Checkbox)getControl(CONTROL_WORKFLOW_AVAILABILITY_OPTION, Checkbox.class);
        Label delegatedUserLabel = (Label)getControl(CONTROL_WORKFLOW_DELEGATED_USER_LABEL, Label.class);
        boolean workflowAvailable = !availabilityOption.getValue();
        // An available user is saved with a null delegate, discarding the label's text.
        String delegatedUser = workflowAvailable ? null : delegatedUserLabel.getLabel();
        try
        {
            WorkflowService.setWorkflowAvailability(workflowAvailable, delegatedUser);
            return true;
        }
        catch(DfException e)
        {
            // A DfException becomes a non-fatal form error, and the method returns false so the
            // commit is reported as failed.
            ErrorMessageService.getService().setNonFatalError(getNlsClass(), "MSG_SETTING_WORKFLOW_AVAILABILITY_FAILED", this, null, null);
        }
        return false;
    }
}
