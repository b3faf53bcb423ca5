// Stand-in for the repository client library: one recorded change of a virtual document.
package com.seldevia.fc.common;

public interface IDfChangeDescription
{
    public int getDescription();

    public IDfId getFromId();

    public String getFromVersion();

    public String getToVersion();
}
