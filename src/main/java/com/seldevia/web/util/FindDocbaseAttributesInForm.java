/*
 * Visitor that collects form controls of one configured class whose getAttribute value equals one
 * of a set of searched names. Each visit loads that class by name, calls getAttribute by
 * reflection on controls of that class and stores the control under the matching value. After
 * traversal, getAttributeValue or getAttributeValues read the collected map.
 */
package com.seldevia.web.util;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FindDocbaseAttributesInForm implements IVisitor
{

	private HashMap m_attributeControls = null;

	private String[] m_AttrSearchedFor=null;

	private String m_controlType = null;

	private String METHOD_GETATTRIBUTE = "getAttribute";

	public FindDocbaseAttributesInForm(String[] AttrArray,String controlType)
	{
		m_AttrSearchedFor=null;
		if (AttrArray != null)
		{
			// The names are copied into a new array, so later changes to the caller's array do not
			// change what is matched.
			m_AttrSearchedFor= new String[AttrArray.length];
			if(AttrArray.length>0)
				System.arraycopy(AttrArray,0,m_AttrSearchedFor,0,AttrArray.length);
		}
		m_attributeControls = new HashMap(10);
		m_controlType = controlType;
	}

	public boolean visit(Control ctl)
	{
		try
		{
			Class controlClass = Class.forName(m_controlType);
			if (controlClass.isInstance(ctl))
			{
				for (int i=0;i<m_AttrSearchedFor.length;i++)
				{
					String attrName=m_AttrSearchedFor[i];
					// The method is looked up on the configured class, not on the control's
					// runtime class, and takes no arguments.
					Method m = controlClass.getMethod(METHOD_GETATTRIBUTE, null);
					String attrValue = (String)m.invoke(ctl, null);
					if(attrValue.equals(attrName))
					{
						// If two controls return the same value, the later one replaces the
						// earlier one in the map.
						m_attributeControls.put(attrValue,ctl);
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			throw new WrapperRuntimeException("Control class not found", e);
		}
		catch (NoSuchMethodException e)
		{
			throw new WrapperRuntimeException("Control method not found", e);
		}
		catch (IllegalAccessException e)
		{
			throw new WrapperRuntimeException("Control method not accessible", e);
		}
		catch (InvocationTargetException e)
		{
			throw new WrapperRuntimeException("Control method not accessible", e);
		}
		return true;
	}

	public Map getAttributeValues()
	{
		return m_attributeControls;
	}
	
	public Control getAttributeValue(String m_attrName)
	{
		Control ctl=null;		
		if(m_attributeControls!=null)
		 ctl = (Control)m_attributeControls.get(m_attrName);
		return ctl;
		
	}
	
}
