package com.seldevia.web.test;

import com.seldevia.web.formext.config.IConfigElement;

/**
 * Describes a virtual test item.
 * <br>
 * The <code>VirtualTestItem</code> has an additional boolean property <code>waitForPending</code>
 * that tells whether the test item has to wait for pending test items before it is launched.
 */

class VirtualTestItem extends TestItem
{
    /**
     * Set only by the constructor, so it never changes after construction.
     */
    private boolean m_isWaitForPending = false;

    /**
     * Constructs a VirtualTestItem instance.
     *
     * @param name      ID of the test item.
     * @param title     title of the test item.
     * @param configuration  test item configuration.
     * @param isWaitForPending  whether the test item waits for pending test items.
     */
    public VirtualTestItem(String name, String title, IConfigElement configuration, boolean isWaitForPending)
    {
        super(name, title, configuration);
        m_isWaitForPending = isWaitForPending;
    }

    boolean isWaitForPending()
    {
        return m_isWaitForPending;
    }
}
