package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.common.DfId;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class responsible for finding the docbases that we are not authenticated
 * against, and if needed leverage ActionService to launch the
 * login dialog.
 */
class ActionAuthenticateLauncher extends AbstractAuthenticateLauncher
{

    /**
     * Constructor.
     */
    public ActionAuthenticateLauncher(Component component, List<String> selectedObjectIds, IAuthenticationListener authListener)
    {
        super(component, authListener);
        // The ids list is read right away by initSourcesToAuthenticate, so it must not be null.
        m_selectedObjectIds = selectedObjectIds;
        initSourcesToAuthenticate();
    }

    /**
     * Init the list of data sources to verify for authentication
     */
    private void initSourcesToAuthenticate()
    {
        //Determine the docbases here
        if(m_listDocbases == null){
            m_listDocbases = new ArrayList<String>(5);
            for(Iterator<String> iterator = m_selectedObjectIds.iterator(); iterator.hasNext();){
                String strObjectId = iterator.next();
                // Null ids are skipped; isAuthenticateMissing also marks unknown docbases, which
                // later turns the completion result to false.
                if(!DfId.DF_NULLID.equals(strObjectId) && isAuthenticateMissing(strObjectId)){
                    String strDocbaseName = DocbaseUtils.getDocbaseNameFromId(strObjectId);
                    // Rechecks the name and connection and drops repeats, so each unconnected
                    // docbase is prompted once even when several selected objects share it.
                    if(strDocbaseName != null && !SessionManagerHttpBinding.isConnectedToDocbase(strDocbaseName) && !m_listDocbases.contains(strDocbaseName))
                    {
                        m_listDocbases.add(strDocbaseName);
                    }
                }
            }
            // The same list object is handed to the base class, which consumes it as logins
            // proceed.
            setListAuthenticateDocbases(m_listDocbases);
        }
    }

    /**
     * Implementation of method declared by the base class.
     * Called upon the completion of the authentication. Method checks if the
     * returned data match the one expected and does authentication if
     * needed.
     * @param parms Map
     * @return boolean
     */
    boolean handleAuthenticationCancelling(Map parms)
    {
        boolean bStillAuthenticate = true;
        // Checks only the docbase of the last step; after an external source step getStrDocbase is
        // null.
        if(!SessionManagerHttpBinding.isConnectedToDocbase(getStrDocbase()))
        {
            MessageService.addMessage(getComponent(), "NO_AUTHENTICATION_NO_ACTION", new Object[] {
                getStrDocbase()
            });
            // Stops the chain after the user's message is queued naming the docbase that is still
            // unconnected.
            bStillAuthenticate = false;
        }
        return bStillAuthenticate;
    }

    /**
     * Overriden method called by the base class upon the completion
     * of logins.
     */
    protected void onAuthenticationCompleted()
    {
        if(isUnknownDocbase())
        {
            // Any unknown docbase makes the whole result false even when every known docbase
            // logged in.
            getComponent().setReturnError("NO_VALID_DOCBASE_NO_ACTION", null, null);
        }
        getAuthListener().onAuthenticationCompleted(!isUnknownDocbase());
    }

    private List<String> m_selectedObjectIds = null;
    private List<String> m_listDocbases = null;
}
