/*
 * Runs the first step of a new-form wizard whose contained component must implement
 * INewXFormsDocument. Its title label is taken from that component on init. Next is enabled only
 * when a matching form template exists. Pressing Next commits the step and jumps to the
 * "editxforms" component for the newly created object.
 */
package com.seldevia.webcomponent.xforms;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.WizardContainer;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.xforms.create.INewXFormsDocument;

/**
 * Wizard container for newly created xforms objects.
 */
public class NewXFormsContainer extends WizardContainer
{
    public static final String TITLE = "title";

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        Component component = getContainedComponent();
        // With no contained component the label keeps its default text; otherwise the cast
        // requires the component to implement INewXFormsDocument.
        if (component != null)
            ((Label) getControl(TITLE, Label.class)).setLabel(((INewXFormsDocument) component).getTitle());
    }

    public boolean onNextPage()
    {
        INewXFormsDocument newFormDoc = (INewXFormsDocument) getContainedComponent();
        // onCommitChanges runs only when canCommitChanges is true; if either returns false, Next
        // does nothing and the wizard stays on this page.
        if (canCommitChanges() && onCommitChanges())
        {
            ArgumentList arglist = new ArgumentList();
            arglist.replace("objectId", newFormDoc.getNewObjectId());
            // isNew and deleteOnCancel both "true" make XFormsComponent destroy the new object if
            // the user cancels before saving.
            arglist.add("isNew", "true");
            arglist.add("deleteOnCancel", "true");
            setComponentJump("editxforms", arglist, new Context());
            return true;
        }
        return false;
    }

    public void updateControls()
    {
        super.updateControls();

        getControl("next", Button.class).setVisible(true);
        getControl("prev", Button.class).setVisible(true);
        getControl("close", Button.class).setVisible(false);

        // enable stays false when the query throws or finds no id, so Next is disabled until at
        // least one qualifying dm_xfm_form exists.
        boolean enable = false;
        try
        {
            IDfId formTempl = getDfSession().getIdByQualification("dm_xfm_form where definition_state = 2");
            if (formTempl != null && !formTempl.isNull())
                enable = true;
        }
        catch (DfException e)
        {
        }

        getControl("next", Button.class).setEnabled(enable);
        getControl("prev", Button.class).setEnabled(false);

        getControl("ok", Button.class).setEnabled(false);
    }

    public String getString(String stringId)
    {
        // Only MSG_OK is remapped, so the OK button reads as Finish; every other id goes to the
        // superclass unchanged.
        if (stringId.equals("MSG_OK"))
            return super.getString("MSG_FINISH");
        else
            return super.getString(stringId);
    }
}
