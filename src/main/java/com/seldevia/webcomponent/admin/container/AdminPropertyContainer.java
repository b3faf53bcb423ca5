/*
 * Hosts a tabbed property sheet or wizard that edits one repository object. onInit either creates
 * a new object of the configured type, when objectId is "newobject", or fetches the existing one,
 * and hands it to the contained pages through getDfTypedObject. Moving between tabs first
 * validates the current page and, for a new object, unlocks tabs one step at a time. Commit lets
 * the wizard container commit its pages and then saves the object; cancel reverts it. Titles and
 * headers switch between new and existing variants from the same objectId marker.
 */
package com.seldevia.webcomponent.admin.container;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;

import java.util.Iterator;

public class AdminPropertyContainer extends PropertySheetWizardContainer implements
        ITypedObjectContainer
{
    // DFC objects
    private IDfSession m_dfcSession;
    /**
     * The object being edited; marked transient, so Java serialization of the container skips it.
     */
    transient private IDfTypedObject m_dfcObject;

    // State information
    protected String m_objectId;
    private boolean m_infoVisible;
    protected String m_objectType;
    /**
     * When set through setProcessedFlag before onInit, the set-up in onInit is skipped and the
     * session and object fields keep their values.
     */
    protected boolean m_setUpProcessed;

    public AdminPropertyContainer()
    {
        m_dfcSession = null;
        m_dfcObject = null;
        m_objectId = null;
        m_infoVisible = false;
        m_objectType = null;
        m_setUpProcessed = false;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        if(!m_setUpProcessed)
        {
            // The same arguments are handed on to the contained components.
            setContainedComponentArgs(args);
            // The type comes from the component configuration, not the arguments, and is used only
            // when creating a new object.
            m_objectType = lookupString("objecttype");
            m_objectId = args.get("objectId");
            m_dfcSession = getDfSession(1);
            m_dfcObject = null;
            try
            {
                // The literal "newobject" marks creation; any other value is parsed as an object
                // id.
                if(m_objectId.equals("newobject"))
                {
                    m_dfcObject = m_dfcSession.newObject(m_objectType);
                    // Leaves only the tab after the selected one enabled, so a new object is
                    // filled in tab by tab.
                    enableInitialTabs();
                    setInfoVisible(true);
                } else
                {
                    DfId aDfId = new DfId(m_objectId);
                    m_dfcObject = m_dfcSession.getObject(aDfId);
                    setInfoVisible(true);
                }
            }
            catch(DfException ex)
            {
                // DFC errors are rethrown unchecked with only their message text, so init fails
                // outright instead of showing a page message.
                throw new WrapperRuntimeException("Error in initializing object " + ex.getMessage());
            }
        }
    }

    public boolean canCommitChanges()
    {
        return super.canCommitChanges();
    }

    public boolean onCommitChanges()
    {
        try
        {
            // The save runs only after the container's own commit succeeds, so a page that refuses
            // to commit leaves the object unsaved.
            boolean committed = super.onCommitChanges();
            if(committed)
                saveObject();
            return committed;
        }
        catch(DfException e)
        {
            setReturnError("MSG_COMMIT_ERROR", null, e);
            ErrorMessageService.getService().setNonFatalError(this, "MSG_COMMIT_ERROR", e);
            // A failed save returns false and shows MSG_COMMIT_ERROR, so the commit is reported as
            // not done.
            return false;
        }
    }

    public boolean canCancelChanges()
    {
        return true;
    }

    public boolean onCancelChanges()
    {
        boolean completed = true;
        try
        {
            IDfPersistentObject editedObject = (IDfPersistentObject)getDfTypedObject();
            editedObject.revert();
        }
        catch(DfException e)
        {
            setReturnError("MSG_CANCEL_ERROR", null, e);
            ErrorMessageService.getService().setNonFatalError(this, "MSG_CANCEL_ERROR", e);
            // Cancel still reports completion after a revert error, so the user can leave; the
            // error is only displayed.
            completed = true;
        }
        return completed;
    }

    public boolean canRevertChanges()
    {
        return true;
    }

    public boolean onRevertChanges()
    {
        return true;
    }

    public void onExit()
    {
        // Clears any session attribute keyed by the object id before the container closes.
        SessionState.removeAttribute(m_objectId);
        super.onExit();
    }

    public String getString(String key)
    {
        // Lookup order: MSG_OBJECT prefers the contained page's string, then the NLS class for a
        // new object, then the container's own; MSG_TITLE and MSG_HEADER map to their _NEW or
        // _EXISTING keys; any other key prefers the page. With no contained component, the result
        // stays null.
        String text = null;
        Component c = getContainedComponent();
        if(c != null)
            if(key != null && key.equals("MSG_OBJECT"))
            {
                if(c.stringExists(key))
                    text = c.getString(key);
                else
                if(m_objectId.equals("newobject"))
                    text = getNlsClass().getString(key, LocaleService.getLocale());
                else
                    text = super.getString(key);
            } else
            if(key != null && key.equals("MSG_TITLE"))
            {
                if(m_objectId.equals("newobject"))
                    text = super.getString("MSG_TITLE_NEW");
                else
                    text = super.getString("MSG_TITLE_EXISTING");
            } else
            if(key != null && key.equals("MSG_HEADER"))
            {
                if(m_objectId.equals("newobject"))
                    text = super.getString("MSG_HEADER_NEW");
                else
                    text = super.getString("MSG_HEADER_EXISTING");
            } else
            if(c.stringExists(key))
                text = c.getString(key);
            else
                text = super.getString(key);
        return text;
    }

    public boolean onNextComponent(Control control, ArgumentList args)
    {
        Component c = getContainedComponent();
        // The current page must validate before moving; an invalid page keeps the user on it and
        // returns false.
        c.validate();
        if(c.getIsValid())
        {
            // For a new object, enableNextTab(false) unlocks the next tab and the one after it.
            // Example: on A of tabs A,B,C,D, both B and C become enabled before moving to B.
            if(m_objectId.equals("newobject"))
                enableNextTab(false);
            return super.onNextComponent(control, args);
        } else
        {
            return false;
        }
    }

    public boolean onPrevComponent(Control control, ArgumentList args)
    {
        Component c = getContainedComponent();
        c.validate();
        if(c.getIsValid())
            return super.onPrevComponent(control, args);
        else
            return false;
    }

    public void onTabSelected(Tab tab, ArgumentList args)
    {
        Component c = getContainedComponent();
        c.validate();
        if(c.getIsValid())
        {
            // Here enableNextTab(true) unlocks only the tab right after the selected one.
            if(m_objectId.equals("newobject"))
                enableNextTab(true);
            super.onTabSelected(tab, args);
        } else
        {
            // On invalid input the selection is put back on the contained page, so the tab bar
            // does not move away from the page that failed.
            changeTabSelection();
        }
    }

    protected void enableInitialTabs()
    {
        // Walks the tabs once. Every tab other than the selected one is disabled, except the tab
        // right after it, which is taken from the iterator and enabled. Example: tabs A,B,C,D with
        // A selected leaves A untouched, enables B and disables C and D.
        Tabbar tabs = (Tabbar)getControl("tabs");
        if(tabs != null)
        {
            Tab currentTab = tabs.getSelectedTab();
            for(Iterator it = tabs.getTabs(); it.hasNext();)
            {
                Tab a = (Tab)it.next();
                if(a.equals(currentTab))
                {
                    a = null;
                    if(it.hasNext())
                    {
                        a = (Tab)it.next();
                        a.setEnabled(true);
                    }
                } else
                {
                    a.setEnabled(false);
                }
            }

        }
    }

    protected void enableNextTab(boolean selectedTab)
    {
        // Enables the tab after the selected one and, when selectedTab is false, the one after
        // that as well; no tab is disabled, and nothing happens when the selected tab is last.
        Tabbar tabs = (Tabbar)getControl("tabs");
        if(tabs != null)
        {
            Tab currentTab = tabs.getSelectedTab();
            for(Iterator it = tabs.getTabs(); it.hasNext();)
            {
                Tab a = (Tab)it.next();
                if(a.equals(currentTab) && it.hasNext())
                {
                    a = (Tab)it.next();
                    a.setEnabled(true);
                    if(!selectedTab && it.hasNext())
                    {
                        a = (Tab)it.next();
                        a.setEnabled(true);
                    }
                }
            }

        }
    }

    protected void changeTabSelection()
    {
        Tabbar tabs = (Tabbar)getControl("tabs");
        if(tabs != null)
        {
            // Both the current component and the tab bar are set to the contained component's id,
            // keeping the page and the tab selection together.
            String cid = getContainedComponentId();
            setCurrentComponent(cid);
            tabs.setValue(cid);
        }
    }

    public void setInfoVisible(boolean visible)
    {
        m_infoVisible = visible;
    }

    public boolean isInfoVisible()
    {
        return m_infoVisible;
    }

    public String getObjectType()
    {
        return m_objectType;
    }

    public void setProcessedFlag(boolean processed)
    {
        m_setUpProcessed = processed;
    }

    /**
     * Null until onInit has created or fetched the object.
     */
    public IDfTypedObject getDfTypedObject()
    {
        return m_dfcObject;
    }

    protected void saveObject()
        throws DfException
    {
        // Called only from onCommitChanges after a successful container commit, which handles the
        // DfException.
        IDfPersistentObject editedObject = (IDfPersistentObject)getDfTypedObject();
        editedObject.save();
    }
}
