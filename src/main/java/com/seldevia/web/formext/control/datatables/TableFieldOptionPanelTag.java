/*
 * Prepares a TableFieldOptionPanel as its tag starts: it works out visibility for the current
 * column, then registers the panel with the form so the panel fills each control as the form
 * initializes it.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.form.control.PanelTag;

import javax.servlet.jsp.JspTagException;

public class TableFieldOptionPanelTag extends PanelTag {
    static int m_index = 0;

    public int doStartTag() throws JspTagException {
        TableFieldOptionPanel control = (TableFieldOptionPanel) getControl();

        try {
            // Errors while resolving the column are printed, and rendering goes on with whatever
            // visibility had been set.
            control.initVisible();
        } catch (DfException e) {
            e.printStackTrace();
        }

        getForm().addControlListener(control);
        return super.doStartTag();
    }

    protected Class getControlClass() {
        return TableFieldOptionPanel.class;
    }
}
