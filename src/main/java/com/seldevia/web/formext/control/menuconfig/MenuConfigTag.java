package com.seldevia.web.formext.control.menuconfig;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.MenuItemTag;
import com.seldevia.web.form.control.MenuSeparatorTag;
import com.seldevia.web.form.control.MenuTag;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.action.ActionMenuItemTag;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

/**
 * This tag is used to put menu elements that are part of
 * the menuconfig.xml present in config directory as static tags
 * on the form. 
 * It takes for one mandatory attribute:
 * 		id - menuconfig's id to be installed as static menu 
 * The consumer page should decide how the menu on top of this tag 
 * should look like. Each menuitem may have one separate action 
 * tied to it.
 */
public class MenuConfigTag extends ControlTag
{
	private static final String MENUCONFIG = "menuconfig";
	private static final String MENU = "menu";
	private static final String MENUITEM = "menuitem";
	private static final String ACTIONMENUITEM = "actionmenuitem";	
	private static final String MENUSEPARATOR = "menuseparator";
	
    /**
     * Returns the control class 
     *
     * @return Class
     */
	@Override
    protected Class getControlClass()
    {
        return MenuConfig.class;
    }
	
	 /**
     * This method gets the cmptcontext from the control and accordingly
     * creates the menu tags. It then attaches the menu tags as child
     * to the parent menuconfig tag and lets them render themselves
     *
     * @param out
     * @throws java.io.IOException
     */
	@Override
    protected void renderStart(JspWriter out) throws IOException    
    {
			
		MenuConfig menuConfig = (MenuConfig)getControl();		
		
		IConfigLookup lookup = null;
		Context cntxt = null;
		IConfigElement node = null;
		
		String id = menuConfig.getId();		
		if(id==null || id.length() == 0)
		{
			// The id attribute is required; a missing or empty id fails the render instead of
			// showing an empty menu.
			throw new IllegalStateException("id attribute is mandatory for menuconfig tag");
		}
		// The cast requires that the tag sits on a Component form; any other form type throws
		// ClassCastException.
		cntxt = ((Component)(menuConfig.getForm())).getContext();			
		lookup = ConfigService.getConfigLookup();
		String query = MENUCONFIG + "[id=" + id + "]";		
		node = lookup.lookupElement(query, cntxt);
		
		if( node == null )
		{
			throw new IllegalStateException("Config Element: " + query + " is not found");
		}
		
		ConfigProcessor processor = new ConfigProcessor(node);
		processor.process( this, this.pageContext);			
    }  
	
	/**
	 * Turns a config element's children into real menu tags and runs each tag's start, end and
	 * release in turn, so the page renders them as if they were written as static tags.
	 */
	private static class ConfigProcessor implements MenuTag.IConfigProcessor
	{
		private IConfigElement m_element;
		
		ConfigProcessor(IConfigElement e)
		{
			m_element =  e;
		}
		
		 /**
         * Creates a tag for each child element of the config element,
         * attaches it to the given parent tag and lets it render itself
         *
         * @param parentTag
         * @param context
         */
		public void process(ControlTag parentTag, PageContext context)
		{
			try
			{
				ControlTag child = null;
				IConfigElement elem = null;
				for(Iterator it = m_element.getChildElements(); it.hasNext(); )
				{
					elem = (IConfigElement)it.next();
					
					if(elem.getName().equals(MENUITEM))
					{
						child = new MenuItemTag();
						
						processChildTag(child, elem, parentTag, context);
						
					}
					else if(elem.getName().equals(ACTIONMENUITEM))
					{
						child = new ActionMenuItemTag();
						
						processChildTag(child, elem, parentTag, context);
					}
					else if(elem.getName().equals(MENUSEPARATOR))
					{
						child = new MenuSeparatorTag();
						
						processChildTag(child, elem, parentTag, context);
					}
					else if(elem.getName().equals(MENUCONFIG))
					{						
						// A nested menuconfig becomes another MenuConfigTag, and its own
						// renderStart expands its children in turn.
						child = new MenuConfigTag();
						processChildTag(child, elem, parentTag, context);
					}
					else if (elem.getName().equals(MENU))
					{
					    MenuTag menuTag = new MenuTag();
					    // A menu keeps its own processor so its children are expanded when the
					    // MenuTag renders, not here.
					    menuTag.setConfigProcessor(new ConfigProcessor(elem));

					    processChildTag(menuTag, elem, parentTag, context);
					}
					else
					{					
						// Any unknown child element stops the whole menu render with an exception
						// rather than being skipped.
						throw new IllegalStateException(elem.getName() + " element is not supported as sub-element of menuconfig");
					}
				}
			}
			catch (JspTagException e)
			{
				throw new WrapperRuntimeException(e);
			}
					               		
		}
		
		private void processChildTag(ControlTag child, IConfigElement elem, ControlTag parentTag, PageContext context) throws JspTagException
		{
		    try
			{
				for(Iterator it1=elem.getAttributeNames(); it1.hasNext();)
				{
					String attrName = (String)it1.next();
					String attrValue = (String)elem.getAttributeValue(attrName);
					
					/**
					 * Ideally, it should be something like child.setAttributeName(value);
					 * But, there is no such Generic api available in jsp tag.
					 * We are relying on the property of jsp tag to use set method.
					 */
					BeanUtils.setProperty(child, attrName, attrValue);
				}
			}
			catch (IllegalAccessException e)
			{
				throw new WrapperRuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				throw new WrapperRuntimeException(e);
			}
			
			child.setPageContext(context);
			// When the parent is a MenuConfigTag, children attach to its own parent instead, so
			// the menuconfig tag leaves no level of its own in the menu tree.
			if(parentTag instanceof MenuConfigTag)
			{
				child.setParent(parentTag.getParent());
			}
			else
			{
				child.setParent(parentTag);
			}
			child.doStartTag();
			child.doEndTag();
			// Each tag is created fresh and released right after rendering, so no tag state
			// carries over to the next element.
			child.release(); 
			
		}
	}
	
}
