/*
 * Lazily creates and caches a formatter control, then sets its column name from the datafield on
 * every getControl call; names pass through the formatter's normalizeName before reaching the
 * parent tag.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.StringLengthFormatterTag;

/**
 *  Client value formatter control tag.
 */
public class XFormsListValueFormatterTag extends StringLengthFormatterTag
{
	Control m_control;

	protected Class getControlClass()
	{
		return XFormsListValueFormatter.class;
	}

	public Control getControl()
	{
		if (m_control == null)
		{
			m_control = createControl();
		}

		// Reapplied on every call, so a datafield changed after creation still reaches the cached
		// control.
		if (m_control != null)
		{
			((XFormsListValueFormatter)m_control).setColumnName(getDatafield());
		}
		
		return m_control;
	}

	public void setName(String name)
	{
		super.setName(XFormsListValueFormatter.normalizeName(name));
	}
}
