/*
 * Confirms and performs the deletion of one ACL. onInit loads the ACL named by the "objectId"
 * argument, shows its name and whether it is global or local, and keeps the id in the context.
 * onCommitChanges then destroys that same loaded object, but only if the delete checkbox is
 * ticked. Repository errors in either step surface as WrapperRuntimeException.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;

public class AclDelete extends Component
{
	
    public final static String ACL_NAME = "aclname";
    public final static String ACL_DOMAIN_LABEL = "acldomainlabel";
    public final static String ACL_DELETE_CHECKBOX = "acldeletecheckbox";
    
    /**
     * Set by setUpAclInfo during onInit; onCommitChanges relies on it, so a commit must follow
     * init.
     */
    private IDfACL m_aclObj = null;
    
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        
		// get the objectID
        String objectId = args.get("objectId");
        
        setUpAclInfo(objectId);
        
        
        // keep the objectId in the context
        getContext().set("objectId", objectId);
    }

    public boolean onCommitChanges()
    {
     
        Checkbox deleteACl = (Checkbox)getControl(ACL_DELETE_CHECKBOX);
        // An unticked checkbox deletes nothing, yet the method still returns true and reports
        // success.
        if (deleteACl.getValue())
	      try
	      {
	      	m_aclObj.destroy();
	      }
	      catch(DfException e)
	      {
	      	throw new WrapperRuntimeException(e);
	      }
	      
        return true;
    }

	private void setUpAclInfo(String objectId)
    {
        try
        {
        	// The objectId argument must be the repository id of an ACL; the cast below fails for
        	// any other object type.
        	DfId aclId = new DfId(objectId); 
        	m_aclObj = (IDfACL)getDfSession().getObject(aclId);
            
            String aclName = m_aclObj.getObjectName();
            
            Label aclNameCtrl = (Label)getControl(ACL_NAME, Label.class);
            aclNameCtrl.setLabel(aclName);
            
            Label domainCtrl = (Label)getControl(ACL_DOMAIN_LABEL, Label.class);
            // The result of isGloballyManaged picks which localized text, MSG_ACL_ISGLOBAL or
            // MSG_ACL_ISLOCAL, describes the domain.
            if (m_aclObj.isGloballyManaged())
            	domainCtrl.setLabel(getString("MSG_ACL_ISGLOBAL"));
            else
            	domainCtrl.setLabel(getString("MSG_ACL_ISLOCAL"));
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }	
}
