/*
 * Hands out increasing long values, starting at 0, under the instance lock.
 */
package com.seldevia.web.util;

import java.io.Serializable;

public class SequentialNumberGenerator
    implements Serializable
{

    public synchronized long generate()
    {
        // wrap around to 0 once the maximum is reached
        if(m_sequentialNumber >= java.lang.Long.MAX_VALUE) {
        	// When the counter reaches Long.MAX_VALUE it restarts at 0, so MAX_VALUE itself is
        	// never returned.
        	m_sequentialNumber = 0;
        }
        return m_sequentialNumber++;
    }

    public SequentialNumberGenerator()
    {
        m_sequentialNumber = 0L;
    }

    private long m_sequentialNumber;
}
