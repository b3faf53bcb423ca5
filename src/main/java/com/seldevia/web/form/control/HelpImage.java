/*
 * Hides the image in portal environments, clearing its visible flag so it stays hidden.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.env.EnvironmentService;

public class HelpImage extends Image
{

	public boolean isVisible()
	{
		boolean value = super.isVisible();

		if (value && EnvironmentService.getEnvironment().isPortalEnvironment())
		{
			setVisible(false);
			value = false;
		}

		return value;
	}

}
