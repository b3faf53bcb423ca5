/*
 * Creates a print form instance from the chosen template and fills in its content, and limits
 * template listings to print form profiles. createNewObject first creates the instance through the
 * form service. It then builds a DocbasePrintFormsContext from an adaptor context and the
 * template's default instance id, lets NewPrintFormsProcessor produce the instance XML, and stores
 * that XML and then the "odt" content. Last, it marks the object "_NEW_" and saves it before
 * recording its id in m_newObjectId. getNonContainerOrRelationDctmForms lists forms linked through
 * dm_relation to schemas whose storage type is a document or a non-container custom type.
 */
package com.seldevia.webcomponent.xforms.create;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.services.xforms.IPrintFormService;
import com.seldevia.tools.context.ExternalContext;
import com.seldevia.tools.util.DOMUtility;
import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.xforms.checkin.PrintFormCheckinProcessor;
import com.seldevia.xforms.docbase.DocbaseAdaptorConfigurationService;
import com.seldevia.xforms.docbase.IDctmForm;
import com.seldevia.xforms.engine.XFormsProcessorException;
import com.seldevia.xforms.engine.adaptor.AdaptorContext;
import com.seldevia.xforms.engine.docbase.DocbasePrintFormsContext;
import com.seldevia.xforms.engine.docbase.NewPrintFormsProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;

public class NewPrintFormsDocument extends NewXFormsDocument
{

	private static final long serialVersionUID = 5423120714586859848L;

	/**
	 * Selects forms at definition_state 2 whose template_type is print_form_profile;
	 * getFormTemplateQuery returns this text.
	 */
	private static final String	DQL_PRINT_TEMP_TYPE	= "dm_xfm_form where definition_state = 2 and (template_type='print_form_profile')";

	protected boolean createNewObject()
	{
		boolean result = false;
		IDfId vstemplateID = null;
		// Once m_newObjectId is set, further calls create nothing and return false.
		if (m_newObjectId == null)
		{
			ByteArrayInputStream mainDocInputStream = null;
			ByteArrayOutputStream outInstance = null;
			// The parser factory property is JVM-wide, so its prior value is saved here and
			// restored in finally, whether creation succeeds or fails; the print form checkin's lock
			// keeps concurrent save and restore from interleaving.
			synchronized (PrintFormCheckinProcessor.class) {
			String saveFactoryProp = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
			try
			{
				// create the new xform instance
				IDfClient client = DfClient.getLocalClient();
				IFormService svc = (IFormService) client.newService(IFormService.class.getName(), getDfSession()
						.getSessionManager());

				// The template id string is parsed once, and vstemplateID carries it to the
				// adaptor context, the processor context and every print form service call.
				IDfId templateId = new DfId(getXFormTemplateId());
				vstemplateID = templateId;

				String docbaseName = getDfSession().getDocbaseName();

				// Set just before the first service call, so JAXP factory lookups inside this try
				// pick up this implementation until finally restores the saved value.
				System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
						"com.seldevia.xerces_2_8_0.xerces.jaxp.DocumentBuilderFactoryImpl");

				// create form instance
				IDfId instanceId = svc.createFormInstance(templateId, getXFormInstanceObjectName(), FolderUtil
						.getPrimaryFolderPath(getFolderId(), true), docbaseName);

				IPrintFormService pfSvc = (IPrintFormService) client.newService(IPrintFormService.class.getName(),
						getDfSession().getSessionManager());

				// create the external context
				ExternalContext externalContext = new ExternalContext();

				// The user's roles are stored under "role" in the external context, which both the
				// processor context and getFormContentPerInstance receive.
				externalContext.set("role", XForms.getRoleService(getContext()).getRolesOfUser(
						SessionManagerHttpBinding.getSessionManager(), SessionManagerHttpBinding.getCurrentDocbase(),
						SessionManagerHttpBinding.getUsername()));

				AdaptorContext aContext = getAdaptorContext(vstemplateID);

				// May be null when the template cannot be loaded; the context is then built with a
				// null default instance.
				IDfId defaultInstanceObjectId = getDefaultInstanceObjectId(vstemplateID);

				DocbasePrintFormsContext context = new DocbasePrintFormsContext(defaultInstanceObjectId,
						vstemplateID, getDfSession().getSessionManager(), docbaseName, aContext, false, true,
						LocaleService.getLocale(), LocaleService.fallbackToEnglishLocale(),null,null);
				
				context.setExternalContext(externalContext);

				// create NewPrintFormsProcessor
				NewPrintFormsProcessor pfProcessor = new NewPrintFormsProcessor(context);

				Document docInstance = pfProcessor.getInstanceDocument();
				// The instance XML is stored only when the processor yields a document; the odt
				// content below is fetched and stored in either case.
				if (docInstance != null)
				{
					outInstance = DOMUtility.getByteArrayOutputStream(docInstance);
					pfSvc.updateFormInstanceContent(instanceId, vstemplateID, outInstance, "xml", docbaseName);
				}
				mainDocInputStream = pfSvc.getFormContentPerInstance(instanceId, vstemplateID, externalContext, "",
						false, docbaseName);
				pfSvc.updateFormInstanceContent(instanceId, vstemplateID, StringUtility
						.getOutputStream(mainDocInputStream), "odt", docbaseName);

				IDfSysObject formInstance = (IDfSysObject) getDfSession().getObject(instanceId);
				// The id is recorded only after mark and save succeed, so a failure at any earlier
				// step leaves m_newObjectId null and a later call can retry.
				formInstance.mark("_NEW_");
				formInstance.save();

				m_newObjectId = instanceId.getId();
				result = true;
			}
			catch (DfException e)
			{
				// Both known failure kinds set the same return error and non-fatal error key; any
				// other exception is only logged, so the caller gets false with no message.
				setReturnError("MSG_ERROR_CREATING_DOC", null, e);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOC", e);
			}
			catch (XFormsProcessorException pe)
			{
				setReturnError("MSG_ERROR_CREATING_DOC", null, pe);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOC", pe);
			}
			catch (Exception e)
			{
				DfLogger.error(this, e.getMessage(), null, e);
			}
			finally
			{
				try
				{
					// A failure while closing the streams is logged and does not stop the property
					// restore below.
					if (mainDocInputStream != null)
					{
						mainDocInputStream.close();
					}
					if (outInstance != null)
					{
						outInstance.close();
					}
				}
				catch (IOException e)
				{
					DfLogger.error(this, e.getMessage(), null, e);
				}

				// If there was no value before, the property is cleared instead of being left set
				// to the Xerces class.
				if (saveFactoryProp != null)
				{
					System.setProperty("javax.xml.parsers.DocumentBuilderFactory", saveFactoryProp);
				}
				else
				{
					if (System.getProperty("javax.xml.parsers.DocumentBuilderFactory") != null)
					{
						System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
					}
				}
			}
			}
		}
		return result;
	}

	/**
	 * Replaces the inherited template query, so only print form profile templates are offered.
	 */
	protected String getFormTemplateQuery()
	{
		return DQL_PRINT_TEMP_TYPE;
	}

	protected IDfList getNonContainerOrRelationDctmForms(IDfSession session, int definitionState) throws DfException
	{
		IDfCollection col = null;

		IDfList viewable_forms = new DfList();
		// select back referencing xform
		String DQL_STRING = "SELECT f.r_object_id, f.object_name, UPPER(f.object_name) as o FROM"
				+ " dm_xfm_schema s, dm_xfm_form f, dm_relation r" + " WHERE";

		// The template_type filter is added below only when dm_xfm_form defines that attribute, so
		// the query never names an attribute the type lacks.
		IDfId xformTemplateType = session
				.getIdByQualification("dm_type where name='dm_xfm_form' and any attr_name='template_type'");

		boolean hasXFormTemplate = true;
		if (xformTemplateType == null || xformTemplateType.isNull())
		{
			hasXFormTemplate = false;

		}

		// Matches custom sysobject subtypes: the type name does not start with "dm_" (the
		// underscore is escaped so it matches literally), and the type is not a folder subtype.
		String non_container = "(ANY i.r_supertype = 'dm_sysobject' AND i.r_type_name NOT LIKE 'dm\\_%' escape '\\' "
				+ " AND NOT ANY i.r_supertype = 'dm_folder')";

		String document = "(ANY i.r_supertype = 'dm_document' OR i.r_type_name = 'dm_sysobject')";

		// The type names it yields are the storage_type values a linked schema may have.
		String sub_query_1 = "SELECT i.r_type_name" + " FROM dmi_type_info i, dm_type t"
				+ " WHERE i.r_type_name = t.name AND " + "(" + non_container + " OR " + document + ")";

		// Example: with template_type defined and definitionState 2, the WHERE ends in
		// "(f.template_type='print_form_profile') and f.r_object_id=r.parent_id and ...
		// definition_state=2 ORDER BY 3", which sorts by the upper-cased object name.
		String qual = DQL_STRING + (hasXFormTemplate ? " (f.template_type='print_form_profile') and" : "")
				+ " f.r_object_id=r.parent_id and s.r_object_id=r.child_id and s.storage_type in (" + sub_query_1
				+ ") and " + "definition_state" + "=" + definitionState + " ORDER BY 3";
		IDfQuery query = new DfQuery();
		query.setDQL(qual);
		try
		{
			// The collection is closed in finally even when iteration throws, and the exception
			// still reaches the caller.
			col = query.execute(session, IDfQuery.DF_READ_QUERY);

			while (col.next())
			{
				// Each row holds r_object_id, object_name and the upper-cased name o.
				viewable_forms.append(col.getTypedObject());
			}
		}
		finally
		{
			if (col != null)
			{
				col.close();
			}
		}
		return viewable_forms;
	}

	/**
	 * The adaptor context uses the HTTP-bound session manager and current repository, and is
	 * tagged with the template id, so vstemplateID must not be null.
	 */
	private AdaptorContext getAdaptorContext(IDfId vstemplateID) throws XFormsProcessorException
	{
		IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
		DocbaseAdaptorConfigurationService config = new DocbaseAdaptorConfigurationService(sessionMgr,
				SessionManagerHttpBinding.getCurrentDocbase());

		if (config != null)
		{
			String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
			AdaptorContext aContext = new AdaptorContext(config, sessionMgr, docbaseName);
			aContext.setFormTemplateId(vstemplateID.getId());

			return aContext;
		}
		else
		{
			throw new XFormsProcessorException("can not create Adaptor Configuration Service.");
		}
	}

	/**
	 * Returns null for a null or null-valued template id. If the template cannot be loaded as an
	 * IDctmForm, the error is logged and null is returned as well.
	 */
	private IDfId getDefaultInstanceObjectId(IDfId vstemplateID)
	{
		if (vstemplateID == null || vstemplateID.isNull())
		{
			return null;
		}

		IDfId defaultInstanceObjectId = null;

		IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();

		String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();

		IDfSession session = null;
		try
		{

			// This session comes from the HTTP-bound manager rather than getDfSession, so finally
			// releases it.
			session = sessionMgr.getSession(docbaseName);

			IDctmForm dctmForm = (IDctmForm) session.getObject(vstemplateID);
			defaultInstanceObjectId = dctmForm.getDefaultInstanceId();

		}
		catch (Exception e)
		{
			DfLogger.error(this, e.getMessage(), null, e);
		}
		finally
		{
			sessionMgr.release(session);
		}

		return defaultInstanceObjectId;
	}

}
