/*
 * Joins the list and dependant contracts and adds paired accessors for a DQL string, a select item
 * and a description value.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

public interface IParameterValueDqlListSelectionMethod extends
		IParameterValueListSelectionMethod, IParameterValueDependant {

	void setDql(String dql);
	String getDql();
	
	void setSelectItem(String selectItem);
	String getSelectItem();

	void setDescValue(String descValue);
	String getDescValue();

}
