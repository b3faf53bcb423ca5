// Stand-in for the repository client library (content packages): a checked-out object whose checkout is cancelled.
package com.seldevia.operations.contentpackage;

public interface IDfCancelCheckoutPackageItem extends IDfContentPackageItem
{
    public void setKeepLocalFile(boolean keep);
}
