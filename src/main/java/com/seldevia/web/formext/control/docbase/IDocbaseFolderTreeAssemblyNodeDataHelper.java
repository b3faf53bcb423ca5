package com.seldevia.web.formext.control.docbase;

/**
 * This is a mechanism that allows for setting various attributes of the docbase 
 * tree control as well as the ability to make calls to the DocbaseFolderTree object.
 * A class implementing this interface is set as the property of data helper to assembly 
 * tree control.
 * 
 * @see com.seldevia.web.formext.control.docbase.DocbaseFolderTree
 */
public interface IDocbaseFolderTreeAssemblyNodeDataHelper extends IDocbaseFolderTreeNodeDataHelper
{
    // Marker interface
}
