// Stand-in for the collaboration service library: the attributes of a data table row shown by an application.
package com.seldevia.services.collaboration;

import com.seldevia.fc.common.DfException;

public interface IDataTableRowDisplay
{
    String getName() throws DfException;

    String getLabel() throws DfException;

    int getAttributeCount() throws DfException;

    String getAttributeName(int index) throws DfException;
}
