package com.seldevia.web.formext.common;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

/**
 * MenuGroupConfigReader walks a menu group recursively within an application configuration
 * and reports its elements to a visitor.
 *
 **/
public final class MenuGroupConfigReader
	{
	/**
	 * Reference to the MenuGroup configuration element
	 */
	private IConfigElement m_menuGroupConfig;
	
	/**
	 * Prefix of the menu group configuration key
	 */
	private static final String CONFIG_KEY = "menugroup[id=";
	
	/**
	 * Subelement: menu
	 */
	private static final String ELEMENT_MENU = "menu";

	/**
	 * Subelement: menuitem
	 */
	private static final String ELEMENT_MENUITEM = "menuitem";

	/**
	 * Subelement: menuseparator
	 */
	private static final String ELEMENT_MENUSEPARATOR = "menuseparator";
	
	/**
	 * Subelement: actionmenuitem
	 */
	private static final String ELEMENT_ACTIONMENUITEM = "actionmenuitem";
	
	/**
	 * Construct a new MenuGroupConfigReader
	 * @param menuGroupId String
	 * @param context Context
	 */
	public MenuGroupConfigReader(final String menuGroupId, final Context context)
		{
		StringBuffer buffer = new StringBuffer(100);
		// Builds a key such as "menugroup[id=main]." for id "main"; a null id is appended as
		// "null".
		buffer.append(CONFIG_KEY).append(menuGroupId).append("].");
		m_menuGroupConfig = ConfigService.getConfigLookup().lookupElement(buffer.toString(), context);
		}

	/**
	 * Recursively visit the menu group configuration
	 * @param visitor IMenuGroupConfigVisitor
	 */
	public void accept(final IMenuGroupConfigVisitor visitor)
		{
		// An unknown menu group id yields no element, and then the visitor receives no calls at
		// all.
		if (m_menuGroupConfig != null)
			{
			visitor.visitMenuGroupBegin(m_menuGroupConfig);
			visitChildElements(m_menuGroupConfig, visitor);
			visitor.visitMenuGroupEnd(m_menuGroupConfig);
			}
		}
	
	/**
	 * Visit the given menu and recurse to build the visit
	 * @param menuElement IConfigElement
	 * @param visitor IMenuGroupConfigVisitor
	 */
	private void visitMenu(final IConfigElement menuElement, final IMenuGroupConfigVisitor visitor)
		{
		// The begin and end calls bracket the children, so visitors can keep a nesting depth.
		visitor.visitMenuBegin(menuElement);
		visitChildElements(menuElement, visitor);
		visitor.visitMenuEnd(menuElement);
		}
	
	/**
	 * Visit all child elements of the given menu
	 * @param menuElement IConfigElement
	 * @param visitor IMenuGroupConfigVisitor
	 */
	private void visitChildElements(final IConfigElement menuElement, final IMenuGroupConfigVisitor visitor)
		{
		// Children are visited in configuration order, and each one is dispatched by its element
		// name.
		for (Iterator i = menuElement.getChildElements(); i.hasNext(); )
			{
			IConfigElement childElement = (IConfigElement) i.next();
			if (childElement.getName().equals(ELEMENT_MENU))
				{
				visitMenu(childElement, visitor);
				}
			else
				if (childElement.getName().equals(ELEMENT_ACTIONMENUITEM))
					{
					visitActionMenuItem(childElement, visitor);
					}
				else
					if (childElement.getName().equals(ELEMENT_MENUITEM))
						{
						visitMenuItem(childElement, visitor);
						}
					else
						if (childElement.getName().equals(ELEMENT_MENUSEPARATOR))
							{
							visitMenuSeparator(childElement, visitor);
							}
						else
							{
							visitUnknown(childElement, visitor);
							}
			}
		}

	
	/**
	 * Visit an action menu item
	 * @param actionElement IConfigElement
	 * @param visitor IMenuGroupConfigVisitor
	 */
	private void visitActionMenuItem(final IConfigElement actionElement, final IMenuGroupConfigVisitor visitor)
		{
		visitor.visitActionMenuItem(actionElement);
		}
	
	/**
	 * Visit a menu item
	 * @param menuItemElement IConfigElement
	 * @param visitor IMenuGroupConfigVisitor
	 */
	private void visitMenuItem(final IConfigElement menuItemElement, final IMenuGroupConfigVisitor visitor)
		{
		// Plain menu items go to the same visitor callback as action menu items, so visitors
		// cannot tell the two apart.
		visitor.visitActionMenuItem(menuItemElement);
		}
	
	/**
	 * Visit a menu separator
	 * @param separatorElement IConfigElement
	 * @param visitor IMenuGroupConfigVisitor
	 */
	private void visitMenuSeparator(final IConfigElement separatorElement, final IMenuGroupConfigVisitor visitor)
		{
		visitor.visitMenuSeparator(separatorElement);
		}
	
	/**
	 * Visit a unknown child element
	 * @param unknownElement IConfigElement
	 * @param visitor IMenuGroupConfigVisitor
	 */
	private void visitUnknown(final IConfigElement unknownElement, final IMenuGroupConfigVisitor visitor)
		{
		visitor.visitUnknownBegin(unknownElement);
		// Unknown elements are still walked, so known items nested inside them are reported
		// between the begin and end calls.
		visitChildElements(unknownElement, visitor);
		visitor.visitUnknownEnd(unknownElement);
		}
	}
