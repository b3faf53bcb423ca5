// Stand-in for the collaboration service library: the values of a yes/no column of a data table.
package com.seldevia.services.collaboration;

public enum YesNo
{
    NONE, YES, NO;

    /**
     * The value of a stored number (0 none, 1 yes, 2 no); NONE for others.
     */
    public static YesNo valueOf(int value)
    {
        YesNo[] all = values();
        return (value >= 0 && value < all.length) ? all[value] : NONE;
    }

    /**
     * The stored number (0 none, 1 yes, 2 no), as the callers parse it back with valueOf(int).
     */
    public String toString()
    {
        return Integer.toString(ordinal());
    }
}
