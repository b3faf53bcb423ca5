package com.seldevia.web.contentxfer;

import com.seldevia.operations.IDfOperation;

/**
 * Abstract implementation of a service operation.  This
 * manages the operation instance with passthru for the
 * IServiceOperation interface implementation.
 * 
 */
public abstract class ServiceOperationSupport implements IServiceOperation
{

	/** The underlying DFC operation implementation. */
    private IDfOperation m_operation;


    /**
     * No-op constructor.
     */
    public ServiceOperationSupport()
    {
        super();
    } // end constructor.

    // Interface override methods.

    /**
	 * Retrieves the underlying DFC operation implementation.
	 * 
	 * @return the DFC operation implementation
	 */
	public IDfOperation getDfOperation()
	{
	    // Null until a subclass calls setDfOperation.
	    return (m_operation);
    } // end getDfOperation().
    
    
    /**
     * Sets the underlying <code>IDfOperation</code>.
     * 
     * @param operation the operation to set
     */
    protected void setDfOperation(IDfOperation operation)
    {
    	// No null check; passing null clears the operation again.
    	m_operation = operation;
    } //end setDfOperation().

} // end ServiceOperationSupport.class.
