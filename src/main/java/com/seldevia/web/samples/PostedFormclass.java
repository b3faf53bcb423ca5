package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;

import javax.servlet.jsp.PageContext;

/**
 * This is the Java counterpart to the form 'postedFormclass.jsp'. It
 * demonstrates using jump and nested form functionality.
 *
 */
public class PostedFormclass extends Form
{
	/**
	 * Each lifecycle override calls super first, so the base Form work runs before the trace line.
	 */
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
	
	public void onClickJump(Button sender, ArgumentList args)
	{
		// __dmfFormClass names the form class of the jump target page
		System.out.println("...called PostedFormclass.onClickJump");
		// The attribute is set before setFormJump and in request scope, so it applies only to the
		// request that performs this jump.
		getPageContext().setAttribute("__dmfFormClass", PostedFormclassJump.class.getName(), PageContext.REQUEST_SCOPE);
		setFormJump("postedFormclassJump.jsp");
	}

	public void onClickNest(Button sender, ArgumentList args)
	{
		// __dmfFormClass names the form class of the nested target page
		System.out.println("...called PostedFormclass.onClickNest");
		// Same pattern as onClickJump, but the target is nested rather than jumped to.
		getPageContext().setAttribute("__dmfFormClass", PostedFormclassNest.class.getName(), PageContext.REQUEST_SCOPE);
		setFormNested("postedFormclassNest.jsp", null);		
	}
}
