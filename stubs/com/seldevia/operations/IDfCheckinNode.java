// Stand-in for the repository client library (operations): one object checked in by a checkin operation.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCheckinNode extends IDfOperationNode
{
    public IDfSysObject getObject() throws DfException;

    public IDfId getObjectId() throws DfException;

    /** The id of the new version; a null id before the checkin. */
    public IDfId getNewObjectId() throws DfException;

    public String getFilePath() throws DfException;

    public void setFilePath(String filePath) throws DfException;

    public String getFormat() throws DfException;

    public void setFormat(String format) throws DfException;

    /** 0 next major, 1 next minor, 2 same version, 3 branch. */
    public void setCheckinVersion(int version) throws DfException;

    public void setRetainLock(boolean retainLock) throws DfException;

    public void setKeepLocalFile(boolean keep) throws DfException;

    public boolean getKeepLocalFile() throws DfException;

    /** Comma-separated symbolic labels for the new version. */
    public void setVersionLabels(String labels) throws DfException;
}
