// Stand-in for the data-list library: an attribute of an object type, as shown, filtered or sorted on in a list.
package com.seldevia.datalist.common;

public interface IAttrDescriptor
{
    IObjectType getType();

    String getAttr();
}
