// Stand-in for the application-manager library: walks the applications of a repository.
package com.seldevia.ApplicationManager;

import com.seldevia.fc.common.DfException;

public interface IDfApplicationEnumeration
{
    boolean hasMoreElements() throws DfException;

    IDfApplication nextElement() throws DfException;
}
