/*
 * Drives a wizard whose first tab creates an object that the later tabs edit. Every way off that
 * tab, by picking another tab or by Next, first validates the creating component and calls
 * createObject. m_bNeedCreate is the flag that makes creation happen once: it is cleared only
 * after createObject succeeds, so a failed attempt is tried again on the next move. When creation
 * fails the move is refused, and after a tab click the tab bar is set back to the creating tab.
 */
package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;

/**
 * Base container of the "new object" wizards. Its first tab is the component that creates the
 * object (getNewComponentName); the other tabs edit the created object. The object is created
 * (createObject) when the user leaves the first tab, so that the other tabs have an object to
 * work on; the contained components commit their own changes.
 */
public abstract class NewContainer extends PropertySheetWizardContainer
{
    /**
     * True while leaving the new component's tab must create the object first; subclasses that
     * create it at another step set it to false.
     */
    protected boolean m_bNeedCreate = true;

    /**
     * Creates the new object and prepares the other tabs for it.
     *
     * @return true if the object was created
     */
    protected abstract boolean createObject();

    /**
     * Name of the component (and tab) that creates the object.
     */
    protected abstract String getNewComponentName();

    /**
     * Leaving the new component's tab creates the object; if that fails, the tab stays selected.
     */
    public void onTabSelected(Tab tab, ArgumentList args)
    {
        // The target tab is checked, not the current one: while creation is pending, any tab other
        // than the creating one triggers it, and going to the creating tab never does.
        if (m_bNeedCreate && !tab.getName().equals(getNewComponentName()) && !createObjectFromNewComponent())
        {
            Tab newTab = getNewTab();
            if (newTab != null)
            {
                ((Tabbar)getControl(TABBAR_CONTROL_NAME, Tabbar.class)).setValue(newTab.getName());
            }
            // Skipping the base handler keeps the clicked tab from being switched to.
            return;
        }
        super.onTabSelected(tab, args);
    }

    /**
     * Moving on from the new component's tab creates the object first.
     */
    public boolean onNextComponent(Control control, ArgumentList args)
    {
        // Returning false stops the move to the next component.
        if (!createObjectOnLeavingNewTab())
        {
            return false;
        }
        return super.onNextComponent(control, args);
    }

    /**
     * When the new component's tab is being left and the object is not created yet, validates it
     * and creates the object.
     *
     * @return false if the tab must not be left
     */
    private boolean createObjectOnLeavingNewTab()
    {
        // Unlike onTabSelected, this looks at the selected tab, so Next from any later tab passes
        // through unchanged.
        if (m_bNeedCreate && onNewComponentTab())
        {
            return createObjectFromNewComponent();
        }
        return true;
    }

    /**
     * Validates the new component and creates the object.
     *
     * @return false if the object was not created
     */
    private boolean createObjectFromNewComponent()
    {
        Component newComponent = getContainedComponent();
        newComponent.validate();
        // createObject is only called for a valid component, so an invalid form never creates
        // anything.
        if (!newComponent.getIsValid() || !createObject())
        {
            return false;
        }
        // Cleared only on success, so later tab changes do not create a second object.
        m_bNeedCreate = false;
        return true;
    }

    /**
     * True when the new component's tab is the selected one.
     */
    protected boolean onNewComponentTab()
    {
        Tabbar tabs = (Tabbar)getControl(TABBAR_CONTROL_NAME);
        Tab selected = (tabs != null) ? tabs.getSelectedTab() : null;
        // False when there is no tab bar or no tab is selected.
        return selected != null && selected.getName().equals(getNewComponentName());
    }

    /**
     * The tab of the component that creates the object, or null.
     */
    protected Tab getNewTab()
    {
        Tabbar tabs = (Tabbar)getControl(TABBAR_CONTROL_NAME);
        return (tabs != null) ? getTabById(tabs, getNewComponentName()) : null;
    }

    /**
     * The text shown to the user for a repository error.
     */
    protected String getDetailsMessage(DfException e)
    {
        String message = e.getMessage();
        // Falls back to toString when the exception has no message.
        return (message != null) ? message : e.toString();
    }
}
