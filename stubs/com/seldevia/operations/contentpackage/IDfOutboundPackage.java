// Stand-in for the repository client library (content packages): a package whose content leaves the repository.
package com.seldevia.operations.contentpackage;

public interface IDfOutboundPackage extends IDfContentPackage
{
    public void setMacResourceForkOption(int option);

    public IDfClientServerFile getDestinationDirectory();

    public void setDestinationDirectory(IDfClientServerFile directory);
}
