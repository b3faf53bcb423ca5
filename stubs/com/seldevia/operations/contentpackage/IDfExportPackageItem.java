// Stand-in for the repository client library (content packages): a repository object to export.
package com.seldevia.operations.contentpackage;

public interface IDfExportPackageItem extends IDfOutboundPackageItem
{
    public String getFormat();

    public void setFormat(String format);

    public void setPageModifier(String pageModifier);
}
