/*
 * Edits or creates one record in AppDB through a property form. onInit reads method and id, loads
 * the record in edit mode and enables delete only then; the three text fields show the name, type
 * and template. Save updates or inserts according to the stored method, and save, cancel and
 * delete all jump back to the object list. The change handlers only log the old and new values.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;

public class ObjProp extends Form
{
	private String m_strMethod      = null;
	private String m_strId          = null;

	/**
	 * Declares method and id as the parameters this form accepts.
	 */
	public String[] getParameterNames()
	{
		return new String[]
		{
			"method",
			"id"
		};
	}

	public void onInit(ArgumentList args)
	{
		System.out.println("...called ObjProp.onInit");
		// The method argument must be present, since equals is called on it without a null check.
		m_strMethod = (String) args.get("method");
		m_strId     = (String) args.get("id");
		// The create default leaves the name empty, with type "document" and template "standard
		// document"; indices 1 to 3 map to the three fields.
		String record[] = { null, null, "document", "standard document" };
		if (m_strMethod.equals("edit"))
		{
			// The id must be numeric, or new Integer throws NumberFormatException.
			record = AppDB.getDB().get(new Integer(m_strId));
			((Button) getControl("delete", Button.class)).setEnabled(true);
		}
		else
		{
			((Button) getControl("delete", Button.class)).setEnabled(false);
		}
		((Text) getControl("name", Text.class)).setValue(record[1]);
		((Text) getControl("type", Text.class)).setValue(record[2]);
		((Text) getControl("template", Text.class)).setValue(record[3]);
	}

	public void onChangeName(Text ctrl)
	{
		System.out.println("...called ObjProp.onChangeName: " + ctrl.getOldValue() + " => " + ctrl.getValue());
	}

	public void onChangeType(Text ctrl)
	{
		System.out.println("...called ObjProp.onChangeType: " + ctrl.getOldValue() + " => " + ctrl.getValue());
	}

	public void onChangeTemplate(Text ctrl)
	{
		System.out.println("...called ObjProp.onChangeTemplate: " + ctrl.getOldValue() + " => " + ctrl.getValue());
	}

	public void onClickSave(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjProp.onClickSave");
		AppDB db = AppDB.getDB();
		// The method saved in onInit decides between update and insert, so an insert takes no id.
		if (m_strMethod.equals("edit"))
		{
			db.update(
				new Integer(m_strId),
				((Text) getControl("name")).getValue(),
				((Text) getControl("type")).getValue(),
				((Text) getControl("template")).getValue()
				);
		}
		else
		{
			db.insert(
				((Text) getControl("name")).getValue(),
				((Text) getControl("type")).getValue(),
				((Text) getControl("template")).getValue()
				);
		}
		setFormJump("objList.jsp");
	}

	public void onClickCancel(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjProp.onClickCancel");
		setFormJump("objList.jsp");
	}

	public void onClickDelete(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjProp.onClickDelete");
		// Deletes by the id captured in onInit.
		AppDB.getDB().delete(new Integer(m_strId));
		setFormJump("objList.jsp");
	}

	public void onClickHelp(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjProp.onClickHelp");
		setFormNested("propSheetHelp.jsp", null);
	}
}
