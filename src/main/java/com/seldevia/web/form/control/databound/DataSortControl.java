package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

import java.util.Arrays;

public abstract class DataSortControl extends Control implements IDataboundParams
{
   // event support
   //---constants
   // public variables
   public static final String EVENT_ONCLICK = "onclick";
   public static final String MODE_TEXT = "text";
   public static final String MODE_CASEINSTEXT = "caseinstext";
   public static final String MODE_NUMERIC = "numeric";

   // event status
   private static final String[] s_strEventNames = { EVENT_ONCLICK };
   //---data members

   private String m_strColumn = null;
   private int m_nSortMode = 1;
   private String m_strForwardIcon = null;
   private String m_strReverseIcon = null;
   private boolean m_bReverseSort = false;
   private boolean m_bSortModeChanged = false;

    //---constructors
    //------------------------------------------------------------------------------
    /**
    * default constructor
    */
    public DataSortControl()
    {
       // By default a click is routed to this control's own onClick method. A tag can replace this
       // handler.
       setEventHandler(EVENT_ONCLICK,"onClick",this);
    }

    //---public methods
    //------------------------------------------------------------------------------
    /**
     * gets the column on this control is acting as a sorter for...
     *
     * @return String the column name
     */
    public String getColumn()
    {
       return m_strColumn;
    }

    //------------------------------------------------------------------------------
    /**
     * sets the column on this control is acting as a sorter for...
     *
     * @param  strColumn  the column name
     */
    public void setColumn( String strColumn )
    {
       this.m_strColumn = strColumn;
    }

    //------------------------------------------------------------------------------
    /**
     * sets whether this column's sort order should be switched prior to executing  the sort
     *
     * @param  bRever  whether to reverse the sort or not
     */
    public void setReverseSort(boolean bRever)
    {
       this.m_bReverseSort = bRever;
    }

    //------------------------------------------------------------------------------
    /**
     * determines whether this column's sort order should be switched prior to executing  the sort
     *
     * @return boolean - whether to reverse the sort or not
     */
    public boolean isReverseSort()
    {
       return this.m_bReverseSort;
    }

    //------------------------------------------------------------------------------
    /**
     * sets the sortmode of the datasortcontrol instance.  Implementers should call
     * setSortMode(int) with this string's integer constant equivelent.
     *
     * @param  strMode the sort mode
     */
    public void setSortMode(String strMode)
    {
       // Sort mode names map to numbers as follows: "numeric" is 2, "text" is 0 and "caseinstext"
       // is 1. Any other value, including null, throws.
       if ( MODE_NUMERIC.equals(strMode) )
       {
          setSortMode(2);
       }
       else if ( MODE_TEXT.equals(strMode) )
       {
          setSortMode(0);
       }
       else if ( MODE_CASEINSTEXT.equals(strMode) )
       {
          setSortMode(1);
       }
       else
       {
          throw new IllegalArgumentException( strMode + " is not a valid sort mode");
       }
    }

    //------------------------------------------------------------------------------
    /**
     * sets course sorting mode this column is currently in
     *
     * @param  mode  the course sorting mode number
     */
    public void setSortMode(int mode)
    {
       m_nSortMode = mode;
       // An explicit mode is marked so onClick does not override it based on the column type.
       m_bSortModeChanged = true;
    }

    //------------------------------------------------------------------------------
    /**
     * gets course sorting mode this column is currently in
     *
     * @return int the course sorting mode number
     */
    public int getSortMode()
    {
       return m_nSortMode;
    }

    //------------------------------------------------------------------------------
    /**
     * gets the icon name that symbolizes the forward sorting of this column
     *
     * @return String the forward icon name
     */
     public String getForwardIcon()
     {
        return m_strForwardIcon;
     }

     //------------------------------------------------------------------------------
    /**
     * sets the icon name that symbolizes the forward sorting of this column
     *
     * @param  strName  the forward icon name
     */
     public void setForwardIcon( String strName )
     {
        this.m_strForwardIcon = strName;
     }

     //------------------------------------------------------------------------------
    /**
     * gets the icon name that symbolizes the reverse sorting of this column
     *
     * @return String the reverse icon name
     */
     public String getReverseIcon()
     {
        return m_strReverseIcon;
     }

     //------------------------------------------------------------------------------
    /**
     * sets the icon name that symbolizes the reverse sorting of this column
     *
     * @param  strName  the reverse icon name
     */
     public void setReverseIcon( String strName )
     {
        this.m_strReverseIcon = strName;
     }

    //------------------------------------------------------------------------------
    /**
     * gets the event names this control supports. this is used to create event bridges.
     *
     * @return array the event names this control supports
     */
    public String[] getEventNames()
    {
       return Util.concatarray(super.getEventNames(),s_strEventNames);
    }

    //------------------------------------------------------------------------------
    /**
     * the method to be executed when an onClick event occurs.
     *
     *
     * @param column the data sort column that was clicked
     * @param    args        arguments associated with the event
     */
    public void onClick( DataSortControl column, ArgumentList args )
    {
       // locate the parent databinder
       FindEnclosingDataProvider visitor = new FindEnclosingDataProvider();
       // The nearest enclosing DataProvider is found by walking up the containers. Without one the
       // click cannot sort.
       column.visitContainer(visitor);
       DataProvider dataprovider = visitor.getDataProvider();

       // validate that we've found it...
       if( dataprovider == null )
       {
          throw new IllegalStateException( "DataSortControl: No valid enclosing dataprovider found!" );
       }

       // extract the requested sorting method
       int nDirection = 0;  // default to forward sort
       // The reverse flag only sets the starting direction, where 0 is forward and 1 is reverse.
       if( column.isReverseSort() )
       {                // reverse sort requested on the control
          nDirection = 1;
       }
       int nSortMode = column.getSortMode();  // use specified mode

       String strColumnName = column.getColumn();
       if (strColumnName == null || strColumnName.length() == 0)
       {
          throw new IllegalArgumentException("DataSortControl: no column specified for sorting!" );
       }

       // if no sort mode was set explicitly, check the column's data type;
       // for these types switch the mode to numeric
       if (!m_bSortModeChanged)
       {
          // Type-based mode selection only applies when no mode was set and the column is one of
          // the custom query attributes. It needs a bound handler, because getColumnType throws
          // before initBind.
          String[] customAttr = dataprovider.getCustomAttributesInQuery();

          // only applies to attributes passed in as custom values
          if (customAttr != null && customAttr.length > 0 && Arrays.asList(customAttr).contains(strColumnName))
          {
             int iColType = dataprovider.getColumnType(strColumnName);

             // These column types are sorted in numeric mode 2.
             if ((iColType == 0) || (iColType == 5) ||
                 (iColType == 1) || (iColType == 4))
                nSortMode = 2;
          }
       }

       // next, check to see if this column has been previously used
       // for sorting and change the sort direction accordingly
       String sCurrentSortColumnName = dataprovider.getSortColumnName();

       // Clicking the column that is already sorted toggles its current direction and ignores the
       // reverse flag. A different column starts from the flag's direction.
       if( ( sCurrentSortColumnName != null ) && strColumnName.equals( sCurrentSortColumnName ) )
       {
          // invert to current sort...
          if( dataprovider.getSortDirection() == 0 )
             nDirection = 1;
          else
             nDirection = 0;
       }

       // now, set this sort status on the dataprovider
       dataprovider.sort( strColumnName, nDirection, nSortMode );
    }

 }
