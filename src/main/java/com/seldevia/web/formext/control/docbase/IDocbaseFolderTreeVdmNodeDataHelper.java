package com.seldevia.web.formext.control.docbase;

/**
 * This interface is implemented to provide a virtual-document-specific node data helper for
 * tree control.
 * A class implementing this interface is set as the property of data helper to docbase folder
 * tree control.
 * 
 * @see com.seldevia.web.formext.control.docbase.DocbaseFolderTree
 */
public interface IDocbaseFolderTreeVdmNodeDataHelper extends IDocbaseFolderTreeNodeDataHelper
{
    // Marker interface
}
