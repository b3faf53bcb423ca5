package com.seldevia.web.test.validation.ui.inputassistance;

/**
 * ColumnContainmentSelector<br>
 * <br>
 * Column InputAssistance for column selectors which add and remove
 * columns to those displayed in a list.
 */
public class ColumnContainmentSelector extends ColumnSelector
{
    /**
     * Constructor: ColumnContainmentSelector
     */
    public ColumnContainmentSelector()
    {
        // No state of its own. The subclass type tells a client that columns are to be added or
        // removed.
        super();
    }
}
