// Stand-in for the repository client library: a lightweight object sharing a parent's attributes.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfLightObject
{
    public boolean isMaterialized() throws DfException;

    public void materialize() throws DfException;

    public void dematerialize() throws DfException;
}
