/*
 * Shows and edits one XForms instance held in the repository, optionally holding a checkout on it
 * while the form is open. onInit reads objectId, readOnly, lockInstance, templateId, isNew and
 * deleteOnCancel from its arguments, checks the object out when locking applies, and configures
 * the XForms control. It also registers a listener that routes the control's events to the trigger
 * methods. Cancelling a dirty form may open a nested confirm prompt, whose answer comes back
 * through onReturn. Every exit path ends in exitComponent, which releases the checkout and returns
 * from the top form.
 */
package com.seldevia.webcomponent.xforms;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.DataPageSize;
import com.seldevia.web.form.control.databound.DataPaging;
import com.seldevia.web.form.control.databound.DataSortControl;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsReadOnlyTable;
import com.seldevia.webcomponent.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This component displays the "edit" view of the form. 
 * 
 */

public class XFormsComponent extends Component implements IReturnListener
{

	/**
	 * Set from the readOnly argument, and also forced to true when the object cannot be checked
	 * out or is held by another user; a true value also stops lockFormInstance and
	 * unlockFormInstance from touching the object.
	 */
	protected boolean   	m_isReadOnly       	= false;

	/**
	 * When true and the form is not read-only, the object is checked out on init and the checkout
	 * is cancelled on exit.
	 */
	protected boolean   	m_isLockInstance   	= false;

	/**
	 * keep the instance name so that it can be retrieved quickly 
	 */
	private String 			m_instanceName		= null;

	/**
	 * Cleared by onSaveTrigger, so an instance that has been saved once is no longer destroyed on
	 * cancel.
	 */
	protected boolean   	m_isNew       		= false;

	/**
	 * Set to null after cancelAndReturn destroys the object, which makes unlockFormInstance skip
	 * the repository lookup.
	 */
	protected IDfId			m_xFormObjectId    	= null;

    protected boolean		m_deleteOnCancel	= false;

    /**
     * Name under which the XForms control is looked up by onInit, unlockFormInstance and
     * setupInlineRenderListForDatagrid.
     */
    public static final String XFORM = "xform1";
    
	private static final String CONFIRM_TITLE = "MSG_CONFIRM_TITLE";

    private boolean isReadOnly()
    {
    	return m_isReadOnly;
    }
    
    /**
     * Commit and cancel are both refused while the form is read-only, whether that came from the
     * argument or from a failed lock.
     */
    public boolean canCommitChanges()
    {
        return !isReadOnly();
    }

    public boolean canCancelChanges()
    {
        return !isReadOnly();
    }
	
	/**
	 * Only a non-empty readOnly argument changes the flag; "true" sets it, any other value clears
	 * it, and a missing or empty value keeps the current setting.
	 */
	protected void initReadOnly(ArgumentList arglist) throws DfException
	{
		String readOnly_str = arglist.get("readOnly");
		if ((readOnly_str != null) && (readOnly_str.length() > 0))
		{
			m_isReadOnly = readOnly_str.equals("true");
		}
	}
	
	/**
	 * Same rule as initReadOnly: a non-empty value other than "true" turns locking off.
	 */
	protected void initLockInstance(ArgumentList arglist) throws DfException
	{
		String lockInstance_str = arglist.get("lockInstance");
		if ((lockInstance_str != null) && (lockInstance_str.length() > 0))
		{
			m_isLockInstance = lockInstance_str.equals("true");
		}
	}
	
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        
        try
        {
            XForms control = (XForms)getControl(XFORM, XForms.class);
            
            String objectId = arglist.get("objectId");
            m_xFormObjectId = new DfId(objectId);
			
            initReadOnly(arglist);
            initLockInstance(arglist);
            
            // Must follow initReadOnly and initLockInstance, because it reads both flags; it may
            // also switch m_isReadOnly to true, and the listener registered below later pushes
            // that flag to the control.
            lockFormInstance();

            control.setObjectId(m_xFormObjectId);
			
            // A missing or empty templateId argument yields null here.
            control.setTemplateId(getFormTemplateId(arglist));

            // Only the exact string "true" marks the instance as new; anything else, including a
            // missing argument, sets both the field and the control to not new.
            String isNewStr = arglist.get("isNew");
            if ((isNewStr != null) && (isNewStr.equals("true")))
            {
                m_isNew = true;
                control.setIsNew(true);
            }
            else
            {
                m_isNew = false;
                control.setIsNew(false);
            }
            
            String deleteOnCancel = arglist.get("deleteOnCancel");
            if ((deleteOnCancel != null) && (deleteOnCancel.equals("true")))
            {
            	m_deleteOnCancel = true;
            }

			// onControlInitialized reads m_isReadOnly when each control initializes, not when this
			// class is declared, so a read-only switch made by lockFormInstance is reflected.
			class XFormsControlListener implements IControlListener
			{
			    public void onControlInitialized(Form parent, Control control)
			    {
			        
			        if (control instanceof XForms)
			        {
			            XForms control_XForms = (XForms)control;
			            
			            control_XForms.setReadOnly(m_isReadOnly);
			       
			            // A handler is set only for events the control reports. The handler
			            // strings correspond to the public methods of this class with the same
			            // names.
			            String[] eventNames = control_XForms.getEventNames();
			            if (eventNames != null)
			            {
			                HashSet listenedEvents = new HashSet();
			                
			                for (int i = 0; i < eventNames.length; i++)
			                {
			                    listenedEvents.add(eventNames[i]);
			                }
			                
			                if (listenedEvents.contains(ON_SUBMIT_TRIGGER))
			                    control_XForms.setEventHandler(ON_SUBMIT_TRIGGER, "onSubmitTrigger", parent);
			
			                if (listenedEvents.contains(ON_SAVE_TRIGGER))
			                    control_XForms.setEventHandler(ON_SAVE_TRIGGER, "onSaveTrigger", parent);
			
			                if (listenedEvents.contains(ON_CANCEL_TRIGGER))
			                    control_XForms.setEventHandler(ON_CANCEL_TRIGGER, "onCancelTrigger", parent);
			                    
			                if (listenedEvents.contains(XForms.EVENT_BUTTON_CLICK))
			                    control_XForms.setEventHandler(XForms.EVENT_BUTTON_CLICK, "onClickButton", parent);
			                    
			                if (listenedEvents.contains(ON_SEARCH_TRIGGER))
			                    control_XForms.setEventHandler(ON_SEARCH_TRIGGER, "onSearchTrigger", parent);
			                    
			                if (listenedEvents.contains(ON_SAVESEARCH_TRIGGER))
			                    control_XForms.setEventHandler(ON_SAVESEARCH_TRIGGER, "onSaveSearchTrigger", parent);
			            }
			                
			        }
			        else if (control instanceof DataPaging)
			        {
			            // Paging controls are switched to run at the client; all other control
			            // types are left unchanged.
			            control.setRunAtClient(true);
			        }
			    }
			}

			addControlListener(new XFormsControlListener());

        }
        catch (DfException dfe)
        {
            // Repository failures during init are rethrown unchecked, so the component does not
            // open half-initialized.
            throw new WrapperRuntimeException(dfe);
        }
    }

    public static String ON_SUBMIT_TRIGGER = "onsubmit-trigger";
    
    public void onSubmitTrigger(Control argControl, ArgumentList arglist)
    {
        // Submitting does nothing further here beyond unlocking and returning through
        // exitComponent.
        exitComponent();
    }

    public static String ON_SAVE_TRIGGER = "onsave-trigger";
    
    public void onSaveTrigger(Control argControl, ArgumentList arglist)
    {
        // Only the new-object flag changes here; with it cleared, cancelAndReturn no longer
        // destroys the object even when deleteOnCancel is set.
        m_isNew = false;
    }
    
    public static String ON_CANCEL_TRIGGER = "oncancel-trigger";
    
    public void onCancelTrigger(Control argControl, ArgumentList arglist)
    {
        // The cast requires the event to come from the XForms control. A clean form is cancelled
        // at once; a dirty one is confirmed first unless the prompt preference is off.
        if (((XForms)argControl).isDirty())
        {
        	if (shouldShowConfirmPrompt())
        	{
        		confirm();
        	}
        	else
        	{
                cancelAndReturn();        		
        	}
        }
        else
        {
            cancelAndReturn();
        }

    }
    
    public static String ON_SEARCH_TRIGGER = "onsearch-trigger";
    public static String ON_SAVESEARCH_TRIGGER = "onsaveSearch-trigger";

    public void onClickButton(Control argControl, ArgumentList arglist)
    {
        // Click events are dispatched by their eventName argument to the submit, cancel or save
        // handler; a missing or unrecognised name is ignored.
        String evtName = arglist.get("eventName");
        if (evtName != null)
        {
            if (evtName.equals(XForms.ON_CLICK_SUBMIT))
            {
                onSubmitTrigger(argControl, arglist);
            }
            else if (evtName.equals(XForms.ON_CLICK_CANCEL))
            {
                onCancelTrigger(argControl, arglist);
            }
            else if (evtName.equals(XForms.ON_CLICK_SAVE))
            {
                onSaveTrigger(argControl, arglist);
            }
        }
    }


	private void cancelAndReturn() 
	{
		try
		{
			// Both flags must be set. For example, NewXFormsContainer passes isNew and
			// deleteOnCancel as "true", so cancelling a fresh instance before any save destroys
			// it.
			if ((m_deleteOnCancel)
					&& (m_isNew))
			{
				// We will delete this new object since the user
				// cancelled the form
				IDfPersistentObject dfObject = getDfSession().getObject(m_xFormObjectId);
				if (dfObject != null)
				{
					// release a checkout held by the session user before destroying it
					if (dfObject instanceof IDfSysObject)
					{
						IDfSysObject sysObject = (IDfSysObject)dfObject;
                       	String sessionUser = getDfSession().getUser(null).getUserName();
						
                       	// A checkout held by the session user is cancelled before the object is
                       	// destroyed.
                       	if (sysObject.isCheckedOutBy(sessionUser))
						{
							sysObject.cancelCheckout();
						}
					}
					dfObject.destroy();
					// With the id cleared, the unlock that exitComponent performs skips the
					// already-destroyed object.
					m_xFormObjectId = null;
				}
			}
		}
		catch (DfException e)
		{
			// there is no need to bother when this clean up fails
		}
		finally
		{
	        // Running in finally means the component exits even when the lookup, checkout cancel
	        // or destroy throws.
	        exitComponent();		
		}
	}

	private void confirm() 
	{
    	ArgumentList arglist = new ArgumentList();
    	arglist.add("title", getString(CONFIRM_TITLE));
    	arglist.add("message", getString("MSG_CONFIRM_UNSAVED_MESSAGE"));
    	arglist.add("icon", "warning");
    	// A yes/no prompt is shown with the dontshowagain option enabled; passing this as the
    	// return listener routes the answer to onReturn.
    	arglist.add("button", new String[] { "yes", "no" });
    	arglist.add("dontshowagain", "true");
	    setComponentNested("prompt", arglist, getContext(), this);
	}

	public void onReturn(Form form, Map returnArgs) 
	{
        String okPressed = (String)returnArgs.get("button");
        // Only "yes" discards the changes; "no" or a missing button value leaves the form open and
        // dirty.
        if ("yes".equals(okPressed))
        {
        	String showAgainStr = (String)returnArgs.get("dontshowagain");
        	// The prompt is suppressed for later cancels only when the returned value parses as
        	// true.
        	if (showAgainStr != null && Boolean.valueOf(showAgainStr).booleanValue())
        	{
        		inhibitConfirmPrompt();
        	}
        	cancelAndReturn();
        }
	}

    protected boolean shouldShowConfirmPrompt()
    {
        // A preference that has never been written reads as null and defaults to showing the
        // prompt.
        Boolean showPrompt = PreferenceService.getPreferenceStore().readBoolean("confirmxformschanges.showprompt");
        boolean result = true;
        if (showPrompt != null)
        	result = showPrompt.booleanValue();
        return result;
    }

    protected void inhibitConfirmPrompt()
    {
        PreferenceService.getPreferenceStore().writeBoolean("confirmxformschanges.showprompt", Boolean.FALSE);
    }
    
    public String getString(String key)
    {
        String value = super.getString(key);
        // The title reflects the read-only argument of the enclosing container, so a true value in
        // those arguments is applied to m_isReadOnly here.
        if (overwriteString("MSG_TITLE") && key.equals("MSG_TITLE"))
        {
            Form topForm = getTopForm();
            if (topForm instanceof Container)
            {
            	Container container = (Container)topForm;
            	ArgumentList args = container.getContainedComponentArgs();
            	String readOnly_str = args.get("readOnly");
        		if ((readOnly_str != null) && (readOnly_str.length() > 0))
        		{
        			// The OR means the container arguments can turn read-only on but never clear a
        			// read-only state set elsewhere.
        			m_isReadOnly = m_isReadOnly || readOnly_str.equals("true");
        		}
        		if (m_isReadOnly)
        		{
        			value = getString("MSG_VIEW_FORM");
        		}
        		else 
        		{
        			value = getString("MSG_EDIT_FORM");
        		}
            }
        }
        
        // m_instanceName caches the lookup. An empty string records that there is no name, so
        // later calls skip the query. A DfException leaves it null, so the next call tries again.
        if (overwriteString("MSG_OBJECT") && key.equals("MSG_OBJECT"))
        {
        	// called more than once
        	// we don't need to query the db to get the same value again and again
        	// here we cache the object name
            if (m_instanceName == null)
            {
                Form topForm = getTopForm();
                if (topForm instanceof Container)
                {
                    try
                    {
                        Container container = (Container)topForm;
                        ArgumentList args = container.getContainedComponentArgs();
                        String objectId = args.get("objectId");
                        IDfId dfId = new DfId(objectId);
                        IDfPersistentObject dfObject = getDfSession().getObject(dfId);
                        if (dfObject != null && dfObject instanceof IDfSysObject)
                        {
                            IDfSysObject sysObj = (IDfSysObject)dfObject;
                            m_instanceName = sysObj.getObjectName();
                        }
                        else
                        {
                            m_instanceName = "";
                        }
                    }
                    catch (DfException e)
                    {
                    }
                }
                else
                {
                    m_instanceName = "";
                }
            }
            // if this is a child form, then we don't set the title
            // to be the instance name
            if (m_instanceName != null && m_instanceName.length() > 0)
            {
            	value = m_instanceName;
            }
        }
        return value;
    }
    
    protected boolean overwriteString(String key)
    {
        // Subclasses may override this to stop either key from being replaced.
        return key.equals("MSG_TITLE") || key.equals("MSG_OBJECT");
    }
    
    protected IDfId getFormTemplateId(ArgumentList arglist)
    {
		String template_id_str = arglist.get("templateId");
		DfId template_id = null;
		if ((template_id_str != null) && (template_id_str.length() > 0))
		{
		    template_id = new DfId(template_id_str);
		}
		return template_id;
    }
	protected void lockFormInstance() throws DfException
	{
		// Nothing happens when the form is read-only, locking is off, or there is no usable id.
		if ((m_isReadOnly)
				|| (!m_isLockInstance)) return;
		if ( (m_xFormObjectId == null)
				|| (m_xFormObjectId.isNull()) )
		{
			return;
		}
		
		IDfPersistentObject dfObject = getDfSession().getObject(m_xFormObjectId);
		if ((dfObject != null) && (dfObject instanceof IDfSysObject))
		{
			IDfSysObject sysObj = (IDfSysObject)dfObject;
			// A free object is checked out. If the checkout fails, the form becomes read-only
			// instead of failing.
			if (!sysObj.isCheckedOut())
			{
				try
				{
					sysObj.checkout();
				}
				catch (DfException e)
				{
					Trace.println(this, "Unable to check out object " + m_xFormObjectId);
					m_isReadOnly = true;
				}
			}
			else 
			{
				String sessionUser = getDfSession().getUser(null).getUserName();
                
               	// A checkout already held by the session user keeps the form editable; one held by
               	// anyone else makes it read-only.
               	if (!sysObj.isCheckedOutBy(sessionUser)) // by another user
				{
               		m_isReadOnly = true;
				}
			} 
		}
	}
	
	
	protected void unlockFormInstance() throws DfException
	{
		// The guard mirrors lockFormInstance, so a form that became read-only because locking
		// failed never cancels a checkout it does not hold.
		if ((!m_isReadOnly)
				&& (m_isLockInstance))
		{
			if ((m_xFormObjectId != null)
					&& (!m_xFormObjectId.isNull()))
			{
				IDfPersistentObject dfObject = getDfSession().getObject(m_xFormObjectId);
				if ((dfObject != null) && (dfObject instanceof IDfSysObject))
				{
					IDfSysObject sysObj = (IDfSysObject)dfObject;
                   	String sessionUser = getDfSession().getUser(null).getUserName();
					
                   	// Only the session user's own checkout is cancelled; one held by another user
                   	// is left in place.
                   	if (sysObj.isCheckedOutBy(sessionUser))
					{
						sysObj.cancelCheckout();
					}
				}
			}
			XForms control = (XForms)getControl(XFORM, XForms.class);
			// The inner form is unlocked whenever locking applies, even when the id is null or the
			// object is gone.
			control.unlockInnerForm();
		}
	}
	
	protected void exitComponent()
	{
		try
		{
			unlockFormInstance();
		}
		catch (DfException e)
		{
			DfLogger.warn("Unable to unlock form instance.", null, null, e);
		}
	    // The top form is assumed to be a Component; the return is issued on it rather than on
	    // this component.
	    Component parent = (Component)getTopForm(); 
		parent.setComponentReturn();
	}
    /**
     * Each datagrid handler forwards the event to the control's own handler, keeps focus on it,
     * and marks the matching included table for inline rendering; events from other control types
     * are ignored.
     */
    public void onDatagridPageSizeSelect(Control argControl, ArgumentList arglist)
    {
    	if (argControl instanceof DataPageSize)
    	{
			((DataPageSize)argControl).onSelect((DataPageSize)argControl, arglist);
			argControl.setFocus();
			setupInlineRenderListForDatagrid(argControl.getElementName());
		}
    }
    public void onDatagridFirstPage(Control argControl, ArgumentList arglist)
	{
    	if (argControl instanceof DataPaging)
    	{
			((DataPaging)argControl).onFirstPage((DataPaging)argControl, arglist);
			argControl.setFocus();
			setupInlineRenderListForDatagrid(argControl.getElementName());
		}
	}
	public void onDatagridLastPage(Control argControl, ArgumentList arglist)
	{
    	if (argControl instanceof DataPaging)
    	{
			((DataPaging)argControl).onLastPage((DataPaging)argControl, arglist);
			argControl.setFocus();
			setupInlineRenderListForDatagrid(argControl.getElementName());
		}
    }
	public void onDatagridNextPage(Control argControl, ArgumentList arglist)
	{
    	if (argControl instanceof DataPaging)
    	{
			((DataPaging)argControl).onNextPage((DataPaging)argControl, arglist);
			argControl.setFocus();
			setupInlineRenderListForDatagrid(argControl.getElementName());
		}
    }
	public void onDatagridPreviousPage(Control argControl, ArgumentList arglist)
	{
    	if (argControl instanceof DataPaging)
    	{
			((DataPaging)argControl).onPreviousPage((DataPaging)argControl, arglist);
			argControl.setFocus();
			setupInlineRenderListForDatagrid(argControl.getElementName());
		}
    }
	public void onDatagridGotoPage(Control argControl, ArgumentList arglist)
	{
    	if (argControl instanceof DataPaging)
    	{
			((DataPaging)argControl).onGotoPage((DataPaging)argControl, arglist);
			argControl.setFocus();
			setupInlineRenderListForDatagrid(argControl.getElementName());
		}
    }
	public void onDatagridSortColumn(Control argControl, ArgumentList arglist)
	{
    	if (argControl instanceof DataSortControl)
    	{
			((DataSortControl)argControl).onClick((DataSortControl)argControl, arglist);
			argControl.setFocus();
			setupInlineRenderListForDatagrid(argControl.getElementName());
		}
    }
	
	/**
	 * Finds the first included XFormsReadOnlyTable whose element id followed by "_" occurs in
	 * argElement. For example, table id "grid1" matches element "grid1_paging". That table's tag
	 * is added as an inline render list and the search stops.
	 */
	protected void setupInlineRenderListForDatagrid(String argElement)
	{
		XForms control = (XForms)getControl(XFORM, XForms.class);

		Collection includedFormsControls = control.getIncludedFormsControls().values();
		Iterator iterator = includedFormsControls.iterator();
		while (iterator.hasNext())
		{
		    Control inlineControl = (Control) iterator.next();
			if (inlineControl instanceof XFormsReadOnlyTable)
			{
				if (argElement.indexOf(((XFormsReadOnlyTable)inlineControl).getXFormsElementId() + "_") != -1) {
					
					// this is an included forms data grid tag
					XFormsControlTag xfcTag = control.getIncludedFormsControlTag(((XFormsReadOnlyTable)inlineControl).getXFormsElementId());
					
					List xfcTags = new ArrayList();

					// When no tag is registered for the matched table, nothing is added, but the
					// loop still ends at the break.
					if (xfcTag != null)
					{
						xfcTags.add(xfcTag);
						control.addInlineRenderControlTagList(xfcTags);	
					}
					
					break;
				}
			}
		}
	}
}
