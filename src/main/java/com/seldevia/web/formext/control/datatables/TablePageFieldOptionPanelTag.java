/*
 * JSP tag that creates a TablePageFieldOptionPanel and prepares it. doStartTag computes the
 * panel's visibility and registers it as a form control listener, and doInitBody removes earlier
 * children before the body builds them.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.PanelTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * TableFieldsOption jsp tag.
 */
public class TablePageFieldOptionPanelTag extends PanelTag
{
	/** 
	 *  Empties the contained controls, then calls the super 
	 *  during the body init phase.
	 */
	
	public void doInitBody() throws JspException
	{
		TablePageFieldOptionPanel panel = (TablePageFieldOptionPanel)getControl();
		panel.removeContainedControls(); 

		super.doInitBody();
	}

	public int doStartTag() throws JspTagException
	{
		TablePageFieldOptionPanel panel = (TablePageFieldOptionPanel)getControl();
		try
		{
			// A DfException is printed and swallowed so the tag still renders, and the panel keeps
			// whatever visibility it had before.
			panel.initVisible();
		}
		catch(DfException dfe)
		{
			dfe.printStackTrace();
		}
		Form form = getForm();
		form.addControlListener(panel);

		return super.doStartTag();
	}

	protected Class getControlClass()
	{
		return TablePageFieldOptionPanel.class;
	}

	public static int m_index;
	
}
