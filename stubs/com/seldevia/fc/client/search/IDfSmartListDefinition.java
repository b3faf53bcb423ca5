// Stand-in for the repository client library (search): a query definition with the attributes to display.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;

public interface IDfSmartListDefinition
{
    public IDfQueryDefinition getQueryDefinition();

    public void setQueryDefinition(IDfQueryDefinition definition);

    /** The display attributes (String). */
    public IDfEnumeration getDisplayAttributes();

    public int getDisplayAttributeCount();

    public void addDisplayAttribute(String attrName);

    public void clearDisplayAttributes();

    /** A deep copy. */
    public Object copy() throws DfException;
}
