/*
 * Rendering tag for r_alias_set_id that binds a DocbaseAttributeAliasSetIdValue control and builds
 * the display text for its value.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;

/**
 * Handle rendering the r_alias_set_id attribute
 */
public class DocbaseAttributeAliasSetIdValueTag extends DocbaseAttributeValueTag{

	protected Class getControlClass() {
		return DocbaseAttributeAliasSetIdValue.class;
	}

	protected String getFormattedValue(String strValue, IDocbaseAttributeValueFormatter formatter) {
		DocbaseObject objDocbase = null;
		String strDisplayValue = null;
		String strAttribute = null;
		DocbaseAttributeValue attr = (DocbaseAttributeValue)this.getControl();

    	// The owning DocbaseObject is found by the object name on the value control; without it
    	// rendering fails with a WrapperRuntimeException.
    	objDocbase = (DocbaseObject)getForm().getControl(attr.getObject());

    	if (objDocbase == null)
				throw new WrapperRuntimeException("Failed to find associated docbaseobject control:" + attr.getObject());

    	strAttribute = attr.getAttribute();

		// The formatter gets the first try; a null result, as the alias set formatter returns for
		// attributes other than r_alias_set_id, or no formatter at all falls back to the control's
		// own display value.
		if (formatter != null) {
			strDisplayValue = formatter.getAttributeDisplayValue(strAttribute, objDocbase); //May return null or valid string
			if (strDisplayValue ==  null) {
				if (Trace.DOCBASEATTR)
					Trace.println("DocbaseAttributeAliasSetIdValueTag.getFormattedValue() returned null, using default value for attribute ",
					attr.getAttribute());
				strDisplayValue = attr.getDisplayValue(strValue); //May return null or valid string
			}
		}

		else {
			strDisplayValue = attr.getDisplayValue(strValue); //May return null or valid string
		}

		return strDisplayValue;
	}
}
