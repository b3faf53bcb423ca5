// Stand-in for the repository client library (operations): a local file imported by an import operation.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfImportNode extends IDfOperationNode
{
    public String getFilePath() throws DfException;

    public void setFilePath(String filePath) throws DfException;

    public void setNewObjectName(String name) throws DfException;

    public void setFormat(String format) throws DfException;

    public void setDocbaseObjectType(String type) throws DfException;

    /** The id of the object made by the import; a null id before. */
    public IDfId getNewObjectId() throws DfException;

    public IDfSysObject getNewObject() throws DfException;
}
