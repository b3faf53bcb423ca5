package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Control;

/**
 * The control of a data option list: the container of the options that DataOptionListTag renders
 * once for each row of the enclosing data bound control's data provider.
 */
public class DataOptionList extends Control
{
    /**
     * Adds no state or behaviour to Control; only its type sets it apart.
     */
    public DataOptionList()
    {
    }
}
