/*
 * Lets a user enter an object id and open one of two property pages for it as a nested form.
 * onInit pre-fills the id field and blanks the error label. Each click handler goes through one
 * shared check. That check passes the id on as the "id" argument, or, when the id fails, writes an
 * error into the label instead of navigating.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;

public class DocbaseObjectSelect extends Form
{

	public DocbaseObjectSelect() {
	 //Default constructor.
	}

	public void onInit(ArgumentList args)
	{
		System.out.println("...called DocbaseObjectSelect.onInit");
		((Text)this.getControl("objectid", com.seldevia.web.form.control.Text.class)).setValue("09001a4d80015f96");
		((Label)this.getControl("error", com.seldevia.web.form.control.Label.class)).setLabel("");
	}


	public void onClickDocbaseAttribute(Button btn, ArgumentList args)
	{
		System.out.println("...called DocbaseObjectSelect.onClickDocbaseAttribute: " + btn.getName());
		handlePropButtonClick("docbaseAttributeProp.jsp");
	}


	public void onClickDocbaseAttributeValue(Button btn, ArgumentList args)
	{
		System.out.println("...called DocbaseObjectSelect.onClickDocbaseAttributeValue: " + btn.getName());
		handlePropButtonClick("docbaseAttributeValueProp.jsp");
	}


	
	/**
	 * Accepts the id only when it is non-null and exactly 16 characters long. So "abc" or an empty
	 * field shows the error, and no nested form opens.
	 */
	private void handlePropButtonClick(String targetURL) {

		System.out.println("...called DocbaseObjectSelect.handlePropButtonClick");
		Text objectIdTxt = (Text) this.getControl("objectid", com.seldevia.web.form.control.Text.class);
		String objectId = objectIdTxt.getValue();
		if((objectId != null) && (objectId.length() == 16))
		{
			System.out.println("...calling docbaseAttributeProp.jsp with " + objectId);
			this.setFormNested(targetURL, new ArgumentList().add("id", objectId), null );	
	    }
	    else
		{			
			Label errorLabel = (Label)this.getControl("error", com.seldevia.web.form.control.Label.class);
			errorLabel.setLabel("You need to specify a valid object id!!");
		}
		
	}

}
