/*
 * Builds a DataDropDownList from the JSP tag and fills it from the control's DataProvider at
 * render time. A query given on the tag is passed to the provider in setControlProperties.
 * renderStart empties the options and calls initBind before the base tag writes the markup, so
 * nested tags such as DataOptionListTag read bound rows.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownListTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class DataDropDownListTag
    extends DropDownListTag
    implements IDataboundControlTag
{

    public DataDropDownListTag ()
    {
    }

    public void release ()
    {
        super.release ();
        // Clears the query after the base state so a reused tag instance does not pass it to the
        // next control.
        m_strQuery = null;
    }

    /**
     * SQL query to execute if the underlying DataHandler supports SQL operations.
     *
     */
    public void setQuery (String strQuery)
    {
        m_strQuery = strQuery;
    }

    // Inherited from ControlTag
    protected Class getControlClass ()
    {
        return DataDropDownList.class;
    }

    // Inherited from ControlTag
    protected void setControlProperties (Control ctrl)
    {
        super.setControlProperties (ctrl);

        DataDropDownList ctrlLB = (DataDropDownList) ctrl;

        // Without a query attribute the provider keeps whatever query it already has.
        if (m_strQuery != null)
            ctrlLB.getDataProvider ().setQuery (m_strQuery);
    }

    public DataProvider getDataProvider ()
    {
        // Nested option tags find this tag through findAncestorWithClass and read rows from the
        // provider returned here.
        return ((IDataboundControl)getControl ()).getDataProvider ();
    }

    // Inherited from ControlTag
    protected void renderStart (JspWriter out) throws IOException
    {
        DataDropDownList ctrlDLB = (DataDropDownList) getControl ();
        // Options left from an earlier render are removed, so rebinding does not add them a second
        // time.
        ctrlDLB.setMutable (true);
        ctrlDLB.clearOptions ();

        DataProvider dataProvider = ctrlDLB.getDataProvider ();

        // Binding must come before super.renderStart, which writes the list markup.
        dataProvider.initBind ();

        super.renderStart (out);
    }

    private String  m_strQuery = null;
}
