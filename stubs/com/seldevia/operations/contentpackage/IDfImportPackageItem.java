// Stand-in for the repository client library (content packages): a local file (or directory) to import.
package com.seldevia.operations.contentpackage;

public interface IDfImportPackageItem extends IDfInboundPackageItem
{
    public IDfClientServerFile getFile();

    public IDfImportPackageItem getParent();

    public String getObjectName();

    public void setObjectName(String name);

    public void setFormat(String format);

    public void setObjectType(String type);

    public void setProcessOLELinks(boolean process);
}
