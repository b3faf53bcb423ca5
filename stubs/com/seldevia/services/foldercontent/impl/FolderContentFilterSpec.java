// Stand-in for the folder content service library: the filter of a folder listing, with its folder condition.
package com.seldevia.services.foldercontent.impl;

import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IPredicate;
import com.seldevia.datalist.impl.FilterSpec;
import com.seldevia.services.foldercontent.IFolderContentFilterSpec;

import java.util.List;

class FolderContentFilterSpec extends FilterSpec implements IFolderContentFilterSpec
{
    FolderContentFilterSpec(boolean and)
    {
        super(and);
    }

    public IPredicate addFolderPredicate(boolean includeDescendants, String quotedFolderPath)
    {
        return addPredicate(new FolderPredicate(includeDescendants, quotedFolderPath));
    }

    public IFilterSpec addNestedFilter(boolean and)
    {
        FolderContentFilterSpec nested = new FolderContentFilterSpec(and);
        addPredicate(nested);
        return nested;
    }

    /** The folder condition of the filter (or of a nested one), or null. */
    FolderPredicate folder()
    {
        for (Object p : getPredicates())
        {
            if (p instanceof FolderPredicate)
                return (FolderPredicate) p;
            if (p instanceof FolderContentFilterSpec)
            {
                FolderPredicate f = ((FolderContentFilterSpec) p).folder();
                if (f != null)
                    return f;
            }
        }
        return null;
    }
}
