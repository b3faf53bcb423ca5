/*
 * Adds to the base selection method a ParameterValueListType and a ListValue list that is set
 * whole or appended to singly, with queries for value membership, count, emptiness and labels.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ListValue;

import java.util.List;

public interface IParameterValueListSelectionMethod extends ITaskSpaceSelectionMethodDefinition {

	ParameterValueListType getListType();
	void setListValues(List<ListValue> listValues);
	List<ListValue> getListValues();
	void addListValue(ListValue listValue);
	boolean doesValueExistInList(String itemValue);
	int getListItemCount();
	boolean isListEmpty();
	String getLabelFromValue(String itemValue);

	
}
