package com.seldevia.web.contentxfer;

import com.seldevia.operations.contentpackage.IDfContentPackage;

/**
 * Per run, setContext is called first, then preProcess(package), then preProcess(operation). After
 * a successful run, postProcess(package) is called, then postProcess(operation). Package hooks are
 * skipped if the package is null, and post hooks are skipped on failure.
 */
public interface IServiceProcessor
{   
    /**
     * Client should call this method prior processing
     * package.
     * 
     * All data can be queried from this context.
     */
    void setContext(IServiceContext serviceCtx);
    
    /**
     * Client should call this method prior processing
     * package.
     */
    void preProcess(IServiceOperation operation) throws ContentTransferException;

    /**
     * Client should call this method AFTER all actual
     * processing work done.
     *   
     */
    void postProcess(IServiceOperation operation)throws ContentTransferException;
    
    /**
     * Some processor can act even before operation will
     * be build - for example compressor - squesh data, before
     * they will be transfered - apply all modifications.
     * 
     * Client should call this method prior processing
     * package.
     */
    void preProcess(IDfContentPackage documentPackage) throws ContentTransferException;

    /**
     * Some processor can act as after operation is executed
     * ready to operate/extract result of operation.
     * 
     * Client should call this method AFTER all actual
     * processing work done.
     *   
     */
    void postProcess(IDfContentPackage documentPackage)throws ContentTransferException;
}
