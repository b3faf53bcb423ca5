package com.seldevia.web.test.validation.ui.inputassistance;

/**
 * Checkbox<br>
 * <br>
 * InputAssistance for fields with checkboxes.
 */
public class Checkbox extends InputAssistance
{
    /**
     * Constructor: Checkbox
     */
    public Checkbox()
    {
        // Carries no data. The type alone tells the client to show a checkbox.
        super();
    }
}
