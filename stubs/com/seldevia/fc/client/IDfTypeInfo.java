// Stand-in for the repository client library: data-dictionary information on a type.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfTypeInfo extends IDfTypedObject
{
    public boolean hasFullTextOnlyFtIndexAttrs() throws DfException;

    public boolean hasFullTextSupportBase() throws DfException;

    public boolean isMaterializationAllowed() throws DfException;

    public boolean isAutoMaterializationAllowed() throws DfException;
}
