/*
 * Row object whose getType reports the super type name of its underlying object's type, fetched
 * once and then cached.
 */
package com.seldevia.web.formext.control.docbase.datatables;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.DocbaseObject;

public class DataTableRowObject extends DocbaseObject
{
	private String m_strSuperType = null;
	
    public String getType(){
    	if ( m_strSuperType == null ){
    		try {
				m_strSuperType = getDfObject().getType().getSuperName();
			} 
    		catch (DfException e) {
    			// A failure leaves the cache null, so a later call tries again.
    			throw new WrapperRuntimeException("Failed to get object type", e);
			}
    	}
    	return m_strSuperType;
    }

}
