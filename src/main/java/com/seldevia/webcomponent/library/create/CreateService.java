/*
 * Creates repository objects in the current docbase, either as fresh objects of a given type or as
 * copies of a template placed in a folder. Each public method opens a session from the HTTP-bound
 * session manager and releases it in a finally block. The template path goes through copyTemplate,
 * which opens and releases its own session and runs a copy operation; the caller then reloads the
 * copy by id, names it and saves it. Copies of virtual documents are shaped by the descendant copy
 * preference field.
 */
package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.operations.IDfCopyNode;
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfCopyOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.io.ByteArrayOutputStream;

public class CreateService
{
	/**
	 * Checked exception carrying an already localized message. Because it is a non-static inner
	 * class, it can only be created with an enclosing CreateService instance.
	 */
	public class CreateException extends Exception
	{
		public CreateException(String msg)
		{
			super(msg);
		}
	}

	public CreateService()
	{
		// With this default, copyTemplate builds a virtual-document root from the template's
		// resolution label and sets CopyPreference to 2.
		m_strDescendantCopyPref = "new_desc";
	}

	/**
	 * Returns the new object's id. A template id that is null, empty or "none" means the object is
	 * created from scratch with empty content in strFormat, and it is linked to strFolderId when
	 * one is given.
	 */
	public String createDocument(String strFolderId, String strTemplateId, String strNewObjectType, String strFormat, String strObjectName, boolean bFullText)
		throws DfException, CreateException
	{
		if (Trace.WDK_API_TRACE)
			Trace.println("Create Document operation started.");
		String strNewObjectId = null;
		IDfSession session = null;
		try
		{
			session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfSysObject sysObject = null;
			if (strTemplateId != null && strTemplateId.equalsIgnoreCase("none"))
				strTemplateId = null;
			if (strTemplateId != null && strTemplateId.length() > 0)
			{
				strNewObjectId = copyTemplate(strFolderId, strTemplateId);
				// A null id from copyTemplate is reported as an unchecked exception, unlike the
				// CreateException thrown when the type cannot be instantiated.
				if (strNewObjectId == null)
					throw new WrapperRuntimeException(bundle.getString("MSG_COPY_TEMPLATE_NEW_OBJECT_ERROR", LocaleService.getLocale()));
				sysObject = (IDfSysObject)session.getObject(new DfId(strNewObjectId));
			} else
			{
				sysObject = (IDfSysObject)session.newObject(strNewObjectType);
				if (sysObject == null)
					throw new CreateException(bundle.getString("MSG_NEWOBJECT_FAILED", LocaleService.getLocale()));
				// The id is read before save because it is needed later for the prefix check and
				// as the return value.
				strNewObjectId = sysObject.getObjectId().getId();
				sysObject.setContentType(strFormat);
				if (strFolderId != null && strFolderId.length() > 0)
					sysObject.link(strFolderId);
				// An empty stream gives the new object zero-length content in the requested
				// format.
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				sysObject.setContent(bout);
			}
			if (strObjectName != null && strObjectName.length() > 0)
				sysObject.setObjectName(strObjectName);
			sysObject.setFullText(bFullText);
			// Only ids beginning with "09" get the "_NEW_" label; other ids are saved unlabelled.
			if (strNewObjectId.startsWith("09"))
				sysObject.mark("_NEW_");
			sysObject.save();
		}
		finally
		{
			if (session != null)
				SessionManagerHttpBinding.getSessionManager().release(session);
		}
		if (Trace.WDK_API_TRACE)
			Trace.println("Create operation finished. Result=" + strNewObjectId);
		return strNewObjectId;
	}

	/**
	 * Requires a real template id: null, empty or "none" fail with IllegalArgumentException before
	 * any session is opened. The copy is reloaded in this method's session and renamed only when a
	 * non-empty name is given.
	 */
	public String createObjectFromTemplate(String strTemplateId, String strFolderId, String strObjectName)
		throws CreateException, DfException
	{
		if (strTemplateId == null || strTemplateId.length() == 0 || strTemplateId.equalsIgnoreCase("none"))
			throw new IllegalArgumentException("[String strTemplateId]");
		if (Trace.WDK_API_TRACE)
			Trace.println("Create Document from template operation started.");
		String strNewObjectId = null;
		IDfSession session = null;
		try
		{
			session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
			strNewObjectId = copyTemplate(strFolderId, strTemplateId);
			if (strNewObjectId == null)
				throw new WrapperRuntimeException(bundle.getString("MSG_COPY_TEMPLATE_NEW_OBJECT_ERROR", LocaleService.getLocale()));
			IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(strNewObjectId));
			if (strObjectName != null && strObjectName.length() > 0)
				sysObject.setObjectName(strObjectName);
			if (strNewObjectId.startsWith("09"))
				sysObject.mark("_NEW_");
			sysObject.save();
		}
		finally
		{
			if (session != null)
				SessionManagerHttpBinding.getSessionManager().release(session);
		}
		if (Trace.WDK_API_TRACE)
			Trace.println("Create Document from template operation finished. Result=" + strNewObjectId);
		return strNewObjectId;
	}

	/**
	 * Creates an object with no template and no content; its id is read from r_object_id after the
	 * save.
	 */
	public String createObject(String strFolderId, String strNewObjectType, String strObjectName)
		throws CreateException, DfException
	{
		if (Trace.WDK_API_TRACE)
			Trace.println("Create Document operation started.");
		String strNewObjectId = null;
		IDfSession session = null;
		try
		{
			session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfSysObject newObj = (IDfSysObject)session.newObject(strNewObjectType);
			if (newObj == null)
				throw new CreateException(bundle.getString("MSG_NEWOBJECT_FAILED", LocaleService.getLocale()));
			if (strObjectName != null && strObjectName.length() > 0)
				newObj.setObjectName(strObjectName);
			if (strFolderId != null && strFolderId.length() > 0)
				newObj.link(strFolderId);
			newObj.save();
			strNewObjectId = newObj.getString("r_object_id");
		}
		finally
		{
			if (session != null)
				SessionManagerHttpBinding.getSessionManager().release(session);
		}
		if (Trace.WDK_API_TRACE)
			Trace.println("Create operation finished. Result=" + strNewObjectId);
		return strNewObjectId;
	}

	/**
	 * Copies the template into strFolderId and returns the copy's id. When execute fails, it
	 * throws CreateException carrying the first operation error.
	 */
	private String copyTemplate(String strFolderId, String strTemplateId)
		throws DfException, CreateException
	{
		if (Trace.WDK_API_TRACE)
			Trace.println("copyTemplate");
		String strNewObjectId = null;
		IDfSession session = null;
		try
		{
			session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfCopyOperation copyOperation = DfcUtils.getClientX().getCopyOperation();
			// Remote mode is enabled only when the operation also implements the internal
			// interface.
			if (copyOperation instanceof IDfCopyOperationInternal)
			{
				IDfCopyOperationInternal copyOperationInternal = (IDfCopyOperationInternal)copyOperation;
				copyOperationInternal.enableRemoteMode(true);
			}
			IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(strTemplateId));
			Object pHeirarchy = null;
			IDfCopyNode node = null;
			IDfProperties deepCopyProps = copyOperation.getProperties();
			boolean bIsVirtualDoc = sysObject.getBoolean("r_is_virtual_doc");
			int nLinkCount = sysObject.getInt("r_link_cnt");
			// Virtual documents and linked objects are copied as a hierarchy; plain objects are
			// added directly.
			if (bIsVirtualDoc || nLinkCount > 0)
			{
				IDfVirtualDocument vDocRoot = null;
				String strVersion = null;
				// With "exclude_desc", relationships are not fixed up and assemblies are not
				// copied, while "keep_desc" only turns off assembly copying. Any other value
				// leaves both settings alone and picks a version label: the template's resolution
				// label, or "CURRENT" when that label is blank.
				if (m_strDescendantCopyPref.equals("exclude_desc"))
					deepCopyProps.putBoolean("FixUpRelationShips", false);
				if (m_strDescendantCopyPref.equals("keep_desc") || m_strDescendantCopyPref.equals("exclude_desc"))
					deepCopyProps.putBoolean("CopyAssemblies", false);
				else
				{
					String strResolutionLabel = sysObject.getResolutionLabel();
					if (strResolutionLabel == null || strResolutionLabel.length() <= 0)
						strVersion = "CURRENT";
					else
						strVersion = strResolutionLabel;
				}
				// For "keep_desc", strVersion is still null here, so the root is built with a null
				// version label.
				if (m_strDescendantCopyPref.equals("keep_desc") || m_strDescendantCopyPref.equals("new_desc"))
					vDocRoot = sysObject.asVirtualDocument(strVersion, false);
				pHeirarchy = vDocRoot;
			} else
			{
				pHeirarchy = sysObject;
			}
			copyOperation.setDestinationFolderId(new DfId(strFolderId));
			// CopyPreference is set to 1 for "keep_desc" and to 2 for "new_desc"; any other value
			// sets nothing.
			if (m_strDescendantCopyPref.equals("keep_desc"))
				deepCopyProps.putInt("CopyPreference", 1);
			else
			if (m_strDescendantCopyPref.equals("new_desc"))
				deepCopyProps.putInt("CopyPreference", 2);
			// The add overload must match what pHeirarchy holds, so it repeats the same test used
			// to fill it.
			if (bIsVirtualDoc || nLinkCount > 0)
				node = (IDfCopyNode)copyOperation.add((IDfVirtualDocument)pHeirarchy);
			else
				node = (IDfCopyNode)copyOperation.add((IDfSysObject)pHeirarchy);
			((IDfCopyOperationInternal)copyOperation).setLifecycleState(2);
			if (!copyOperation.execute())
			{
				String strErrMsg = "";
				IDfList errorList = copyOperation.getErrors();
				// Only the first error is shown; an empty error list leaves just the localized
				// prefix followed by a newline.
				if (errorList.getCount() > 0)
					strErrMsg = ((IDfOperationError)errorList.get(0)).getMessage();
				if (Trace.WDK_API_TRACE)
					Trace.println("copyTemplate end (error): New ID=" + strNewObjectId);
				String strMsg = bundle.getString("MSG_COPY_TEMPLATE_NEW_OBJECT_ERROR_COLON", LocaleService.getLocale());
				throw new CreateException(strMsg + strErrMsg + "\n");
			}
			// The node returned by add carries the id of the created copy.
			strNewObjectId = node.getNewObjectId().toString();
			if (Trace.WDK_API_TRACE)
				Trace.println("copyTemplate end: New ID=" + strNewObjectId);
		}
		finally
		{
			if (session != null)
				SessionManagerHttpBinding.getSessionManager().release(session);
		}
		return strNewObjectId;
	}

	/**
	 * Descendant copy preference read by copyTemplate, which tests for "new_desc", "keep_desc" and
	 * "exclude_desc".
	 */
	private String m_strDescendantCopyPref;
	/**
	 * Keys into bundle, looked up with the current locale.
	 */
	private static final String MSG_COPY_TEMPLATE_NEW_OBJECT_ERROR = "MSG_COPY_TEMPLATE_NEW_OBJECT_ERROR";
	private static final String MSG_NEWOBJECT_FAILED = "MSG_NEWOBJECT_FAILED";
	private static final String MSG_COPY_TEMPLATE_NEW_OBJECT_ERROR_COLON = "MSG_COPY_TEMPLATE_NEW_OBJECT_ERROR_COLON";
	private static final NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.webcomponent.library.create.NewDocumentNlsProp");

}
