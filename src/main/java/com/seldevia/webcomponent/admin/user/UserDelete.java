/*
 * Confirms and deletes one user. onInit keeps the objectname argument and shows that name with the
 * user's home repository and domain scope. onCommitChanges fetches the user again by the same name
 * and destroys it, so no user object is held between the two steps.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;

public class UserDelete extends UserComponent
{

	    private String m_userName;
	    private String m_objectId;
	    public static final String USER_NAME = "username";
	    public static final String USER_HOME_DOCBASE = "userhomedocbase";
	    public static final String USER_DOMAIN_LABEL = "userdomainlabel";

	    public UserDelete()
	    {
	        m_userName = null;
	        m_objectId = null;
	    }

	    public void onInit(ArgumentList argumentlist)
	    {
	        super.onInit(argumentlist);
	        m_userName = argumentlist.get("objectname");
	        m_objectId = argumentlist.get("objectId");
	        setUpUserInfo();
	    }

	    public boolean onCommitChanges()
	    {
	        boolean bCommit = false;
	        if(getIsValid())
	        {
	            try
	            {
	                // A DfException from either the lookup or destroy is caught below, leaving
	                // bCommit false and reporting MSG_ERROR_USER_DELETE as a non-fatal error.
	                IDfUser user = getDfSession().getUser(m_userName);
	                user.destroy();
	                bCommit = true;
	            }
	            catch(DfException dfe)
	            {
	                setReturnError("MSG_ERROR_USER_DELETE", null, dfe);
	                ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_USER_DELETE", dfe);
	            }
	        }
	        return bCommit;
	    }

	    private void setUpUserInfo()
	    {
	        // The name label is filled from the argument before the session lookup, so it does not
	        // depend on the user object.
	        Label usernamelabel = (Label)getControl("username", Label.class);
	        usernamelabel.setLabel(m_userName);
	        try
	        {
	            IDfUser user = getDfSession().getUser(m_userName);
	            String homeDocbase = user.getHomeDocbase();
	            Label homeDocbaseLabel = (Label)getControl("userhomedocbase", Label.class);
	            homeDocbaseLabel.setLabel(homeDocbase);
	            Label domainLabel = (Label)getControl("userdomainlabel", Label.class);
	            if(user.isGloballyManaged())
	                domainLabel.setLabel(getString("MSG_USER_ISGLOBAL"));
	            else
	                domainLabel.setLabel(getString("MSG_USER_ISLOCAL"));
	        }
	        catch(DfException dfe)
	        {
	            // Unlike commit errors, failures while building the display abort initialisation
	            // as an unchecked exception.
	            throw new WrapperRuntimeException(dfe);
	        }
	    }
}
