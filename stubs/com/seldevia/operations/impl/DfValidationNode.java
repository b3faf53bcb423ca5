// Stand-in for the repository client library (operations): one object whose XML content is checked.
package com.seldevia.operations.impl;

public class DfValidationNode extends DfOperationNode
{
    public DfValidationNode(DfOperation operation, DfOperationNode parent)
    {
        super(operation, parent);
    }
}
