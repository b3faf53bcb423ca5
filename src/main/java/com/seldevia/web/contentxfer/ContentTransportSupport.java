package com.seldevia.web.contentxfer;

import com.seldevia.operations.contentpackage.IDfContentPackage;

/**
 * Abstract implementation for basic transport utilities: keeps the service
 * context and does nothing in the processing callbacks, so a subclass
 * overrides only the steps it needs.
 */
public abstract class ContentTransportSupport implements IContentTransport
{
    /** Retains reference to the service context. */
    private IServiceContext m_context;

    public ContentTransportSupport()
    {
    }

    public void setContext(IServiceContext context)
    {
        // Must be set before the processing callbacks; until then getPackage returns null.
        m_context = context;
    }

    /**
     * Returns the context of the service this transport serves.
     */
    protected IServiceContext getContext()
    {
        return m_context;
    }

    public void preProcess() throws ContentTransferException
    {
    }

    public void postProcess() throws ContentTransferException
    {
    }

    public void cleanup()
    {
    }

    /**
     * Asks the service for its content package.
     *
     * @return the package, or null without a context
     */
    protected IDfContentPackage getPackage() throws ContentTransferException
    {
        IServiceContext context = getContext();
        // Each call asks the service again; nothing is kept here.
        return (context != null) ? context.getService().getPackage() : null;
    }
}
