package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

public abstract class DataSortControlTag extends ControlTag
{
   protected static final String DEFAULT_FORWARD_ICON = "icons/sort/sortUp.gif";
   protected static final String DEFAULT_REVERSE_ICON = "icons/sort/sortDown.gif";
   protected static final String DEFAULT_CLASS = "defaultDataSortLinkStyle";

   //---data members
   private String m_strColumn = null;
   private String m_strForwardIcon = null;
   private String m_strReverseIcon = null;
   private String m_strMode = null;
   private String m_strOnclick = null;
   private String m_strReverseSort = null;

   //---public methods
   //------------------------------------------------------------------------------
   /**
    * method called to release the object's resources
    */
   public void release()
   {
      // Every attribute is reset so a reused tag instance does not carry values over from an
      // earlier use.
      super.release();
      m_strColumn = null;

      m_strForwardIcon = null;
      m_strReverseIcon = null;
      m_strMode = null;
      m_strOnclick = null;
      m_strReverseSort = null;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the column that this column is a sorter for.
    *
    * @param  strColumn  the column name
    */
   public void setColumn( String strColumn )
   {
      this.m_strColumn = strColumn;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the icon that points in the forward direction
    *
    * @param   strForwardIcon  the icon to use
    */
   public void setForwardicon( String strForwardIcon )
   {
      this.m_strForwardIcon = strForwardIcon;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the icon that points in the reverse direction
    *
    * @param   strReverseIcon  the icon to use
    */
   public void setReverseicon( String strReverseIcon )
   {
      this.m_strReverseIcon = strReverseIcon;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the mode of this sortcolumn
    *
    * @param   strMode  the mode
    */
   public void setMode( String strMode )
   {
      this.m_strMode = strMode;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the onclick handler of this sortcolumn
    *
    * @param   strOnclick  the onclick handler
    */
   public void setOnclick(String strOnclick)
   {
       this.m_strOnclick = strOnclick;
   }

   //------------------------------------------------------------------------------
   /**
    * sets whether this sortcolumn automatically reverses the sort prior to posting...
    *
    * @param   strReverseSort  whether to reverse or not as "true" or "false" in string form
    */
   public void setReversesort(String strReverseSort)
   {
       this.m_strReverseSort = strReverseSort;
   }

   //------------------------------------------------------------------------------
   /**
    * returns if these this tag handles the datafield
    *
    * @param cls the <code>com.seldevia.web.form.control.databound.DataSortControlTag</code> class
    * @return true if this tag handles the datafield, false otherwise
    */
   protected boolean isDatafieldHandlerClass(Class cls)
   {
      // Subclasses can override this. With the base class it is always true, so a datafield takes
      // precedence over the column attribute.
      return cls.equals(DataSortControlTag.class);
   }

   //------------------------------------------------------------------------------
   /**
    * sets properties on a control tag being visited
    *
    * @param    ctl     the control being visited
    */
   protected void setControlProperties( Control ctl )
   {
      // call the base element first
      super.setControlProperties( ctl );

      // cast the control into a more specific object
      DataSortControl control = ( DataSortControl )ctl;

      if( m_strForwardIcon != null )
         control.setForwardIcon( m_strForwardIcon );

      if( m_strReverseIcon != null )
         control.setReverseIcon( m_strReverseIcon );

      // An unknown mode string throws IllegalArgumentException while the control properties are
      // being set.
      if( m_strMode != null )
         control.setSortMode( m_strMode  );

      // A custom onclick handler replaces the default one installed by the control's constructor.
      if( m_strOnclick != null )
         control.setEventHandler( DataSortControl.EVENT_ONCLICK, m_strOnclick, null );

      // Boolean.valueOf treats any string other than "true", ignoring case, as false.
      if( m_strReverseSort != null )
         control.setReverseSort( Boolean.valueOf( m_strReverseSort ).booleanValue() );

      // a datafield handled by this tag names the sort column;
      //  otherwise fall back to the column attribute
      if( ( getDatafield() != null ) && ( isDatafieldHandlerClass( DataSortControlTag.class ) ) )
      {
         // The datafield name becomes the sort column, and the column attribute is then ignored.
         control.setColumn( getDatafield() );
      }
      else if( m_strColumn != null )
      {
         control.setColumn( m_strColumn );
      }
   }

}
