package com.seldevia.webcomponent.library.myobjects;

import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class extends the base locator query. Without a container path it selects
 * objects locked by the user or recently modified by the user.
 */
public class MyObjectsQuery extends SysObjectLocatorQuery
{
   private int m_nDays = 7;

   /**
    *  Basic constructor.
    */
   public MyObjectsQuery(int nDays)
   {
      // Zero or negative day counts keep the default of 7.
      if (nDays > 0)
         m_nDays = nDays;
   }

   public boolean setAllVersionsVisible(boolean fSet)
   {
      boolean fResult = true;
      if (isViewingContainer() == false)
      {
         // outside a container the version label column is selected as an empty value
         addSelectValue("''", "r_version_label");
         fResult = false;
         fSet = false;
      }
      else
      {
         addSelectValue("o.r_version_label", "r_version_label");
      }

      boolean fVisible = super.setAllVersionsVisible(fSet);

      return fResult && fVisible;
   }

   protected String getBaseView(String strDocType)
   {
      String strBaseView = null;
      String strPath = getContainerPath();

      if (strPath != null && strPath.length() > 0)
      {
         strBaseView = super.getBaseView(strDocType);
      }
      else
      {
         // Without a container path, the view is the user's locked objects plus those they
         // modified on or after the cutoff date.
         strBaseView = " o.r_lock_owner=USER or (o.r_modifier=USER and o.r_modify_date >= " + getGreaterThanDate() + ")";
      }

      return strBaseView;
   }

   /**
    * Override this method to use the object's own path when the path is the root.
    */
   public String getObjectPath(String strPath, String strObjectId)
   {
      // if we have no path, go find it
      if (strPath != null && strPath.lastIndexOf('/') == 0 &&
         strObjectId != null && strObjectId.length() > 0)
      {
         String strNewPath = getObjectPath(strObjectId);
         if (strNewPath != null)
            strPath = strNewPath;
      }
      return strPath;
   }

   /**
    * Returns a date as a string in format mm/dd/yyyy that
    * may be used in a search query string.
    * This is returned as a DQL <code>DATE</code> function.
    * Provides the date m_nDays days before today.
    * These are simple DQL strings, they have no '?' parameters.
    * @return <i>DATE('mm/dd/yyyy','mm/dd/yyyy')</i> for a particular
    * date format.
    */
   private String getGreaterThanDate()
   {
      Calendar calendar = Calendar.getInstance();
      // For example, with m_nDays 7 on 03/10 the cutoff is 03/03, formatted as
      // DATE('03/03/yyyy-style value', 'mm/dd/yyyy').
      calendar.add(Calendar.DAY_OF_MONTH, -m_nDays);
      StringBuffer greaterThanBuffer = new StringBuffer(128);

      String strDate = new SimpleDateFormat("MM/dd/yyyy").format(calendar.getTime());
      greaterThanBuffer.append("DATE(\'").append(strDate);
      greaterThanBuffer.append("\', \'mm/dd/yyyy\')");
      return greaterThanBuffer.toString();
   }

}
