package com.seldevia.web.formext.control.menugroup;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.common.IMenuGroupConfigVisitor;
import com.seldevia.web.formext.common.MenuGroupConfigReader;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.StringUtil;

import java.util.Iterator;

/**
 * Return information about a menu group's structure, read with the item's
 * context, as an XML fragment.
 */
public class MenuGroupConfig extends Control {
	public static final String ELEMENT_ACTION		= "action";
	public static final String ELEMENT_NAME			= "name";
	public static final String ELEMENT_VALUE		= "value";
	public static final String ELEMENT_FILTER		= "filter";
	public static final String ELEMENT_NLSID		= "nlsid";
	
	
    /**
     * The id of the menu group to render.
     */
    private String m_strMenuGroupId = null;
    
    /**
     * The arguments passed into an event (such as a context menu event).
     */
    private ArgumentList m_itemArgs = null;
    
    /**
     * The content of the element, which is the menu group. 
     */
    private StringBuffer m_bufMenuGroup = null;
    
    /** * A space character. */
    public static final char m_chSpace = ' ';

    /** * An array of whitespace characters. */
    public static final char[] m_chWhiteSpaces = { '\r', '\n', '\t' };
    
    
    /**
     * Constructor.
     */
    public MenuGroupConfig() {
        super();
        return;
    }

    /**
     * @return the id of the menu group being rendered.
     */
    public String getMenuGroupId() {
        return m_strMenuGroupId;
    }

    /**
     * Sets the id of the menu group being rendered.
     * @param strMenuGroupId The id.
     */
    public void setMenuGroupId(String strMenuGroupId) {
        m_strMenuGroupId = strMenuGroupId;
        // Clearing the buffer forces getMenuGroup to read the configuration again with the new id.
        m_bufMenuGroup = null;
        return;
    }
    
    /**
     * Sets the item object associated with the event.
     * @param itemArgs The item's ArgumentList.
     */
    protected void setItem(ArgumentList itemArgs) {
    	m_itemArgs = itemArgs;
    	// The item arguments shape the configuration context, so a new item invalidates the cached
    	// fragment as well.
    	m_bufMenuGroup = null;
    	return;
    }
    
    /**
     * @return the item object associated with the menu.
     */
    protected ArgumentList getItemArgs() {
    	return m_itemArgs;
    }

    /**
     * Gets the menu group configuration.
     * @return the menu group as an XML fragment.
     */
    public String getMenuGroup() {
        // Only a null buffer triggers a read; an empty fragment is cached and returned as an empty
        // string.
        if (m_bufMenuGroup == null) {
        	// The buffer must exist before accept, because the visitor's methods append to it
        	// directly.
        	m_bufMenuGroup = new StringBuffer(4096);
        	IMenuGroupConfigVisitor visitor = this.new MenuGroupConfigVisitor(); 
			MenuGroupConfigReader reader = new MenuGroupConfigReader(m_strMenuGroupId, this.getContext());
			reader.accept(visitor);
        }
        return m_bufMenuGroup.toString();
    }

	/**
	 * Gets the context to be used when reading the menu group configuration.
	 * The configuration reader uses this context to filter the return data;
	 * only those elements with attributes that match the context attributes
	 * are returned.
	 * 
	 * @return The configuration's context.
	 */
	private Context getContext() {
		Context context = new Context();
		// With no item arguments the context is empty and no item values filter the configuration.
		if (m_itemArgs != null) {
			IConfigContext configContext = ConfigService.getConfigContext();
			Iterator argNameI = m_itemArgs.nameIterator();
			String strName;
			while (argNameI.hasNext()) {
				strName = (String) argNameI.next();
				// Only names the config service treats as context names are copied, so other event
				// arguments have no effect on which elements are returned.
				if (configContext.isContextName(strName)) {
					context.set(strName, m_itemArgs.get(strName));
				}
			}
		}
		return context;
	}


    /**
     * Menu group configuration visitor. 
     */
    private class MenuGroupConfigVisitor implements IMenuGroupConfigVisitor {

    	/**
    	 * Constructor.
    	 */
		public MenuGroupConfigVisitor() {
			super();
			return;
		}
		
		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuGroupBegin(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuGroupBegin(IConfigElement element) {
			this.formatConfigElementBegin(element);
			return;
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuBegin(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuBegin(IConfigElement element) {
			this.formatConfigElementBegin(element);
			return;
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuEnd(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuEnd(IConfigElement element) {
			this.formatConfigElementEnd(element);
			return;
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitActionMenuItem(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitActionMenuItem(IConfigElement element) {
			// Leaf items write their whole subtree at once, while menus and the group write begin
			// and end in separate visits so their nested items land between the two tags.
			this.formatConfigElementBegin(element);
			this.formatChildConfigElements(element);
			this.formatConfigElementEnd(element);
			return;
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuItem(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuItem(IConfigElement element) {
			this.formatConfigElementBegin(element);
			this.formatChildConfigElements(element);
			this.formatConfigElementEnd(element);
			return;
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuSeparator(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuSeparator(IConfigElement element) {
			this.formatConfigElementBegin(element);
			this.formatChildConfigElements(element);
			this.formatConfigElementEnd(element);
			return;
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitUnknownBegin(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitUnknownBegin(IConfigElement element) {
			this.formatConfigElementBegin(element);
			return;
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitUnknownEnd(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitUnknownEnd(IConfigElement element) {
			this.formatConfigElementEnd(element);
			return;
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuGroupEnd(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuGroupEnd(IConfigElement element) {
			this.formatConfigElementEnd(element);
			return;
		}
		
		/**
		 * Formats the config element begining tag.
		 * @param element
		 */
		private void formatConfigElementBegin(IConfigElement element) {
			// nlsid and filter elements are left out of the fragment, along with their values.
			if (element.getName().equals(ELEMENT_NLSID) || element.getName().equals(ELEMENT_FILTER)) {
				return;
			}
			// Rebuild the menu
			m_bufMenuGroup.append("<").append(element.getName());
			Iterator attrNames = element.getAttributeNames();
			String strAttrName;
			String strAttrValue;
			while (attrNames.hasNext()) {
				strAttrName = attrNames.next().toString();
				strAttrValue = element.getAttributeValue(strAttrName);
				// Attribute values are wrapped in single quotes and not escaped, so a value
				// holding a quote or '<' yields malformed XML.
				m_bufMenuGroup.append(" ").append(strAttrName).append("='").append(strAttrValue).append("'");
			}
			m_bufMenuGroup.append(">");
			// Carriage returns, newlines and tabs in the element value each become one space; for
			// example, "a\n\tb" becomes "a  b".
			String strValue = StringUtil.replace(element.getValue(), m_chWhiteSpaces, m_chSpace);
			m_bufMenuGroup.append(strValue);
			return;
		}

		/**
		 * Formats the config element's children.
		 * @param element
		 */
		private void formatChildConfigElements(IConfigElement element) {
			IConfigElement childElement;
			Iterator childElements = element.getChildElements();
			while (childElements.hasNext()) {
				childElement = (IConfigElement) childElements.next();
				// The check here mirrors the one inside formatConfigElementBegin and
				// formatConfigElementEnd; it also keeps the children of a skipped element from
				// being written.
				if (childElement.getName().equals(ELEMENT_NLSID) || childElement.getName().equals(ELEMENT_FILTER)) {
					continue;
				}
				this.formatConfigElementBegin(childElement);
				// Recursion writes nested children in document order, each closed before its next
				// sibling is opened.
				this.formatChildConfigElements(childElement);
				this.formatConfigElementEnd(childElement);
			}
			return;
		}

		/**
		 * Formats the config element's end tag.
		 * @param element
		 */
		private void formatConfigElementEnd(IConfigElement element) {
			// This must match the skip in formatConfigElementBegin, or an end tag would be written
			// with no matching begin tag.
			if (element.getName().equals(ELEMENT_NLSID) || element.getName().equals(ELEMENT_FILTER)) {
				return;
			}
			m_bufMenuGroup.append("</").append(element.getName()).append(">");
			return;
		}
    }	//end of MenuGroupConfigVisitor.
}
