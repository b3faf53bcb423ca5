package com.seldevia.web.formext.control.action;

/**
 * Helper class that gives code outside this package access to
 * package-private operations of the action controls.
 */

public class ActionControlHelper
{

    /**
     * Set the "enabled" state of a given ActionControl
     * 
     * @param act
     *            The action control that is to be modified
     * @param enabledState
     *            Should the new state be "enabled"?
     */
    public static void setEnabled( ActionControl act, boolean enabledState )
    {
        // Passing false forces the control disabled in every later updateState, whatever the
        // action reports; passing true lifts that override.
        act.setAlwaysDisabled( !enabledState );
    }

}
