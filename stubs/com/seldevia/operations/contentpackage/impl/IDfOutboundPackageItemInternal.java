// Stand-in for the repository client library (content packages): internal view of an outbound package item.
package com.seldevia.operations.contentpackage.impl;

public interface IDfOutboundPackageItemInternal
{
    /** A file name made from the object name and the extension of the format. */
    public String getIdealFileName();
}
