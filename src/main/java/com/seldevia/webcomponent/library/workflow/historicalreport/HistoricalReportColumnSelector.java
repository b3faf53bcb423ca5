package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.control.docbase.AttributeSelector;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;

/**
 * Column selector for the historical reporting columns.
 */
public class HistoricalReportColumnSelector extends ColumnSelector
{

    /**
     * Initialize the component instance.
     * @param argList The list of supplied arguments.
     */
    public void onInit(ArgumentList argList)
    {
        // The base setup must run first so the attribute selector control exists before it is
        // changed.
        super.onInit(argList);

        AttributeSelector selctrl = (AttributeSelector)getControl("attributeselectorControl", AttributeSelector.class);
        // The repository type picker is hidden because these report columns do not depend on a
        // chosen type.
        selctrl.getDocbaseTypesDropDownControl().setVisible(false);
        selctrl.getDocbaseTypesLabelControl().setVisible(false);
    }

}
