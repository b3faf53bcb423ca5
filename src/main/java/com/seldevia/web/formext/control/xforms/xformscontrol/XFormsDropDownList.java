package com.seldevia.web.formext.control.xforms.xformscontrol;

import java.util.ArrayList;
import java.util.List;

public class XFormsDropDownList extends XFormsSelectControl
{
    /**
     * Returns the values of the selected opened items in the list. Generally, an
     * open selection entry gets its values from a text field input. However, the
     * values of the non-open selection entries are fetched from the items that
     * exist in this tag.
     * @return list of selected opened items.
     */
    public List getOpenSelectionValue()
    {
        // Holds at most one entry: the whole current value, when it is not one of the listed item
        // values.
        List lilAllSelectedOpenedItems = new ArrayList();
        String sAllOpenedItems = getValue();
        List lilItems = getValueListFromItems();
        // The value is trimmed for the comparison but added untrimmed; a null, empty or listed
        // value gives an empty list.
        if (sAllOpenedItems != null && sAllOpenedItems.length() > 0 && !lilItems.contains(sAllOpenedItems.trim()))
        {
            lilAllSelectedOpenedItems.add(sAllOpenedItems);
        }
        return lilAllSelectedOpenedItems;
    }

    @Override
    public String getFocusId()
    {
        // Focus goes to the select element, whose name carries this suffix in open-selection mode.
        return getElementName("__NON_OPEN_SELECTION_DEFAULT_SUFFIX");
    }

}
