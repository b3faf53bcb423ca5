package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.databound.DataSortLink;

/**
 * Sort link that can show an XForms icon and a label in addition to the usual sort indicator.
 */
public class XFormsDataSortLink extends DataSortLink
{
   private String m_strIcon = null;
   private String m_strLabel = null;

   /**
    * The default icon path which is the path relative to the theme root
    * that XForms icons reside in.
    */
   public final static String DEFAULT_XFORMS_ICON_FOLDER_PATH = "icons/xforms/";

   public void setIcon(String icon)
   {
      m_strIcon = icon;
   }

   public String getIcon()
   {
      return m_strIcon;
   }

   public String getLabel()
   {
      return m_strLabel;
   }

   public void setLabel(String label)
   {
      m_strLabel = label;
   }

}
