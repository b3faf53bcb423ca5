package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.IDfPersistentObject;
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

import java.util.Iterator;

/**
 * Container class for the NewFolder component
 */
public class NewFolderContainer extends NewContainer implements IHttpSessionManagerUnboundListener
{
	private static final String DEFAULT_NEW_FOLDER_COMPONENT = "newfolder";
	NewFolder m_newComponent=null;

	/**
	 * Must be called by any derived class that overrides this method.
	 * @param argList an argument list containing properties or other component stuff
	 */
	public void onInit(ArgumentList argList)
	{
		super.onInit(argList);
	}
	/**
	 * Creates an object in the docbase.
	 * Also numbers the title of every tab except the new component's tab,
	 * using the component's "MSG_TITLE" string, or the tab name if there is none.
	 * @return true if object creation succeeded, otherwise false
	 */
	protected boolean createObject()
	{
		// The cast assumes the contained component at this point is the NewFolder; the field is
		// kept so later validation and session unbinding can reach it after the current tab
		// changes.
		m_newComponent = (NewFolder)getContainedComponent();

		boolean bCreated=m_newComponent.createNewFolder();
		if(bCreated)
		{
			// Registered only after the folder exists, so an expired HTTP session can cancel it;
			// onOk and onCancelChanges remove the listener again.
			SessionManagerHttpBinding.addHttpSessionUnboundListener(this);

			//update these componentArgs so that sibling components (such as
			//"properties", which routinely "look" at the containedComponentArgs
			//in order to get a handle on the newly created object) get what they
			//are looking for
			updateComponentArgs();

			//we have to get the title of the command and send it to all the tabs
			//except the new component
			Tabbar tabbar=(Tabbar)getControl("tabs", Tabbar.class);
			Iterator tabIt=tabbar.getTabs();
			Tab currentTab=null;
			int tabCount=0;
			// tabCount counts every tab, including the skipped new component tab, so numbers
			// follow tab position rather than a running count of titled tabs.
			while ((tabIt != null) && tabIt.hasNext())
			{
				tabCount++;
				currentTab=(Tab)tabIt.next();
				String tabName=currentTab.getName();//the name of the tab is the component's easiid
				if (!tabName.equals(getNewComponentName()))
				{
					// This switches the container's current component to each sibling tab in turn,
					// so after the loop the current component is the last tab that is not the new
					// component's tab, not the new folder.
					setCurrentComponent(tabName);
					removeFromNameIndex(getContainedComponent());
					String title;
					Component current=getContainedComponent();
					Object[] tiArgs=null;
					if (current.stringExists("MSG_TITLE"))
						title=current.getString("MSG_TITLE");
					else
						title=tabName;
					numberTab(currentTab, title, tabCount);
				}
			}

		}
		return bCreated;
	}
	private void updateComponentArgs()
	{
		ArgumentList al = getContainedComponentArgs();
		// Index 0 is taken to be the NewFolder component; the args and context are both set so
		// siblings that read either source see the new object.
		NewFolder newFolder=(NewFolder)getContainedComponents().get(0);
		String newObjectId =newFolder.getNewObjectId();
		String newType = newFolder.getNewType();
		al.replace("objectId",newObjectId);
		al.replace("type",newType);
		setContainedComponentArgs(al);
		Context ctx=getContext();
		ctx.set("objectId", newObjectId);
		ctx.set("type", newType);
	}
	/**
	 * Gets the name of the new component to be used in this container.
	 * The method lookups an argument called "newcomponentname".
	 * If this argument is not set, then the method
	 * returns "newfolder".
	 * @return the passed argument called "newcomponentname", or "newfolder"
	 */
	protected String getNewComponentName()
	{
		// An empty string is treated the same as a missing argument.
		String component=lookupString("newcomponentname");
		if ((component == null) || (component.length()==0))
			component=DEFAULT_NEW_FOLDER_COMPONENT;
		return component;
	}
	/**
	 * Handles the OK button click
	 * @param control the Documentum Control that received the click
	 * @param event the ArgumentList containing the event
	 */
	public void onOk(Control control, ArgumentList event)
	{
		try
		{
			if (canCommitChanges())
			{
				if (onCommitChanges())
				{
					// The name check runs before validation and before the listener is removed, so
					// a failed check leaves the listener in place and the container open.
					if(validateNameChange()){
					//service layer validator here
					NewFolder newFolder=(NewFolder)getContainedComponents().get(0);
					String newObjectId =newFolder.getNewObjectId();

					IDfPersistentObject createdObject=getDfSession().getObject(new DfId(newObjectId));
					// Validation failure surfaces as DfException and is shown as a non-fatal
					// validation error; the component then does not return.
					createdObject.getValidator().validateAll(null,false);
						SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
						setComponentReturn();
					}
				}
			}
		}
		catch(DfException ex)
		{
			Object[] msgArgs=new Object[1];
			msgArgs[0]=getDetailsMessage(ex);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_VALIDATION_ERROR",
												msgArgs, null);
		}
	}
	protected boolean validateNameChange(){
		boolean bIsValidated = true;

		// The check applies only once another tab is current, since the name may have been cleared
		// there; while the new folder tab itself is current it is skipped.
		if(m_newComponent != null && getContainedComponent() != m_newComponent){
			String newObjectId =m_newComponent.getNewObjectId();
			try {
				IDfSysObject createdObject=(IDfSysObject)getDfSession().getObject(new DfId(newObjectId));
				String name = createdObject.getObjectName();
				if(name == null || name.trim().length() == 0){
					bIsValidated = false;
					WebComponentErrorService.getService().setNonFatalError(m_newComponent, "MSG_MUST_HAVE_NAME", null);
				}
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}

		}
		return bIsValidated;
	}
	/**
	 * Performs the actions to cancel all the changes done in this component
	 * @return true if changes were successfully cancelled, otherwise false
	 */
	public boolean onCancelChanges()
	{
		boolean retVal=super.onCancelChanges();
		if(retVal)
		{
			// Removed only when cancelling succeeded, so a failed cancel still lets an expired
			// session clean up.
			SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
		}
		return retVal;
	}



	/**
	 * Called when the HTTP session's session manager is unbound; it cancels the created folder
	 * through the given session manager, and does nothing if no folder was created yet.
	 */
	public void unbound(IDfSessionManager sessionManager) {
		if(m_newComponent != null){
			m_newComponent.onCancelChanges(sessionManager);
		}

	}
}
