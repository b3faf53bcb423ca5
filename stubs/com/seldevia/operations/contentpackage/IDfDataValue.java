// Stand-in for the repository client library (content packages): a typed value carried by a content package item.
package com.seldevia.operations.contentpackage;

public interface IDfDataValue
{
    public String asString();
}
