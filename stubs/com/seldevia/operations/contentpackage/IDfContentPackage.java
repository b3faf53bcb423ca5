// Stand-in for the repository client library (content packages): a package of items (objects or files) handed to an operation.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.client.IDfEnumeration;

public interface IDfContentPackage
{
    /** All items, parents before their children. */
    public IDfEnumeration getItems();

    /** The items that have no parent item. */
    public IDfEnumeration getRootLevelItems();

    public int getItemCount();
}
