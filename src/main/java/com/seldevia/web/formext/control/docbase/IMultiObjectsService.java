package com.seldevia.web.formext.control.docbase;

import java.util.List;

/**
 * This interface is used to look up the repository for information about the object types and lifecycles
 *
 */
public interface IMultiObjectsService {

	/**
	 * Look up the repository for the common supertype of the given list of object types.
	 * @param objectTypes list of object types
	 * @return common supertype
	 */
	public String getCommonSuperType(List<String> objectTypes);
	
	/**
	 * Returns the list of common attributes for the given supertype that are created and updated by user.
	 * @param superType supertype name
	 * @return the list of common attributes for the given supertype that are created and updated by user.
	 */
	public List<String> getVisibleCommonAttributes(String superType);
	
	/**
	 * Gets a list of applicable lifecycles
	 * @param objectTypes list of object types
	 * @return the applicable lifecycles
	 */
	public List<String> getApplicableLifecycles(List<String> objectTypes);
	
}
