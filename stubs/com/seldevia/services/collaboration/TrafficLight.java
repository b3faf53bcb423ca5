// Stand-in for the collaboration service library: the values of a traffic light column of a data table.
package com.seldevia.services.collaboration;

public enum TrafficLight
{
    NONE, GREEN, YELLOW, RED;

    /**
     * The light of a stored value (its position: 0 none, 1 green, 2 yellow, 3 red); NONE for others.
     */
    public static TrafficLight valueOf(int value)
    {
        TrafficLight[] all = values();
        return (value >= 0 && value < all.length) ? all[value] : NONE;
    }

    /**
     * The stored number (0 none, 1 green, 2 yellow, 3 red), as the callers parse it back with valueOf(int).
     */
    public String toString()
    {
        return Integer.toString(ordinal());
    }
}
