package com.seldevia.web.contentxfer;

import com.seldevia.operations.IDfOperation;

/**
 * Main wrapper around logic doing anything for given service.
 * Through this wrapper - we can connect services together
 * chaining them.
 * 
 */
public interface IServiceOperation
{   
   /**
    * Runs the operation; returns true on success.
    */
    boolean execute() throws ContentTransferException;
    
   
    /**
     * If underlying operation is IDfOperation - return it.
     * NOTE: transport components might need to use this
     * property to reach specific DFC operation.
     * 
     * @return back internal IDfOperation. Return null if 
     * service operation is not Df operation based.
     */
    IDfOperation getDfOperation();
}
