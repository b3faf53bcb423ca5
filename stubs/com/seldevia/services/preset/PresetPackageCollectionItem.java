// Stand-in for the preset service library: one listed preset package (the attributes of its repository object).
package com.seldevia.services.preset;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public class PresetPackageCollectionItem
{
    private final IDfSysObject m_object;

    PresetPackageCollectionItem(IDfSysObject object)
    {
        m_object = object;
    }

    /**
     * The value of an attribute of the package object as text; empty when the object has no such attribute.
     */
    public String getAttr(String name) throws PresetServiceException
    {
        try
        {
            return m_object.hasAttr(name) ? m_object.getString(name) : "";
        }
        catch (DfException e)
        {
            throw new PresetServiceException(e.getMessage(), e);
        }
    }

    public String getLastModifierRepository() throws PresetServiceException
    {
        return getAttr("last_modifier_repository");
    }
}
