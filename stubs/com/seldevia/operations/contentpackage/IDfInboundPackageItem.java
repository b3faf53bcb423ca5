// Stand-in for the repository client library (content packages): an item whose content goes into the repository, with the attribute values to set.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.common.IDfList;

public interface IDfInboundPackageItem extends IDfContentPackageItem
{
    public void setAttrValue(String attrName, IDfDataValue value);

    /** Replaces all values of a repeating attribute by the IDfDataValue elements of the list. */
    public void replaceRepeatingAttrValues(String attrName, IDfList values);
}
