package com.seldevia.webcomponent.library.notepage;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.IHttpSessionManagerUnboundListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.NewContainer;

import java.util.Iterator;

/**
 * Container for creating a note page. Once the note page has been created,
 * the other tabs are bound to the new object, and the new object is deleted
 * again if the session is unbound before it has been committed.
 */
public class NewNotePageContainer extends NewContainer implements IHttpSessionManagerUnboundListener 
{       
    /**
     * Used when the newcomponentname configuration entry is absent or empty.
     */
    private static final String DEFAULT_NEW_NOTE_PAGE_COMPONENT = "newnotepage";
    private String  m_strNewType      = "dmc_notepage";
    NewNotePage m_newComponent = null;

    //-----------------------------------------------------------   
    // OnInit method
    //-----------------------------------------------------------
    public void onInit(ArgumentList args)
    {
        // The type is put into the context before the parent init so configuration lookups during
        // init see the note page type.
        getContext().set( "type", m_strNewType);	
        
        super.onInit(args);
    }
    
    protected boolean createObject()
    {
        // The object is created through the contained page, which keeps its own id and docbase for
        // later cleanup.
        m_newComponent  = (NewNotePage) this.getContainedComponent();
        boolean bSuccess = m_newComponent.createNewNotePage();
        if (bSuccess) {
            // listen for the unbound event of the
            // session for this component to rollback any changes
            // when the user logs out.
            //
            SessionManagerHttpBinding.addHttpSessionUnboundListener(this);
                       
            // based on data initialized through the component's onInit, let's update our
            // arglist and our context so they use the newly created object (when the user
            // clicks on a different tab on this window, which is in NewObject state)
            updateComponentArgs();
            
            // Re-index and renumber the other tabs so they work against
            // the newly created object.
            Tabbar tabbar = (Tabbar) getControl("tabs", Tabbar.class);
            Iterator it = tabbar.getTabs();
            // Counts every tab, including the skipped creation tab, so numbers follow tab order
            // starting at 1.
            int tabNo = 0;
            while (it != null && it.hasNext())
            {
                Tab tab = (Tab) it.next();
                tabNo++;
                String name = tab.getName();
                if (!name.equals(this.getNewComponentName()))
                {
                    // Each other tab is made current so the following calls act on that tab's
                    // component.
                    setCurrentComponent(name);
                    removeFromNameIndex(getContainedComponent());
                    Component containedComponent = getContainedComponent();
                    String title = null;
                    if (containedComponent.stringExists("MSG_TITLE"))
                        title = containedComponent.getString("MSG_TITLE");
                    else title = name;
                    // Falls back to the tab name when the component has no MSG_TITLE string.
                    numberTab(tab, title, tabNo);                    
                }
            }            
        }
        return bSuccess;
    }

    // Update our arglist and our context so they use the newly created object
    // (when the user clicks on a different tab on this window, which
    // is in NewObject state).
    private void updateComponentArgs()
    {
        ArgumentList  containedComponentArgs = getContainedComponentArgs();
        NewNotePage newComponent = 
                                   (NewNotePage) this.getContainedComponents().get(0);
        String strNewObjectId = newComponent.getNewObjectId();
        String strNewType = newComponent.getNewType();
        // replace rather than add so the new id and type override any earlier values for these
        // keys.
        containedComponentArgs.replace("objectId", strNewObjectId);
        containedComponentArgs.replace("type", strNewType);
        setContainedComponentArgs(containedComponentArgs);

        // In case new component contains child components, put it in
        // the context as well.
        Context context = getContext();
        context.set("objectId", strNewObjectId);
        context.set("type", strNewType);
    }
    
    protected String getNewComponentName()
    {
        String dfltComponent = lookupString("newcomponentname");
        if (dfltComponent == null || dfltComponent.length() == 0)
            dfltComponent = NewNotePageContainer.DEFAULT_NEW_NOTE_PAGE_COMPONENT;
        return dfltComponent;
    }
                          
    public void onOk(Control ctrlSrc, ArgumentList args)
    {
        // Short-circuits in order: commit must succeed before the stored name is checked.
        if (this.canCommitChanges() && this.onCommitChanges() &&  this.validateNameChange())
        {            
            NewNotePage child = (NewNotePage)(this.getContainedComponents().get(0));
            String strNewObjectId = child.getNewObjectId();
            try
            {
                  // Server-side validation of the saved object; a failure keeps the dialog open
                  // and the listener registered, so the object can still be cleaned up.
                  this.getDfSession().getObject(new DfId(strNewObjectId)).getValidator().validateAll(null, false);
                  
                  // stop listening for the unbound event as we're committing the object
                 SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
                 setComponentReturn();
            }
            catch (DfException e)
            {
                  Object[] arguments = { getDetailsMessage(e) };
                  WebComponentErrorService.getService().setNonFatalError(this, "MSG_VALIDATION_ERROR", arguments, null);
            }
        }
    }    
    
    // Makes sure that the note page name is not empty before onClick on OK button is processed
    private boolean validateNameChange()
    {
        boolean bSuccess = true;
        // Skipped while the creation page is current, since its own validation already covers the
        // name field; other tabs can change the stored name.
        if (m_newComponent != null && getContainedComponent() != m_newComponent) // if m_newComponent is null, we haven't created anything yet, so no validation needed
        {
            String strNewObjectId = m_newComponent.getNewObjectId(); 
            try
            {
                  String strObjectName = ((IDfSysObject)this.getDfSession().getObject(new DfId(strNewObjectId))).getObjectName();
                  // A name of only spaces counts as empty.
                  if (strObjectName == null || strObjectName.trim().length() == 0)
                  {
                      bSuccess = false;
                      // The error is attached to the creation page so it shows there.
                      WebComponentErrorService.getService().setNonFatalError(m_newComponent, "MSG_MUST_HAVE_NAME", null);                      
                  }
            }
            catch (DfException e)
            {
                  // Lookup failures are rethrown unchecked rather than reported as a validation
                  // error.
                  throw new WrapperRuntimeException(e);
            }

        }
        return bSuccess;
    }    

    // We added ourselves in unbound listener in createObject.
    public boolean onCancelChanges()
    {
        // The listener is only removed when the cancel succeeded, so a failed cancel still allows
        // cleanup at logout.
        boolean bSuccess = super.onCancelChanges();
        if (bSuccess)
        {
            SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);            
        }        
        return bSuccess;
    }    

    /**
     * Notification that the session for the session manager has been unbound (during logout). Implementation 
     * of IHttpSessionManagerUnboundListener
     * 
     * param manager The related session manager.
     */
    public void unbound(IDfSessionManager manager)
    {    
        // Nothing to delete when no object was created in this container.
        if (m_newComponent != null)
            m_newComponent.onCancelChanges(manager);
    }
}
