// Stand-in for the repository client library: the version labels of an object version.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfVersionLabels
{
    public String getImplicitVersionLabel() throws DfException;

    public int getVersionLabelCount() throws DfException;

    public String getVersionLabel(int index) throws DfException;
}
