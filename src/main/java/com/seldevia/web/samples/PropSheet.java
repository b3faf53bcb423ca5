package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Text;

/**
 * This is the Java counterpart to the form 'propSheet.jsp'.
 */
public class PropSheet extends Form
{
	//Variables which 'hold' user form-input data.
	private String m_strName = null;
	private String m_strType = null;
	private String m_strTemplate = null;
		
	//setters and getters
	public void setNameProp(String value) {m_strName = value;}
	/**
	 * These properties carry values across postings. onInit runs only once, so later changes reach
	 * them only through the onChange callbacks below.
	 */
	public String getNameProp(){return m_strName;}
	
	public void setTypeProp(String value) {m_strType = value;}
	public String getTypeProp(){return m_strType;}

	public void setTemplateProp(String value) {m_strTemplate = value;}
	public String getTemplateProp(){return m_strTemplate;}
	
	/**
	 * This callback is invoked before the form is first rendered.
	 * NOTE: This callback will NOT be invoked on subsequent Form postings.
	 */
	public void onInit(ArgumentList argList)
	{
		// The controls are filled from the properties, so the properties must be set before the
		// first render. A property left unset is passed to setValue as null.
		System.out.println("...called PropSheet.onInit");
		
		//Initialize the Text fields by getting the properties' values
		//and using setValue() on the controls. Controls are obtained
		//via getControl().
		((Text) getControl("name", Text.class)).setValue(getNameProp());
		((Text) getControl("type", Text.class)).setValue(getTypeProp());
		((Text) getControl("template", Text.class)).setValue(getTemplateProp());
	}
		
	/**
	 * Callback invoked by the Name Text field when its value changes.
	 */
	public void onChangeName(Text text)
	{
		System.out.println("...called PropSheet.onChangeName: " +
			text.getOldValue() + " => " + text.getValue());
		
		// Keeps the property in step with the control, so getNameProp returns the user's latest
		// edit.
		setNameProp(text.getValue());
	}

	/**
	 * Callback invoked by the Type Text field when its value changes.
	 */
	public void onChangeType(Text text)
	{
		System.out.println("...called PropSheet.onChangeType: " +
			text.getOldValue() + " => " + text.getValue());
		
		setTypeProp(text.getValue());
	}

	/**
	 * Callback invoked by the Template Text field when its value changes.
	 */
	public void onChangeTemplate(Text text)
	{
		System.out.println("...called PropSheet.onChangeTemplate: " +
			text.getOldValue() + " => " + text.getValue());
		
		setTemplateProp(text.getValue());
	}
}
