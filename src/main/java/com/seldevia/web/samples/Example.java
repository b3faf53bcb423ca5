/*
 * Shows a country code only after a lookup. onInit hides the code field and its label.
 * onLookupClicked fills the field and shows both only if the code is non-empty, and cancel returns
 * from the form.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Text;

public class Example extends Form
{

	
	public void onInit(ArgumentList args)
	{
		getControl("country_code_label", com.seldevia.web.form.control.Label.class).setVisible(false);
		getControl("country_code", com.seldevia.web.form.control.Text.class).setVisible(false);
	}

	public void onLookupClicked(com.seldevia.web.form.control.Button btn, ArgumentList args)
	{
		// Enter code to lookup the country code here 
		String COUNTRY_CODE = "the country code";
		((Text)getControl("country_code")).setValue(COUNTRY_CODE);
		// An empty code keeps both controls hidden, so nothing appears when the lookup yields no
		// code.
		getControl("country_code_label", com.seldevia.web.form.control.Label.class).setVisible(COUNTRY_CODE.length()>0);
		getControl("country_code", com.seldevia.web.form.control.Text.class).setVisible(COUNTRY_CODE.length()>0);
	}

	public void onCancelClicked(com.seldevia.web.form.control.Button btn, ArgumentList args)
	{
		setFormReturn();
	}

}
