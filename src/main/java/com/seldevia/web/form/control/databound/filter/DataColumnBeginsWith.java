package com.seldevia.web.form.control.databound.filter;

import com.seldevia.web.form.control.databound.DataProvider;

/**
 * Allows to specify a column whose values should start with a specific value
 */
public class DataColumnBeginsWith extends UnaryValueDataColumnFilterControl
{
    /** Returns the "begins with" filter for the value of one column,
     * creating it and adding it to the data provider's DataFilterSpec if needed. */
    public UnaryValueDataColumnFilter getUnaryValueDataColumnFilter()
    {
        // filter
        UnaryValueDataColumnFilter filter = null;

        // get the parent's DataFilterSpec instance and
        // check if filter item is already there or not
        DataProvider dp = getDataProvider();
        // Without a data provider, no filter is created and null is returned.
        if (dp != null)
        {
            DataFilterSpec spec = dp.getDataFilterSpec();
            // The filter is keyed by this control's name, so each control owns one filter and only
            // the first call creates it.
            filter = (UnaryValueDataColumnFilter) spec.getDataFilterItem(getName());
            if (filter == null)
            {
                // if not, add a new one
                filter = DataFilterSpec.createBeginsWithFilter(getColumn(), null, getName());
                spec.addDataFilterItem(filter);

                // set initial state to be a prompt and disabled
                setValue(getPrompt());
                filter.setValue(getPrompt());
                filter.setEnabled(false);
            }
        }
        return filter;
    }
}
