/*
 * Extends the standard import post-processing. Once the super class finishes, an import node's new
 * object id is read. ProcessorHelper then assigns the default ACL and afterwards handles the
 * lifecycle, both using the context session and the new object attributes. Repository errors are
 * wrapped in ContentTransferException.
 */
package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.webcomponent.library.contenttransfer.ProcessorHelper;

/**
 * This class overrides the postProcess method of the super class
 * to assign the default acl and handle the lifecycle of the newly imported object.
 */
public class ImportProcessor extends com.seldevia.web.contentxfer.impl.ImportProcessor {

    public ImportProcessor() {
    }

    @Override
    public void postProcess(IServiceOperation operation) throws ContentTransferException {
        super.postProcess(operation);
        try {
            IDfOperationNode node = getDfOperationNode();
            // Nodes that are not import nodes get only the super-class processing.
            if (node != null && node instanceof IDfImportNode) {
                String newObjectId = ((IDfImportNode) getDfOperationNode()).getNewObjectId().toString();
                ProcessorHelper.assignDefaultAcl(getContext().getDfSession(), getNewObjectAttributes(), newObjectId);
                ProcessorHelper.doHandleLifecycle(getContext().getDfSession(), getNewObjectAttributes(), newObjectId);
            }
        } catch (DfException e) {
            throw new ContentTransferException(e);
        }
    }
    
}
