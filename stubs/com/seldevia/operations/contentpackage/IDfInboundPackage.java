// Stand-in for the repository client library (content packages): a package whose content goes into the repository.
package com.seldevia.operations.contentpackage;

public interface IDfInboundPackage extends IDfContentPackage
{
    public void setMacResourceForkOption(int option);
}
