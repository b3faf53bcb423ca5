/*
 * Decides whether a multi-object selection is unsuitable and answers with the string "true" or
 * "false". evaluate reads the objectId and type of each item selected in the component's first
 * ActionMultiselect control. It then asks areObjectsFromMultiDocbase whether those ids span more
 * than one repository. Only if they do not, it asks areObjectsOfInvalidTypes whether any distinct
 * type is not a subtype of dm_sysobject.
 */
package com.seldevia.webcomponent.library.properties;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InvalidMultiObjectPropertiesEvaluator implements ILaunchComponentEvaluator
{
	/**
	 * The argument name is matched ignoring case. The result is "false" for any other name, when
	 * no ActionMultiselect is contained, or when the first one has at most one selected item.
	 */
	public String evaluate(String argumentName, String argumentValue, IConfigElement cfgElem, ArgumentList state, Context context, Component component)
	{
	String sTRUE = "true";
	String sFALSE = "false";

	String bResult = sFALSE;
	if ((argumentName != null) && argumentName.equalsIgnoreCase("invalidmultiobjs"))

	{
	    for (Iterator it = component.getContainedControls(); it.hasNext();)
	    {
	        Control ctl = (Control)it.next();
	        if (ctl instanceof ActionMultiselect)
	        {
	            if (((ActionMultiselect) ctl).getSelectedMultiselectItemSize() > 1)
	            {
	            	ActionMultiselect ams = (ActionMultiselect) ctl;
	            	List selectedItemsArgs = ams.getSelectedItemsArgs();
	            	// These are parallel arrays: index i of objIds and objTypes both come from the
	            	// argument list of the i-th selected item.
	            	String[] objIds = new String[selectedItemsArgs.size()];
	            	String[] objTypes = new String[selectedItemsArgs.size()];
	            	for (int i=0; i<selectedItemsArgs.size(); i++)
	            	{
	            		ArgumentList tempList = (ArgumentList)selectedItemsArgs.get(i);
	            		objIds[i] = tempList.get("objectId");
	            		objTypes[i] = tempList.get("type");
	            	}
	            	
	                // A repository mismatch returns at once, so the type check runs only on a
	                // selection from a single repository.
	                if (areObjectsFromMultiDocbase(objIds))
	                {
	                	return sTRUE;
	                }
	                else if (areObjectsOfInvalidTypes(objTypes, component))
	                {
	                	bResult = sTRUE;
	                }
	            }
	            // Only the first multiselect control is evaluated
	            break;
	        }
	    }
	}
	return bResult;
	}
	
	/***
	 * Checks if we have objects that originate from different repositories.
	 */
	private boolean areObjectsFromMultiDocbase(String[] objIds)
	{
		boolean bDifferent = false;
		boolean bFirst = true;
		// Reading index 0 needs at least one id; the loop then overwrites this value with the
		// docbase id of the first object.
		String firstDocbaseId = objIds[0]; 
		for (int i=0; i<objIds.length; i++)
		{
			String objId = objIds[i];
			String objDocbaseId = DfcUtils.getClientX().getId(objId).getDocbaseId();
			// Save docbase id of the first object
			if (bFirst)
			{
				bFirst = false;
				firstDocbaseId = objDocbaseId;
			}
			// Docbase id differs from the first one
			else if ((firstDocbaseId == null && objDocbaseId != null) ||
					(firstDocbaseId != null && !firstDocbaseId.equals(objDocbaseId)))
			{
				// Example: docbase ids A, A, B return true on the third id, while a null first id
				// matches only later nulls.
				return true;
			}
		}
		// objIds contained objects of the same repository
		return bDifferent;
	}

	/***
	 * Checks if any of the object types is not a subtype of dm_sysobject.
	 */
	private boolean areObjectsOfInvalidTypes(String[] objTypes, Component requestingComponent)
	{
		boolean bIncompatible = false;
		
		// Removing duplicates first means each distinct type is checked once; the loop keeps going
		// after a type fails.
		List excludeObjTypes = removeDuplicateObjectTypes(objTypes);
		for (int i=0; i<excludeObjTypes.size(); i++)
		{
			String dfObjType = (String)excludeObjTypes.get(i);
			if (!TypeUtil.isSubtypeOf(dfObjType, "dm_sysobject"))
			{
				bIncompatible = true;
			}
		}
		return bIncompatible;
	}
	
	/***
	 * Remove duplicate object type names from the specified array.
	 */
	private List<String> removeDuplicateObjectTypes(String[] objTypes) 
	{
		List excList = new ArrayList();
		for (int i=0; i<objTypes.length; i++)
		{
			String objType = objTypes[i];
			// contains compares with equals, so the list keeps first-occurrence order; for
			// example, types x, y, x yield x, y.
			if (!excList.contains(objType))
			{
				excList.add(objType);
			}
		}
		return excList;
	}
}
