/*
 * Holds the layout settings and visible columns of a data grid driven by an XForms list view.
 * setColumns turns the list-view column definitions into parallel name and label arrays. Because
 * the grid is a control listener, each CellList initialized within it is handed those arrays. It
 * also adds an update-resultset event to the inherited event names and reads the data provider's
 * page size from configuration.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.CellList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.util.List;
import java.util.Vector;

public class XFormsDatagrid extends XFormsControl implements IControlListener
{
   private boolean m_widthAutoFit = false;
   private String m_width = null;
   private boolean m_heightAutoFit = false;
   private String m_height = null;
   private String[] m_columnNames = null;
   private String[] m_columnLabels = null;
   public static final String LEFT_MARGIN_ELEMENT = "XFORMS_DATAGRID_LEFTMARGIN";
   public static final String BOTTOM_MARGIN_ELEMENT = "XFORMS_DATAGRID_BOTTOMMARGIN";

   public static final String EVENT_UPDATE_RESULTSET = "onUpdateResultset";

   /**
    * Appends onUpdateResultset to the event names inherited from the base control.
    */
   public String[] getEventNames()
   {
      return Util.concatarray(super.getEventNames(), new String[]{
         EVENT_UPDATE_RESULTSET
      });
   }

   /**
    * Called when a child control within this grids context (i.e. a CellList) is initialized.
    *  @param form The form that initialized the child.
    *  @param control The child control that was initialized.
    */
   public void onControlInitialized(Form form, Control control)
   {
      // Only CellList children are configured; each one gets the arrays setColumns last built, or
      // null if it has not run.
      if (control instanceof CellList)
      {
         CellList cl = (CellList)control;
         cl.setFields(m_columnNames);
         cl.setLabels(m_columnLabels);
      }
   }

   public boolean isWidthAutoFit()
   {
      return m_widthAutoFit;
   }

   public void setWidthAutoFit(boolean widthAutoFit)
   {
      m_widthAutoFit = widthAutoFit;
   }

   public String getWidth()
   {
      return m_width;
   }

   public void setWidth(String width)
   {
      m_width = width;
   }

   public boolean isHeightAutoFit()
   {
      return m_heightAutoFit;
   }

   public void setHeightAutoFit(boolean heightAutoFit)
   {
      m_heightAutoFit = heightAutoFit;
   }

   public String getHeight()
   {
      return m_height;
   }

   public void setHeight(String height)
   {
      m_height = height;
   }

   /**
    * Keeps only visible columns, and uses the name as the label when the label is null or empty.
    * For columns A (label empty), B (hidden) and C (label Cee), the arrays become names [A, C] and
    * labels [A, Cee]. A null list leaves both arrays as they were.
    */
   protected void setColumns(List<ListViewControl.Column> columns)
   {
      if (columns != null)
      {
         Vector<String> names = new Vector<String>();
         Vector<String> labels = new Vector<String>();
         for (ListViewControl.Column column : columns)
         {
            if (column.isVisible())
            {
               String columnName = column.getName();
               String columnLabel = column.getLabel();
               if (columnLabel == null || columnLabel.length() == 0)
                  columnLabel = columnName;

               names.add(columnName);
               labels.add(columnLabel);
            }
         }
         // Both lists are filled in the same loop, so index i of the names and labels arrays
         // describes the same column.
         m_columnLabels = new String[labels.size()];
         labels.toArray(m_columnLabels);
         m_columnNames = new String[names.size()];
         names.toArray(m_columnNames);
      }
   }

   /**
    * Gets the ConfigLookup.
    *  @return IConfigLookup
    */
   private final IConfigLookup getConfigLookup()
   {
      return ConfigService.getConfigLookup();
   }

   /**
    * Reads the preferences.
    *  @param dp DataProvider
    */
   protected void readPreferences(DataProvider dp)
   {
      // When the setting is absent, the data provider's page size is left untouched.
      Integer displayClassicPrefObj = getConfigLookup().lookupInteger("application.display.classic", new Context());
      if (displayClassicPrefObj != null)
         dp.setPageSize(displayClassicPrefObj);
   }

}
