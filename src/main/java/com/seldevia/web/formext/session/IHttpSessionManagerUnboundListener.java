package com.seldevia.web.formext.session;

import com.seldevia.fc.client.IDfSessionManager;

import java.io.Serializable;

/**
 * Listener interface for notifications on the session manager unbind event.
 */    
public interface IHttpSessionManagerUnboundListener extends Serializable
{
   /** executed when the session manager is unbound from the http session */    
    public void unbound( IDfSessionManager a_sessionManager);
}
