package com.seldevia.web.contentxfer;

/**
 * Service calls setContext, then preProcess, then postProcess, whatever the outcome. cleanup
 * always runs last.
 */
public interface IContentTransport
{
    /**
     * All data can be queried from this context for given service.
     * 
     * @param serviceCtx
     */
    void setContext(IServiceContext serviceCtx);
    
    void preProcess() throws ContentTransferException;

    void postProcess() throws ContentTransferException;

    void cleanup();
}
