/*
 * Confirmation dialog for deleting the saved credential of one docbase, which is taken from the
 * "docbase" argument. The question label is filled from MSG_DELETE_CREDENTIAL_Q using the
 * docbase's display name. Committing deletes that docbase's credential through CredentialService
 * at once.
 */
package com.seldevia.webcomponent.environment.preferences.credential;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.SearchUtil;

public class RemoveCredential extends Component 
{

	private String m_strDocbase = null;

    public static final String CONTROL_LBL_DELETE_Q       = "lblDeleteQ";

    public static final String MSG_DELETE_CREDENTIAL_Q    = "MSG_DELETE_CREDENTIAL_Q";
	
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        Label lblDeleteQ = (Label)getControl(CONTROL_LBL_DELETE_Q, Label.class);	
		m_strDocbase = argumentlist.get("docbase");
		String strDisplayDocbase=null;
        try
        {
            strDisplayDocbase = SearchUtil.getDisplaySourceName(m_strDocbase);
        }
        catch(DfException e)
        {
            // When the display name cannot be resolved, the raw docbase name is shown instead.
            strDisplayDocbase = m_strDocbase;
        }
        lblDeleteQ.setLabel(getString(MSG_DELETE_CREDENTIAL_Q, new String[] { strDisplayDocbase }));
    }
    
    public boolean canCommitChanges()
    {
        return true;
    }
	
	public boolean onCommitChanges()
	{
		// canCommitChanges here always returns true, so this check matters only for a subclass
		// that overrides it.
		if(!canCommitChanges())
		    return false;
		CredentialService credentialservice = CredentialService.getInstance();
		credentialservice.deleteCredential(m_strDocbase);
		return true;
	}

}
