/*
 * Which actions a tab displays; tabs start with STANDARD_ACTIONS.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

public enum TabActionDisplayType {
    STANDARD_ACTIONS,
    OVERRIDE_ACTIONS,
    NO_ACTIONS,
    OPEN_ITEM
}
