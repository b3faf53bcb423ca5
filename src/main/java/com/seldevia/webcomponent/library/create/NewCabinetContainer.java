/*
 * Container that hosts the new-cabinet component alongside other tabs and creates the cabinet when
 * asked for the object. After creation it passes the new id and type to the other tabs and
 * registers as an HTTP session listener. If the session ends before OK or cancel, unbound deletes
 * the cabinet through the new component. OK and cancel each remove the listener only when they
 * succeed.
 */
package com.seldevia.webcomponent.library.create;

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

public class NewCabinetContainer extends NewContainer
	implements IHttpSessionManagerUnboundListener
{

	public NewCabinetContainer()
	{
		m_newComponent = null;
	}

	public void onInit(ArgumentList args)
	{
		// Set before super.onInit so that base initialization sees the cabinet type.
		getContext().set("type", "dm_cabinet");
		super.onInit(args);
	}

	protected boolean createObject()
	{
		m_newComponent = (NewCabinet)getContainedComponent();
		boolean bSuccess = m_newComponent.createNewCabinet();
		if (bSuccess)
		{
			// The listener stays registered until OK or a successful cancel.
			SessionManagerHttpBinding.addHttpSessionUnboundListener(this);
			updateComponentArgs();
			Tabbar tabbarCtrl = (Tabbar)getControl("tabs", com.seldevia.web.form.control.Tabbar.class);
			Iterator iter = tabbarCtrl.getTabs();
			int i = 0;
			while (iter != null && iter.hasNext())
			{
				Tab tab = (Tab)iter.next();
				// i counts every tab, including the skipped new-cabinet tab. For example, with
				// tabs newcabinet, info and permissions, info gets number 2 and permissions gets
				// number 3.
				i++;
				String strTabName = tab.getName();
				if (strTabName.equals(getNewComponentName()))
					continue;
				// Each other tab is made current in turn so its component can be removed from the
				// name index and asked for its title.
				setCurrentComponent(strTabName);
				removeFromNameIndex(getContainedComponent());
				Component component = getContainedComponent();
				if (component.stringExists("MSG_TITLE"))
					strTabName = component.getString("MSG_TITLE");
				numberTab(tab, strTabName, i);
			}

		}
		return bSuccess;
	}

	private void updateComponentArgs()
	{
		ArgumentList containedComponentArgs = getContainedComponentArgs();
		// Assumes the first contained component is the NewCabinet that created the object.
		NewCabinet newCabinet = (NewCabinet)getContainedComponents().get(0);
		String strNewObjectId = newCabinet.getNewObjectId();
		String strNewType = newCabinet.getNewType();
		containedComponentArgs.replace("objectId", strNewObjectId);
		containedComponentArgs.replace("type", strNewType);
		setContainedComponentArgs(containedComponentArgs);
		Context context = getContext();
		context.set("objectId", strNewObjectId);
		context.set("type", strNewType);
	}

	protected String getNewComponentName()
	{
		String strNewComponentName = lookupString("newcomponentname");
		if (strNewComponentName == null || strNewComponentName.length() == 0)
			strNewComponentName = "newcabinet";
		return strNewComponentName;
	}

	public void onOk(Control control, ArgumentList args)
	{
		// Evaluation is short-circuit: commit runs only when changes can be committed, and the
		// name check runs only after commit succeeds.
		if (canCommitChanges() && onCommitChanges() && validateNameChange())
		{
			NewCabinet tempNewFolder = (NewCabinet)getContainedComponents().get(0);
			try
			{
				// If validation fails, the listener stays registered, so the cabinet is still
				// deleted if the session ends.
				getDfSession().getObject(new DfId(tempNewFolder.getNewObjectId())).getValidator().validateAll(null, false);
				SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
				setComponentReturn();
			}
			catch (DfException dfe)
			{
				Object params[] = new Object[1];
				params[0] = getDetailsMessage(dfe);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_VALIDATION_ERROR", params, null);
			}
		}
	}

	private boolean validateNameChange()
	{
		boolean bValidate = true;
		// The check runs only when the user has moved off the new-cabinet tab. The name is reread
		// from the saved object, and a blank or whitespace-only name is rejected.
		if (m_newComponent == null || getContainedComponent() == m_newComponent)
			return true;
		String strNewObjectId = m_newComponent.getNewObjectId();
		try
		{
			IDfSysObject newObj = (IDfSysObject)getDfSession().getObject(new DfId(strNewObjectId));
			String strName = newObj.getObjectName();
			if (strName == null || strName.trim().length() == 0)
			{
				bValidate = false;
				WebComponentErrorService.getService().setNonFatalError(m_newComponent, "MSG_MUST_HAVE_NAME", null);
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
		return bValidate;
	}

	public boolean onCancelChanges()
	{
		boolean bSuccess = super.onCancelChanges();
		if (bSuccess)
			SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
		return bSuccess;
	}

	/**
	 * Called with the ending session's manager; it silently deletes the cabinet if one was
	 * created.
	 */
	public void unbound(IDfSessionManager sessionMgr)
	{
		if (m_newComponent != null)
			m_newComponent.onCancelChanges(sessionMgr);
	}

	private static final String DEFAULT_NEW_CABINET_COMPONENT = "newcabinet";
	NewCabinet m_newComponent;
}
