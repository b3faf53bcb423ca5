package com.seldevia.webcomponent.library.propertysheetwizardcontainer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.FormIncludeTag;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class PropertySheetWizardContainer extends PropertySheetContainer {
    /**
     * If this property is <code>true</code> then the tabs will be
     * numbered with numbers.
     */
    private boolean m_bNumberedTabsEnabled = true;
    
    
    // The name of the tabbar control.
    public static final String TABBAR_CONTROL_NAME = "tabs";
    
    public static final String NEXT_BUTTON_CONTROL_NAME = "componentnext";
    public static final String PREV_BUTTON_CONTROL_NAME = "componentprev";
    public static final String OK_BUTTON_CONTROL_NAME = "ok";
    public static final String CANCEL_BUTTON_CONTROL_NAME = "cancel";
    public static final String CLOSE_BUTTON_CONTROL_NAME = "close";
    public static final String HELP_BUTTON_CONTROL_NAME = "help";
    
    public static final String OBJECT_INFO_PANEL = "infopanel";
    public static final String OBJECT_ICON = "objecticon";

    // componentattributes
    public static final String NUMBERED_TABS  = "numberedtabs";

    /* OPTIONS HANDLING */

    public void onInit(ArgumentList arglist) {
        super.onInit(arglist);

        // retrieve attributes
        Boolean enabled = lookupBoolean(NUMBERED_TABS);
        // Numbering stays on unless the attribute is explicitly false; a missing attribute keeps
        // the default true.
        if (enabled != null && enabled.booleanValue() == false)
            m_bNumberedTabsEnabled = false;        
    }


    /* NAVIGATION CONTROLS HANDLING */

    /**
     * Checks if the 'next' button has to be enabled or not.
     *
     * @return <b>true</b> if the 'next' button has to be enabled and <b>false</b> otherwise.
     */
    public boolean hasNextComponent() {

        // Stays false when there is no tabbar or no selected tab.
        boolean bNextComponentExists = false;

        // Retrieve the tabbar.
        Tabbar tabs = (Tabbar) getControl(TABBAR_CONTROL_NAME);
    
        if (tabs != null) {
            Tab currentTab = tabs.getSelectedTab();

            if (currentTab != null) {
                // check if this tab is the last one
                bNextComponentExists = !isLastTab(tabs, currentTab);
            }
        }
        return bNextComponentExists;
    }


    /**
     * Checks if the 'back' button has to be enabled or not.
     *
     * @return <b>true</b> if the 'back' button has to be enabled and <b>false</b> otherwise.
     */
    public boolean hasPrevComponent() {

        // Stays false when there is no tabbar or no selected tab.
        boolean bPrevComponentExists = false;

        // Retrieve the tabbar.
        Tabbar tabs = (Tabbar) getControl(TABBAR_CONTROL_NAME);
    
        if (tabs != null) {
            Tab currentTab = tabs.getSelectedTab();

            if (currentTab != null) {
                // check if this tab is the first one
                bPrevComponentExists = !isFirstTab(tabs, currentTab);
            }
        }
        return bPrevComponentExists;
    }


    /**
     * Invoked when user presses 'next' button and transition to the next component is needed.
     */
    public boolean onNextComponent(Control ctl, ArgumentList args) {

        // validate current component
        Component currentComponent = getContainedComponent();
        // Moving on is refused while the current component is invalid, so the user stays on the
        // page that needs fixing.
        currentComponent.validate();

        if (currentComponent.getIsValid() == false) {
            return false;
        }

        // Retrieve the tabbar.
        Tabbar tabs = (Tabbar) getControl(TABBAR_CONTROL_NAME);
    
        if (tabs != null) {
            Tab currentTab = tabs.getSelectedTab();

            // Get the iterator of all contained tabs.
            Iterator tabList = tabs.getTabs();
            // Find the currently selected tab first.
            while (tabList.hasNext()) {
                Tab nextTab = (Tab) tabList.next();
                // A null selected tab never matches here, so the method falls through and returns
                // false.
                if (nextTab.equals(currentTab)) {
                    // Currently selected tab is found. Now search for a next enabled tab.
                    nextTab = null;
                    while (tabList.hasNext()) {
                        nextTab = (Tab) tabList.next();
                        if (nextTab.isEnabled() && nextTab.isVisible())
                            break;
                    }
                    
                    // The visibility and enabled checks are repeated because the loop may end on
                    // the last tab without breaking, leaving a tab that failed them.
                    if (nextTab != null && nextTab.isVisible() && nextTab.isEnabled()) {
                        // Found next enabled tab. Make it as selected and turn it on.
                        String strComponentNameToShow = nextTab.getName();
                        setCurrentComponent(strComponentNameToShow);
                        tabs.setValue(strComponentNameToShow);
                        return true;
                    }
                    else {
                        // Returns false when no enabled and visible tab follows the current one.
                        nextTab = null;
                        while (tabList.hasNext()) {
                            nextTab = (Tab) tabList.next();
                            if (nextTab.isEnabled() && nextTab.isVisible())
                                break;
                        }
                        if (nextTab != null && nextTab.isVisible() && nextTab.isEnabled()) {
                            // Found next enabled tab. Make it as selected and turn it on.
                            String strComponentNameToShow = nextTab.getName();
                            setCurrentComponent(strComponentNameToShow);
                            tabs.setValue(strComponentNameToShow);
                            return true;
                        }
                        else
                            return false;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Invoked when user presses 'back' button and transition to the previous component is needed.
     */
    public boolean onPrevComponent(Control ctl, ArgumentList args) {

        // Retrieve the tabbar.
        Tabbar tabs = (Tabbar) getControl(TABBAR_CONTROL_NAME);
    
        if (tabs != null) {
            Tab currentTab = tabs.getSelectedTab();

            // Get the iterator of all contained tabs.
            Iterator allTabs = tabs.getTabs();
            // Create ArrayList with all enabled and visible tabs
            ArrayList visibleTabs = new ArrayList(5);
            Tab nextTab;
            while (allTabs.hasNext()) {
                nextTab = (Tab) allTabs.next();
                if (nextTab.isEnabled() && nextTab.isVisible())
                    visibleTabs.add(nextTab);
            }
            // The list holds only enabled and visible tabs, so the entry just before the current
            // one is the target. With tabs A, B (disabled), C and C selected, the list is [A, C],
            // the index is 1 and A is shown. If the current tab is not in the list, indexOf gives
            // -1, the loop never runs and false is returned.
            int indexOfCurrentTab = visibleTabs.indexOf(currentTab);
            nextTab = null;
            while (--indexOfCurrentTab >= 0) {
                nextTab = (Tab) visibleTabs.get(indexOfCurrentTab);
                if (nextTab.isEnabled() && nextTab.isVisible())
                    break;
            }

            if (nextTab != null && nextTab.isVisible() && nextTab.isEnabled()) {
                // Found previous enabled tab. Make it as selected and turn it on.
                String strComponentNameToShow = nextTab.getName();
                setCurrentComponent(strComponentNameToShow);
                tabs.setValue(strComponentNameToShow);
                return true;
            }
        }

        return false;
    }

 
   /**
     * Checks if the given tab is the first one.
     * This method checks for the first <i>enabled/visible</i> tab.
     *
     * @param tabs The non-null reference to the tabbar control which contains the tab to verify.
     * @param aTab The non-null reference to the tab which is to be verified.
     *
     * @return <b>true</b> if the given tab is the first one; <b>false</b> otherwise.
     */
    protected boolean isFirstTab(Tabbar tabs, Tab aTab)
    {
        Iterator tabList = tabs.getTabs();
        Tab firstTab = null;
        while (tabList.hasNext()) {
            firstTab = (Tab) tabList.next();
            if (firstTab.isEnabled() && firstTab.isVisible())
                break;
        }
        // Returns false for a tabbar without tabs.
        return firstTab != null && firstTab.equals(aTab);
    }

 
   /**
     * Finds tab by its id
     *
     * @param tabs The non-null reference to the tabbar.
     * @param aTablId The name of the tab.
     *
     * @return A non-null reference to the tab with the given name or <b>null</b>
     *         if no such tab in there.
     */
    protected Tab getTabById(Tabbar tabs, String aTablId)
    {
        // Get the iterator of all contained tabs.
        Iterator tabList = tabs.getTabs();
        // Find the tab with the given name.
        Tab retVal = null;
        while (tabList.hasNext()) {
            retVal = (Tab) tabList.next();
            // The first tab whose name matches is returned.
            if (retVal.getName().equals(aTablId))
                return retVal;
        }
        return null;
    }


    /**
     * Adds a tab to the tabbar as the first one.
     * Existing tabs are reordered for this purpose.
     * @param tabs The non-null reference to the tabbar.
     * @param aTab The non-null reference to the tab which is to be added.
     */
    protected void addFirstTab(Tabbar tabs, Tab aTab)
    {
        if (aTab == null) return;
        // Nothing changes when the tabbar is not mutable.
        if (tabs.isMutable()) {
            // Temporary list used to reorder existing tabs
            LinkedList list = new LinkedList();
            // The existing tabs are copied out before clearTabs, because the tabbar is then
            // emptied and rebuilt from the copy. The other tabs keep their relative order.
            Iterator allTabs = tabs.getTabs();
            // Iterate through existing tabs and add them to the list
            while (allTabs.hasNext())
                list.add(allTabs.next());
            // Clears all existing tabs
            tabs.clearTabs();
            // Ensures that the first added tab resides on the first place
            list.addFirst(aTab);
            allTabs = list.iterator();
            // Add the reordered tabs back to the tabbar
            while (allTabs.hasNext())
                tabs.addTab((Control)allTabs.next());
        }
    }


    /**
     * Generates a tab for the given component name.
     * The component name is also a tab name.
     *
     * @param aComponentName The non-null reference to the name of the component
     *        for which the tab is to be generated.
     *
     * @return A non-null reference to the generated tab.
     */
    protected Tab createComponentTab(String aComponentName) {

        // Make the given component current and retrieve it.
        setCurrentComponent(aComponentName);
        Component currentComponent = getContainedComponent();

        String title = currentComponent.getString("MSG_TITLE");

        // A missing or empty MSG_TITLE falls back to the component name as the visible title.
        if (title == null || title.length() == 0) {
            title = aComponentName;
        }

        Tab tab = new Tab();
        // The tab gets an id only when this container has one; the tab id is then the component
        // name.
        if (getId() != null) {
            tab.setId(aComponentName);
        }
        tab.setForm(this);
        tab.setValue(title);
        tab.setName(aComponentName, 0);

        return tab;
    }


    /**
     * Checks if the given tab is the last one.
     * Only <i>enabled/visible</i> tabs are checked. 
     *
     * @param tabs The non-null reference to the tabbar control which contains the tab to verify.
     * @param aTab The non-null reference to the tab which is to be verified.
     *
     * @return <b>true</b> if the given tab is the last one; <b>false</b> otherwise.
     */
    protected boolean isLastTab(Tabbar tabs, Tab aTab)
    {
        Iterator allTabs = tabs.getTabs();
        LinkedList visibleTabs = new LinkedList();
        Tab tab;
        // Add only enabled and visible tabs to the list
        while (allTabs.hasNext()) {
            tab = (Tab) allTabs.next();
            if (tab.isEnabled() && tab.isVisible())
                visibleTabs.add(tab);
        }
        // Compare the last visible tab with the given one
        return visibleTabs.size() > 0 && ((Tab)visibleTabs.getLast()).equals(aTab);
    }

    /**
     * Adds a number before every tab name to indicate
     * current step in a wizard.
     *
     * @param tabs The non-null reference to the tabbar.
     */
    protected void numberTabs(Tabbar tabs)
    {
        if (!m_bNumberedTabsEnabled)
            return; // do nothing if tabs numbering is turned off
        int index = 1;
        Iterator tabList = tabs.getTabs();
        // Reusable StringBuffer used to build the number
        StringBuffer buffer = new StringBuffer(3);
        // Reusable StringBuffer used to build title
        StringBuffer title = new StringBuffer(32);
        Tab tab;
        while (tabList.hasNext()) {
            tab = (Tab) tabList.next();
            // Visibility alone decides numbering, so disabled but visible tabs still take a number
            // while navigation skips them.
            if (tab.isVisible()) { // making numbers only for visible tabs
                // Fast build title
                title.setLength(0);
                buffer.setLength(0);
                int quotient = index;
                // Digits come out least significant first and are reversed after the loop; for 12
                // this appends MSG_NUMBER_2 then MSG_NUMBER_1. The do-while emits one digit for 0,
                // and a negative index matches no case, so no digits are added.
                do{
                    switch(quotient % 10)
                    {
                        case 0:
                            buffer.append(getString("MSG_NUMBER_0"));
                            break;
                        case 1:
                            buffer.append(getString("MSG_NUMBER_1"));
                            break;
                        case 2:
                            buffer.append(getString("MSG_NUMBER_2"));
                            break;
                        case 3:
                            buffer.append(getString("MSG_NUMBER_3"));
                            break;
                        case 4:
                            buffer.append(getString("MSG_NUMBER_4"));
                            break;
                        case 5:
                            buffer.append(getString("MSG_NUMBER_5"));
                            break;
                        case 6:
                            buffer.append(getString("MSG_NUMBER_6"));
                            break;
                        case 7:
                            buffer.append(getString("MSG_NUMBER_7"));
                            break;
                        case 8:
                            buffer.append(getString("MSG_NUMBER_8"));
                            break;
                        case 9:
                            buffer.append(getString("MSG_NUMBER_9"));
                            break;
                    }
                } while (((quotient /= 10) > 0));

                // StringBuffer.reverse works per character, so the digits read in the right order
                // only when each MSG_NUMBER_n string is a single character.
                buffer.reverse();
                // The title becomes "<number>.<no-break space><old title>" (a character, as the tab bar
                // escapes its text); since the current value is prefixed, a second call stacks another
                // number in front.
                title.append(buffer.toString()).append(".\u00a0").append(tab.getValue());
                tab.setValue(title.toString());
                index++;
            }
        }
    }


    /**
     * Adds a number before the tab name to indicate
     * current step in a wizard.
     *
     * @param aTab The non-null reference to the tab to be numbered.
     * @param tabName The title to put after the number.
     * @param index The number of the tab.
     */
    protected void numberTab(Tab aTab, String tabName, int index)
    {
        if (!m_bNumberedTabsEnabled)
            return; // do nothing if tabs numbering is turned off
        // Reusable StringBuffer used to build the number
        StringBuffer buffer = new StringBuffer(3);
        // Reusable StringBuffer used to build title
        StringBuffer title = new StringBuffer(32);
        // Fast build title
        int quotient = index;
        do{
            switch(quotient % 10)
            {
                case 0:
                    buffer.append(getString("MSG_NUMBER_0"));
                    break;
                case 1:
                    buffer.append(getString("MSG_NUMBER_1"));
                    break;
                case 2:
                    buffer.append(getString("MSG_NUMBER_2"));
                    break;
                case 3:
                    buffer.append(getString("MSG_NUMBER_3"));
                    break;
                case 4:
                    buffer.append(getString("MSG_NUMBER_4"));
                    break;
                case 5:
                    buffer.append(getString("MSG_NUMBER_5"));
                    break;
                case 6:
                    buffer.append(getString("MSG_NUMBER_6"));
                    break;
                case 7:
                    buffer.append(getString("MSG_NUMBER_7"));
                    break;
                case 8:
                    buffer.append(getString("MSG_NUMBER_8"));
                    break;
                case 9:
                    buffer.append(getString("MSG_NUMBER_9"));
                    break;
            }
        } while (((quotient /= 10) > 0));

        buffer.reverse();
        // The caller passes the bare title, so renumbering a tab replaces its number rather than
        // stacking one.
        title.append(buffer.toString()).append(".\u00a0").append(tabName);
        aTab.setValue(title.toString());
    }

    /**
     * Synchronizes controls depending on some properties of the container.
     */
    public void onRender() {
        super.onRender();

        Panel panel = (Panel) getControl(OBJECT_INFO_PANEL, Panel.class);
        //if "show header" is enabled, adjust panel to contain current one
        if (isInfoVisible()) {
            panel.setVisible(true);
            panel.setEnabled(true);
            // synchronize picture which shows object kind
            String sType = getObjectType();
            // The icon keeps its previous type when no type, or an empty one, is given.
            if (sType != null && !sType.equals("")) {
                DocbaseIcon icon = (DocbaseIcon)getControl(OBJECT_ICON, DocbaseIcon.class);
                icon.setType(sType);
            }
        }
        else {
            panel.setVisible(false);
            panel.setEnabled(false);
        }
    }
    
    /**
     * Checks if the object header should be shown
     * @return <code>true</code> if the header should be visible; <code>false</code> otherwise.
     */    
    protected boolean isInfoVisible() {
        // Returning false here keeps the object header panel hidden and disabled.
        return false;
    }
    
    /**
     * Returns type of the object which is handled by the container.
     * Used with object icon control.
     * @return object type
     */
     protected String getObjectType() {
        // Returning null here leaves the object icon unchanged.
        return null;
    }

    /**
     * Performs initialization of the current component.
     */        
    protected void initContainedComponent() {
        Component component = getContainedComponent();
        new ComponentInitHelper().initComponent(component);
    }    

    /**
     * Synchronizes controls depending on some properties of the container.
     */
    public void updateControls() {
        super.updateControls();
        // synchronize navigation buttons states with current one
        Component aComp = getContainedComponent();
        // Buttons are left untouched when no component is contained.
        if (aComp != null) {
            boolean hasNextComponent = hasNextComponent();
            boolean hasPrevComponent = hasPrevComponent();
            
            // Both buttons are shown whenever either direction is possible, and hidden only when
            // the current tab is the sole enabled and visible one; each is then enabled for its
            // own direction.
            getControl(NEXT_BUTTON_CONTROL_NAME, Button.class).setVisible(hasNextComponent || hasPrevComponent);
            getControl(PREV_BUTTON_CONTROL_NAME, Button.class).setVisible(hasNextComponent || hasPrevComponent);
            getControl(NEXT_BUTTON_CONTROL_NAME, Button.class).setEnabled(hasNextComponent);
            getControl(PREV_BUTTON_CONTROL_NAME, Button.class).setEnabled(hasPrevComponent); 
        }
    }
    
    protected boolean isNumberedTabsEnabled()
    {
        return m_bNumberedTabsEnabled;
    }    
    
    /**
     * Extends FormIncludeTag to reuse its init event firing for components built outside a page
     * include, using the container's page context.
     */
    private class ComponentInitHelper extends FormIncludeTag
    {
        public ComponentInitHelper() {
            super.setPageContext(PropertySheetWizardContainer.this.getPageContext()); 
        }
        
        /**
         * Recursively initializes all components contained inside of the given component.
         * @param root The root component to init.
         */
        public void initComponent(Component root) {
            // A component already initialized is skipped along with all its children. Children are
            // initialized before their parent, so the parent's onInit sees initialized
            // subcomponents.
            if (!root.isInitialized()) {
                //init all subcomponents first (recursively) 
                Iterator it = root.getContainedControls();
                while (it.hasNext()) {
                    Object ctl = it.next();
                    if (ctl instanceof Component) {
                        initComponent((Component)ctl);
                    }
                }                   
                //init the root component 
                root.bind(PropertySheetWizardContainer.this.getFormRequest(),
                        PropertySheetWizardContainer.this.getFormResponse());                  
                // The component is bound to the container's request and response before its onInit
                // event fires.
                fireFormOnInitEvent(root, getArgs());
            }
        }
        
        public ArgumentList getArgs() {
            ArgumentList args = PropertySheetWizardContainer.this.getContainedComponentArgs();
            // The contained component's own arguments are preferred; the current event arguments
            // are used only when there are none.
            if (args == null) {
                args = getEventArgs();
            }
            return args;
        } 
    }
}
