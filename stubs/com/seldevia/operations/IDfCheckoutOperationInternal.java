// Stand-in for the repository client library (operations): internal view of a checkout operation.
package com.seldevia.operations;

public interface IDfCheckoutOperationInternal
{
    public void enableI18NSafeFileName(boolean enable);
}
