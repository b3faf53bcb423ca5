/*
 * Switches one user between state 0 and state 1, which the labels show as active and inactive.
 * onInit caches the user named by objectname, presets the radio pair so only the opposite of the
 * current state can be chosen, and fills the info labels. onCommitChanges writes the chosen state
 * to that cached user and saves it. The inactive panel, which holds the unlock choice, is hidden
 * when the user is already in state 1, because only activation is offered then.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;

public class UserChangeState extends UserComponent
{

	    private IDfUser m_userObject;
	    private boolean m_bSaveUserObject;
	    public static final String USER_NAME = "username";
	    public static final String USER_HOME_DOCBASE = "userhomedocbase";
	    public static final String USER_DOMAIN_LABEL = "userdomainlabel";
	    public static final String USER_STATE_LABEL = "userstatelabel";
	    public static final String USER_STATE_INACTIVE = "userstateinactive";
	    public static final String USER_STATE_ACTIVE = "userstateactive";
	    public static final String USER_STATE_INACTIVE_PANEL = "inactivepanel";
	    public static final String USER_OBJECT_UNLOCK = "objectunlock";
	    public static final String USER_OBJECT_IGNORE = "objectignore";

	    public UserChangeState()
	    {
	        m_userObject = null;
	        m_bSaveUserObject = false;
	    }

	    public void onInit(ArgumentList argumentlist)
	    {
	        super.onInit(argumentlist);
	        String userObjectName = argumentlist.get("objectname");
	        try
	        {
	            m_userObject = getDfSession().getUser(userObjectName);
	            m_bSaveUserObject = true;
	        }
	        catch(DfException dfe)
	        {
	            throw new WrapperRuntimeException(dfe);
	        }
	        try
	        {
	            Radio activeRadio = (Radio)getControl("userstateactive", Radio.class);
	            Radio inactiveRadio = (Radio)getControl("userstateinactive", Radio.class);
	            // Example: a user in state 0 gets the active radio disabled and inactive
	            // preselected, so submitting without touching the form deactivates the user. A
	            // state other than 0 or 1 leaves both radios as the form defines them.
	            if(m_userObject.getUserState() == 0)
	            {
	                activeRadio.setEnabled(false);
	                inactiveRadio.setValue(true);
	            } else
	            if(m_userObject.getUserState() == 1)
	            {
	                inactiveRadio.setEnabled(false);
	                activeRadio.setValue(true);
	                // Hiding and disabling the panel keeps its unlock and ignore radios out of the
	                // choice when only activation is offered.
	                Panel panel = (Panel)getControl("inactivepanel", Panel.class);
	                panel.setVisible(false);
	                panel.setEnabled(false);
	            }
	        }
	        catch(DfException dfe)
	        {
	            throw new WrapperRuntimeException(dfe);
	        }
	        setUpUserInfo();
	    }

	    public boolean onCommitChanges()
	    {
	        boolean bCommit = false;
	        if(getIsValid())
	        {
	            try
	            {
	                Radio activeRadio = (Radio)getControl("userstateactive");
	                Radio inactiveRadio = (Radio)getControl("userstateinactive");
	                // Activation always passes false as the second argument; only deactivation
	                // forwards the objectunlock radio's value, so the unlock choice matters only
	                // on that path.
	                if(activeRadio.getValue())
	                {
	                    m_userObject.setUserState(0, false);
	                } else
	                if(inactiveRadio.getValue())
	                {
	                    Radio unlockRadio = (Radio)getControl("objectunlock");
	                    m_userObject.setUserState(1, unlockRadio.getValue());
	                }
	                // Save runs even when neither radio is selected, in which case the user is
	                // stored without a state change.
	                m_userObject.save();
	                bCommit = true;
	            }
	            catch(DfException dfe)
	            {
	                // On failure bCommit stays false, and the message key is both returned and
	                // shown as a non-fatal error.
	                setReturnError("MSG_ERROR_CHANGE_STATE", null, dfe);
	                ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_CHANGE_STATE", dfe);
	            }
	        }
	        return bCommit;
	    }

	    private void setUpUserInfo()
	    {
	        try
	        {
	            Label usernamelabel = (Label)getControl("username", Label.class);
	            usernamelabel.setLabel(m_userObject.getUserName());
	            String homeDocbase = m_userObject.getHomeDocbase();
	            Label homeDocbaseLabel = (Label)getControl("userhomedocbase", Label.class);
	            homeDocbaseLabel.setLabel(homeDocbase);
	            Label domainLabel = (Label)getControl("userdomainlabel", Label.class);
	            if(m_userObject.isGloballyManaged())
	                domainLabel.setLabel(getString("MSG_USER_ISGLOBAL"));
	            else
	                domainLabel.setLabel(getString("MSG_USER_ISLOCAL"));
	            Label stateLabel = (Label)getControl("userstatelabel", Label.class);
	            // Only states 0 and 1 map to text; other values leave the label untouched.
	            if(m_userObject.getUserState() == 0)
	                stateLabel.setLabel(getString("MSG_USER_STATE_ACTIVE"));
	            else
	            if(m_userObject.getUserState() == 1)
	                stateLabel.setLabel(getString("MSG_USER_STATE_INACTIVE"));
	        }
	        catch(DfException dfe)
	        {
	            throw new WrapperRuntimeException(dfe);
	        }
	    }
}
