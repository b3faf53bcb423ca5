package com.seldevia.web.contentxfer;

import com.seldevia.operations.contentpackage.IDfContentPackage;

/**
 * Abstract implementation for basic processing utlities.
 * 
 */
public abstract class ServiceProcessorSupport implements IServiceProcessor
{
    
    /** Retains reference to service context. */
    private IServiceContext m_context;
    

    /**
     * No-op constructor.
     */
    public ServiceProcessorSupport()
    {
        super();
    } // end constructor.

    // Interface override methods.

    public void setContext(IServiceContext context)
    {
        // Stored as given. With a null context, getDfPackage and getOperation return null.
        m_context = context;
    } // end setContext().

    /**
     * Returns the parent service context.
     * @return the context
     */
    protected IServiceContext getContext()
    {
        return (m_context);
    } // end getContext().
    
    // Callback empty baseclass overrides.

    public void preProcess(IServiceOperation operation) throws ContentTransferException
    {
    }

    /**
     * All four hooks do nothing by default, so a subclass overrides only the ones it needs.
     */
    public void postProcess(IServiceOperation operation) throws ContentTransferException
    {
    }

    public void preProcess(IDfContentPackage contentPackage) throws ContentTransferException
    {
    }

    public void postProcess(IDfContentPackage contentPackage) throws ContentTransferException
    {
    }

    
    // Protected common utility methods.

    /** Asks the parent service provider for the current DFC package instance. */
    protected IDfContentPackage getDfPackage() throws ContentTransferException
    {
        IServiceContext context = getContext();
        // Null without a context. With a context, the context's service must be non-null.
        return (context != null) ? context.getService().getPackage() : null;
    } // end getDfPackage().
    
    /**
     * Returns the parent service's operation instance.
     *
     * @return the operation, or null if there is no context
     */
    protected final IServiceOperation getOperation() throws ContentTransferException
    {
        IServiceContext context = getContext();
        // Final, so subclasses always see the operation of the parent service.
        return (context != null) ? context.getService().getOperation() : null;
    } // end getOperation().

} // end ServiceProcessorSupport.class.
