/*
 * Lets an administrator move one user to a different home repository. onInit loads the user named
 * by the objectname argument into m_userObject, fills the repository drop-down from the
 * docbroker's map, then fills the read-only labels. onCommitChanges reads the chosen repository
 * and the radio pair, calls changeHomeDocbase on that same cached user and saves it. Commit
 * therefore relies on onInit having run first on the same instance. A DfException during set-up is
 * rethrown unchecked, while one during commit is reported as a non-fatal error.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ListResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Vector;

public class ChangeHomeDocbase extends UserComponent
{
    /**
     * Set once in onInit and reused by setUpUserInfo and onCommitChanges; it stays null until
     * onInit runs.
     */
    private IDfUser m_userObject = null;

    public static final String USER_NAME = "username";
    public static final String USER_HOME_DOCBASE = "userhomedocbase";
    public static final String USER_DOMAIN_LABEL = "userdomainlabel";
    public static final String USER_STATE_LABEL = "userstatelabel";
    public static final String DOCBASE_LIST = "docbaselist";
    public static final String RUN_JOB_AT_SCHEDULE = "runatschedule";
    public static final String RUN_JOB_NOW = "runjobnow";

    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);

        //Get the name of the object on which this component should work
        //upon.
        String userObjectName = argumentlist.get("objectname");

        try
        {
            // The user is looked up before any control work so that setUpUserInfo, called after
            // this block, has an object to read.
            m_userObject = getDfSession().getUser(userObjectName);
            DataDropDownList docbaseList = (DataDropDownList) getControl(DOCBASE_LIST, DataDropDownList.class);
            DataDropDownList datadropdownlist1 = docbaseList;
            datadropdownlist1.getDataProvider().setDfSession(getDfSession());
            // Wraps the name Vector as a one-column result set keyed docbasename, the same column
            // the sort uses, so the list appears in sorted order rather than map order.
            ListResultSet lSet = new ListResultSet(getDocbaseNames(), "docbasename");
            lSet.sort("docbasename", 0, 0);
            datadropdownlist1.getDataProvider().setScrollableResultSet(lSet);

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
                DataDropDownList docbaseList = (DataDropDownList)getControl(DOCBASE_LIST);
                String strNewHomeDocbase = docbaseList.getValue();
                Radio runAtScheduleRadio = (Radio)getControl(RUN_JOB_AT_SCHEDULE);
                Radio runJobNowRadio = (Radio)getControl(RUN_JOB_NOW);
                // The scheduled radio is checked first, so it wins if both report true; the false
                // or true second argument is the only difference between the two calls. If neither
                // radio is selected, no change is requested, but save still runs and the method
                // still returns true.
                if(runAtScheduleRadio.getValue())
                {
                    m_userObject.changeHomeDocbase(strNewHomeDocbase, false);
                }
                else if(runJobNowRadio.getValue())
                {
                    m_userObject.changeHomeDocbase(strNewHomeDocbase, true);
                }

                m_userObject.save();
                bCommit = true;
            }
            catch(DfException dfe)
            {
                // The error is both attached to the return value and queued for display; bCommit
                // stays false so the caller sees the commit failed.
                setReturnError("MSG_CHANGE_HOME_DOCBASE_ERROR", null, dfe);
                ErrorMessageService.getService().setNonFatalError(this, "MSG_CHANGE_HOME_DOCBASE_ERROR", dfe);
            }
        }
        return bCommit;
    }

    private void setUpUserInfo()
    {
        try
        {
            Label usernamelabel = (Label)getControl(USER_NAME, Label.class);
            usernamelabel.setLabel(m_userObject.getUserName());

            String homeDocbase = m_userObject.getHomeDocbase();

            Label homeDocbaseLabel = (Label)getControl(USER_HOME_DOCBASE, Label.class);
            homeDocbaseLabel.setLabel(homeDocbase);

            Label domainLabel = (Label)getControl(USER_DOMAIN_LABEL, Label.class);
            if(m_userObject.isGloballyManaged())
                domainLabel.setLabel(getString("MSG_USER_ISGLOBAL"));
            else
                domainLabel.setLabel(getString("MSG_USER_ISLOCAL"));

            Label stateLabel = (Label)getControl(USER_STATE_LABEL, Label.class);
            // Only states 0 and 1 get text; any other value leaves the label as it was.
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

    /**
     * Reads every repository name the docbroker client currently knows, in map index order; a null
     * map yields an empty Vector rather than an error, so the drop-down is simply empty.
     */
    protected Vector getDocbaseNames()
    {
        try
        {
            IDfDocbrokerClient docbrokerClient = SessionManagerHttpBinding.getDocbrokerClient();
            Vector docbaseNames = new Vector();
            IDfDocbaseMap docbaseMap = docbrokerClient.getDocbaseMap();
            if(docbaseMap != null)
            {
                int iMapCount = docbaseMap.getDocbaseCount();
                for(int i = 0; i < iMapCount; i++)
                {
                    docbaseNames.addElement(docbaseMap.getDocbaseName(i));
                }

            }
            return docbaseNames;
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }
}
