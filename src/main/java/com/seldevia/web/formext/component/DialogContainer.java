package com.seldevia.web.formext.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;

/**
 * A container shown as a dialog around one contained component, with OK, Cancel, Close and Help
 * buttons. OK commits the changes of the contained component (after validating it) and Cancel
 * cancels them; either returns from the dialog when the contained component did its part. Close
 * returns without committing or cancelling.
 */
public class DialogContainer extends Container
{
    /**
     * The names of the dialog buttons.
     */
    protected static final String CONTROL_OK = "ok";
    protected static final String CONTROL_CANCEL = "cancel";
    protected static final String CONTROL_HELP = "help";

    public DialogContainer()
    {
    }

    public void onInit(ArgumentList args)
    {
        // Only defers to Container.
        super.onInit(args);
    }

    /**
     * Whether the contained component can commit its changes now.
     */
    public boolean canCommitChanges()
    {
        Component component = getContainedComponent();
        return component != null && component.canCommitChanges();
    }

    /**
     * Validates the contained component and, when it is valid, commits its changes.
     * @return true if the changes were committed
     */
    public boolean onCommitChanges()
    {
        Component component = getContainedComponent();
        if (component == null)
            return false;
        // Validation comes first, so an invalid component never reaches onCommitChanges.
        component.validate();
        if (!component.getIsValid())
            return false;
        return component.onCommitChanges();
    }

    /**
     * Whether the contained component can cancel its changes now.
     */
    public boolean canCancelChanges()
    {
        Component component = getContainedComponent();
        return component != null && component.canCancelChanges();
    }

    /**
     * Cancels the changes of the contained component.
     * @return true if the changes were cancelled
     */
    public boolean onCancelChanges()
    {
        Component component = getContainedComponent();
        return component != null && component.onCancelChanges();
    }

    /**
     * Handles the OK button: commits the changes and returns from the dialog.
     */
    public void onOk(Control control, ArgumentList args)
    {
        // onCommitChanges runs only when canCommitChanges is true, and the dialog returns only on
        // a successful commit; a failed commit leaves it open.
        if (canCommitChanges() && onCommitChanges())
            setComponentReturn();
    }

    /**
     * Handles the Cancel button: cancels the changes and returns from the dialog, unsuccessful.
     */
    public void onCancel(Control control, ArgumentList args)
    {
        if (canCancelChanges() && onCancelChanges())
        {
            // Set before setComponentReturn so the value is already in place when the component
            // returns.
            setReturnValue(SUCCESS_ON_RETURN, "false");
            setComponentReturn();
        }
    }

    /**
     * Handles the Close button: returns from the dialog as it is.
     */
    public void onClose(Control control, ArgumentList args)
    {
        // Neither commits nor cancels, and leaves SUCCESS_ON_RETURN as it is.
        setComponentReturn();
    }

    /**
     * Enables the OK and Cancel buttons as far as the contained component can commit or cancel its
     * changes.
     */
    public void updateControls()
    {
        super.updateControls();
        Component component = getContainedComponent();
        // Without a contained component, the OK and Cancel buttons keep their current state.
        if (component != null)
        {
            getControl(CONTROL_OK, Button.class).setEnabled(canCommitChanges());
            getControl(CONTROL_CANCEL, Button.class).setEnabled(canCancelChanges());
        }
        // Runs whether or not there is a contained component.
        initHelpButton();
    }

    /**
     * Hides the Help button in a portal, where the portal gives the help.
     */
    protected void initHelpButton()
    {
        if (EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            Button helpButton = (Button)getControl(CONTROL_HELP, Button.class);
            helpButton.setVisible(false);
        }
    }
}
