// Stand-in for the repository client library (content packages): a checked-out object to check in.
package com.seldevia.operations.contentpackage;

import com.seldevia.fc.common.IDfList;

public interface IDfCheckinPackageItem extends IDfInboundPackageItem
{
    /** The local file holding the new content. */
    public void setFile(IDfClientServerFile file);
    public IDfClientServerFile getFile();

    public void setFormat(String format);

    /** 0 next major, 1 next minor, 2 same version, 3 branch. */
    public void setCheckinVersionPolicy(int policy);

    public void setRetainLock(boolean retainLock);

    public void setKeepLocalFile(boolean keep);

    public void setRemoveDownloadedFile(boolean remove);

    /** The symbolic labels (strings) of the new version. */
    public void setVersionLabels(IDfList labels);

    public void setProcessOLELinks(boolean process);
}
