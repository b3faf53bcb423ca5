package com.seldevia.web.formext.control.menuconfig;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a MenuConfig control. See {@link MenuConfigTag}.
 */
public class MenuConfig extends Control
{
    /**
     * MenuConfig cache.
     * <p><code>Map</code> between <code>String</code> ( menuconfig's id + nlsFile + Locale.toString()) and 
     * <code>MenuElement</code> []</p>
     */
    private static Map<String, MenuElement[]> s_menuConfigCache = new HashMap<String, MenuElement[]>();
    
    /**
     * Constant for name attribute of menuitem tag 
     */
    private static final String NAME = "name";
    
    /**
     * Constant for nlsid attribute of menuitem tag
     */
    private static final String NLSID = "nlsid";
    
    /**
     * Constant for value attribute of menuitem tag
     */
    private static final String VALUE = "value";
    
    /**
     * Constant for action attribute of actionmenuitem tag.
     */
    private static final String ACTION = "action";
    
    /**
     * Constant for id attribute of menuconfig tag
     */
    private static final String ID = "id";
    
    /**
     * Constant for dynamic attribute of actionmenuitem
     */
    private static final String DYNAMIC = "dynamic";
    
    /**
     * Constant for menuconfig tag
     */
    private static final String MENU_CONFIG = "menuconfig";
    
    /**
     * Constant for menu tag
     */
    private static final String MENU = "menu";
    
    /**
     * Constant for actionmenuitem tag
     */
    private static final String ACTION_MENU_ITEM = "actionmenuitem";
    
    /**
     * Constant for menuitem tag
     */
    private static final String MENU_ITEM = "menuitem";
    
    /**
     * Constant for empty MenuElement array
     */
    private static final MenuElement[] EMPTY_ELEMENTS = new MenuElement[0];
    
    /**
     * Constructor.
     */
    public MenuConfig()
    {
    }
    
    /**
     * Gets the array of MenuElements representing the given MenuConfig tag.
     * @param id      - the id of MenuConfig
     * @param nlsFile - the nls file to resolve the nlsids
     * @param context - the context for configuration
     * @return        - the array of MenuElements representing the given MenuConfig tag.
     */
    public static synchronized MenuElement[] getMenuElements(String id, String nlsFile, Context context)
    {
    	
    	// The element is looked up before the cache is checked, so an id missing from the current
    	// configuration returns null even when a cached entry exists.
    	IConfigElement node = ConfigService.getConfigLookup().lookupElement(MENU_CONFIG + "[id=" + id + "]", context);
    	if (node == null)
        {
            return null;
        }
    	MenuElement[] menuElements = null;
        
        // Only the application context is cached; any other context rebuilds the menu on every
        // call.
        if(isMenuElementsCached(id, nlsFile, context))
        {
        	menuElements = getMenuElementsFromCache(id, nlsFile, context);
        	return menuElements;
        }
        Iterator menuChildrenProps = getMenuChildrenConfig(node, context); 
        // dummy parent just to hold the children
        Menu dummyParent = new Menu("dummy", "dummy");
        traverseMenu(dummyParent, menuChildrenProps, nlsFile, context);
        menuElements = dummyParent.getChildren();
        
        putMenuElementsToCache(id, nlsFile, context, menuElements);
        
        return menuElements;
    }
    
    
    private static void traverseMenu(MenuElement parent, Iterator it, String nlsFile, Context context)
    {
    	if (it == null)
    	{
    		return;
    	}
    	NlsResourceClass nrc = NlsResourceClass.getResource(nlsFile);
    	while(it.hasNext())
    	{
    		IConfigElement config = (IConfigElement)(it.next());
    		
    		if(isMenuConfig(config))
    		{
    			String id = config.getAttributeValue(ID);
    			
    			// A nested menuconfig is expanded inline: its elements are added straight to the
    			// current parent. A menuconfig that refers to itself, directly or through others,
    			// recurses without end.
    			MenuElement[] menuElems = getMenuElements(id, nlsFile, context);
    			if(menuElems != null)
    			{
    				for(MenuElement menuElem : menuElems)
    				{
    					parent.addChild(menuElem);
    				}    				
    			}
    			continue;
    		}    		
    		
    		MenuElement elem = newMenuElement(config, nrc);
    		if(elem != null)
    		{
    			parent.addChild(elem);
    			
    			if(elem instanceof Menu)
    			{
    				traverseMenu(elem, getMenuChildrenConfig(config, context), nlsFile, context);
    			}
    		}    		
    	}
    }
    
    private static Iterator getMenuChildrenConfig(IConfigElement node, Context context)
    {
    	Iterator iterator = null;
    	// The application context reads children without context filtering; other contexts get the
    	// filtered children.
    	if(context == Context.getApplicationContext())
    	{
    		iterator = ConfigService.getUnfilteredChildElements(node);    		
    	}
    	else
    	{
    		iterator = node.getChildElements();
    	}
    	
    	return iterator;
    }
    
    private static boolean isMenuConfig(IConfigElement node)
    {
    	return MENU_CONFIG.equals(node.getName());
    }
    /**
     * Creates a new MenuElement based on given IConfigElement.
     * @param node - the IConfigElement representing the menuitem
     * @param nrc  - the nrc to resolve nlsid
     * @return     - the MenuElement 
     */
    private static MenuElement newMenuElement(IConfigElement node, NlsResourceClass nrc)
    {
    	String type = node.getName();
    	String name = node.getAttributeValue(NAME);
    	String nlsid = node.getAttributeValue(NLSID);
    	
    	String description = null;
    	
    	if(nlsid == null || nlsid.length() == 0)
    	{
    		description = (String)node.getAttributeValue(VALUE);        	
    	}
    	else
    	{
    		description = com.seldevia.web.form.control.Menu.getMenuNlsString(nrc, nlsid);
    	}
    	
		if(ACTION_MENU_ITEM.equals(type))
		{			
			// An actionmenuitem without a non-empty dynamic attribute drops through to return null
			// and is skipped, as are unknown element names.
			String dynamic = (String)node.getAttributeValue(DYNAMIC);
			if(dynamic != null && dynamic.length() > 0)
			{
				String action = node.getAttributeValue(ACTION);
				return new ActionMenuItem(name, description, action);				
			}			
		}
		else if(MENU_ITEM.equals(type))
		{
			return new MenuItem(name, description);
		}
		else if(MENU.equals(type))
		{			
			return new Menu(name, description);
		}
		
		return null;
    }
    
    
    /**
     * Get menu elements from cache.
     * @param id - the id of MenuConfig
     * @param nlsFile - the nlsFile used by MenuConfig to resolve its value
     * @param context - the context of MenuConfig
     * @return the menu elements cached for the above three properties.
     */
    private static MenuElement[] getMenuElementsFromCache(String id, String nlsFile, Context context)
    {
    	if(context != Context.getApplicationContext())
    	{
    		return null;
    	}
    	MenuElement[] menuElements = null;
    	
    	// The key joins id, nls file and locale with no separator, so different pairs can collide;
    	// for example id "ab" with file "c" and id "a" with file "bc" share one key.
    	String key = id + nlsFile + LocaleService.getLocale().toString();
    	menuElements = (MenuElement[])s_menuConfigCache.get(key);
    	
    	return menuElements;
    }

    /**
     * Whether cache has menu elements cached for given menuConfig.
     * @param id      - the id of MenuConfig
     * @param nlsFile - the nlsFile used by MenuConfig to resolve nls value
     * @param context - the context of MenuConfig
     * @return - true if MenuElements are cached for given menuConfig
     */
    private static boolean isMenuElementsCached(String id, String nlsFile, Context context)
    {
    	if(context != Context.getApplicationContext())
    	{
    		return false;
    	}
    	
    	String key = id + nlsFile + LocaleService.getLocale().toString();
    	return s_menuConfigCache.containsKey(key);    	
    }
    
    /**
     * Put menu elements corresponding to given menu config to cache
     * @param id      - the id of MenuConfig
     * @param nlsFile - the nlsFile used by MenuConfig to resolve nls value
     * @param context - the context of MenuConfig
     * @param menuElements - Array of MenuElement objects to put the cache
     */
    private static void putMenuElementsToCache(String id, String nlsFile, Context context, MenuElement[] menuElements)
    {
    	if(context != Context.getApplicationContext())
    	{
    		return;
    	}
    	
    	String key = id + nlsFile + LocaleService.getLocale().toString();
    	s_menuConfigCache.put(key, menuElements);
    }
    
    /**
     * Represents actionmenuitem in menuconfig. The action-menuitem is
     * created only when its dynamic attribute is set
     */
    public static class ActionMenuItem extends MenuElement
    {
        private String m_action = null;
        
        /**
         * Constructor
         */
        public ActionMenuItem(String name, String description, String action)
        {
            super(name, description);
            m_action = action;
        }
        
        /**
         * Returns the name of action associated with the action menu item
         * @return the name of action
         */
        public String getAction()
        {
            return m_action;
        }
    }
    
    /**
     * Represents a simple menu item in the menuconfig
     */
    public static class MenuItem extends MenuElement
    {
        /**
         * Constructor.
         */
        public MenuItem(String name, String description)
        {
            super(name, description);
        }
    }
    
    /**
     * Represents a Menu in the menuConfig. 
     * A menu has one or more menuitems or a menu can have sub menu(s).
     */
    public static class Menu extends MenuElement
    {
        /**
         * The children are a sorted set, so two children with equal names count as duplicates and
         * only the first one added is kept.
         */
        private Set<MenuElement> m_children = new TreeSet<MenuElement>(new NameComparator());
        
        /**
         * Constructor.
         */
        public Menu(String name, String description)
        {
            super(name, description);
        }
        
        public void addChild(MenuElement child)
        {            
            m_children.add(child);
        }
        
        /**
         * Returns a Array of child MenuElements for this menu.
         * @return an Array of child MenuElements for this menu
         */
        public MenuElement[] getChildren()
        {
            return m_children.toArray(new MenuElement[] {});
        }
        
        private static class NameComparator implements Comparator<MenuElement>
        {
            public int compare(MenuElement m1, MenuElement m2)
            {
                // A null name on the first element always sorts first. A null name on only the
                // second element sorts that second element first.
                if (m1.getName() == null)
                {
                    return -1;
                }
                else if (m2.getName() == null)
                {
                    return 1;
                }
                else
                {
                    return m1.getName().compareTo(m2.getName());
                }
            }
        }

    }
    
    /**
     * Base class for a menuconfig's element 
     */
    public static abstract class MenuElement
    {
        private MenuElement m_parent = null;
        private String m_name = null;
        private String m_description = null;
        
        /**
         * Constructor
         */
        public MenuElement(String name, String description)
        {
            m_name = name;
            m_description = description;           
        }
                
        /**
         * Get the name of the associated menuconfig's element.
         * @return the name of this menu element
         */
        public String getName()
        {
            return m_name;
        }
        
        /**
         * Get the description associated with this menu element.
         * @return the description of this menu element
         */
        public String getDescription()
        {
            return m_description;
        }
        
        /**
         * Returns the parent MenuElement for this menuconfig's element.
         * @return the parent MenuElement for this element
         */
        public MenuElement getParent()
        {
            return m_parent;
        }
        
        /**
         * Adds a child element; unsupported unless a subclass overrides it.
         * @param elm
         */
        public void addChild(MenuElement elm)
        {
            // Leaf elements reject children; only Menu overrides this method.
            throw new UnsupportedOperationException();
        }
                
        /**
         * Returns the array of children of type MenuElement
         * @return  Array of children for this element
         */
        public MenuElement[] getChildren()
        {
            return EMPTY_ELEMENTS;
        }
    }

    
}
