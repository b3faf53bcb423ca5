package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Control;

/**
 * The control of a cell template: the container of the controls rendered for each column of a
 * cell list. A hidden template renders nothing.
 */
public class CellTemplate extends Control
{
    /**
     * No state of its own; it only holds the controls of the template.
     */
    public CellTemplate()
    {
    }
}
