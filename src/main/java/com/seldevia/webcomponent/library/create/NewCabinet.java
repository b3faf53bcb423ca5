/*
 * Form component that creates a cabinet from its name, type and private-flag controls, and deletes
 * it again when creation is cancelled. The created object's id, type and docbase are recorded on
 * the component, so commit creates at most once and cancel knows what to delete. The container may
 * trigger creation early, in which case the later commit only adds the subscription and shows the
 * success message. Cancellation has two paths: one uses the component's own session and reports
 * errors, the other takes a session manager and stays silent. The component also checks for
 * duplicate cabinet names and lists the selectable cabinet types.
 */
package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.preset.AclObjectSelector;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.web.preset.TypeSelector;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Iterator;
import java.util.List;

public class NewCabinet extends NewFolder
{

	public NewCabinet()
	{
		m_bPrivate = false;
	}

	/**
	 * Creation is skipped when an id is already recorded, so the outcome then comes from the
	 * earlier creation's success flag.
	 */
	public boolean onCommitChanges()
	{
		validate();
		if (getIsValid())
		{
			if (getNewObjectId() == null)
				createNewCabinet();
			if (getCreateSuccess())
			{
				handleSubscription();
				displaySuccessMessage();
				return true;
			}
		}
		return false;
	}

	public boolean onCancelChanges()
	{
		String strNewObjectId = getNewObjectId();
		if (strNewObjectId != null)
		{
			// Deletes with the component's own session and reports any failure as a non-fatal
			// error.
			deleteCabinet(strNewObjectId, getDfSession(), false);
			setNewObjectId(null);
		}
		return true;
	}

	/**
	 * Variant that takes a session manager instead of using the component session, called from the
	 * container's unbound. Errors are suppressed, and if no session can be obtained the id stays
	 * recorded.
	 */
	public boolean onCancelChanges(IDfSessionManager sessionMgr)
	{
		String strNewObjectId = getNewObjectId();
		if (strNewObjectId != null)
			try
			{
				deleteCabinet(strNewObjectId, sessionMgr.getSession(getDocbase()), true);
				setNewObjectId(null);
			}
			catch (DfException dfex) { }
		return true;
	}

	/**
	 * Returns true only if this call created a cabinet. When an id is already recorded, nothing is
	 * created and the success flag is set to false.
	 */
	public boolean createNewCabinet()
	{
		boolean bSuccess = false;
		if (getNewObjectId() == null)
		{
			Text objectNameCtrl = (Text)getControl("attribute_object_name", com.seldevia.web.form.control.Text.class);
			String strObjectName = objectNameCtrl.getValue();
			DataDropDownList lstObjectTypesCtrl = (DataDropDownList)getControl("objectTypeList", com.seldevia.web.form.control.databound.DataDropDownList.class);
			String strObjectType = lstObjectTypesCtrl.getValue();
			Checkbox checkboxPrivCtrl = (Checkbox)getControl("private", com.seldevia.web.form.control.Checkbox.class);
			m_bPrivate = checkboxPrivCtrl.getValue();
			IDfSysObject cabinet = null;
			try
			{
				cabinet = createCabinet(strObjectName, strObjectType);
				// The id is taken before save but recorded only after every later step, including
				// save, has succeeded.
				String strNewObjectId = cabinet.getObjectId().getId();
				Context context = new Context(getContext());
				context.set("type", strObjectType);
				AclObjectSelector aclSelector = new AclObjectSelector(getConfigBasePath(), "acl_filter", context);
				List select = aclSelector.getSelection();
				// An ACL from the filter is applied only when exactly one entry is selected and it
				// is valid for assignment; otherwise no ACL is set here.
				if (select.size() == 1)
				{
					Entry entry = (Entry)select.get(0);
					if (PresetUtils.isAclValidForAssignment(entry.getName()))
						cabinet.setACL((IDfACL)getDfSession().getObject(new DfId(entry.getName())));
				}
				cabinet.setBoolean("is_private", m_bPrivate);
				saveRichTextDescription(cabinet);
				cabinet.save();
				setNewObjectId(strNewObjectId);
				setNewType(strObjectType);
				setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
				bSuccess = true;
			}
			catch (DfException e)
			{
				// On failure no id is recorded, so a later commit tries to create the cabinet
				// again.
				setReturnError("MSG_ERROR_CREATING_CABINET", null, e);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_CABINET", e);
			}
		}
		setCreateSuccess(bSuccess);
		if (bSuccess)
		{
			setReturnValue("exception", null);
			setReturnValue("success", "true");
		}
		return bSuccess;
	}

	protected IDfSysObject createCabinet(String strObjectName, String strObjectType)
		throws DfException
	{
		IDfSysObject cabinet = (IDfSysObject)getDfSession().newObject(strObjectType);
		cabinet.setObjectName(strObjectName);
		return cabinet;
	}

	/**
	 * Deletes the object with the recorded new id through a delete operation. When
	 * bSuppressException is set, neither execution failures nor exceptions are reported.
	 */
	protected void deleteCabinet(String strObjectId, IDfSession session, boolean bSuppressException)
	{
		try
		{
			IDfDeleteOperation deleteOp = DfcUtils.getClientX().getDeleteOperation();
			if (deleteOp instanceof IDfDeleteOperationInternal)
			{
				IDfDeleteOperationInternal deleteOperationInternal = (IDfDeleteOperationInternal)deleteOp;
				deleteOperationInternal.enableRemoteMode(true);
			}
			IDfSysObject newObj = (IDfSysObject)session.getObject(new DfId(getNewObjectId()));
			deleteOp.add(newObj);
			if (!deleteOp.execute() && !bSuppressException)
			{
				String strErrMsg = "";
				IDfList errorList = deleteOp.getErrors();
				if (errorList.getCount() > 0)
					strErrMsg = ((IDfOperationError)errorList.get(0)).getMessage();
				Exception exc = new Exception(strErrMsg);
				setReturnError("MSG_ERROR_DELETING_CABINET", null, exc);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_CABINET", exc);
			}
		}
		catch (DfException dfe)
		{
			if (!bSuppressException)
			{
				setReturnError("MSG_ERROR_DELETING_CABINET", null, dfe);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_CABINET", dfe);
			}
		}
	}

	protected boolean duplicateName()
	{
		boolean bFound = false;
		Text objectNameCtrl = (Text)getControl("attribute_object_name", com.seldevia.web.form.control.Text.class);
		String strObjectName = objectNameCtrl.getValue();
		if (strObjectName != null && strObjectName.length() > 0)
		{
			// Single quotes are doubled for DQL, so the name it's becomes 'it''s' in the query.
			String strQuery = "select object_name from dm_cabinet where object_name = '" + strObjectName.replace("'", "''") + "'";
			IDfQuery query = DfcUtils.getClientX().getQuery();
			query.setDQL(strQuery);
			IDfCollection fldrColl = null;
			try
			{
				// Any query failure counts as "not found", so an error in this check never flags a
				// duplicate.
				fldrColl = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
				if (fldrColl.next())
					bFound = true;
			}
			catch (DfException dfe) { }
			finally
			{
				try
				{
					if (fldrColl != null)
						fldrColl.close();
				}
				catch (DfException dfe) { }
			}
		}
		// The result is stored as well as returned; an empty name is never a duplicate.
		setDuplicateName(bFound);
		return bFound;
	}

	String getFallbackBaseType()
	{
		return "dm_cabinet";
	}

	/**
	 * Builds two-column rows of type name and a label of the form "<description> (dm_cabinet)". It
	 * leaves out the type returned by getExcludedObjectType and marks the configured default type
	 * available when that type appears.
	 */
	protected TableResultSet getTypesResultSet(String strBaseFolderType, String strExcludedTypes)
	{
		TableResultSet trs = new TableResultSet(new String[] {
			"type_name", "label_text"
		});
		String strDefaultType = getConfigDefaultType();
		TypeSelector typeSelector = new TypeSelector(strBaseFolderType, new String[] {
			getExcludedObjectType()
		}, getConfigBasePath(), "cabinet_filter", "type_filter", getContext());
		List typeSelection = typeSelector.getSelection();
		Iterator iter = typeSelection.iterator();
		for (; iter.hasNext();)
		{
			Entry typeEntry = (Entry)iter.next();
			String strType = typeEntry.getName();
			String strDesc = typeEntry.getDescription() + " (" + strType + ")";
			if (!getConfigDefaultTypeAvailable() && strDefaultType != null && strDefaultType.length() > 0 && strType.equals(strDefaultType))
				setConfigDefaultTypeAvailable(true);
			trs.add(new String[] {
				strType, strDesc
			});
		}

		return trs;
	}

	protected String getExcludedObjectType()
	{
		return "dmc_rm_formal_rec_cabinet";
	}

	/**
	 * Private flag, read from the checkbox during creation and written to is_private.
	 */
	private boolean m_bPrivate;
}
