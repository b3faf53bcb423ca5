// Stand-in for the repository client library (content packages): one item of a content package.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.IDfId;

public interface IDfContentPackageItem
{
    /** The id of the repository object of the item; null for a local file not yet imported. */
    public IDfId getObjectId();

    public IDfDataValue getProperty(String name);

    public void setProperty(String name, IDfDataValue value);

    /** The child items (IDfContentPackageItem). */
    public IDfEnumeration getChildren();
}
