package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ListBoxTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * JSP tag that creates a DataListBox and passes its query attribute to the control's provider.
 */
public class DataListBoxTag extends ListBoxTag implements IDataboundControlTag {

    public DataListBoxTag() {
    }

    public void release() {
        super.release();
        // Cleared so that a pooled tag instance does not carry the query into its next use.
        m_strQuery = null;
    }

    /**
     * SQL query to execute if the underlying DataHandler supports SQL operations.
     */
    public void setQuery(String strQuery) {
        m_strQuery = strQuery;
    }

    public DataProvider getDataProvider() {
        return ((IDataboundControl) getControl()).getDataProvider();
    }

    // Inherited from ControlTag
    protected Class getControlClass() {
        return DataListBox.class;
    }

    // Inherited from ControlTag
    protected void setControlProperties(Control ctrl) {
        super.setControlProperties(ctrl);

        final DataListBox ctrlLB = (DataListBox) ctrl;

        if (m_strQuery != null)
            ctrlLB.getDataProvider().setQuery(m_strQuery);
    }

    // Inherited from ControlTag
    protected void renderStart(JspWriter out) throws IOException {
        final DataListBox ctrlLB = (DataListBox) getControl();
        // Options from an earlier render are cleared before binding so they do not pile up.
        // Binds data before the base tag writes the list markup.
        ctrlLB.setMutable(true);
        ctrlLB.clearOptions();
        ctrlLB.getDataProvider().initBind();

        super.renderStart(out);
    }

    private String m_strQuery = null;
}
