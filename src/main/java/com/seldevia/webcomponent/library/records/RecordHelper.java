/*
 * Static checks for whether a repository object is policy managed, meaning RecordUtil reports an
 * aspect attached to it. The String and IDfId overloads fetch the object through ObjectCacheUtil
 * and hand it to the object overload. The not-checked-out variant checks the object's check-out
 * state before doing the same aspect check.
 */
package com.seldevia.webcomponent.library.records;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfSysObjectInternal;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.util.RecordUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;

public class RecordHelper {
	
	public static final boolean isPolicyManaged(String objectId, IDfSession session) throws DfException{
		
		return isPolicyManaged(new DfId(objectId), session);
		
}

	
	
	public static final boolean isPolicyManaged(IDfId objectId, IDfSession session) throws DfException {
			
		return isPolicyManaged( ObjectCacheUtil.getObject( session, objectId.toString() ) );
		
}
	
	
	public static final boolean isPolicyManaged(IDfPersistentObject po) throws DfException{
		
		boolean isAspect = false;
				
		// Anything that is not an IDfSysObjectInternal, including null, returns false without
		// asking RecordUtil.
		if (po instanceof IDfSysObjectInternal == true){
			IDfSysObjectInternal iso = (IDfSysObjectInternal)po;
			
			if ( RecordUtil.isAspectAttached(iso) == true ){
				isAspect = true;
			}//end if
		}
		
		return isAspect;
}
	
	
	
	public static final boolean isPolicyManagedNotCheckedOut(String objectId, IDfSession session) throws DfException{
		
		return isPolicyManagedNotCheckedOut(new DfId(objectId), session);
		
}

	
	
	public static final boolean isPolicyManagedNotCheckedOut(IDfId objectId, IDfSession session) throws DfException {
		
		boolean isAspect = false;
		
		IDfPersistentObject po = ObjectCacheUtil.getObject( session, objectId.toString() );	
		
		if (po instanceof IDfSysObject == true){
						
			IDfSysObject iso = (IDfSysObject)po;
						
			// A checked-out object returns false even when an aspect is attached, because the
			// aspect check runs only for objects that are not checked out.
			if ( iso.isCheckedOut() == false ){
								
				isAspect = RecordHelper.isPolicyManaged(iso);
				
			}
		}
		
		return isAspect;
		
}
	
	
	
	
}//end class
