// Stand-in for the folder content service library: the filter of a folder content listing (with the folder condition).
package com.seldevia.services.foldercontent;

import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IPredicate;

public interface IFolderContentFilterSpec extends IFilterSpec
{
    /**
     * @param includeDescendants true to find the objects of the sub folders too
     * @param quotedFolderPath the folder path as a quoted string
     */
    IPredicate addFolderPredicate(boolean includeDescendants, String quotedFolderPath);
}
