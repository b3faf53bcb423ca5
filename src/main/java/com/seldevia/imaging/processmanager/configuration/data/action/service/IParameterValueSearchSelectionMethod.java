/*
 * Adds a named search form with two validity checks, plus type mappings that are set as an
 * ArgumentList and read back as a String array, as names, or per form parameter.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service;

import com.seldevia.web.common.ArgumentList;

import java.util.List;

public interface IParameterValueSearchSelectionMethod extends
		ITaskSpaceSelectionMethodDefinition {

	String getSearchFormId();
	boolean isValidSearchForm();
	boolean validateSearchForm();
	void setSearchFormName(String searchFormName);
	String getSearchFormName();
	void setSearchTypeMappings(ArgumentList searchTypeMappings);
	String[] getSearchTypeMappings();
	List<String> getTypeMappingNames();
	String getTypeMapping(String formParamName);

	
}
