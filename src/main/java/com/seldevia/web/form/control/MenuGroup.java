/*
 * Holds the settings of a menu group: link target, submenu image folder, render mode, and the CSS
 * class names for menus and the menubar. The class names start with defaults, and MenuGroupTag
 * replaces them only for attributes that were given. The stored values feed the createMenuGroup
 * script that the tag writes.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

public class MenuGroup extends Control
{
   /**
    * MenuGroupTag writes a null target as script null rather than as a quoted string.
    */
   private String m_strTarget = null;
   /**
    * With no folder set, the group is created without a submenu image.
    */
   private String m_strImageFolder = null;
   private String m_strRender = null;

   /**
    * These defaults reach the page script whenever the tag leaves the matching attribute out.
    */
   private String m_strMenuClass = "menu";
   private String m_strMenuHighlightClass = "menuHighlight";
   private String m_strMenuDisabledClass = "menuDisabled";
   private String m_strMenuSeparatorClass = "menuSeparator";

   /**
    * Menubar classes are separate from the submenu classes above and go to the script after them.
    */
   private String m_strMenubarClass = "menuBar";
   private String m_strMenubarHighlightClass = "menuBarHighlight";
   private String m_strMenubarDisabledClass = "menuBarDisabled";


   public void setTarget(String target)
   {
      m_strTarget = target;
   }

   public String getTarget()
   {
      return m_strTarget;
   }

   public void setImageFolder(String imageFolder)
   {
      m_strImageFolder = imageFolder;
   }

   public String getImageFolder()
   {
      return m_strImageFolder;
   }

   public void setRender(String render)
   {
      m_strRender = render;
   }

   public String getRender()
   {
      return m_strRender;
   }



   public void setMenuClass(String className)
   {
      m_strMenuClass = className;
   }
   public String getMenuClass()
   {
      return m_strMenuClass;
   }
   public void setMenuDisabledClass(String className)
   {
      m_strMenuDisabledClass = className;
   }
   public String getMenuDisabledClass()
   {
      return m_strMenuDisabledClass;
   }
   public void setMenuHighlightClass(String className)
   {
      m_strMenuHighlightClass = className;
   }
   public String getMenuHighlightClass()
   {
      return m_strMenuHighlightClass;
   }
   public void setMenuSeparatorClass(String className)
   {
      m_strMenuSeparatorClass = className;
   }
   public String getMenuSeparatorClass()
   {
      return m_strMenuSeparatorClass;
   }




   public void setMenubarClass(String className)
   {
      m_strMenubarClass = className;
   }
   public String getMenubarClass()
   {
      return m_strMenubarClass;
   }
   public void setMenubarDisabledClass(String className)
   {
      m_strMenubarDisabledClass = className;
   }
   public String getMenubarDisabledClass()
   {
      return m_strMenubarDisabledClass;
   }
   public void setMenubarHighlightClass(String className)
   {
      m_strMenubarHighlightClass = className;
   }
   public String getMenubarHighlightClass()
   {
      return m_strMenubarHighlightClass;
   }


}
