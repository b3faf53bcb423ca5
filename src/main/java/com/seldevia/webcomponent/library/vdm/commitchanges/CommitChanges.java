/*
 * Adds a discard handler to the inherited check-in form that returns from the top form.
 */
package com.seldevia.webcomponent.library.vdm.commitchanges;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.library.checkin.Checkin;

public class CommitChanges extends Checkin
{
	/**
	 * The control and arguments are not used.
	 */
	public void onDiscard(Control control, ArgumentList args)
	{
		getTopForm().setFormReturn();
	}
}
