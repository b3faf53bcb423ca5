// Stand-in for the process-engine library: the primitive data types of process variables and parameters
// (ids as the repository's attribute types: 0 boolean, 1 integer, 2 string, 4 date, 5 double).
package com.seldevia.bpm.sdt;

public interface IDfPrimitiveType
{
    IDfPrimitiveType BOOLEAN = new DfPrimitiveType(0, "boolean");
    IDfPrimitiveType INT = new DfPrimitiveType(1, "int");
    IDfPrimitiveType STRING = new DfPrimitiveType(2, "string");
    IDfPrimitiveType DATE = new DfPrimitiveType(4, "date");
    IDfPrimitiveType FLOAT = new DfPrimitiveType(5, "float");

    int getId();

    String getName();
}
