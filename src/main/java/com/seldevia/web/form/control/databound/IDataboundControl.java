package com.seldevia.web.form.control.databound;

import java.util.Set;

/** This interface defines a databound control. */
public interface IDataboundControl
   extends IDatabound
{
    /**
     * Sets the columns that the control displays.
     *
     * @param columnsToView names of columns to display.
     */
    public void setVisibleColumns(Set columnsToView);

    /**
     * Gets names of the columns currently displayed.
     * 
     */
    public Set getVisibleColumns();
}
