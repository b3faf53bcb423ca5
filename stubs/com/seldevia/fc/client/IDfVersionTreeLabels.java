// Stand-in for the repository client library: the version labels of all versions of an object.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfVersionTreeLabels
{
    public int getVersionLabelCount(boolean implicitLabels, boolean implicitOnly) throws DfException;

    public String getVersionLabel(int index) throws DfException;
}
