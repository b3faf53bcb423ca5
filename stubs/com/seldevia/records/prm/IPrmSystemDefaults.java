// Stand-in for the physical-records library: system defaults of physical records management.
package com.seldevia.records.prm;

import com.seldevia.fc.common.DfException;

public interface IPrmSystemDefaults
{
    /** Days from today the requested date of a new library request defaults to. */
    int getDefaultRequestDateOffset() throws DfException;
}
