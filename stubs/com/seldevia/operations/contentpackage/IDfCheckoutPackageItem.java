// Stand-in for the repository client library (content packages): a repository object to check out.
package com.seldevia.operations.contentpackage;

public interface IDfCheckoutPackageItem extends IDfOutboundPackageItem
{
    public String getFormat();

    public void setExportDescendants(boolean export);

    /** When false the object is only locked, no content is written. */
    public void setDownloadContent(boolean download);
}
