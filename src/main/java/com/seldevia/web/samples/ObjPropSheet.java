/*
 * Property sheet version of the record editor. Instead of separate text fields it reads and writes
 * name, type and template through one PropSheet control, and it ends every save, cancel and delete
 * with setFormReturn rather than a jump. onInit fills the sheet and enables delete only when the
 * method is "edit".
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;

public class ObjPropSheet extends Form
{
	private String m_strMethod      = null;
	private String m_strId          = null;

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
		System.out.println("...called ObjPropSheet.onInit");
		m_strMethod = (String) args.get("method");
		m_strId     = (String) args.get("id");
		String record[] = { null, null, "document", "generic document" };
		// As in ObjProp, the method argument must be present and, in edit mode, the id must be
		// numeric.
		if (m_strMethod.equals("edit"))
		{
			record = AppDB.getDB().get(new Integer(m_strId));
			// The sheet is filled only in edit mode; in create mode it keeps whatever values it
			// starts with.
			PropSheet ctrl = (PropSheet) getControl("prop", PropSheet.class);
			ctrl.setNameProp(record[1]);
			ctrl.setTypeProp(record[2]);
			ctrl.setTemplateProp(record[3]);
			((Button) getControl("delete", Button.class)).setEnabled(true);
		}
		else
		{
			((Button) getControl("delete", Button.class)).setEnabled(false);
		}
	}

	public void onClickSave(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjPropSheet.onClickSave");
		AppDB db = AppDB.getDB();
		PropSheet ctrl = (PropSheet) getControl("prop");
		// Update or insert is chosen by the method stored in onInit, and the values come from the
		// sheet, not from text fields.
		if (m_strMethod.equals("edit"))
		{
			db.update(
				new Integer(m_strId),
				ctrl.getNameProp(),
				ctrl.getTypeProp(),
				ctrl.getTemplateProp()
				);
		}
		else
		{
			db.insert(
				ctrl.getNameProp(),
				ctrl.getTypeProp(),
				ctrl.getTemplateProp()
				);
		}
		// Returns to the calling form instead of jumping to a named page.
		setFormReturn();
	}

	public void onClickCancel(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjPropSheet.onClickCancel");
		setFormReturn();
	}

	public void onClickDelete(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjPropSheet.onClickDelete");
		AppDB.getDB().delete(new Integer(m_strId));
		setFormReturn();
	}

	public void onClickHelp(Button btn, ArgumentList args)
	{
		System.out.println("...called ObjProp.onClickHelp");
		setFormNested("propSheetHelp.jsp", null);
	}
}
