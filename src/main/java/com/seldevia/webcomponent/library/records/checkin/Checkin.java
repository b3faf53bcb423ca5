package com.seldevia.webcomponent.library.records.checkin;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.records.util.AssemblyUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class Checkin extends com.seldevia.webcomponent.library.contenttransfer.checkin.Checkin{
     
	protected ArgumentList m_args = null;
	
	public Checkin() {
		super();
	}
	
	public void onInit(ArgumentList argList){
		// The arguments are kept before super.onInit because canCheckin later reads "objectId"
		// from them.
		this.m_args = argList;
		super.onInit(argList);
		// Runs after super.onInit so the panel is hidden after the parent has set it up.
		disableVdmOption();
	}

	/**
	 * Disable the VDM options
	 */
	protected void disableVdmOption() {
		this.getVdmOptionsPanel(true).setVisible(false);
	}

	/**
	 * Always have the checkin descendants selection to true
	 */
	protected boolean getCheckinDescendantsSelection() {
		return true;
	}

	
	/**
	 * return to the same page instead of move to browsepage, when check in is not permitted
	 */
	public boolean onCommitChanges(){
		
		boolean can = canCheckin();
		
		// On refusal the container is sent back to the calling component rather than going on, and
		// false stops the commit.
		if (can != true){
			Component c = (Component)getContainer();
			c.setComponentReturn();			
			return false;						
		}
		else{
			// When the check passes this returns true without calling the parent's
			// onCommitChanges.
			return true;
		}//end if
		 
	}//end override of method onCommitChanges()

	

	
	/**
	 * Security checking: to make sure
	 * neither the virtual doc, the assembly nor any assembly child is checked out by another user
	 * @return true if the check in may proceed
	 */
	private boolean canCheckin() {
		
		boolean canCheckin = false;
		String errorKey = "";
			
		try{
			//check if an Assembly (Virtual document) is already checked out.
			DfId objId = new DfId((String)this.m_args.get("objectId"));
		
			// The checks run in order and stop at the first match, so only one reason is reported
			// even if several apply.
			if (AssemblyUtil.isVDMCheckedoutByDifferentUser(getDfSession(), objId)){
				errorKey = "MSG_ERR_VDM_CHECKEDOUT_BY_DIFFERENT_USER";
			}else if(AssemblyUtil.isAssemblyCheckedoutByDifferentUser(getDfSession(),objId)) {
				errorKey = "MSG_ERR_CHECKOUT_ASSEMBLY_CHECKEDOUT_BY_DIFFERENT_USER";
			}else if(AssemblyUtil.isAssemblyChildCheckedoutByDifferentUser(getDfSession(),objId)) {
				errorKey = "MSG_ERR_CHILD_CHECKEDOUT_BY_DIFFERENT_USER";
			}else{
				canCheckin = true;
			}			
		}catch(DfException e){			
			// DFC failures are rethrown unchecked, so an error while checking aborts the commit
			// instead of refusing it quietly.
			throw new WrapperRuntimeException(e);		
		}//end try/catch
			
		
		
		if (!canCheckin){			
			String[] args = new String[1];			
			// The specific reason is translated and passed as the single argument of the general
			// non-fatal message.
			args[0] = getString(errorKey);    		
			
			WebComponentErrorService.getService().setNonFatalError(this,"MSG_CANNOT_CHECKIN_RECORD",args,null);
		} //end if(!canCheckin)
			
		return canCheckin;
		
	}//end canCheckin
}
