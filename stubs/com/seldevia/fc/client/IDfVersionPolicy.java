// Stand-in for the repository client library: the next version numbers an object can be checked in as.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfVersionPolicy
{
    public String getNextMajorLabel() throws DfException;

    public String getNextMinorLabel() throws DfException;

    public String getSameLabel() throws DfException;

    public String getVersionSummary(String separator) throws DfException;
}
