/*
 * Wizard container for creating a print form. It titles itself from the contained new-document
 * component. It shows and enables Next only when a print form template at definition_state 2 is
 * found. On Next it commits the contained component and runs the "editafternew" action on the new
 * instance's id. The contained component must implement INewXFormsDocument, because onInit and
 * onNextPage both cast it without a check.
 */
package com.seldevia.webcomponent.xforms.create;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.WizardContainer;
import com.seldevia.web.formext.config.Context;

public class NewPrintFormsContainer extends WizardContainer
{

	private static final long serialVersionUID = 7768472515180607647L;

	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		// The title is set only when a component is contained; otherwise the label keeps whatever
		// it had.
		Component component = getContainedComponent();
		if (component != null)
		{
			((Label) getControl("title", Label.class)).setLabel(((INewXFormsDocument) component).getTitle());
		}
	}

	public boolean onNextPage()
	{
		// Create the new print form, then open it for editing.
		INewXFormsDocument ixfd = (INewXFormsDocument) getContainedComponent();
		// onCommitChanges runs only when canCommitChanges returns true; a false from either keeps
		// the wizard on the current page.
		if ((canCommitChanges()) && (onCommitChanges()))
		{
			ArgumentList navArgs = new ArgumentList();
			navArgs.replace("objectId", ixfd.getNewObjectId()); //$NON-NLS-1$
			navArgs.add("isNew", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			navArgs.add("deleteOnCancel", "true"); //$NON-NLS-1$ //$NON-NLS-2$

			Context context = getContext();
			ArgumentList argList = new ArgumentList();
			argList.add("objectId", ixfd.getNewObjectId()); //$NON-NLS-1$

			// The action gets the new instance id twice, in argList and in the context, together
			// with the instance type.
			context.set("type", "dm_xfm_instance"); //$NON-NLS-1$ //$NON-NLS-2$
			context.set("objectId", ixfd.getNewObjectId()); //$NON-NLS-1$

			ActionService.execute("editafternew", argList, context, this, null); //$NON-NLS-1$

			return true;
		}
		else
		{
			return false;
		}
	}

	public void updateControls()
	{
		super.updateControls();

		// determine if a valid print form template exists
		boolean isXForm = false;

		// Next is made visible, and Prev, Close and OK are hidden, before the template lookup, so
		// the button layout is the same even when the query throws.
		Button btn = (Button) getControl("next", Button.class);
		btn.setVisible(true);

		btn = (Button) getControl("prev", Button.class);
		btn.setVisible(false);

		btn = (Button) getControl("close", Button.class);
		btn.setVisible(false);

		btn = (Button) getControl("ok", Button.class);
		btn.setVisible(false);

		try
		{
			// The qualification matches the document's template query. A null or null-valued id
			// means no template exists, and a DfException is only logged; both leave isXForm false
			// and Next disabled.
			IDfId formId = getDfSession().getIdByQualification(
					"dm_xfm_form where definition_state = 2 and (template_type='print_form_profile')");
			isXForm = (formId != null && !formId.isNull());
		}
		catch (DfException ex)
		{
			DfLogger.error(this, ex.getMessage(), null, ex);
		}

		btn = (Button) getControl("next", Button.class);
		btn.setVisible(true);
		btn.setEnabled(isXForm);

		btn = (Button) getControl("prev", Button.class);
		btn.setEnabled(false);

		btn = (Button) getControl("ok", Button.class);
		btn.setEnabled(false);
	}
}
