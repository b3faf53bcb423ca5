/*
 * Form class behind the jump target page: its lifecycle callbacks call the Form base versions
 * first and then print the class name, Help opens a help page as a nested form, and Return jumps
 * back to postedFormclass.jsp.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;

/**
 * This is the Java counterpart to the form 'postedFormclassJump.jsp'. It
 * demonstrates using jump and nested form functionality. 
 *
 */
public class PostedFormclassJump extends Form
{
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		System.out.println("Called onInit for " + getClass().getName());	
	}

	public void onRender()
	{
		super.onRender();
		System.out.println("Called onRender for " + getClass().getName());	
	}

	public void onExit()
	{
		super.onExit();
		System.out.println("Called onExit for " + getClass().getName());	
	}
	
	public void onClickHelp(Button sender, ArgumentList args)
	{
		System.out.println("...called onClickHelp");
		setFormNested("propSheetHelp.jsp", null);
	}

	/**
	 * Unlike PostedFormclassNest.onClickReturn, this jumps to a named page rather than calling
	 * setFormReturn.
	 */
	public void onClickReturn(Button sender, ArgumentList args)
	{
		System.out.println("...called onClickReturn");
		setFormJump("postedFormclass.jsp");
	}
}
