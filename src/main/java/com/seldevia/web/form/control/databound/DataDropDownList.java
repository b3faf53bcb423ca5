package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.control.DropDownList;

import java.util.Set;

/**
 * Drop-down list whose options come from its own DataProvider.
 */
public class DataDropDownList
    extends DropDownList
    implements IDataboundControl
{

  public DataDropDownList ()
  {
  }

  /**
   * Passes the exit notification on to the provider.
   */
  public void onExit ()
  {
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
   * Created together with the control and never replaced, so getDataProvider always returns the
   * same instance.
   */
  private DataProvider m_dataProvider = new DataProvider(this);
}
