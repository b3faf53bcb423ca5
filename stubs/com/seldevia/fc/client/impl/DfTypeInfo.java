// Stand-in for the repository client library: data-dictionary information of a type or attribute.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfTypeInfo;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.repository.AttrData;
import com.seldevia.fc.repository.TypeDef;

public class DfTypeInfo extends DfTypedObject implements IDfTypeInfo
{
    public DfTypeInfo(AttrData data, DfSession session)
    {
        super(data, session);
    }

    private TypeDef type() throws DfException
    {
        return m_session.getRepository().getType(getString("type_name"));
    }

    /** types of category 2 hold only full-text attributes; none of the stand-in's do */
    public boolean hasFullTextOnlyFtIndexAttrs() throws DfException
    {
        return false;
    }

    public boolean hasFullTextSupportBase() throws DfException
    {
        return type().isTypeOf("dm_sysobject");
    }

    /** lightweight types (category 4) may be materialized */
    public boolean isMaterializationAllowed() throws DfException
    {
        return type().getCategory() == 4;
    }

    public boolean isAutoMaterializationAllowed() throws DfException
    {
        return type().getCategory() == 4;
    }
}
