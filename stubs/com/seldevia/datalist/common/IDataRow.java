// Stand-in for the data-list library: one row of a list page.
package com.seldevia.datalist.common;

public interface IDataRow
{
    Object getValue(IObjectType type, String attr);
}
