/*
 * Hosts the new-assembly dialog: OK turns off editing after creation, and the component shown is
 * the configured newcomponentname, or newassembly when that value is missing or empty.
 */
package com.seldevia.webcomponent.library.vdm.newassembly;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.library.create.NewDocContainer;

public class NewAssemblyContainer extends NewDocContainer
{
	private static final String DEFAULT_NEW_ASSEMBLY_COMPONENT = "newassembly";

	public NewAssemblyContainer()
	{
		super();
	}

	public void onOk(Control control, ArgumentList list)
	{
		// Set before delegating, so the base OK handling sees editing turned off.
		setEditAfterCreation(false);
		super.onOk(control, list);
	}

	protected String getNewComponentName()
	{
		String name = lookupString("newcomponentname");

		if(name == null || name.length()==0)
		{
			name = DEFAULT_NEW_ASSEMBLY_COMPONENT;
		}
		return name;
	}
}
