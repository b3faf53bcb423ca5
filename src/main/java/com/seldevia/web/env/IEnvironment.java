package com.seldevia.web.env;

/**
 * An environment the application runs in (application server, portal, ...). It hands out the
 * contracts it supports; a contract it does not support is null.
 */
public interface IEnvironment
{
    /**
     * True when running inside a portal rather than a plain application server.
     */
    public boolean isPortalEnvironment();

    /**
     * Every contract getter may return null when the environment lacks that contract, so callers
     * test before use.
     */
    public ISession getSessionContract();

    public IRender getRenderContract();

    public IPreference getPreferenceContract();

    public ILocale getLocaleContract();

    public IDispatch getDispatchContract();

    public IContentTransfer getContentTransferContract();

    public ITheme getThemeContract();

    public ISecurity getSecurityContract();

    public ITag getTagContract();

    public IError getErrorContract();

    public IMessageService getMessageServiceContract();

    public ILogin getLoginContract();

    public ILifecycle getLifecycleContract();

    public IFormOperationListener getFormOperationListenerContract();
}
