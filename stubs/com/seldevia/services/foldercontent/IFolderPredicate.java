// Stand-in for the folder content service library: the folder condition of a folder content filter.
package com.seldevia.services.foldercontent;

import com.seldevia.datalist.common.IPredicate;

public interface IFolderPredicate extends IPredicate
{
    String getFolderPath();

    boolean isIncludeDescendants();
}
