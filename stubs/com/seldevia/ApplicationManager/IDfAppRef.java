// Stand-in for the application-manager library: the reference from an application to one of its objects.
package com.seldevia.ApplicationManager;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfAppRef
{
    IDfId getApplicationObjectId() throws DfException;

    int getElementKind() throws DfException;

    String getSpecialApp() throws DfException;

    void setSpecialApp(String specialApp) throws DfException;

    void save() throws DfException;
}
