package com.seldevia.webcomponent.library.imaging.uiframework.tabs;

/**
 * Provides indication of whether a Tab should be actionable or that actions 
 * should be displayed for the Tab.  Typically the "Main" container would implement
 * this equating it to the fact that the "Main" tab is actionable, but doesn't
 * know about it otherwise.  The Main container needs to load it's actions on
 * initial load.
 */

public interface IActionableTab
{
    /**
     * Id of the button panel that will display the action button icons
     */
 	static final String ACTION_BUTTON_PANEL = "btnActionsPanel";

    /**
     * Id of the panel that the tab will load with extra controls.
     */
    static final String CONTROL_ACTION_PANEL = "actionspanel";

    /**
     * Id of the hidden panel that a tab can load to render additional hidden controls.
     */
    static final String HIDDEN_ACTION_PANEL = "hiddenactionspanel";

    /**
     * Loads Actions assigned to a specified Role.
     * @param selectedRole the current selected/active role
     * @param activityName the name of the linked route activity, null when not linked to an activity.
     */
    void loadAssignedActions(String selectedRole, String activityName);

    /**
     * Makes the action panel visible for this tab. Unlike loadAssignedActions, it takes no role or
     * activity, so it only shows whatever actions have already been loaded.
     */
    void displayActionPanel();

}
