// Stand-in for the repository client library (operations): one object exported by an export operation.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfExportNode extends IDfOperationNode
{
    public IDfSysObject getObject() throws DfException;

    public IDfId getObjectId() throws DfException;

    public String getFilePath() throws DfException;

    public String getFormat() throws DfException;

    public void setFormat(String format) throws DfException;

    public String getPageModifier() throws DfException;

    public void setPageModifier(String pageModifier) throws DfException;
}
