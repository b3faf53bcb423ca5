// Stand-in for the application-manager library: walks the object references of an application.
package com.seldevia.ApplicationManager;

import com.seldevia.fc.common.DfException;

public interface IDfAppRefEnumeration
{
    boolean hasMoreElements() throws DfException;

    IDfAppRef nextElement() throws DfException;
}
