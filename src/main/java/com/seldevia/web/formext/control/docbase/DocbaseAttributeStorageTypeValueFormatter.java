/*
 * Turns the stored `a_storage_type` code into a display label. The label comes from the
 * repository's `dm_store` type description, which holds parallel repeating attributes
 * `map_data_string` (codes) and `map_display_string` (labels). Both public
 * `getAttributeDisplayValue` overloads, one for a single object and one for a selection of
 * objects, route the lookup through `getStoreDescription`. When the code has no label, they fall
 * back to the raw code. For several objects with differing values, a localized "multiple values"
 * message is shown instead.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;

import java.util.List;

public class DocbaseAttributeStorageTypeValueFormatter implements IDocbaseAttributeValueFormatter, IMultiObjectsDocbaseAttributeValueFormatter
{
    /**
     * Constant defines attribute storage type name "a_storage_type"
     */
    private static final String STORAGE_TYPE_ATTRIBUTE = "a_storage_type";
    
    /**
     * Resource bundle used only for the `MSG_MULTIPLE_VALUES` text in the multi-object overload.
     */
    private NlsResourceBundle              m_nlsResourceClass = new NlsResourceBundle(
    	"com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");

    /**
     * Default constructor
     */
    public DocbaseAttributeStorageTypeValueFormatter()
    {
        super();
    }

    /**
     * Returns the display value of the storage type of a single object.
     * 
     * @param strAttrName
     * @param objDocbaseObject
     * @return String
     */
    public String getAttributeDisplayValue(String strAttrName, DocbaseObject objDocbaseObject)
    {
        String strValue = "";
        String strStorageCode = "";
        // For any other attribute name, both strings stay empty, so this overload returns "".
        if (strAttrName.equals(STORAGE_TYPE_ATTRIBUTE))
        {
        	try
            {
                IDfPersistentObject dfObject = objDocbaseObject.getDfObject();
                // Objects that are not sysobjects have no storage type read here, so the result is
                // "".
                if (dfObject instanceof IDfSysObject)
                {
                    IDfSysObject sysObj = (IDfSysObject) dfObject;
                    strStorageCode = sysObj.getStorageType();
                    strValue = getStoreDescription(strStorageCode, dfObject);
                }
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Could not determine storage type", e);
            }
        }
        // A null or empty label means the code is not mapped in `dm_store`, so the raw code is
        // shown instead.
        if (strValue != null && strValue.length() > 0 )
        {
            return strValue;
        }
        else
        {
            return strStorageCode;
        }
    }
    
    /**
     * Returns the display value of the storage type of multiple objects.
     * 
     * @param strAttrName
     * @param objDocbaseMultiObjects
     * @return String
     */
    public String getAttributeDisplayValue(String strAttrName, DocbaseMultiObjects objDocbaseMultiObjects)
    {
        String strValue = null;
    	String strStorageCode = "";
    	String strOutputStorageDescription = "";
        // Unlike the single-object overload, any other attribute name yields null here.
        if (STORAGE_TYPE_ATTRIBUTE.equals(strAttrName))
        {
        	List varValues = objDocbaseMultiObjects.getAttrValues(strAttrName);
            if(DocbaseAttributeValueUtility.hasMultipleValues(varValues))
            {
                // When the selected objects do not share one storage code, no lookup is done and
                // the localized message is returned.
                strValue = m_nlsResourceClass.getString("MSG_MULTIPLE_VALUES" , LocaleService.getLocale());
        	}
            else
   	        {
            	Object objStorageType = varValues.get(0);
            	if(objStorageType != null)
            	{
            		try
            		{
            			// Only the first object is used, and only to reach a session. The code
            			// itself comes from the shared attribute value.
            			Object objDfObjectTemp = objDocbaseMultiObjects.getDfPersistentObjectsList().get(0);
            			if(objDfObjectTemp instanceof IDfPersistentObject)
                        {
            				IDfPersistentObject dfPersistentObject = (IDfPersistentObject)objDfObjectTemp;
            				strStorageCode = (String)objStorageType;
            				strOutputStorageDescription = getStoreDescription(strStorageCode, dfPersistentObject);
            			}
            		}
            		catch (DfException e)
            		{
            	    	throw new WrapperRuntimeException("Could not determine storage type",e);
            	    }
            	}
            	
                // If the shared value was null, `strStorageCode` is still "", so the result is "".
                if (strOutputStorageDescription != null && strOutputStorageDescription.length() > 0 )
                {
                    strValue = strOutputStorageDescription;
                }
                else
                {
                	strValue = strStorageCode;
            	}
   	        }
        }
        return strValue;
    }

    /**
     * Utility method to get the storage description
     * 
     * @param strStorageCode
     * @param dfObject
     * @return String
     * @throws DfException
     */
    private String getStoreDescription(String strStorageCode, IDfPersistentObject dfObject) throws DfException
    {
        String strValue = null;
        int indexValue = -1;
        IDfSession session = dfObject.getSession();
        // Flushes the session's cached `dm_store` data dictionary entry before reading it, so the
        // lookup below uses the current mapping.
        session.flush("ddcache", "dm_store");
        IDfTypedObject storeTypeObject = session.getTypeDescription("dm_store", "name", null, null);
        // `findString` gives the position of the code in the repeating `map_data_string` values,
        // or -1 if absent. For example, a code found at index 2 is labelled by entry 2 of
        // `map_display_string`.
        indexValue = storeTypeObject.findString("map_data_string", strStorageCode);
        if (indexValue > -1)
        {
            strValue = storeTypeObject.getRepeatingString("map_display_string", indexValue);
        }
        
        // Null when the code is unmapped. Both callers treat that as "use the raw code".
        return strValue;
    }
}
