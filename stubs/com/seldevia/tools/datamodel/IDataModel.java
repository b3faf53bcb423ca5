// Stand-in for the forms-engine tool library: the data model of a form, its data nodes by instance XPath.
package com.seldevia.tools.datamodel;

public interface IDataModel
{
    IDataControl findDataControlByXPath(String xpath);
}
