/*
 * Obtains a repository session for a web request through one session manager per HTTP session,
 * created on first use and stored as a session attribute. With explicit login info, it installs
 * that identity on the manager for the call and puts back any earlier one. Without login info, it
 * uses whatever identity the manager already has.
 */
package com.seldevia.web.virtuallink;

import com.seldevia.fc.client.DfAuthenticationException;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfIdentityException;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.IDfLoginInfo;

import javax.servlet.http.HttpServletRequest;

public class VirtualLinkAuthenticator
{
    private static final String SESSION_BINDING = "com.seldevia.web.virtuallink.sessionbind";

    public VirtualLinkAuthenticator()
    {
    }

    /**
     * Returns null without touching the repository when the name is empty. A DfIdentityException
     * from a manager with no usable identity is swallowed, so null goes back and the handler
     * redirects to login.
     */
    public static IDfSession getDfSession(HttpServletRequest httpservletrequest, IDfLoginInfo idfloginfo, String docbase, boolean hasTicket)
        throws DfAuthenticationException, DfServiceException
    {
        IDfSession idfsession = null;
        IDfSessionManager idfsessionmanager = getSessionManager(httpservletrequest);
        if(idfsessionmanager != null && docbase != null && docbase.length() > 0)
        {
            if(idfloginfo != null)
                idfsession = getSessionUsingIdentity(idfloginfo, httpservletrequest, idfsessionmanager, docbase, hasTicket);
            else
                try
                {
                    idfsession = idfsessionmanager.getSession(docbase);
                }
                catch(DfIdentityException dfidentityexception) { }
        }
        return idfsession;
    }

    /**
     * Synchronised on the class because the identity on a shared manager is swapped in and out.
     * With no ticket and no earlier identity, the new identity stays on the manager, so later
     * requests in that HTTP session connect without credentials.
     */
    private static synchronized IDfSession getSessionUsingIdentity(IDfLoginInfo idfloginfo, HttpServletRequest httpservletrequest, IDfSessionManager idfsessionmanager, String docbase, boolean hasTicket)
        throws DfServiceException
    {
        IDfSession idfsession = null;
        IDfLoginInfo previousIdentity = null;
        try
        {
            // temporarily swap in the given identity, restoring the previous one afterwards
            previousIdentity = idfsessionmanager.getIdentity(docbase);
            if(previousIdentity != null)
                idfsessionmanager.clearIdentity(docbase);
            idfsessionmanager.setIdentity(docbase, idfloginfo);
            idfsession = idfsessionmanager.getSession(docbase);
            // A ticket identity is removed right after the session is obtained, so it is not kept
            // for later sessions.
            if(hasTicket)
                idfsessionmanager.clearIdentity(docbase);
            if(previousIdentity != null)
            {
                idfsessionmanager.clearIdentity(docbase);
                idfsessionmanager.setIdentity(docbase, previousIdentity);
            }
        }
        catch(DfServiceException dfserviceexception)
        {
            // A refused login (DfAuthenticationException) is a DfServiceException and ends here too.
            idfsessionmanager.clearIdentity(docbase);
            if(previousIdentity != null)
                idfsessionmanager.setIdentity(docbase, previousIdentity);
            throw dfserviceexception;
        }
        return idfsession;
    }

    /**
     * Double-checked under the HTTP-session lock, so concurrent first requests end up with a
     * single shared manager.
     */
    private static IDfSessionManager getSessionManager(HttpServletRequest httpservletrequest)
    {
        IDfSessionManager idfsessionmanager = null;
        idfsessionmanager = (IDfSessionManager)httpservletrequest.getSession().getAttribute("com.seldevia.web.virtuallink.sessionbind");
        if(idfsessionmanager == null)
            synchronized(httpservletrequest.getSession())
            {
                idfsessionmanager = (IDfSessionManager)httpservletrequest.getSession().getAttribute("com.seldevia.web.virtuallink.sessionbind");
                if(idfsessionmanager == null)
                {
                    idfsessionmanager = DfClient.getLocalClientEx().newSessionManager();
                    httpservletrequest.getSession().setAttribute("com.seldevia.web.virtuallink.sessionbind", idfsessionmanager);
                }
            }
        return idfsessionmanager;
    }
}
