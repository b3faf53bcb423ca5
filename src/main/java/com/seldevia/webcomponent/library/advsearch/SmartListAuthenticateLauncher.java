/*
 * Prompts for login to the docbase that holds a smart list's search metadata and, when that login
 * fails, drops that docbase from the query's selected sources. The base launcher's constructor
 * takes the component and the callback flag. This subclass supplies the reference docbase, the
 * cleanup after a failed login and the completion callback, which passes the definition object to
 * the listener.
 */
package com.seldevia.webcomponent.library.advsearch;

import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/***************************************************************************
    CLASS: SmartListAuthenticateLauncher
    DESC: Authentication launcher for the reference docbase of a smart
        list definition.  If user does not authenticate, reference
        docbase will be removed from the selected sources, and the
        listener is notified.
***************************************************************************/

class SmartListAuthenticateLauncher extends AuthenticateLauncher
{

    public SmartListAuthenticateLauncher(IDfSmartListDefinition qdef, Component component, IAuthenticationListener authListener, boolean bLoginCallbackOnSuccessOnly)
    {
        super(component, bLoginCallbackOnSuccessOnly);
        m_listener = authListener;
        m_queryDef = qdef;
    }

    String getReferenceDocbase()
    {
        String refDoc;
        try
        {
            // The reference docbase is the one the query's metadata manager reads its metadata
            // from; a DfException is rethrown unchecked so callers need not declare it.
            refDoc = m_queryDef.getQueryDefinition().getMetadataMgr().getMetadataDocbase();
        } catch (DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        return refDoc;
    }

    void setAuthFailed(String refDocbase)
    {
        IDfSearchMetadataManager metaMng = m_queryDef.getQueryDefinition().getMetadataMgr();
        try
        {
            metaMng.removeSelectedSource(refDocbase);
            // After the failed docbase is removed, an empty source list is refilled with the
            // session's current docbase, so the query keeps at least one source.
            if (metaMng.getSelectedSourceCount() == 0)
                metaMng.addSelectedSource(SessionManagerHttpBinding.getCurrentDocbase());
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    void onAuthenticationComplete(boolean bSucceeded)
    {
        // The listener receives the same definition object whose sources setAuthFailed may have
        // just edited.
        m_listener.onAuthenticationComplete(bSucceeded, m_queryDef);
    }

    private IAuthenticationListener m_listener;
    private IDfSmartListDefinition m_queryDef; 
}
