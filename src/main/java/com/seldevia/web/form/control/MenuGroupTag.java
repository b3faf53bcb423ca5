/*
 * Creates a MenuGroup control from JSP tag attributes and writes the browser script that creates
 * the menu group. Only attributes that were given are copied onto the control, so the MenuGroup
 * defaults fill the rest. Unless the control is accessible, renderStart writes an include of
 * popupMenu.js and a createMenuGroup call. It then stores the control in request scope under
 * MENUGROUP_INSTANCE, where a Menu not nested in a menu group finds its container. Menus on the
 * page therefore depend on this tag having rendered first in the same request.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class MenuGroupTag extends ControlTag
{
   /**
    * Null fields mean the attribute was absent, and setControlProperties skips them so the
    * MenuGroup defaults stay in effect.
    */
   private String m_strTarget = null;
   private String m_strImageFolder = null;
   private String m_strRender = null;

   private String m_strMenuClass = null;
   private String m_strMenuHighlightClass = null;
   private String m_strMenuDisabledClass = null;
   private String m_strMenuSeparatorClass = null;

   private String m_strMenubarClass = null;
   private String m_strMenubarHighlightClass = null;
   private String m_strMenubarDisabledClass = null;

   /**
    * The file name is joined to the image folder to build the submenu arrow image path.
    */
   private static final String m_strSubMenuImage = "submenu.gif";
   /**
    * This key is shared with Menu.setContainer, which reads the stored instance back from request
    * scope.
    */
   static String MENUGROUP_INSTANCE = "com.seldevia.web.form.control.menugroup_instance";

   /**
    * Resets every attribute to null, so a reused tag instance passes nothing on to its next use.
    */
   public void release()
   {
      super.release();

      m_strTarget = null;
      m_strImageFolder = null;
      m_strRender = null;

      m_strMenuClass = null;
      m_strMenuHighlightClass = null;
      m_strMenuDisabledClass = null;
      m_strMenuSeparatorClass = null;

      m_strMenubarClass = null;
      m_strMenubarHighlightClass = null;
      m_strMenubarDisabledClass = null;
   }

   public void setTarget(String target)
   {
      m_strTarget = target;
   }

   /**
    * folder in which the menugroup looks for the submenu image (submenu.gif)
    */
   public void setImagefolder(String imageFolder)
   {
      m_strImageFolder = imageFolder;
   }

   public void setRender(String render)
   {
      m_strRender = render;
   }

   /**
    * this class name (css) effects all the menu divs
    */
   public void setMenuclass(String className)
   {
      m_strMenuClass = className;
   }
   /**
    * this class name (css) effects all the submenu highlights
    */
   public void setMenuhighlightclass(String className)
   {
      m_strMenuHighlightClass = className;
   }
   /**
    * this class name (css) effects all the disabled submenu items
    */
   public void setMenudisabledclass(String className)
   {
      m_strMenuDisabledClass = className;
   }
   /**
    * this class name (css) effects all the submenu separators (hr)
    */
   public void setMenuseparatorclass(String className)
   {
      m_strMenuSeparatorClass = className;
   }



   /**
    * this class name (css) effects menubar items
    */
   public void setMenubarclass(String className)
   {
      m_strMenubarClass = className;
   }
   /**
    * this class name (css) effects menubar item highlighting
    */
   public void setMenubarhighlightclass(String className)
   {
      m_strMenubarHighlightClass = className;
   }
   /**
    * this class name (css) effects disabled menubar items
    */
   public void setMenubardisabledclass(String className)
   {
      m_strMenubarDisabledClass = className;
   }

   public Class getControlClass()
   {
      return MenuGroup.class;
   }

   /**
    * Each setter is called only for a given attribute. For example, leaving out menuclass keeps
    * the class "menu".
    */
   protected void setControlProperties(Control control)
   {
      super.setControlProperties(control);

      MenuGroup menuGroupControl = (MenuGroup)control;

      if (m_strTarget != null)
         menuGroupControl.setTarget(m_strTarget);
      if (m_strImageFolder != null)
         menuGroupControl.setImageFolder(m_strImageFolder);
       if (m_strRender != null)
         menuGroupControl.setRender(m_strRender);


      if (m_strMenuClass != null)
      	menuGroupControl.setMenuClass(m_strMenuClass);
      if (m_strMenuHighlightClass != null)
      	menuGroupControl.setMenuHighlightClass(m_strMenuHighlightClass);
      if (m_strMenuDisabledClass != null)
      	menuGroupControl.setMenuDisabledClass(m_strMenuDisabledClass);
      if (m_strMenuSeparatorClass != null)
      	menuGroupControl.setMenuSeparatorClass(m_strMenuSeparatorClass);


      if (m_strMenubarClass != null)
      	menuGroupControl.setMenubarClass(m_strMenubarClass);
      if (m_strMenubarHighlightClass != null)
      	menuGroupControl.setMenubarHighlightClass(m_strMenubarHighlightClass);
      if (m_strMenubarDisabledClass != null)
      	menuGroupControl.setMenubarDisabledClass(m_strMenubarDisabledClass);
   }

   protected void renderStart(JspWriter out)
      throws IOException
   {
      MenuGroup menuGroup = (MenuGroup)getControl();

      // Accessible rendering writes no script. Returning here also skips storing the instance in
      // request scope, so in this mode only menus nested inside the group find their container.
      if (menuGroup.isAccessible())
         return;

      StringBuffer sb = new StringBuffer(128);
      sb.append("<script language='JavaScript1.2' src='")
        .append(Form.makeUrl(pageContext.getRequest(), "/wdk/include/popupMenu.js"))
        .append("'></script>");

      // The arguments are positional and must match createMenuGroup's parameter order. Example:
      // createMenuGroup('mg',null,null,'menu','menuHighlight','menuDisabled','menuSeparator','menuBar','menuBarHighlight','menuBarDisabled').
      sb.append("<script>createMenuGroup('")
        .append(menuGroup.getElementName()).append("',");
      renderTarget(sb, menuGroup);
      sb.append(',');
      renderSubMenuImage(sb, menuGroup);

      sb.append(",'")
        .append(menuGroup.getMenuClass())
        .append("','")
        .append(menuGroup.getMenuHighlightClass())
        .append("','")
        .append(menuGroup.getMenuDisabledClass())
        .append("','")
        .append(menuGroup.getMenuSeparatorClass())
        .append("','")


        .append(menuGroup.getMenubarClass())
        .append("','")
        .append(menuGroup.getMenubarHighlightClass())
        .append("','")
        .append(menuGroup.getMenubarDisabledClass())
        .append("');</script>");
      // The script is written before the instance is stored, and menus rendered after this point
      // can find the group.
      out.print(sb.toString());

      //put MenuGroup control instance in the request scope
      //so it can be retrieved by Menu tags
      getForm().getPageContext().setAttribute(MENUGROUP_INSTANCE,
                                              menuGroup,
                                              PageContext.REQUEST_SCOPE);
   }

   /**
    * Folder "images/menu" becomes "images/menu/submenu.gif", which the theme resolver turns into a
    * page path, and the result is written in single quotes. A missing folder, or a path the
    * resolver cannot resolve (null), writes script null instead.
    */
   private void renderSubMenuImage(StringBuffer sb, MenuGroup menuGroup)
   {
      String subMenuImage = null;
      String imageFolder = menuGroup.getImageFolder();
      if (imageFolder != null)
      {
         StringBuffer sbImage = new StringBuffer(200);
         sbImage.append(imageFolder).append('/').append(m_strSubMenuImage);
         subMenuImage = BrandingService.getThemeResolver().getResourcePath(sbImage.toString(), getForm().getPageContext(), false);
      }

      if (subMenuImage != null)
      {
         sb.append('\'').append(subMenuImage).append('\'');
      }
      else
         sb.append("null");
   }

   /**
    * Writes the target in single quotes, or script null when there is none, as the second
    * createMenuGroup argument.
    */
   private void renderTarget(StringBuffer sb, MenuGroup menuGroup)
   {
      String target = menuGroup.getTarget();
      if (target != null)
         sb.append('\'').append(target).append('\'');
      else
         sb.append("null");
   }
}
