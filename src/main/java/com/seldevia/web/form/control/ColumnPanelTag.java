package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.IDataboundControl;
import com.seldevia.web.form.control.databound.IDataboundControlTag;

import java.io.IOException;
import java.util.Set;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Represents a Panel used to hide or show the body depending on whether or not the column represented
 * by the body of the ColumnPanel is visible in the GridTable to which it is bound. Used to implement
 * the personalizable columns functionality on GridTable.
 *
 */

public class ColumnPanelTag
extends PanelTag {

	// internal state
	private String        m_strColumnName = null;
	private boolean       m_bColumnVisible = true;

	public void setColumnname(String strColumnName) {
		m_strColumnName     = strColumnName;
	}
	public String getColumnname() {
		return m_strColumnName;
	}

	public void release() {
		super.release();
		m_strColumnName     = null;
	}

	public int doStartTag()
	throws JspTagException
	{
		ColumnPanel panel = (ColumnPanel) getControl();
                // Reset on each start because the same tag instance may be reused for another
                // column panel.
                m_bColumnVisible = true;

		Tag                 tag   = null;
		IDataboundControl   idbc = null;
		Set		    mapVisibleColumns = null;

		tag = findAncestorWithClass(this, IDataboundControlTag.class);
		if (tag != null)
		{
		    idbc =
			(IDataboundControl)((ControlTag)tag).getControl();
		    mapVisibleColumns = idbc.getVisibleColumns();
		    // When the bound control reports no visible-column set, the column counts as visible.
		    if (mapVisibleColumns != null)
		    {
			m_bColumnVisible =
			    mapVisibleColumns.contains(panel.getColumnName());
		    }
		}

		if (!panel.isVisible() || !m_bColumnVisible)
		{
		    return SKIP_BODY;
		}

	    return EVAL_BODY_BUFFERED;
	}

	protected Class getControlClass()
	{
		return ColumnPanel.class;
	}

	protected void setControlProperties(Control control)
	{
		super.setControlProperties(control);

		ColumnPanel columnPanel = (ColumnPanel) control;

		columnPanel.setColumnName(m_strColumnName);
	}

	protected void renderBody(Form form, Panel panel)
	throws IOException
	{
		// Buffered body content is discarded for a hidden panel or a hidden column, so nothing is
		// written for it.
		if (!panel.isVisible() || !m_bColumnVisible)
		{
			bodyContent.clearBody();
		}
	}

}
