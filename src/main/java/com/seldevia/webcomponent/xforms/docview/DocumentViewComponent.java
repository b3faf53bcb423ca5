/*
 * Shows a repository document inside an XForms form for viewing. onInit loads the object named by
 * the "objectId" argument, asks the application's configuration service for a viewer for its
 * format name, and passes the viewer choice and the popup-reuse preference to the form through its
 * external context. It then writes a view audit entry when that event is audited for the object's
 * type, and registers a listener that attaches confirmation scripts to the form's buttons.
 * getFormTemplateId picks the form template, and a "onClickRescan" button event starts the
 * workflow of the configured rescan process for this document. Locking is a no-op here, and
 * exitComponent closes the surrounding open item when the component is contained.
 */
package com.seldevia.webcomponent.xforms.docview;

import com.seldevia.fc.client.IDfAuditTrailManager;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsButton;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;

/**
 * <b>Description</b><br>
 * Component uses for display different types of documents in Document view.
 * </p>
 */
public class DocumentViewComponent extends XFormsComponent
{
	/**
	 * Used both to ask whether the event is audited for the object's type and as the name of the
	 * audit entry created.
	 */
	public static final String TSDocViewEvent = "TaskSpaceDocView_Event";
	private static final String TS_VIEWER_PROVIDER = "TSViewerProvider";
	/**
	 * Argument that can name a specific form template to use instead of the configured one.
	 */
	private static final String FORM_TEMPLATE_KEY = "formTemplateId";

	/**
	 * Document id from the "objectId" argument; rescan passes it as "docObjectId" and getObjectId
	 * returns it.
	 */
	private String m_objectId = null;

	public DocumentViewComponent()
	{
		// default constructor
	}

	public void onInit(ArgumentList arguments)
	{
		super.onInit(arguments);

		String objectId = arguments.get("objectId");
		m_objectId = objectId;
		IDfSysObject docOjbect = null;
		String extension = null;

		try
		{
			docOjbect = (IDfSysObject) getDfSession().getObject(new DfId(objectId));
			IDfFormat docFormat = docOjbect.getFormat();

			// The format's name, not a file extension, is the key for the viewer lookup and for
			// the external-context entry below.
			extension = docFormat.getName();

		}
		catch (DfException e)
		{
			Trace.error("Failed to get object from repository.", e);
			throw new WrapperRuntimeException("Failed to get object from repository.", e);

		}

		ITaskSpaceConfigService ts = TaskSpaceConfigService.getInstance((String) SessionState.getAttribute("app"));
		boolean preference = TaskSpaceUtil.isReusePopupWindow();

		String viewerName = null;
		try
		{
			//check if viewer exist
			viewerName = ts.getViewerName(getContext(), extension);
		}
		catch (ConfigServiceException e)
		{
			Trace.error("Failed to find viewer.", e);
			throw new WrapperRuntimeException("Failed to find viewer.", e);
		}

		XForms xform = (XForms) getControl("xform1", XForms.class);
		// Defaults to "false"; only the no-viewer branch below sets it to "true".
		xform.getExternalContext().set("ucfIndicator", "false");
		xform.setLockInnerForm(false);

		// With no configured viewer, the format maps to "ucf" and no TSViewerProvider entry is
		// set; the form's image viewer is then not drawn (as TaskManagerFormComponent does).
		if (viewerName != null && viewerName.length() > 0)
		{
			// The viewer name is stored under both the format name and the TS_VIEWER_PROVIDER key.
			xform.getExternalContext().set(extension, viewerName);
			xform.getExternalContext().set(TS_VIEWER_PROVIDER, viewerName);
		}
		else
		{
			xform.getExternalContext().set(extension, "ucf");
			xform.getExternalContext().set("ucfIndicator", "true");
		}

		// The popup-reuse preference is passed as the string "true" or "false".
		xform.getExternalContext().set("__reusedPopupWindow", String.valueOf(preference));

		{
			try
			{
				IDfSession session = getDfSession();
				// The object is fetched again here; a failure in this block is only traced and
				// does not stop the view from opening.
				IDfSysObject viewedObject = (IDfSysObject) session.getObject(new DfId(objectId));
				IDfAuditTrailManager auditManager = session.getAuditTrailManager();
				if (auditManager.isEventAuditedForType(viewedObject.getTypeName(), TSDocViewEvent, null, null, null))
					auditManager.createAudit(new DfId(objectId), TSDocViewEvent, null, null);
			}
			catch (DfException e)
			{
				if (Trace.isTracingEnabled())
				{
					Trace.error("Audit Trail for Document View Failed", e);
				}
			}
		}

		// For each XFormsButton that does not trigger an inline request, adds an annotation-save
		// confirmation to onclick, plus a document-save confirmation for the save and submit
		// events; inline-request buttons are left unchanged.
		class XFormsButtonListener implements IControlListener
		{
			public void onControlInitialized(Form form, Control control)
			{
				if (control instanceof XFormsButton)
				{
					XFormsButton btn = (XFormsButton) control;
					if (!btn.isTriggerInlineRequest())
					{
						btn.addJSFunction("onclick", "return ConfirmSaveAnnotations();");
						String evtName = btn.getXFormsRuntimeEvent();

						if (XForms.ON_CLICK_SAVE.equals(evtName) || XForms.ON_CLICK_SUBMIT.equals(evtName) )
						{
							btn.addJSFunction("onclick", "return ConfirmSaveDocument();");
						}
					}
				}
			}
		}
		this.addControlListener(new XFormsButtonListener());
	}// end: onInit()


	/**
	 * Tries the explicit template argument first, accepting it only if it names a form in
	 * definition_state 2, then falls back to the template configured for the session's role and
	 * the object's type; any exception is logged and the result may be null.
	 */
	protected IDfId getFormTemplateId(ArgumentList arguments)
	{
		IDfId formTmpltId = null;

		try
		{
			String fmTmpltId = arguments.get(FORM_TEMPLATE_KEY);
			if (fmTmpltId != null && fmTmpltId.length() > 0)
			{
				// quotes are doubled so the argument stays a DQL literal
				formTmpltId = getDfSession().getIdByQualification(
						"dm_xfm_form where r_object_id='" + fmTmpltId.replace("'", "''")
								+ "' and definition_state=2");
			}

			if (formTmpltId == null || formTmpltId.isNull())
			{
				String app = (String) SessionState.getAttribute("app");
				String role = (String) SessionState.getAttribute("selectedrole");

				String objectId = arguments.get("objectId");
				IDfSysObject sysObj = (IDfSysObject) getDfSession().getObject(new DfId(objectId));
				String type = sysObj.getTypeName();

				ITaskSpaceConfigService instance = TaskSpaceConfigService.getInstance(app);
				formTmpltId = instance.getDocumentViewTemplate(role, type, getDfSession(), getContext());
			}
		}
		catch (Exception e1)
		{
			Trace.error(e1.getMessage(), e1);
		}

		return formTmpltId;
	}// end: getFormTemplateId()


	public void invokeImageViewerWindow(Control control, ArgumentList arguments)
	{
		((XForms) getControl("xform1", XForms.class)).invokeImageViewerWindow(control, arguments);
	}// end: invokeImageViewerWindow()


	public void onClickButton(Control control, ArgumentList arguments)
	{
		String actionId = arguments.get("eventName");
		// Any other event name goes to the superclass handler.
		if ("onClickRescan".equals(actionId))
		{
			try
			{
				ArgumentList arg = new ArgumentList();
				arg.add("type", "dm_process");
				// A missing process id is turned into an exception so it ends in the same
				// non-fatal MSG_CANNOT_FETCH_RESCAN_ID error; the lookup query runs once here and
				// again on the next line.
				if (getRescanProcessId() == null)
					throw new Exception();
				arg.add("objectId", getRescanProcessId());
				arg.add("docObjectId", m_objectId);
				arg.add("startworkflowId", "startworkflowdrilldown");
				arg.add("inline", "false");
				// Starts the workflow picker non-inline for the rescan process, with this document
				// attached through docObjectId.
				ActionService.execute("startworkflow", arg, getContext(), this, null);
			}
			catch (Exception e)
			{
				ErrorMessageService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_RESCAN_ID", e);
			}
		}
		else
		{
			super.onClickButton(control, arguments);
		}
	}// end: onClickButton()


	/**
	 * Takes only the first matching process; returns null when no process has the configured name,
	 * and wraps query or close failures as runtime exceptions.
	 */
	protected String getRescanProcessId()
	{
		IDfCollection col = null;
		String processId = null;

		try
		{
			StringBuilder b = new StringBuilder();
			b.append("select r_object_id from dm_process where object_name = '").append(getRescanProcessName()).append("'");

			IDfQuery query = DfcUtils.getClientX().getQuery();
			query.setBatchSize(0);
			query.setDQL(b.toString());

			col = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
			if (col != null && col.next())
				processId = col.getTypedObject().getString("r_object_id");
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);

		}
		finally
		{
			try
			{
				if (col != null)
				{
					col.close();
				}
			}
			catch (Exception e)
			{
				throw new WrapperRuntimeException(e);
			}
		}

		return processId;
	}// end: getRescanProcessId()

	
	protected String getRescanProcessName()
	{
		String processName = null;
		// If the configuration service fails, the error is posted and the process name is read
		// from this default config instead.
		RescanConfig config = new RescanConfig();
		try
		{
			ITaskSpaceConfigService ts = TaskSpaceConfigService.getInstance((String) SessionState.getAttribute("app"));
			config = ts.getRescanConfig(getContext());
		}
		catch (ConfigServiceException e)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_RESCAN_ID", e);
		}

		processName = config.getRescanProcess();

		return processName;
	}// end: getRescanProcessName()


	/**
	 * No-op, so this view never unlocks a form instance, including from exitComponent.
	 */
	protected void unlockFormInstance() throws DfException
	{
		// do nothing
	}


	/**
	 * No-op, so viewing a document does not lock its form instance.
	 */
	protected void lockFormInstance() throws DfException
	{
		// do nothing
	}

	protected void exitComponent()
	{
		// Outside a container the superclass exit runs; inside one, the form instance is unlocked
		// and the open item is closed on this component, or else on its container when that
		// container supports it.
		if (!TaskSpaceUtil.isTaskSpaceContained())
		{
			super.exitComponent();
		}
		else
		{
			try
			{
				unlockFormInstance();
			}
			catch (DfException e)
			{
				// A failed unlock is only logged, so the open item is still closed.
				DfLogger.warn("Unable to unlock form instance.", null, null, e);
			}

			if (this instanceof IOpenItemContainer)
			{
				((IOpenItemContainer) this).closeOpenItem();
			}
			else if (getContainer() != null)
			{
				if (getContainer() instanceof IOpenItemContainer)
				{
					((IOpenItemContainer) getContainer()).closeOpenItem();
				}
			}
		}
	}

	public String getObjectId()
	{
		return m_objectId;
	}
}
