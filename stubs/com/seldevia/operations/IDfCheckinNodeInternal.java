// Stand-in for the repository client library (operations): internal view of a checkin node.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfCheckinNodeInternal
{
    public void enableFullTextIndex(boolean enable) throws DfException;
}
