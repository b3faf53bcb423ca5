package com.seldevia.webcomponent.library.vdm.validate;

import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;

/**
 * This code is the container for vdm validate verification component.
 * 
 */
public class ValidateContainer extends ComboContainer
{
	/** Representation of the start page. */
	private static final String	PAGE_START	= "start";

	private static final long	serialVersionUID	= 12L;

	/**
	 * This method is called to update the controls states <br>
	 * If the contained component is on the start page, it disables the prev control button.
	 * 
	 * @exception none
	 */
	public void updateControls()
	{
		super.updateControls();

		Component containedComponent = getContainedComponent();

		if (containedComponent != null)
		{
			// The button set is chosen by the contained page alone. The start page offers Next and
			// Cancel; any other page offers only OK. Each button is both hidden and disabled so
			// the two states stay consistent.
			if ((containedComponent.getComponentPage()).equals(PAGE_START))
			{
				getControl("prev", Button.class).setVisible(false);
				getControl("next", Button.class).setVisible(true);
				getControl("ok", Button.class).setVisible(false);
				getControl("cancel", Button.class).setVisible(true);

				getControl("prev", Button.class).setEnabled(false);
				getControl("next", Button.class).setEnabled(true);
				getControl("ok", Button.class).setEnabled(false);
				getControl("cancel", Button.class).setEnabled(true);
			}
			else
			{
				getControl("prev", Button.class).setVisible(false);
				getControl("next", Button.class).setVisible(false);
				getControl("ok", Button.class).setVisible(true);
				getControl("cancel", Button.class).setVisible(false);

				getControl("prev", Button.class).setEnabled(false);
				getControl("next", Button.class).setEnabled(false);
				getControl("ok", Button.class).setEnabled(true);
				getControl("cancel", Button.class).setEnabled(false);
			}
		}
	}
}
