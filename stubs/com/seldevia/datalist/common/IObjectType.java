// Stand-in for the data-list library: an object type whose attributes a list shows and filters on (a repository
// type, a process-variable type or a computed "pseudo" type of the list).
package com.seldevia.datalist.common;

public interface IObjectType
{
    String getTableName();

    boolean isDocbaseType();
}
