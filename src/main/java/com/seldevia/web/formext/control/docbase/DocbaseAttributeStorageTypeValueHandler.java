package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;

import java.util.List;

/**
 * Value handler for attr a_storage_type
 *
 * This is to ensure that the storage type cannot be changed by the user.
 */
public class DocbaseAttributeStorageTypeValueHandler implements IDocbaseAttributeSetValueHandler, IMultiObjectsDocbaseAttributeSetValueHandler
{
    /**
     * Override to make attribute read only
     *
     * @param strAttrName
     * @param objDocbaseObject
     * @return boolean
     */
    public boolean isAttributeReadOnly(String strAttrName, DocbaseObject objDocbaseObject)
    {
        // Always read-only, whatever the attribute or object.
        return true;
    }

    /**
     * This method does nothing.
     *
     * @param strAttrName String
     * @param objValue IDocbaseAttributeSetValueHandler.IValue
     * @param objDocBaseObject DocBaseObject
     */
    public void setAttributeValue(
        String strAttrName,
        IDocbaseAttributeSetValueHandler.IValue objValue,
        DocbaseObject objDocBaseObject
    )
    throws DfException
    {
    }

    /**
     * Override to make attribute read only
     *
     * @param strAttrName
     * @param objDocbaseMultiObjects
     * @return boolean
     */
    public boolean isAttributeReadOnly(String strAttrName, DocbaseMultiObjects objDocbaseMultiObjects)
    {
        // Always read-only for a multi-object selection as well.
        return true;
    }

    /**
     * This method does nothing.
     *
     * @param strAttrName String
     * @param objValue IMultiObjectsDocbaseAttributeSetValueHandler.IMultiObjectsValue
     * @param objDocBaseMultiObjects List of IDfPersistentObject
     */
    public void setAttributeValue(
        String strAttrName,
        IMultiObjectsDocbaseAttributeSetValueHandler.IMultiObjectsValue objValue,
        List<IDfPersistentObject> objDocBaseMultiObjects
    )
    throws DfException

    {
    }
}
