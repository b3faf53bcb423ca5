/*
 * Creates a document through the inherited container, turning off edit-after-creation just before
 * the inherited OK handling runs.
 */
package com.seldevia.webcomponent.library.httpcreate;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.library.create.NewDocContainer;

/**
 * Creates an HTTP NEW document with content.
 */
public class NewHttpDocContainer extends NewDocContainer
{
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
	}

	public void onOk(Control control, ArgumentList args)
	{
		// Set before delegating, so the flag is already in place when the parent's OK handling
		// runs.
		setEditAfterCreation(false);
		super.onOk(control, args);
	}
}
