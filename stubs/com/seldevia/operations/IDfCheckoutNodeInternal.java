// Stand-in for the repository client library (operations): internal view of a checkout node.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfCheckoutNodeInternal
{
    /** When enabled the content of the descendants is written too, not only locked. */
    public void enableExportDescendants(boolean enable) throws DfException;
}
