/*
 * Dialog container that runs the standard container initialisation, then initialises its current
 * component.
 */
package com.seldevia.webcomponent.environment.preferences.format;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.DialogContainer;

public class FormatPreferencesContainer extends DialogContainer {
	public FormatPreferencesContainer() {
	}

	public void onInit(ArgumentList args) 
	{
		super.onInit(args);
		initCurrentComponent();
	}

}
