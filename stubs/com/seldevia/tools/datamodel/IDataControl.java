// Stand-in for the forms-engine tool library: a node of a form's data model (an element or attribute of the instance).
package com.seldevia.tools.datamodel;

public interface IDataControl
{
    String getName();

    String getXPath();
}
