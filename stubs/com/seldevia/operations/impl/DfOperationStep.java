// Stand-in for the repository client library (operations): a named step of an operation.
package com.seldevia.operations.impl;

import com.seldevia.operations.IDfOperationStep;

public class DfOperationStep implements IDfOperationStep
{
    private final String m_name;

    public DfOperationStep(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        return m_name;
    }
}
