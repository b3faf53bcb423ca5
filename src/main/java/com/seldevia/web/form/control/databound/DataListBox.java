package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.control.ListBox;

import java.util.Set;

/**
 * List box whose options come from its own DataProvider. The provider is created with the control
 * and never replaced.
 */
public class DataListBox
    extends ListBox
    implements IDataboundControl
{

    public DataListBox ()
    {
    }

    public void onExit ()
    {
        // Passes the exit notification on to the provider.
        m_dataProvider.onExit ();
    }

    public DataProvider getDataProvider ()
    {
        return m_dataProvider;
    }

    //+---------------------------------------------------------------------------
    //
    // Method:     setVisibleColumns
    //
    // Inputs:     Set - Columns which are to be made visible
    //
    // Returns:    None
    //
    // Description: Not supported by this control; the value is ignored.
    //
    //+---------------------------------------------------------------------------
    public void setVisibleColumns (Set visCols)
    {

    }

    //+---------------------------------------------------------------------------
    //
    // Method:     getVisibleColumns
    //
    // Inputs:     None
    //
    // Returns:    Set - always null for this control
    //
    // Description: Not supported by this control.
    //
    //+---------------------------------------------------------------------------
    public Set getVisibleColumns ()
    {
        return null;
    }

    /**
     * The same instance serves every render of this control.
     */
    private DataProvider m_dataProvider = new DataProvider(this);
}
