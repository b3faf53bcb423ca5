/*
 * JSP tag that creates a TrafficLightIcon and sets its level from a data field when one is given,
 * and otherwise from m_strValue.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.services.collaboration.TrafficLight;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ImageTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class TrafficLightIconTag extends ImageTag
{

	public TrafficLightIconTag()
	{
        m_strValue = null;
	}

	protected Class getControlClass()
	{
		return TrafficLightIcon.class;
	}

	protected boolean isDatafieldHandlerClass(Class tagClass)
	{
		return tagClass.equals(TrafficLightIconTag.class);
	}

	/**
	 * Empty override, so nothing is written when the tag starts.
	 */
	protected void renderStart(JspWriter writer) throws IOException, JspTagException
	{
	}

	protected void setControlProperties(Control control)
	{
		super.setControlProperties(control);
		TrafficLightIcon icon = (TrafficLightIcon)control;

		// A data field that resolves to null sets the icon to NONE's string form. Without a data
		// field, m_strValue is used if set, and otherwise the icon's value is left as it is.
		if((getDatafield() != null) && (isDatafieldHandlerClass(TrafficLightIconTag.class)))
		{
			String strValue = resolveDatafield(getDatafield());
			if (strValue != null)
			{
				icon.setValue(strValue);
			}
			else
			{
				icon.setValue(TrafficLight.NONE.toString());
			}
		}
		else if (m_strValue != null)
		{
					icon.setValue(m_strValue);
		}
	}

	/**
	 * Clears m_strValue as well, so a reused tag instance does not carry a value into its next
	 * use.
	 */
	public void release()
	{
		super.release();
		m_strValue = null;
	}

	protected String getValue()
	{
		return m_strValue;
	}

    private String m_strValue = null;
}
