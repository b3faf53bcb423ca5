package com.seldevia.web.test.validation.ui.inputassistance;

/**
 * ColumnVisibilitySelector<br>
 * <br>
 * InputAssistance for a column visibility selector that marks those columns
 * displayed or available in a list.
 */
public class ColumnVisibilitySelector extends ColumnSelector
{
    /**
     * Constructor: ColumnVisibilitySelector
     */
    public ColumnVisibilitySelector()
    {
        // The subclass type alone marks a column visibility selector.
        super();
    }
}
