// Stand-in for the data-list library: the sort order of a list.
package com.seldevia.datalist.common;

import java.util.List;

public interface ISortSpec
{
    void addSortAttribute(IAttrDescriptor attr, boolean ascending, boolean caseSensitive);

    /** The sort keys in order. */
    List<IAttrDescriptor> getSortAttributes();

    boolean isAscending(int index);

    boolean isCaseSensitive(int index);
}
