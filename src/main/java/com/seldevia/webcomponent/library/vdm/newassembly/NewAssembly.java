/*
 * Creates a new assembly object from a virtual document and fills it with that document's
 * structure. onInit picks the save location, preferring the folderId argument and falling back to
 * the primary folder of the virtual document, and shows that path. createNewObject creates the
 * object through CreateService and writes the description as its log entry. It then assembles
 * components into the object, either from the in-memory node tree or from the saved document by a
 * query limited to the root's late-binding label, as the vdm.include_broken_bindings preference
 * decides. If the freeze checkbox is ticked, it then runs the freezeassembly action on the new
 * object.
 */
package com.seldevia.webcomponent.library.vdm.newassembly;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.CreateService;
import com.seldevia.webcomponent.library.create.NewDocument;

/**
 * Component that is called to create a new Assembly object.
 */
public class NewAssembly extends NewDocument
{
	/**
	 * Root object id of the virtual document, from the objectId argument; the document is fetched
	 * from VdmStore by this id.
	 */
	private String m_vdmId = null;
	/**
	 * Optional node id inside that document; when set, assembly starts from that node instead of
	 * the root.
	 */
	private String m_vdmNodeId = null;
	private static final String LOCATION_TO_SAVE_CONTROL = "locationToSave";

	public NewAssembly()
	{
		super();
	}

	public void onInit(final ArgumentList argList)
	{
		// Disable display of Create as choice
		setAllowFormatChoice(false);
		// Format choice is turned off before the base initialisation runs, so the setting is
		// already in place when it does.
		super.onInit(argList);
		m_vdmId = argList.get("objectId");
		m_vdmNodeId = argList.get("nodeId");
		String folderId = argList.get("folderId");
		String path = null;
		if(folderId != null && folderId.length()>0)
		{
			// A null path means folderId did not resolve, and the code below falls back to the
			// document's own folder.
			path = FolderUtil.getPrimaryFolderPath(folderId, true);
			if(path != null)
			{
				setLocationId(folderId);
			}
		}
		if(path == null)
		{
			// The folder id for the location is looked up again from the path that was found.
			path = FolderUtil.getPrimaryFolderPath(m_vdmId);
			if(path != null)
			{
				setLocationId(FolderUtil.getFolderId(path));
			}
		}

		if(path != null)
		{
			Text text = (Text)getControl(LOCATION_TO_SAVE_CONTROL, Text.class);
			text.setValue(FolderUtil.formatFolderPath(path));
		}
	}

	@Override
	public boolean createNewObject()
	{
		boolean result = false;

		/* prevent re-creation of the object on subsequent pressing of OK button */
		if(getNewObjectId() == null)
		{
			// Cleared before trying, so the early return on a missing type leaves the flag false.
			this.setObjectCreatedSuccessfully(false);
			Text text = (Text)getControl("attribute_object_name", Text.class);
			String name = text.getValue();

			DataDropDownList list = (DataDropDownList)getControl("objectTypeList", DataDropDownList.class);
			String type = list.getValue();

			if(type == null || type.length()==0)
			{
				setReturnError("MSG_ERROR_TYPE_NULL", null, null);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_TYPE_NULL", null);
				return false;
			}

			text = (Text)getControl("description", Text.class);
			String desc = text.getValue();

			Checkbox checkbox = (Checkbox)getControl("freezeAssembly", Checkbox.class);
			boolean freezeAssembly = checkbox.getValue();
			
			try
			{
				IDfSession session = getDfSession();
				CreateService service = new CreateService();
				// result becomes true as soon as the object exists. An exception in the later
				// steps still leaves success reported, and the stored new id stops a second
				// creation on the next OK.
				String objId = service.createObject(this.getLocationId(), type, name);
				result = true;
				this.setNewObjectId(objId);
				this.setNewType(type);

				IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objId));
				sysObject.setLogEntry(desc);
				sysObject.save();

				// A null reading is replaced by the VdmUtil default.
				Boolean includeBrokenBindings = PreferenceService.getPreferenceStore().readBoolean("vdm.include_broken_bindings");
				if(includeBrokenBindings == null)
				{
					includeBrokenBindings = VdmUtil.PREF_VDM_INCLUDE_BROKEN_BINDINGS_DEFAULT;
				}

				IDfVirtualDocument vdm = VdmStore.getInstance().get(session, m_vdmId, true);

				IDfVirtualDocumentNode node = null;

				if(m_vdmNodeId != null && m_vdmNodeId.length()>0)
					node = vdm.getNodeFromNodeId(new DfId(m_vdmNodeId));

				IDfVirtualDocumentNode rootNode = vdm.getRootNode();

				if(includeBrokenBindings)
				{
					// Includes any changes in the VDM
					if(node == null)
						node = rootNode;

					// Assembling from the node tree brings in changes to the document that have
					// not been saved; revert then reloads the new object from the repository.
					node.assemble(sysObject);
					sysObject.revert();
				}
				else
				{
					String notificationNodeId = null;

					if(node != null)
						notificationNodeId = node.getBasicAttributes().getObjectId().getId();

					// Without a chosen node, the query starts from the root id.
					if(notificationNodeId == null)
						notificationNodeId = m_vdmId;

					// Excludes changes to the VDM that have not been saved,
					// by assembling from the saved document with the root's
					// late binding version label
					StringBuffer buf = new StringBuffer();
					buf.append(" dm_sysobject ");
					buf.append("IN DOCUMENT ID('").append(notificationNodeId).append("') ");
					// The query text reads " dm_sysobject IN DOCUMENT ID('<id>') DESCEND with any
					// r_version_label='<label>' ", so only components carrying the root's
					// late-binding label are picked.
					buf.append("DESCEND with any r_version_label='").append(rootNode.getLateBindingValue()).append("' ");

					String query = buf.toString();
					// Assembly is given the root id m_vdmId even when the query starts from a
					// chosen node; the collection is advanced once and closed before the save.
					IDfCollection collection = sysObject.assemble(new DfId(m_vdmId), -1, query, null);
					collection.next();
					collection.close();
					sysObject.save();
				}

				if(freezeAssembly)
				{
					// The freeze action gets only the new object's id and no completion listener,
					// so its outcome does not change result.
					ArgumentList args = new ArgumentList();
					args.add("objectId", objId);
					ActionService.execute("freezeassembly", args, getContext(), this, null);
				}
			}
			catch(CreateService.CreateException ce)
			{
				// Both failure kinds report the same message, and result keeps whatever value it
				// had when the exception was thrown.
				setReturnError("MSG_ERROR_CREATING_DOC", null, ce);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOC", ce);
			}
			catch(DfException e)
			{
				setReturnError("MSG_ERROR_CREATING_DOC", null, e);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOC", e);
			}
		}

		this.setObjectCreatedSuccessfully(result);
		return result;
	}
}
