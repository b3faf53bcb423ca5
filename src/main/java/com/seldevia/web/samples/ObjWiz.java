package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;

/**
 * Three-page wizard. m_strPage records the current page and selects which JSP setFormPage shows
 * next.
 */
public class ObjWiz extends Form
{
	/**
	 * Holds "name", "type" or "template". It stays null until onInit runs, so Prev or Next
	 * arriving before onInit would throw a NullPointerException on equals().
	 */
	private String m_strPage = null;

	/**
	 * This callback is invoked before the form is first rendered.
	 * NOTE: This callback will NOT be invoked on subsequent Form postings.
	 */
	public void onInit(ArgumentList argList)
	{
		System.out.println("...called ObjWiz.onInit");
		
		// Initial page is the 'name' page.
		m_strPage = "name" ;
		
		// Initialize the Text and Label fields enabling/disabling the appropriate
		// buttons.
		((Text) getControl("name", Text.class)).setValue("");
		((Text) getControl("type", Text.class)).setValue("document");
		((Text) getControl("template", Text.class)).setValue("standard document");
		((Label) getControl("warning", Label.class)).setLabel(null);
		((Button) getControl("prev", Button.class)).setEnabled(false);
		((Button) getControl("next", Button.class)).setEnabled(true);
	}
		
	/**
	 * Callback invoked by the 'name' page when its value changes.
	 */
	public void onChangeName(Text name)
	{
		System.out.println("...called ObjWiz.onChangeName: " +
							name.getOldValue() + " => " + name.getValue());
	}

	/**
	 * Callback invoked by the 'type' page when its value changes.
	 */
	public void onChangeType(Text type)
	{
		System.out.println("...called ObjWiz.onChangeType: " +
							type.getOldValue() + " => " + type.getValue());
		
		// Also initialize the 'template' Text field based on the value of this Text field.
		((Text) getControl("template")).setValue("standard " + type.getValue());
	}
	
	/**
	 * Callback invoked when 'Prev' button is pressed. This decrements the current
	 * iteration through 'Next' callbacks along with enabling/disabling the
	 * appropriate buttons.
	 */
	public void onClickPrev(Button button, ArgumentList argList)
	{
		System.out.println("...called ObjWiz.onClickPrev");
		
		// On the "name" page neither branch matches, so the page and buttons stay as they are.
		if (m_strPage.equals("type"))
		{
			m_strPage = "name";
			((Button)getControl("prev")).setEnabled(false);
			((Button)getControl("next")).setEnabled(true);
			
			setFormPage("objWizName.jsp");
		}
		else if (m_strPage.equals("template"))
		{
			m_strPage = "type";
			((Button)getControl("prev")).setEnabled(true);
			((Button)getControl("next")).setEnabled(true);
			
			setFormPage("objWizType.jsp");
		}	
			
		// The result is ignored here. The call only refreshes the warning label for the page just
		// shown.
		isValid();
	}
		
	/**
	 * Callback invoked when 'Next' button is pressed. This increments
	 * the current iteration through 'Next' callbacks along with enabling/disabling
	 * the appropriate buttons. Calls in isValid().
	 */
	public void onClickNext(Button button, ArgumentList argList)
	{
		System.out.println("...called ObjWiz.onClickNext");	
		
		// On the "template" page neither branch matches, so Next only re-validates.
		if (m_strPage.equals("name"))
		{
			m_strPage = "type";
			((Button)getControl("prev")).setEnabled(true);
			((Button)getControl("next")).setEnabled(true);
			
			setFormPage("objWizType.jsp");	
		}
		else if (m_strPage.equals("type"))
		{
			m_strPage = "template";
			((Button)getControl("prev")).setEnabled(true);
			((Button)getControl("next")).setEnabled(false);
			
			setFormPage("objWizTemplate.jsp");
		}
			
		isValid();
	}
		
	/**
	 * Callback invoked when 'Finish' button is pressed. Inserts the object entry into
	 * the database by calling upon com.seldevia.web.samples.AppDB.insert()
	 * and closes out of the Form.
	 */
	public void onClickFinish(Button button, ArgumentList argList)
	{
		System.out.println("...called ObjWiz.onClickFinish");
		
		// The insert happens only when all three fields are non-empty. Otherwise the form stays
		// open and the warning label lists what is missing.
		if (isValid())
		{
			AppDB.getDB().insert(((Text)getControl("name")).getValue(), 
									((Text)getControl("type")).getValue(),
									((Text)getControl("template")).getValue());
			
			//Exit form after inserting database entry.
			setFormReturn();		
		}
	}

	/**
	 * Callback invoked when 'Quit' button is pressed. Closes out of Form.
	 */
	public void onClickQuit(Button button, ArgumentList argList)
	{
		System.out.println("...called ObjWiz.onClickQuit");
		setFormReturn();
	}
		
	/**
	 * Helper method that determines if user form input is valid.
	 * If so, return true, else display warnings.
	 */
	protected boolean isValid()
	{
		boolean bIsValid = true;
		((Label) getControl("warning")).setLabel(null);
		
		String value_name = ((Text) getControl("name")).getValue();
		String value_type = ((Text) getControl("type")).getValue();
		String value_template = ((Text) getControl("template")).getValue();
			
		String strLabel = null;
			
		//Name is not set
		if ((value_name == null ? "" : value_name).length() == 0)
		{
			bIsValid = false;
			strLabel = "Name is not set";
		}
			
		if ((value_type == null ? "" : value_type).length() == 0)
		{
			bIsValid = false;
			// Warnings are joined with ", ", for example "Name is not set, Template is not set".
			strLabel = (strLabel == null ? "" : strLabel + ", ") + "Type is not set";
		}
			
		if ((value_template == null ? "" : value_template).length() == 0)
		{
			bIsValid = false;
			strLabel = (strLabel == null ? "" : strLabel + ", ") + "Template is not set";
		}
			
		if(!bIsValid)
			((Label) getControl("warning")).setLabel(strLabel);
			
		return bIsValid;
	}	
}
