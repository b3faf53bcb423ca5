package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueDqlListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueFreeFormType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueListType;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

public class TaskSpaceSelectionMethodDefinitionFactory
{


	/* =========================================================
	 * Private final constants
	 * ========================================================= */
	private static final String INVALID_TYPE_ERR                = "Failed to create selection method. Invalid type supplied for selection method.";  //$NON-NLS-1$
	private static final String EMPTY_TYPE_ERR                  = "Failed to create selection method. Type supplied cannot be empty.";              //$NON-NLS-1$
	private static final String SELECTION_TYPE_NOT_FOUND_ERR    = "Selection Method type: %s type was not found.";                                  //$NON-NLS-1$
	private static final String LIST_TYPE_NOT_FOUND_ERR         = "Selection Method List type: %s type was not found.";                             //$NON-NLS-1$
	private static final String FREEFROM_TYPE_NOT_FOUND_ERR     = "Selection Method Free Form type: %s type was not found.";                        //$NON-NLS-1$


    /*==============================================
     * Public Methods
     *============================================== */
	public static ITaskSpaceSelectionMethodDefinition getSelectionMethodDefinition(IConfigElement cfgElement, String skinName, String language) 
	throws TaskSpaceActionException
	{

		//Local Variables
		ITaskSpaceSelectionMethodDefinition selectionMethod     = null;
		ParamValueSelectionMethodType       selectionMethodType = null;

		//Determine the type of selection.
		selectionMethodType = getSelectionType(cfgElement);

		//Given the correct type, retrieve and return corresponding
		//selection method.
		switch(selectionMethodType){
			case SEARCH:   selectionMethod = getSearchSelectionMethod(cfgElement, skinName, language);   break;
			case LIST:     selectionMethod = getListSelectionMethod(cfgElement, skinName, language);     break;
			case FREEFORM: selectionMethod = getFreeFormSelectionMethod(cfgElement, skinName, language); break;
			case INPUT:    selectionMethod = getInputSelectionMethod(cfgElement, skinName, language);    break;
			// Unreachable while getSelectionType returns only these four constants; kept so a new
			// enum constant without a case fails loudly.
			default:  throw new TaskSpaceActionException(INVALID_TYPE_ERR); 
		}

		//Return
		return selectionMethod;

	}//End(getSelectionMethodDefinition)


	/*=====================================================
	 * Privates SelectionMethods
	 *===================================================== */
	/**
	 * Call will retrieve and determine the type of Selection
	 * Method to use. Selection methods are found in XML and
	 * embodied as instances of ITaskSpaceSelectionMethodDefinition.
	 * 
	 * @param selectionMethod Config element for the selection method
	 * @return the selection method type
     * @throws TaskSpaceActionException
	 * @see <tt>ITaskSpaceSelectionMethodDefinition</tt>
	 * @see <tt>IParameterValueListSelectionMethod</tt>
	 * @see <tt>ParameterValueListSelectionMethod</tt>
	 * @see <tt>IParameterValueDqlListSelectionMethod</tt>
	 * @see <tt>ParameterValueDqlListSelectionMethod</tt>
	 * @see <tt>IParameterValueSearchSelectionMethod</tt>
	 * @see <tt>ParameterValueSearchSelectionMethod</tt>
	 * @see <tt>ParameterValueFreeFormSelectionMethod</tt>
	 * @see <tt>ParameterValueInputSelectionMethod</tt>
	 */
	private static ParamValueSelectionMethodType getSelectionType(IConfigElement selectionMethod)
	throws TaskSpaceActionException
	{

		//Local Variables
		ParamValueSelectionMethodType type = null;
		String typeStr;

		//Get the element key/value pair that will
		//dictate the type of selection method and
		//return the corresponding type.
		typeStr = selectionMethod.getChildValue("type");

		// Missing or empty "type" is rejected before matching, so the comparisons below never see
		// null.
		if(typeStr == null || typeStr.length() <= 0)
			throw new TaskSpaceActionException(EMPTY_TYPE_ERR);

		//Determine the type of SelectionMethod.
		if(typeStr.equals(ParamValueSelectionMethodType.SEARCH.toString())){
			type = ParamValueSelectionMethodType.SEARCH;
		}else if(typeStr.equals(ParamValueSelectionMethodType.LIST.toString())){
			type = ParamValueSelectionMethodType.LIST;
		}else if(typeStr.equals(ParamValueSelectionMethodType.FREEFORM.toString())){
			type = ParamValueSelectionMethodType.FREEFORM;
		}else if(typeStr.equals(ParamValueSelectionMethodType.INPUT.toString())){
			type = ParamValueSelectionMethodType.INPUT;
		}else{
			// Matching is exact and case-sensitive against the enum's toString, so "search" would
			// not match if the constant prints as SEARCH.
			throw new TaskSpaceActionException
				(String.format(SELECTION_TYPE_NOT_FOUND_ERR, typeStr));
		}

		//Return the corresponding type of selection method.
		return type;

	}//End(getSelectionType)


	/**
	 * 1) Retrieves and returns search selection criteria.
	 * 2) Called By: TaskSpaceSelectionMethodDefinitionFactory.getSelectionMethodDefinition
     */
	private static ITaskSpaceSelectionMethodDefinition getSearchSelectionMethod
		(IConfigElement selectionMethod, String skinName, String language){

		//Local Variables
		IConfigElement       dataElement    = null;
		String               searchFormName = null;
		IParameterValueSearchSelectionMethod selMethodSearchDatastore;
		IParameterValueSearchSelectionMethod searchSelMethod = new ParameterValueSearchSelectionMethod();

		//Retrieve general properties.
		getCommonProperties(searchSelMethod, selectionMethod, skinName, language);

		//Check for nulls.
		if((dataElement = selectionMethod.getChildElement("data")) != null) {

			//Get the data element off of the search selection method.
			selMethodSearchDatastore  = searchSelMethod;
			// A missing "searchform" child leaves the form name null; the mappings below are still
			// set.
			searchFormName            = dataElement.getChildValue("searchform");

			//Retrieve search criteria mappings.
			ArgumentList map                = new ArgumentList();
			IConfigElement typeMapsElement  = null;
			IConfigElement pairElement      = null;
			Iterator       pairNodes        = null;

			//Check for nulls.
			if((typeMapsElement = dataElement.getChildElement("type-mappings")) != null){
				pairNodes = typeMapsElement.getChildElements();

				//Add key(s) and value(s) to ArgumentList.
				while(pairNodes.hasNext()){

					String value = null;
					String name  = null;
					// Every child of "type-mappings" is treated as a pair; children lacking
					// "map-name" or "map-value" add a null name or value.
					pairElement  = (IConfigElement) pairNodes.next();
					name         = pairElement.getChildValue("map-name");
					value        = pairElement.getChildValue("map-value");
					map.add(name, value);
				}
			}

			//Set search form name and search criteria mappings.
			selMethodSearchDatastore.setSearchFormName(searchFormName);
			selMethodSearchDatastore.setSearchTypeMappings(map);
		}

		//Return selection method
		return searchSelMethod;

	}//end (getSearchSelectionMethod)


	/**
	 * 1) Parses out and returns List Selection criteria.
	 * 2) Called By: TaskSpaceSelectionMethodDefinitionFactory.getSelectionMethodDefinition
	 */
	private static ITaskSpaceSelectionMethodDefinition getListSelectionMethod
		(IConfigElement selectionMethod, String skinName, String language) 
		throws TaskSpaceActionException {

		//Local Variables
		IParameterValueListSelectionMethod selectMethod;
		IConfigElement                      dataElement;

		//Get the data element off of the selection method.
		dataElement     = selectionMethod.getChildElement("data");

		//Get type of list selection.
		selectMethod = (IParameterValueListSelectionMethod) getListSelectionType(dataElement); 

		//Get common properties.
		getCommonProperties(selectMethod, selectionMethod, skinName, language);

		//Are there children beneath us? If so, there should be data beneath this node.
		if(dataElement != null){
			String type       = dataElement.getChildValue("type");

			//DQL specific?
			if(type.equals(ParameterValueListType.DQL.toString())){
				String dql       = dataElement.getChildValue("dql");
				String select    = dataElement.getChildValue("select");
				String desc      = dataElement.getChildValue("desc");

				//Get specific configuration properties.
				IParameterValueDqlListSelectionMethod selMethodDqlListDatastore;
				// Only safe because the DQL branch above matched; any other list type would not
				// implement the DQL interface.
				selMethodDqlListDatastore = (IParameterValueDqlListSelectionMethod) selectMethod;

				//Set specific configuration properties.
				selMethodDqlListDatastore.setDql(dql);
				selMethodDqlListDatastore.setSelectItem(select);
				selMethodDqlListDatastore.setDescValue(desc);
			}else{

				//Get the list associated with the element. From that, we
				//pull the value and description.
				IConfigElement listElement              = null;
				IConfigElement listItemElement          = null;
				IConfigElement listValueElement         = null;
				IConfigElement listDescriptionElement   = null;
				Iterator       listNodes                = null;
				// CONTEXT and PLAIN types both land here, so a CONTEXT method also receives any
				// configured list entries.
				listElement = dataElement.getChildElement("list");

				//Check for nulls.
				if(listElement != null){
					ListValue listValue = null;
					listNodes = listElement.getChildElements();

					//Add list values to value member.
					while(listNodes.hasNext()){
						listItemElement         = (IConfigElement) listNodes.next();
						listValueElement        = listItemElement.getChildElement("value"); 
						listDescriptionElement  = listItemElement.getChildElement("desc");

						//Get value.
						String value = TaskSpaceActionUtil.getElementString
							(listValueElement, skinName, language);

						//Get Description
						String description = TaskSpaceActionUtil.getElementString
							(listDescriptionElement, skinName, language);

						//Do we have a label?
						IConfigElement labelValueElement = listItemElement.getChildElement("label");

						//Check for null.
						if(labelValueElement != null){
							String label = TaskSpaceActionUtil.getElementString
								(labelValueElement, skinName, language);
							// A list item gets a label only when a "label" child exists; otherwise
							// the two-argument ListValue is used.
							listValue = new ListValue(value, description, label);
						}else{
							listValue = new ListValue(value, description);
						}

						//Add to value member.
						selectMethod.addListValue(listValue);
					}
				}
			}
		}

		return selectMethod;

	}//end (getListSelectionMethod)


	/**
	 * Retrieves the FreeForm Selection criteria.
	 * 
	 * @param selectionMethod
	 * @return
	 */
	private static  ITaskSpaceSelectionMethodDefinition getFreeFormSelectionMethod
		(IConfigElement selectionMethod, String skinName, String language) 
	throws TaskSpaceActionException
	{

		//Local Variables
		ITaskSpaceSelectionMethodDefinition freeformSelMethod     = null;
		ParameterValueFreeFormType           freeformSelMethodType = null;

		// The free-form type is the data element's "type" child, as toXml writes it; without a
		// data element it is FREEFORM.
		freeformSelMethodType = getFreeFormSelectionType(selectionMethod.getChildElement("data"));

		//Return Type.
		freeformSelMethod = new ParameterValueFreeFormSelectionMethod(freeformSelMethodType);

		//Get common properties.
		getCommonProperties(freeformSelMethod, selectionMethod, skinName, language);

		return freeformSelMethod;

	}//End(getFreeFormSelectionMethod)


	/**
	 * Retrieves the Input Selection criteria.
	 * 
	 * @param selectionMethod
	 * @return
	 */
	private static  ITaskSpaceSelectionMethodDefinition getInputSelectionMethod
		(IConfigElement selectionMethod, String skinName, String language) 
	throws TaskSpaceActionException
	{

		//Local Variables
		ITaskSpaceSelectionMethodDefinition inputSelMethod = null;

		//Get specific method.
		inputSelMethod = new ParameterValueInputSelectionMethod();

		getCommonProperties(inputSelMethod, selectionMethod, skinName, language);

		return inputSelMethod;

	}//End(getInputSelectionMethod)


	/**
	 * Sub routine of the aforementioned
	 * 'getSelectionMethodDefinition' method.
	 * 1) Sets the common framework of selection method-related
	 * properties onto the instance of the ITaskSpaceSelectionMethodDefinition.
	 * 2) Common property list as follows,
	 * <ol>
	 * <li>Name</li>
	 * <li>Associated COMPONENT id</li>
	 * <li>Label</li>
	 * <li>Tooltip</li>
	 * </ol>
	 * 
	 * @param selMethod       The requested Selection Method.
	 * @param selectionMethod Config element of the selection method.
	 * @see <tt>ITaskSpaceSelectionMethodDefinition</tt>
	 * @see <tt>IParameterValueListSelectionMethod</tt>
	 * @see <tt>ParameterValueListSelectionMethod</tt>
	 * @see <tt>IParameterValueDqlListSelectionMethod</tt>
	 * @see <tt>ParameterValueDqlListSelectionMethod</tt>
	 * @see <tt>IParameterValueSearchSelectionMethod</tt>
	 * @see <tt>ParameterValueSearchSelectionMethod</tt>
	 * @see <tt>ParameterValueFreeFormSelectionMethod</tt>
	 * @see <tt>ParameterValueInputSelectionMethod</tt>
	*/
	private static void getCommonProperties(ITaskSpaceSelectionMethodDefinition selMethod,
			IConfigElement selectionMethod, String skinName, String language) {

		//Local Variables
		String name                       = null;
		String associatedCompId           = null;
		String label                      = null;
		String tooltip                    = null;

		//Get common properties from corresponding config element.
		name             = selectionMethod.getAttributeValue("id");
		associatedCompId = selectionMethod.getChildValue("componentId");

		//Get localized label.
		label = TaskSpaceActionUtil.getElementString(selectionMethod.getChildElement("label"),
				skinName, language);

		// Get localized tooltip.
		tooltip = TaskSpaceActionUtil.getElementString(selectionMethod.getChildElement("tooltip"),
				skinName, language);

		//Set common properties on the corresponding DTO.
		selMethod.setName(name);
		selMethod.setLabel(label);
		selMethod.setTooltip(tooltip);
		selMethod.setAssociatedComponentId(associatedCompId);

	}//End(getCommonProperties)


	/**
	 * Maps the data element's "type" child to a new, empty list selection method: CONTEXT, DQL or
	 * PLAIN; any other value throws. A null "type" causes a NullPointerException.
	 */
	private static ITaskSpaceSelectionMethodDefinition getListSelectionType(IConfigElement data) 
	throws TaskSpaceActionException
	{
		//Local Variables
		ParameterValueListSelectionMethod        selectionMeth      = null; //Selection method.

		//Retrieve the type of List selection method. It can be CONTEXT,
		//DQL for DQL query-related searches or PLAIN for default key-value pair.
		String selectionTypeStr = (data != null) ? data.getChildValue("type")
				: ParameterValueListType.PLAIN.toString();

		//Check with the enumerators for match.
		if(selectionTypeStr.equals(ParameterValueListType.CONTEXT.toString())){
			selectionMeth = new ParameterValueContextSelectionMethod();
		}else if(selectionTypeStr.equals(ParameterValueListType.DQL.toString())){
			selectionMeth = new ParameterValueDqlListSelectionMethod();
		}else if(selectionTypeStr.equals(ParameterValueListType.PLAIN.toString())){
			selectionMeth = new ParameterValueListSelectionMethod();
		}else{
			throw new TaskSpaceActionException
				(String.format(LIST_TYPE_NOT_FOUND_ERR, selectionTypeStr));
		}
		
		//Return the list selection method.
		return selectionMeth; 
	}


	/**
	 * Sub routine of the aforementioned
	 * 'getSelectionMethodDefinition' method.
	 * Derives the type of FreeForm selection to be performed
	 * given a query of the corresponding XML element's value.
	 * @param selectionMethod the selection method's data element, or null
	 * @return
	 */
	private static ParameterValueFreeFormType getFreeFormSelectionType(IConfigElement selectionMethod) 
	throws TaskSpaceActionException
	{

		//Local Variables
		ParameterValueFreeFormType ffselType = null;

		//Get Freeform selection type.
		String selectionType = (selectionMethod != null) ? selectionMethod.getChildValue("type")
				: ParameterValueFreeFormType.FREEFORM.toString();

		// No null or empty check here, so a missing "type" child throws a NullPointerException.
		if(selectionType.equals(ParameterValueFreeFormType.ALIAS.toString())){
			ffselType = ParameterValueFreeFormType.ALIAS;
		}else if(selectionType.equals(ParameterValueFreeFormType.APP_PARAM.toString())){
			ffselType = ParameterValueFreeFormType.APP_PARAM;
		}else if(selectionType.equals(ParameterValueFreeFormType.FREEFORM.toString())){
			ffselType = ParameterValueFreeFormType.FREEFORM;
		}else{
			throw new TaskSpaceActionException(String.format(FREEFROM_TYPE_NOT_FOUND_ERR, selectionType));
		}

		//Return the type.
		return ffselType;

	}// End(getFreeFormSelectionType)


}//End(TaskSpaceSelectionMethodDefinitionFactory)
