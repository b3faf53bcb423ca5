/*
 * Each contract getter tests this object with instanceof and casts it, or returns null, so callers
 * must check for null before using a contract. The class keeps no state, so a getter's answer
 * depends only on which interfaces the concrete class implements.
 */
package com.seldevia.web.env;

/**
 * Base of the environments: an environment supports a contract by implementing its interface,
 * and the contract getters return the environment itself for those.
 */
public abstract class AbstractEnvironment implements IEnvironment
{
    /**
     * @return false; portal environments return true
     */
    public boolean isPortalEnvironment()
    {
        // Subclasses that run inside a portal override this; nothing here derives it from the
        // contracts the class implements.
        return false;
    }

    public ISession getSessionContract()
    {
        // A class that does not implement ISession gets null here, not an exception.
        return (this instanceof ISession) ? (ISession)this : null;
    }

    public IRender getRenderContract()
    {
        return (this instanceof IRender) ? (IRender)this : null;
    }

    public IPreference getPreferenceContract()
    {
        return (this instanceof IPreference) ? (IPreference)this : null;
    }

    public ILocale getLocaleContract()
    {
        return (this instanceof ILocale) ? (ILocale)this : null;
    }

    public IDispatch getDispatchContract()
    {
        return (this instanceof IDispatch) ? (IDispatch)this : null;
    }

    public IContentTransfer getContentTransferContract()
    {
        return (this instanceof IContentTransfer) ? (IContentTransfer)this : null;
    }

    public ITheme getThemeContract()
    {
        return (this instanceof ITheme) ? (ITheme)this : null;
    }

    /**
     * Environment implements ISecurity, so for Environment and its subclasses this getter always
     * returns the environment itself.
     */
    public ISecurity getSecurityContract()
    {
        return (this instanceof ISecurity) ? (ISecurity)this : null;
    }

    public ITag getTagContract()
    {
        return (this instanceof ITag) ? (ITag)this : null;
    }

    public IError getErrorContract()
    {
        return (this instanceof IError) ? (IError)this : null;
    }

    public IMessageService getMessageServiceContract()
    {
        return (this instanceof IMessageService) ? (IMessageService)this : null;
    }

    public ILogin getLoginContract()
    {
        return (this instanceof ILogin) ? (ILogin)this : null;
    }

    public ILifecycle getLifecycleContract()
    {
        return (this instanceof ILifecycle) ? (ILifecycle)this : null;
    }

    public IFormOperationListener getFormOperationListenerContract()
    {
        return (this instanceof IFormOperationListener) ? (IFormOperationListener)this : null;
    }
}
