package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * A component used to create a new docbase object.
 */
public class NewDocbaseObject extends Component
{
	// the document control defined in the jsp
	private static final String DOCBASE_OBJECT = "docbaseObj";

	// the docbase type of the object to create
	private String m_strNewType;

	/**
	 * Object ID of the folder
	 * this informaton comes from the arguments list
	 */
	private String m_strFolderId = null;

	/**
	 * flag to indicate success of this component
	 */
	private boolean m_bCreateSuccess = false;

	/**
	 * the object id of the new object being created
	 */
	private String m_strNewObjectId = null;

	/**
	 * Method onInit
	 * @param args
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		m_strFolderId = args.get("objectId");
        SessionState.setAttribute("objectId", m_strFolderId);

		initDocbaseObjectControl();
	}

	/**
	 * Actually save the new document
	 * @return 
	 */
	public boolean onCommitChanges()
	{
		if (getIsValid())
			createNewObject();
		if (m_bCreateSuccess)
			displaySuccessMessage();

		return m_bCreateSuccess;
	}

	public boolean onCancelChanges()
	{
		// Cancelling after a successful commit deletes the object that commit created, so none is
		// left behind; errors are reported here.
		if (getNewObjectId() != null)
		{
			this.deleteObject(getNewObjectId(),getDfSession(), false);	
			setNewObjectId(null);
		}
		return true;
	}

	public boolean onCancelChanges(IDfSessionManager sessionMgr)
	{
		if(m_strNewObjectId != null)
		{
			try
			{
				// The session comes from the docbase named in the object id, not from the
				// component's own session.
				IDfSession session = sessionMgr.getSession(
							DocbaseUtils.getDocbaseNameFromId(new DfId(getNewObjectId())));
				this.deleteObject(getNewObjectId(), session, true);
				// Cleared only when the session lookup succeeds; if it throws, the id stays set
				// and nothing is reported.
				m_strNewObjectId = null;
			}
			catch (DfException e)
			{
				//cannot cleanup the newly create doc for some reason
			}
		}
		return true;
	}
	
	public String getNewObjectId()
	{
		return this.m_strNewObjectId;
	}
	
	protected void setNewObjectId(String newObjectIdValue)
	{
		this.m_strNewObjectId = newObjectIdValue;
	}
	
	/**
	 * Create a document, and set the m_bCreateSuccess based on the outcome.
	 * subclasses should call this method to do the actual work
	 */
	public boolean createNewObject()
	{
		// Reset first so that an invalid form or a failure returns false.
		m_bCreateSuccess = false;

		IDfSession session = getDfSession();

		try
		{
			// An object is created only once: if an earlier commit already stored an id, nothing
			// new is created and the flag is still set to true, so a repeated commit succeeds
			// without a second object.
			if (m_strNewObjectId == null)
			{
				IDfSysObject object = (IDfSysObject)session.newObject(m_strNewType);
				object.link(m_strFolderId);

				DocbaseObject docbaseObj = (DocbaseObject) getControl(DOCBASE_OBJECT);
				docbaseObj.setObjectInstance(object);
				docbaseObj.save();
				// The id is stored only after save() returns, so if creation throws, no id is kept
				// and the next commit tries again.
				setNewObjectId(object.getString("r_object_id"));
			}		
			m_bCreateSuccess = true;
		}
		catch (DfException e)
		{
			setReturnError("MSG_ERROR_CREATING_DOCBASE_OBJECT", null, e);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOCBASE_OBJECT", e);
		}
		return m_bCreateSuccess;
	}
	
	private void initDocbaseObjectControl()
	{
		DocbaseObject docbaseObj = getDocbaseObjectControl(true);
		docbaseObj.setType(getDocbaseObjectType());
	}

	private DocbaseObject getDocbaseObjectControl(boolean strict)
	{
		return (DocbaseObject) getControl0(DOCBASE_OBJECT, strict, DocbaseObject.class);
	}

	private Control getControl0(String id, boolean strict, Class cls)
	{
		// With strict true the control must also be of the given class.
		return (strict == true) ? getControl(id, cls) : getControl(id);
	}

	protected void setDocbaseObjectType(String value)
	{
		m_strNewType = value;
	}

	protected String getDocbaseObjectType()
	{
		if (m_strNewType == null)
			m_strNewType = lookupString("objecttype");
		// A null, empty or unknown type, or a failed lookup, falls back to dm_document.
		if (typeExists(m_strNewType))
		{
			return m_strNewType;
		}
		else
		{
			return "dm_document";
		}
	}

	private boolean typeExists(String docbaseTypeName)
	{
		if (docbaseTypeName == null || docbaseTypeName.length() == 0)
			return false;
		else
		{
			try
			{
				return (getDfSession().getType(docbaseTypeName) != null);
			}
			catch (DfException e)
			{
				// type lookup failed, treat as not existing
			}
		}
		return false;
	}

	/**
	* Show a message naming the newly created object
	*/
	protected void displaySuccessMessage()
	{
		try
		{
			IDfSysObject sysObject	= (IDfSysObject)getDfSession().getObject(new DfId(getNewObjectId()));
			String objectName 	= sysObject.getObjectName();
			MessageService.addMessage(this, "MSG_CREATE_SUCCESS", new Object[]{objectName});
		}
		catch(DfException e)
		{
			// The failure is rethrown unchecked because this method declares no checked
			// exceptions.
			throw new WrapperRuntimeException("MSG_ERROR", e);
		}
	}

	/**
	* Delete document
	* @param strObjectId id of object being created
	* @param session
	* @param silent e.g. in cancel, fail silently
	*/
	private void deleteObject(String strObjectId, IDfSession session, boolean silent)
	{
		try
		{
			IDfDeleteOperation deleteOp = DfcUtils.getClientX().getDeleteOperation();
			// Remote mode is switched on only when the operation supports the internal interface.
			if (deleteOp instanceof IDfDeleteOperationInternal)
				((IDfDeleteOperationInternal) deleteOp).enableRemoteMode(true);
			deleteOp.add((IDfSysObject)session.getObject(new DfId(strObjectId)));
			if(!deleteOp.execute())
			{
				if (!silent)
				{
					String errorMsg = "";
					IDfList errors = deleteOp.getErrors();
					// Only the first error's message is used; with no errors the message is empty.
					if (errors.getCount() > 0)
						errorMsg = ((IDfOperationError) errors.get(0)).getMessage();
					Exception e = new Exception(errorMsg);
					setReturnError("MSG_ERROR_DELETING_DOC", null, e);
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_DOC", e);
				}
			}
		}
		catch(DfException e)
		{
			// report the error unless failing silently
			if (!silent)
			{
				setReturnError("MSG_ERROR_DELETING_DOC", null, e);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_DOC", e);
			}
		}
	}
}
