package com.seldevia.webcomponent.admin.acl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class stores the validation info on group that user possibly inherits
 * access through in an ACL. 
 *  
 */
public class AccessorValidationRecord {
    /**
     * the user name and the lists of required groups and required group sets
     */
     String m_userName = null;
     ArrayList m_requiredGroupList = null;
     ArrayList m_requiredGroupSetList = null;
                     
     /**
      * Constructor
      * @param userName the user name
      * @param validationType the validation type--required group or required group set
      * @param name the dm_group name (required groups or may be a ...set name)
      */
     public AccessorValidationRecord(String userName, String validationType, String name)
     {
     	 m_userName = userName;
     	 addValidationEntry(validationType, name);
     }

	 /**
	  * Type 6 goes to the required group list; every other value, including unexpected ones, goes
	  * to the group set list. A non-numeric type throws NumberFormatException.
	  */
	 private void addValidationEntry(String validationType, String name)
	 {
	 	Integer iType = new Integer(validationType);
	 	// 6 is the required group permit type
	 	if ( iType.intValue() == 6 )
	 	{
	 		// Lists are created lazily, so either may stay null until an entry of that type is
	 		// added.
	 		if (m_requiredGroupList == null)
	 			m_requiredGroupList = new ArrayList();
	 		m_requiredGroupList.add(name);
	 	}
	 	else
	 	{
	 		if (m_requiredGroupSetList == null)
	 			m_requiredGroupSetList = new ArrayList();
	 		m_requiredGroupSetList.add(name);	
	 	}
	 }

     public String getUserName()
     {
         return m_userName;
     }
     
	 public String getRequiredGroupValidation()
	 {
		 return convertListToString(m_requiredGroupList);
	 }

	 public String getRequiredGroupSetValidation()
	 {
		 return convertListToString(m_requiredGroupSetList);
	 }
	 
	public void addGroupEntry(String validationType, String groupName)
	{
		addValidationEntry(validationType, groupName);
	}
	
	/**
	 * Joins non-null items with commas, so ["a", null, "b"] gives "a,b"; a null or empty list
	 * gives "".
	 */
	private String convertListToString(List inList)
	{
		StringBuffer buff = new StringBuffer(512);
		
		if (inList == null || inList.size() <= 0)
			return buff.toString();
			
		for(Iterator iterator=inList.iterator(); iterator.hasNext();)
		{
			String item = (String) iterator.next();
			if (item != null)
			{
				if (buff.length() > 0)
					buff.append(",");
				buff.append(item);
			}
		}

		return buff.toString();
	}
}
