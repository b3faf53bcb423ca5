/*
 * Holds the choices for a list-based parameter selection: an ordered list of ListValue items plus
 * a list type, PLAIN by default. Callers fill it through addListValue or setListValues, look items
 * up by value to test membership or fetch a label, and render it through toXml. clone gives a copy
 * whose list holds clones of each item, so adding or removing items in one leaves the other
 * unchanged.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueListType;
import com.seldevia.web.util.SafeHTMLString;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple data construct for list selection methods.
 */
public class ParameterValueListSelectionMethod extends TaskSpaceSelectionMethodDefinition implements IParameterValueListSelectionMethod{
	/**
	 * Subclasses pass their own type, such as DQL or CONTEXT, through the second constructor.
	 */
	protected ParameterValueListType m_listType;
	/**
	 * Not null after construction, but setListValues can replace it with any list, and every other
	 * method then uses that list directly.
	 */
	protected List<ListValue> m_listValues = null;
	
	protected ParameterValueListSelectionMethod(){
		super(ParamValueSelectionMethodType.LIST);
		m_listType = ParameterValueListType.PLAIN;
		m_listValues = new ArrayList<ListValue>();
	}
	
	protected ParameterValueListSelectionMethod(ParameterValueListType type){
		super(ParamValueSelectionMethodType.LIST);
		m_listType = type;
		m_listValues = new ArrayList<ListValue>();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#getListType()
	 */
	public ParameterValueListType getListType(){
		return m_listType;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#setListValues(java.util.List)
	 */
	public void setListValues(List<ListValue> listValues){
		// The given list itself is kept, not a copy, so later changes the caller makes to it show
		// up here.
		m_listValues = listValues;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#getListValues()
	 */
	public List<ListValue> getListValues(){
		return m_listValues;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#addListValue(com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ListValue)
	 */
	public void addListValue(ListValue value){
		m_listValues.add(value);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#getListItemCount()
	 */
	public int getListItemCount(){
		return m_listValues.size();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#isListEmpty()
	 */
	public boolean isListEmpty(){
		return m_listValues.isEmpty();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#doesValueExistInList(java.lang.String)
	 */
	public boolean doesValueExistInList(String value){
		boolean bExists = false;
		
		// Linear scan that stops at the first match; every stored item needs a non-null value,
		// because equals is called on it.
		for(ListValue listValue: m_listValues){
			if(listValue.getValue().equals(value)){
				bExists = true;
				break;
			}
		}
		
		return bExists;
	}
	
	/**
	 * Returns the label of the first item whose value equals the argument. It returns null when
	 * nothing matches or when the matching item was built without a label. The argument must not
	 * be null.
	 */
	public String getLabelFromValue(String value){
		String label = null;
		
		for(ListValue listValue: m_listValues){
			if(value.equals(listValue.getValue())){
				label= listValue.getLabel();
				break;
			}
		}
		
		return label;
	}
	
    /* (non-Javadoc)
     * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#toXml()
     */
    public String toXml(){
        StringBuffer buff = new StringBuffer();
        buff.append("<data>");
        buff.append("<type>" + m_listType.toString() + "</type>");
        buff.append("<list>");
        // Only description and value are written, each XML escaped; labels are left out of this
        // output.
        for(ListValue v: m_listValues){
        	buff.append("<list-value>");
        	buff.append("<desc>" + SafeHTMLString.escapeText(v.getDesc()) + "</desc>");
        	buff.append("<value>" + SafeHTMLString.escapeText(v.getValue()) + "</value>");
        	buff.append("</list-value>");
        }
        buff.append("</list>");
        buff.append("</data>");
        return buff.toString();
    }

	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueListSelectionMethod#clone()
	 */
	public ITaskSpaceSelectionMethodDefinition clone() throws CloneNotSupportedException
	{
		// The list is replaced before copying so the two objects never share one list; a clone of
		// a two-item list gets two fresh ListValue copies.
		ParameterValueListSelectionMethod notUsed = (ParameterValueListSelectionMethod)super.clone();
		notUsed.m_listValues = new ArrayList<ListValue>();
		
		for (ListValue value : m_listValues)
		{
			ListValue val = value.clone();
			notUsed.m_listValues.add(val);
		}
		
		return notUsed;
	}
}
