/*
 * Dialog container for assigning tabs to a role. onInit loads the configured contained component
 * and titles the dialog with the role name. Commit failures are caught and shown in an error
 * label. onOk returns to the caller only after a successful commit.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.util.StringUtil;

public class AssignTabsContainer extends DialogContainer
{
    public static final String TITLE = "title";

    public static final String CONTROL_LABEL_ERROR = "errormsglbl";

    public static final String CONTROL_ROLENAME = "rolename";

    public static final String CONTROL_TITLE = "title";

    public static final String MSG_TITLE = "MSG_TITLE";

    public void onInit(ArgumentList args)
    {
        // The contained component is set from configuration before super.onInit, which uses the
        // "component" argument to load it.
        args.replace("component", lookupString("contains.component"));

        super.onInit(args);

        Label title = (Label) getControl(CONTROL_TITLE, Label.class);
        String label = getString(MSG_TITLE);
        // The "%1" in MSG_TITLE becomes the "rolename" argument.
        label = StringUtil.replace(label, "%1", args.get(CONTROL_ROLENAME));
        title.setLabel(label);

        displayError("", false);

    }

    public boolean onCommitChanges()
    {
        boolean ok = false;
        try
        {
            ok = super.onCommitChanges();
        }
        catch(Exception e)
        {
            Trace.error("Failed to assign tabs to the role", e);
            // Any exception from the contained commit becomes a visible message, and the dialog
            // stays open.
            displayError(getString("MSG_ASSIGNTABS_ERROR") + ". " + e.getLocalizedMessage(), true);
            ok = false;
        }        
        
        return ok;
    }

    public void onOk(Control ctl, ArgumentList args)
    {
        // When the commit fails the dialog stays open, showing the error from onCommitChanges.
        if(canCommitChanges() && onCommitChanges())
        {
            if (getTopForm().getCallerForm() != null)
                setComponentReturn();
        }
    }

    private void displayError(String strError, boolean bVisible)
    {
        Label label = (Label) getControl(CONTROL_LABEL_ERROR, Label.class);
        label.setLabel(strError);
        label.setVisible(bVisible);
    }
}
