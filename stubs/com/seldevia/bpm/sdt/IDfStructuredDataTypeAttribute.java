// Stand-in for the process-engine library: one attribute of a structured data type.
package com.seldevia.bpm.sdt;

public interface IDfStructuredDataTypeAttribute
{
    String getName();

    IDfPrimitiveType getPrimitiveType();

    boolean isRepeating();
}
