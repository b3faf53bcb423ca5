// Stand-in for the repository client library: the repositories a connection broker knows.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfDocbaseMap
{
    public int getDocbaseCount() throws DfException;

    public String getDocbaseName(int index) throws DfException;

    public String getDocbaseId(int index) throws DfException;

    public String getDocbaseDescription(int index) throws DfException;

    public String getServerVersion(int index) throws DfException;
}
