// Stand-in for the repository client library (content packages): an item whose content leaves the repository.
package com.seldevia.operations.contentpackage;

public interface IDfOutboundPackageItem extends IDfContentPackageItem
{
    /** The local file the content is written to (set by the operation). */
    public IDfClientServerFile getFile();

    public void setFile(IDfClientServerFile file);

    public boolean shouldBeOpenedByClient();

    public void setShouldBeOpenedByClient(boolean open);
}
