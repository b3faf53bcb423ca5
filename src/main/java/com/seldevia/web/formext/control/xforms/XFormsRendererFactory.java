/*
 * Chooses and instantiates the control tag class for an XForms element from configured mappings.
 * The constructor groups the XFormsElementMapping entries by their name attribute, in config
 * order. getWDKXFormsControlTag looks up the group for the element's local name and narrows it by
 * datatype, appearance and table flag. It then creates the chosen class reflectively through its
 * no-argument constructor.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.ui.ContextAwareGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.Group;

public class XFormsRendererFactory
{

	public XFormsRendererFactory(IConfigElement configElement)
	{
		m_controlMapping = new HashMap();
		for (Iterator iterator = configElement.getChildElements("XFormsElementMapping"); iterator.hasNext();)
		{
			IConfigElement mappingElement = (IConfigElement)iterator.next();
			String key = mappingElement.getAttributeValue("name");
			Vector vector = (Vector)m_controlMapping.get(key);
			if (vector == null)
				vector = new Vector();
			vector.add(new XFormsElementMapping(key, mappingElement));
			m_controlMapping.put(key, vector);
		}

	}

	public ControlTag getWDKXFormsControlTag(XFormsElement element)
	{
		ControlTag tag = null;
		String controlTagClassName = null;
		XFormsElementMapping xformselementmapping = null;
		String elementType = element.getElement().getLocalName();
		Vector vector = (Vector)m_controlMapping.get(elementType);
        // A single mapping for the name is used as is, whatever the element's datatype or
        // appearance. When several exist, only form controls and groups can match; any other
        // element gets null, as does a name with no mappings.
        if(vector != null)
		if (vector.size() == 1)
		{
			controlTagClassName = ((XFormsElementMapping)vector.get(0)).getControlTagClassName();
			xformselementmapping = (XFormsElementMapping)vector.get(0);
		} else
		if (element instanceof AbstractFormControl)
		{
			String datatype = ((AbstractFormControl)element).getDatatype();
			String appearance = ((AbstractFormControl)element).getAppearance();
			int mappingCount = vector.size();
			Vector mappings = new Vector();
			for (int i = 0; i < mappingCount; i++)
			{
				XFormsElementMapping mapping = (XFormsElementMapping)vector.get(i);
				// Exact datatype matches come first; only if none exist are mappings without a
				// datatype considered. E.g. for an input of datatype date and appearance full,
				// with mappings A(date, none), B(none, none), C(date, minimal), the candidates are
				// A and C, no appearance matches, and A wins as the first with no appearance.
				if (mapping.getDatatype() != null && mapping.getDatatype().equals(datatype))
					mappings.add(mapping);
			}

			if (mappings.size() == 0)
			{
				for (int i = 0; i < mappingCount; i++)
				{
					XFormsElementMapping mapping = (XFormsElementMapping)vector.get(i);
					if (mapping.getDatatype() == null || mapping.getDatatype().length() == 0)
						mappings.add(mapping);
				}

			}
			int realMappingCount = mappings.size();
			for (int i = 0; i < realMappingCount; i++)
			{
				XFormsElementMapping mapping = (XFormsElementMapping)mappings.get(i);
				if (mapping.getAppearance() != null && mapping.getAppearance().equals(appearance))
				{
					controlTagClassName = mapping.getControlTagClassName();
					xformselementmapping = mapping;
					break;
				}
			}

			if (controlTagClassName == null)
			{
				for (int i = 0; i < realMappingCount; i++)
				{
					XFormsElementMapping mapping = (XFormsElementMapping)mappings.get(i);
					if (mapping.getAppearance() != null && mapping.getAppearance().length() != 0)
						continue;
					controlTagClassName = mapping.getControlTagClassName();
					xformselementmapping = mapping;
					break;
				}

			}
		} else
		if (element instanceof Group)
		{
			Group g = (Group)element;
			String appearance = XFormsUtility.getAppearance(g);
			int mappingCount = vector.size();
			for (int i = 0; i < mappingCount; i++)
			{
				XFormsElementMapping mapping = (XFormsElementMapping)vector.get(i);
				String mappingAppearance = mapping.getAppearance();
				// Groups take the first mapping in config order that fits, so a mapping without
				// appearance listed before an exact appearance match wins over it. A table group
				// only accepts appearance-less mappings marked istable, and non-table groups whose
				// appearance is repeated or docking never fall back to appearance-less mappings.
				if (appearance != null && appearance.equals(mapping.getAppearance()))
				{
					controlTagClassName = mapping.getControlTagClassName();
					xformselementmapping = mapping;
					break;
				}
				if (mappingAppearance == null || mappingAppearance.length() == 0)
					if ((Object)g instanceof ContextAwareGroup && ((ContextAwareGroup)(Object)g).isTableGroup())
					{
						if (mapping.isTable())
						{
							controlTagClassName = mapping.getControlTagClassName();
							xformselementmapping = mapping;
							break;
						}
					} else
					if (!"repeated".equals(appearance) && !"docking".equals(appearance))
					{
						controlTagClassName = mapping.getControlTagClassName();
						xformselementmapping = mapping;
						break;
					}
			}

		}
        try
		{
			if (controlTagClassName != null)
			{
				// The class needs a no-argument constructor it can reach and must extend
				// XFormsControlTag; lookup and construction failures are rethrown as
				// WrapperRuntimeException.
				tag = (ControlTag)Class.forName(controlTagClassName).newInstance();
				((XFormsControlTag)tag).setXformsElementMapping(xformselementmapping);
			}
		}
		catch (ClassNotFoundException e)
		{
			throw new WrapperRuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new WrapperRuntimeException(e);
		}
		catch (InstantiationException e)
		{
			throw new WrapperRuntimeException(e);
		}
		return tag;
	}

	private HashMap m_controlMapping;
}
