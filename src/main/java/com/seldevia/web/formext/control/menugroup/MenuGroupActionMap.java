package com.seldevia.web.formext.control.menugroup;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.RequiredArgumentException;
import com.seldevia.web.formext.common.IMenuGroupConfigVisitor;
import com.seldevia.web.formext.common.MenuGroupConfigReader;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This control collects the names of the actions defined in a menu group
 * together with their execution states, which a tag renders as:
 * <action1Name>~<action1Exec>|...|<action[n]Name>~<action[n]Exec>
 * 
 * The execution state is 0 when the action is not executable, 1 when it is
 * executable and 2 when no action definition is found or a required
 * argument is missing.
 */
public class MenuGroupActionMap extends com.seldevia.web.form.Control {
	/**
	 * Action execution states. These are mapped to integers and returned
	 * as an array with the actions to indicate whether the actions are executable.
	 */
	private static final int ACTION_NOT_EXECUTABLE 	= 0;
	private static final int ACTION_EXECUTABLE 		= 1;
	private static final int ACTION_NOT_APPLICABLE 	= 2;
	
	/*
	 * Menu group configuration attribute names
	 */
	public static final String ELEMENT_ACTION		= "action";
	
	/**
	 * The id of the menu group to render.
	 */
    private String m_strMenuGroupId = null;
    
    /**
     * The list of actions associated with the menu group.
     */
    ArrayList m_arrActionList = null;

    /**
     * The arguments passed into an event (such as a context menu event).
     * 
     * The entries in this list that are context names are used to filter the
     * menu group configuration, and the arguments are passed on when querying
     * whether an action is executable.
     */
    private ArgumentList m_itemArgs = null;
    
    /**
     * Constructor.
     */
    public MenuGroupActionMap() {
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
        // Clearing the cached list forces the next getActionTable or getActionExecuteTable call to
        // read the configuration again with the new id.
        m_arrActionList = null;
        return;
    }
    
    /**
     * Sets the item object associated with the event.
     * @param itemArgs The item's ArgumentList.
     */
    protected void setItem(ArgumentList itemArgs) {
    	m_itemArgs = itemArgs;
    	// The item arguments decide the configuration context, so a new item invalidates the
    	// cached action list the same way a new menu group id does.
    	m_arrActionList = null;
    	return;
    }
    
    /**
     * @return the item object associated with the menu.
     */
    protected ArgumentList getItemArgs() {
    	return m_itemArgs;
    }
  
    /**
     * @return the names of the actions defined for the menu group.
     */
    public String[] getActionTable() {
        // The list is filled lazily, so this call must come before the toArray below; without it
        // the list is still null and toArray throws.
        this.setMenuGroupActions();
        return (String[]) m_arrActionList.toArray(new String[]{});
    }
    
    /**
     * @return the execution state of the actions defined for the menu group.
     */
    public int[] getActionExecuteTable() {
    	// Both tables are built from the same cached list, so index i here lines up with index i
    	// of getActionTable as long as neither the id nor the item changes in between.
    	this.setMenuGroupActions();
    	int[] arrActionExecuteState;
    	com.seldevia.web.formext.action.ActionService.ActionDef actionDef;
    	int nSize, nIndex;

    	nSize = m_arrActionList.size();
    	arrActionExecuteState = new int[nSize];
    	for (nIndex = 0; nIndex < nSize; nIndex++) {
	        // The default is set before the lookup, so an action with no definition keeps state 2
	        // and is never queried.
	        actionDef = com.seldevia.web.formext.action.ActionService.getActionDef((String)m_arrActionList.get(nIndex), m_itemArgs, null);
	        arrActionExecuteState[nIndex] = ACTION_NOT_APPLICABLE;
	    	if (actionDef != null) {
		        try {
			        // The form is cast to Component; a control placed on a form of any other type
			        // fails here with a ClassCastException.
			        if (com.seldevia.web.formext.action.ActionService.queryExecute(actionDef, m_itemArgs, null, (com.seldevia.web.formext.component.Component)this.getForm())) {
			        	arrActionExecuteState[nIndex] = ACTION_EXECUTABLE;
			        } else {
			        	arrActionExecuteState[nIndex] = ACTION_NOT_EXECUTABLE;
			        }
		    	} catch(RequiredArgumentException rae) {
		            // A required argument is missing; the action stays not applicable.
				}
	        }
	    }
        return arrActionExecuteState;
    }

    /**
     * Gets the actions defined for this menu. 
     */
    private void setMenuGroupActions() {
        // Only a null list triggers a read, so an empty list (a group with no action items) is
        // cached and not read again.
        if (m_arrActionList == null) {
            m_arrActionList = new ArrayList();
            // The visitor is an inner class and appends straight to m_arrActionList, which is why
            // the list must be created before accept is called.
            new MenuGroupConfigReader(m_strMenuGroupId, this.getContext()).accept(new MenuGroupConfigVisitor());
        }
        return;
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
		// With no item arguments the context stays empty and the reader filters on nothing from
		// the item.
		if (m_itemArgs != null) {
			IConfigContext configContext = ConfigService.getConfigContext();
			Iterator argNameI = m_itemArgs.nameIterator();
			String strName;
			while (argNameI.hasNext()) {
				strName = (String) argNameI.next();
				// Only argument names the config service treats as context names go into the
				// context; for example, for arguments type and objectId where only type is a
				// context name, the context holds just type.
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
			// Not interested.
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuBegin(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuBegin(IConfigElement element) {
			// Not interested.
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuEnd(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuEnd(IConfigElement element) {
			// Not interested.
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitActionMenuItem(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitActionMenuItem(IConfigElement element) {
			// Add the action name to the action list
			if (element != null) {
				// Action items with no action child are skipped, so the tables hold only the items
				// that name an action.
				String strAction = element.getChildValue(ELEMENT_ACTION);
				if (strAction != null) {
					m_arrActionList.add(strAction);
				}
			}
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuItem(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuItem(IConfigElement element) {
			// Not interested.
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuSeparator(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuSeparator(IConfigElement element) {
			// Not interested.
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitUnknownBegin(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitUnknownBegin(IConfigElement element) {
			// Not interested.
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitUnknownEnd(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitUnknownEnd(IConfigElement element) {
			// Not interested.
		}

		/* (non-Javadoc)
		 * @see com.seldevia.web.formext.common.IMenuGroupConfigVisitor#visitMenuGroupEnd(com.seldevia.web.formext.config.IConfigElement)
		 */
		public void visitMenuGroupEnd(IConfigElement element) {
			// Not interested.
		}
    }	//end of MenuGroupConfigVisitor.
}
