/*
 * Holds a menu's display settings, attaches each menu to a menu group, and resolves localized menu
 * labels. setContainer walks up the container chain looking for a MenuGroup. If none is found, it
 * uses the MenuGroup that MenuGroupTag stored in request scope, so that tag must render before any
 * menu outside it. During test automation, getId gives an id only to menus with no enclosing Menu.
 * The static label lookup tries the given bundle or form first, then the task space configurable
 * bundles, then an application menu bundle named in configuration that is looked up once per class
 * load.
 */
package com.seldevia.web.form.control;

import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.TestCaseProcessor;

import javax.servlet.jsp.PageContext;

public class Menu extends Control
{
   /**
    * Set to true before the lookup, so the configuration is read only once, even when no bundle is
    * configured. It is read and written only inside the synchronized getAppMenuNlsResourceClass.
    */
   private static boolean g_initAppMenuNlsResourceClass = false;
   /**
    * Stays null when no application.menu.nlsbundle element is configured.
    */
   private static NlsResourceClass g_appMenuNlsResourceClass = null;

   /**
    * The form's string for the key goes through the same fallback chain as the bundle overload.
    */
   public static String getMenuNlsString(Form form, String key){
      return resolveMenuNlsString(form.getString(key), key);
   }

   public static String getMenuNlsString(NlsResourceClass nlsResourceClass, String key){
      return resolveMenuNlsString(nlsResourceClass.getString(key, LocaleService.getLocale()), key);
   }

   private boolean m_horizontal = false;
   private int m_width = 0;
   /**
    * Default height 18. The width default of 0 stays unless setWidth is called.
    */
   private int m_height = 18;
   private String m_strValue = null;
   private String m_strImageIcon = null;
   private String m_strConfigId = null;

   public void setValue(String value)
   {
      m_strValue = value;
   }

   public String getValue()
   {
      return m_strValue;
   }

   public void setHorizontal(boolean horizontal)
   {
      m_horizontal = horizontal;
   }

   public boolean getHorizontal()
   {
      return m_horizontal;
   }

   public void setWidth(int width)
   {
      m_width = width;
   }

   public int getWidth()
   {
      return m_width;
   }

   public void setHeight(int height)
   {
      m_height = height;
   }

   public int getHeight()
   {
      return m_height;
   }

   public void setImageIcon(String imageIcon)
   {
      m_strImageIcon = imageIcon;
   }

   public String getImageIcon()
   {
      return m_strImageIcon;
   }

   /**
    * In test automation a top-level menu's id is set up before the base class returns it. Both
    * getId overloads do this.
    */
   public String getId()
   {
      initializeIdIfTopLevelMenu();
      return super.getId();
   }

   public String getId(String strSuffix)
   {
      initializeIdIfTopLevelMenu();
      return super.getId(strSuffix);
   }

   protected void setContainer(Control container)
   {
      boolean bContainedInMenuGroup = false;

      // The whole ancestor chain is checked, so a MenuGroup at any depth counts, not just the
      // direct container.
      for (Control testContainer = container;
           testContainer != null;
           testContainer = testContainer.getContainer())
      {
         if (testContainer instanceof MenuGroup)
         {
            bContainedInMenuGroup = true;
            break;
         }
      }

      if (bContainedInMenuGroup)
         super.setContainer(container);
      else
      {
         //if container is not a MenuGroup, grab a reference to the menugroup instance
         //on the page and use it as this menu's container.
         MenuGroup menuGroup =
            (MenuGroup)getForm().getPageContext().
                       getAttribute(MenuGroupTag.MENUGROUP_INSTANCE,
                                    PageContext.REQUEST_SCOPE);

         // Neither an enclosing MenuGroup nor a request-scoped one exists, so the menu cannot be
         // placed and rendering fails.
         if (menuGroup == null)
            throw new IllegalStateException("Menu tag must be within a menugroup tag");

         super.setContainer(menuGroup);
      }
   }
   
   public String getConfigId(){
      return m_strConfigId;
   }
   
   public void setConfigId(String configId){
      m_strConfigId = configId;
   }

   /**
    * Returns the base event names unchanged, unlike MenuItem, which adds onclick.
    */
   public String[] getEventNames()
   {
      return super.getEventNames();
   }

   /**
     * Generate an ID for this menu during test automation, but only if it is not nested
     * inside another menu.
     */
   private void initializeIdIfTopLevelMenu()
   {
	 // only generate IDs during test automation
	
	 if (TestCaseProcessor.inService())
	 {
	   // The search starts at the direct container and climbs until it reaches a Menu or the top
	   // of the chain.
	   Control containerMenu = this.getContainer();
	   Menu topLevelMenu = null;
	    
	   // look for an enclosing menu container
	   while (containerMenu != null)
	   {
	     // Any Menu ancestor marks this menu as nested, so no id is allocated for it here.
	     if (containerMenu instanceof Menu)
	     {
	    	 topLevelMenu = ((Menu)containerMenu);
	    	 break;
	     }
	    	 
	     containerMenu = containerMenu.getContainer();	   
	   }
	   
	   // Reached only when no ancestor is a Menu. This runs on every getId call during test
	   // automation.
	   if (topLevelMenu == null)
	   {
		 // this menu is the top-level menu, so allocate its id
       
		 this.initializeId();
	   }
	 
	 }
   }


   /**
    * Fallback runs when the first lookup gave null or the bundle's missing-resource marker for the
    * key.
    */
   private static String resolveMenuNlsString(String menuNlsString, String strKey){
      if (menuNlsString == null || NlsResourceClass.isMissingResourceIndicator(menuNlsString, strKey)){
         //try to get from task space properties file for configurable resources
         String app = (String) SessionState.getAttribute("app");
         // The configurable bundle is chosen by locale, the "app" session attribute and the
         // current docbase.
         String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
         // A null bundle skips this step and leaves menuNlsString unchanged.
         TaskSpaceConfigureableNlsResources rb = TaskSpaceConfigureableNlsResources.getInstance(LocaleService.getLocale().toString(), app, docbaseName);
         if (rb != null){
            menuNlsString = rb.getProperty(strKey, LocaleService.fallbackToEnglishLocale(), EnumNlsBundleCategory.APP_ACTION_BUNDLE);
            // A value starting with the missing marker means the action bundle lacks the key, so
            // the selector bundle is tried next.
            if (menuNlsString != null && menuNlsString.startsWith(TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start)){
               //missing in the action bundle, try the selector bundle
               menuNlsString = rb.getProperty(strKey, LocaleService.fallbackToEnglishLocale(), EnumNlsBundleCategory.APP_SELECTOR_BUNDLE);
            }
         }
      }

      // Only a null result reaches the application menu bundle. A missing-resource marker string
      // from an earlier step is returned as it is.
      if (menuNlsString == null){
         NlsResourceClass appMenuRes = getAppMenuNlsResourceClass();
         if (appMenuRes != null)
            menuNlsString = appMenuRes.getString(strKey, LocaleService.getLocale());
      }

      return menuNlsString;

   }

   /**
    * Synchronized so concurrent first calls do the configuration lookup only once. Later calls
    * return the cached result, which may be null.
    */
   private static synchronized NlsResourceClass getAppMenuNlsResourceClass(){
      if (g_initAppMenuNlsResourceClass == false){
         g_initAppMenuNlsResourceClass = true;

         IConfigElement configElement =
            ConfigService.getConfigLookup().lookupElement("application.menu.nlsbundle", Context.getApplicationContext());

         if (configElement != null)
            g_appMenuNlsResourceClass = NlsResourceClass.getResource(configElement.getValue());
      }

      return g_appMenuNlsResourceClass;
   }





}
