/*
 * A menu entry control that holds a value and an image icon. It adds onclick to the base event
 * names so the item can raise click events.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

public class MenuItem extends Control
{
   public static final String EVENT_ONCLICK = "onclick";

   private String m_strValue = null;
   private String m_strImageIcon = null;

   public String[] getEventNames()
   {
      // The base event names come first and "onclick" is appended at the end.
      return Util.concatarray(super.getEventNames(), new String[] { EVENT_ONCLICK });
   }

   public void setValue(String value)
   {
      m_strValue = value;
   }

   public String getValue()
   {
      return m_strValue;
   }

   public void setImageIcon(String imageIcon)
   {
      m_strImageIcon = imageIcon;
   }

   public String getImageIcon()
   {
      return m_strImageIcon;
   }
}
