/*
 * Form class behind the page that PostedFormclass opens with setFormNested, whose lifecycle
 * callbacks call the Form base versions before printing the class name. Help nests a further help
 * page, Return calls setFormReturn, and ReturnJump names PostedFormclassJump as the form class in
 * a request attribute before a return-jump to postedFormclassJump.jsp.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;

import javax.servlet.jsp.PageContext;

/**
 * This is the Java counterpart to the form 'postedFormclassNest.jsp'. It
 * demonstrates using jump and nested form functionality. 
 *
 */
public class PostedFormclassNest extends Form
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

	public void onClickReturn(Button sender, ArgumentList args)
	{
		System.out.println("...called onClickReturn");
		setFormReturn();
	}

	public void onClickReturnJump(Button sender, ArgumentList args)
	{
		System.out.println("...called onClickReturnJump");
		// PostedFormclass sets this same request attribute before its own jump, naming the form
		// class for the target page.
		getPageContext().setAttribute("__dmfFormClass", PostedFormclassJump.class.getName(), PageContext.REQUEST_SCOPE);
		setFormReturnJump("postedFormclassJump.jsp");
	}
}
