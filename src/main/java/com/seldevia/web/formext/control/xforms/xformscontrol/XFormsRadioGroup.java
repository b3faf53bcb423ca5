/*
 * Radio-group control that holds a row count, column count and orientation, and derives the grid
 * size from them. A count of 0 means that size is computed from the item count.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import java.util.ArrayList;
import java.util.List;

public class XFormsRadioGroup extends XFormsSelectControl
{

    public XFormsRadioGroup()
    {
        row = 0;
        col = 1;
        orientation = "ttb";
    }

    /**
     * Returns a one-entry list holding the current value when it is non-empty and its trimmed form
     * is not an item value; otherwise the list is empty. The untrimmed value is what gets added.
     */
    @Override
    public List<String> getOpenSelectionValue()
    {
        List openSelectionValueList = new ArrayList();
        String value = getValue();
        List tmpvaluelist = getValueListFromItems();
        if(value != null && value.length() > 0 && !tmpvaluelist.contains(value.trim()))
            openSelectionValueList.add(value);
        return openSelectionValueList;
    }

    public String getOrientation()
    {
        return orientation;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    /**
     * With col 0, the result is ceil(slots / row), where slots adds one for open selection. For
     * example, 5 items with open selection and row 2 give ceil(6/2) = 3. A row of 0 is first set
     * to 1 on the field itself.
     */
    public int getColumnCount()
    {
        if(col == 0)
        {
            if(row == 0)
                row = 1;
            return (int)Math.ceil((double)(isOpenSelection() ? getItems().size() + 1 : getItems().size()) / (double)row);
        } else
        {
            return col;
        }
    }

    public void setColumn(int col)
    {
        this.col = col;
    }

    /**
     * Mirrors getColumnCount with rows and columns swapped. For example, the default col 1 and row
     * 0 with 4 items give 4 rows.
     */
    public int getRowCount()
    {
        if(row == 0)
        {
            if(col == 0)
                col = 1;
            return (int)Math.ceil((double)(isOpenSelection() ? getItems().size() + 1 : getItems().size()) / (double)col);
        } else
        {
            return row;
        }
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    private static final long serialVersionUID = -350938188745622990L;
    private int row;
    private int col;
    private String orientation;
}
