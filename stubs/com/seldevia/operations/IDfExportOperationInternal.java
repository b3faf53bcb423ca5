// Stand-in for the repository client library (operations): internal view of an export operation.
package com.seldevia.operations;

public interface IDfExportOperationInternal
{
    public void enableI18NSafeFileName(boolean enable);
}
