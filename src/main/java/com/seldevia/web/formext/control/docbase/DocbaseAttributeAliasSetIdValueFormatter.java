/*
 * Turns the r_alias_set_id attribute, whose value is an object id, into the alias set's name for
 * display, for a single DocbaseObject or for several objects edited together. The single-object
 * form finds the r_alias_set_id value control on the form and either asks the object for its alias
 * set name or loads the object by id and reads its object_name. Repository errors produce a
 * localized error text in place of the name.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.FindDocbaseAttributesInForm;

import java.util.List;

/**
 * Formats the "r_alias_set_id" attribute
 */
public class DocbaseAttributeAliasSetIdValueFormatter implements IDocbaseAttributeValueFormatter, IMultiObjectsDocbaseAttributeValueFormatter
{
	/**
	 * Constructor
	 */
	public DocbaseAttributeAliasSetIdValueFormatter() {
	}

    /**
     * Formats the docbase attribute
     *
     * @param strAttribute the name of the docbase attribute
     * @param objDocbase the Docbase object control
     * @return the formatted display value
     */
    public String getAttributeDisplayValue(String strAttribute, DocbaseObject objDocbase) {
		String strDisplayValue = null;
        IDfPersistentObject pobj = null;

		boolean bModifiedByRelatedAttribute = false;
		String strObjectId = "";

    	// Any other attribute returns null, leaving the caller to use its default display.
    	if (strAttribute.equals("r_alias_set_id")) {
			// Depth-first search of the whole form for the DocbaseAttributeAliasSetIdValue control
			// bound to r_alias_set_id.
			FindDocbaseAttributesInForm attr_finder = new FindDocbaseAttributesInForm(new String[] {"r_alias_set_id"}, DocbaseAttributeAliasSetIdValue.class.getName());
	    	objDocbase.getForm().visitDepthFirst(attr_finder);

			DocbaseAttributeValue dtvAttribute = (DocbaseAttributeValue)attr_finder.getAttributeValue("r_alias_set_id");

			bModifiedByRelatedAttribute = dtvAttribute.getModifiedByRelatedAttribute();

			strObjectId = (String)dtvAttribute.getValue();
			// A missing id, or the id string compared here, displays as empty.
			if (strObjectId == null || "0000000000000000".equals(strObjectId) == true)
				return ""; //Empty string
    		else if (!bModifiedByRelatedAttribute && objDocbase.isADocbaseObjectInstance()){
    			// Read the alias set name from the docbase object itself
    			try {
					// The id was not changed through a related attribute and the control backs a
					// real repository object, so the name comes from the object itself; an object
					// that is not a sysobject leaves the result null.
					pobj = objDocbase.getDfObject();

					if (pobj instanceof IDfSysObject) {
						strDisplayValue = ((IDfSysObject)pobj).getAliasSet();
						if (strDisplayValue == null)
							strDisplayValue = "";
					}
    			}
    			catch (DfException e) {
    				// Failures show the localized MSG_LIFECYCLE_PERMIT_ERROR text in place of the
    				// name.
    				strDisplayValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
    			}
    		}
    		else {
    			// Look up the alias set named by the id held in the control
    			try {
    				// The id in the control, possibly set through a related attribute, is loaded
    				// as an object and its object_name shown.
    				IDfId id = null;
    				id = new DfId(strObjectId);
	    			IDfPersistentObject aliasSet = objDocbase.getDfSession().getObject(id);
	    			strDisplayValue = aliasSet.getString("object_name");
	    		}
    			catch (DfException e) {
    				strDisplayValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
    			}
    		}
    	}

    	return strDisplayValue;
	}

    /**
     * Formats the multi-object docbase attribute
     *
     * @param strAttribute the name of the docbase attribute
     * @param objMultiDocbase the MultiDocbaseObjects control
     * @return the formatted display value
     */
    public String getAttributeDisplayValue(String strAttribute, DocbaseMultiObjects objMultiDocbase) {
		String strDisplayValue = null;


    	// Values of the attribute across all selected objects; if they differ the localized
    	// MSG_MULTIPLE_VALUES text is shown, otherwise the first value is resolved.
    	List vecValues = objMultiDocbase.getAttrValues(strAttribute);

	    if(DocbaseAttributeValueUtility.hasMultipleValues(vecValues) == true)
	    	strDisplayValue = m_nlsResourceClass.getString("MSG_MULTIPLE_VALUES", LocaleService.getLocale());

	    else {
			try {
	     		strDisplayValue = "";
	     		Object objTmp = vecValues.get(0);

	     		if (objTmp != null) {

	     			String strId = (String)objTmp;
	     			IDfId id = DfcUtils.getClientX().getId(strId);

	     			// A null id leaves the display empty instead of looking up an object.
	     			if (!id.isNull())
	     			{
	     				IDfPersistentObject aliasSet = objMultiDocbase.getDfSession().getObject(id);
	     				strDisplayValue = aliasSet.getString("object_name");
	     			}
	     		}
	     	}
	     	catch (DfException dfe) {
	     		strDisplayValue = m_nlsResourceClass.getString("MSG_LIFECYCLE_PERMIT_ERROR", LocaleService.getLocale());
	     	}
	    }

	    return strDisplayValue;
	}

	/**
	 * Message bundle for the error and multiple-values texts used by both methods.
	 */
	private NlsResourceBundle m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseObjectNlsProp");
}
