// Stand-in for the folder content service library: the folder condition of a folder listing.
package com.seldevia.services.foldercontent.impl;

import com.seldevia.datalist.impl.Predicate;
import com.seldevia.services.foldercontent.IFolderPredicate;

/**
 * The listing reads the objects of this folder (and of its sub folders when asked) itself, so the condition holds
 * for every row it makes.
 */
class FolderPredicate extends Predicate implements IFolderPredicate
{
    private final boolean m_descendants;
    private final String m_path;

    FolderPredicate(boolean includeDescendants, String quotedFolderPath)
    {
        super(null, null);
        m_descendants = includeDescendants;
        String p = (quotedFolderPath == null) ? "" : quotedFolderPath.trim();
        if (p.length() >= 2 && p.charAt(0) == '\'' && p.charAt(p.length() - 1) == '\'')
            p = p.substring(1, p.length() - 1).replace("''", "'");
        m_path = p;
    }

    public String getFolderPath()
    {
        return m_path;
    }

    public boolean isIncludeDescendants()
    {
        return m_descendants;
    }

    protected boolean test(Object value)
    {
        return true;
    }
}
