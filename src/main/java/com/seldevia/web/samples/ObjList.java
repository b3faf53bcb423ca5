/*
 * Handles the buttons of an object list by logging each click and switching to another form. Edit
 * and create jump to the property page, passing method "edit" with the row id or method "create"
 * with no id. The property sheet, wizard and example forms are opened nested instead.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;

public class ObjList extends Form
{
	public void onInit(ArgumentList args)
	{
		System.out.println("...called ObjList.onInit");
	}

	public void onClickEdit(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjList.onClickEdit: " + btn.getName());
		// Passes the row id from the event arguments, together with method "edit", so the property
		// form loads that record.
		setFormJump("objProp.jsp", new ArgumentList()
		.add("id", args.get("id"))
		.add("method", "edit"));
	}

	public void onClickPropsheet(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjList.onClickPropsheet: " + btn.getName());
		// Passes the same id and method as edit, but nests the sheet instead of jumping.
		setFormNested("objPropSheet.jsp", new ArgumentList()
			.add("id", args.get("id"))
			.add("method", "edit"),
			null );
	}

	public void onClickFilter(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjList.onClickFilter");
	}

	public void onClickCreate(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjList.onClickCreate");
		// Passes no id, so the property form starts from its default record.
		setFormJump("objProp.jsp", new ArgumentList()
		.add("method", "create"));
	}

	public void onClickWiz(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjList.onClickWiz");
		setFormNested("objWizName.jsp", null);
	}

	public void onClickExample(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjList.onClickExample");
		setFormNested("example.jsp", null);
	}
}
