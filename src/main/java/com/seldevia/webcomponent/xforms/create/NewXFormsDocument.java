/*
 * Lets a user pick a published form template and a name, then creates a new form instance from
 * that template in the folder passed as the "objectId" argument. onInit first checks that at least
 * one template with definition_state 2 exists, then records the folder and fills the "xformList"
 * drop-down from getNonContainerOrRelationDctmForms; if no template exists it only posts a
 * non-fatal error. On commit, canCommitChanges runs validate, and onCommitChanges then calls
 * createNewObject, which asks the form service for the instance and stores its id in
 * m_newObjectId. onCancelChanges deletes that instance again, so m_newObjectId is the shared state
 * that both prevents a second creation and tells cancel what to remove.
 */
package com.seldevia.webcomponent.xforms.create;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.StringTokenizer;

public class NewXFormsDocument extends Component implements INewXFormsDocument
{

	/**
	 * Every character here is treated as a delimiter when names are checked; the Windows and Unix
	 * sets overlap (slash, backslash, quote, <, >, |), and repeated delimiters make no difference
	 * to StringTokenizer.
	 */
	private static final String FORBIDDEN_CHARS_WINDOWS = "\\/:*?\"<>|";
	private static final String FORBIDDEN_CHARS_UNIX = "#<>`|&; *^$[]\\/'\"";
	private static final String FORBIDDEN_CHARS = FORBIDDEN_CHARS_WINDOWS
			+ FORBIDDEN_CHARS_UNIX;

	/**
	 * Qualification used when the form type has no template_type attribute: any form in
	 * definition_state 2 counts as an installed template.
	 */
	private static final String DQL = "dm_xfm_form where definition_state = 2";
	/**
	 * Used when template_type exists; limits templates to the general_profile type or an unset
	 * value, and is returned through getFormTemplateQuery so subclasses can replace it.
	 */
	private static final String DQL_TEMP_TYPE = "dm_xfm_form where definition_state = 2 and "
			+ "(template_type='general_profile' or template_type=NULLSTRING)";

	// internal states
	protected String m_folderId = null;
	/**
	 * Id of the instance created by this component; non-null means an instance exists, which stops
	 * createNewObject from running twice and makes onCancelChanges delete it.
	 */
	protected String m_newObjectId = null;

	public NewXFormsDocument()
	{
		// default constructor
	}

	
	public void onInit(ArgumentList arguments)
	{
		super.onInit(arguments);
		IDfSession dfSession = getDfSession();
		IDfId formTmpltId = null;
		try
		{
			// If the dm_xfm_form type is not found, formTmpltId stays null and the no-template
			// error below is posted.
			IDfType formType = dfSession.getType("dm_xfm_form");
			if (formType != null)
			{
				if (formType.hasAttr("template_type"))
					formTmpltId = dfSession.getIdByQualification(getFormTemplateQuery());
				else
					formTmpltId = dfSession.getIdByQualification(DQL);
			}
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}

		// Only the existence of a matching template is checked here; the id found is not kept, and
		// the user's actual choice comes from the drop-down.
		if (formTmpltId != null && !formTmpltId.isNull())
		{
			m_folderId = arguments.get("objectId");

			Label labelCtrl = (Label) getControl("labelnormalcharsneeded",
					Label.class);
			// The warning about forbidden characters starts hidden; validate shows it only when
			// the entered name fails isNameValid.
			if (labelCtrl != null)
				labelCtrl.setVisible(false);

			initXFormCombo();
		}
		else
		{
			// user does not have any form templates defined, present error msg
			// and get out of here
			ErrorMessageService.getService().setNonFatalError(this, "MSG_NO_INSTALLED_FORM", null);
		}
	}// end: onInit()


	public void onRender()
	{
		super.onRender();
		DataDropDownList ddl = (DataDropDownList) getControl("xformList",
				DataDropDownList.class);
		// The data provider receives the component's current session on each render.
		ddl.getDataProvider().setDfSession(getDfSession());
	}// end: onRender()


	public void validate()
	{
		super.validate();

		//
		// Check if the name is valid
		// all forbidden characters not allowed, because it is used as a file
		// name on content server
		//
		Text nameText = (Text) getControl("attribute_object_name", Text.class);
		// A null or empty name passes this check; only a name made up entirely of forbidden
		// characters fails.
		boolean isValid = isNameValid(nameText.getValue());
		if (!isValid)
			setInvalid();

		Label labelCtrl = (Label) getControl("labelnormalcharsneeded", Label.class);
		if (labelCtrl != null)
			labelCtrl.setVisible(!isValid);
	}// end: validate()


	private void initXFormCombo()
	{
		TableResultSet trs = getXFormComboResultSet();
		DataDropDownList ddl = (DataDropDownList) getControl("xformList",
				DataDropDownList.class);

		// The result set's columns are object_name and r_object_id, so getXFormTemplateId reads
		// the chosen form's r_object_id from the drop-down value.
		ddl.getDataProvider().setResultSet(trs, null);
	}// end: initXFormCombo()

	private TableResultSet getXFormComboResultSet()
	{
		TableResultSet trs = new TableResultSet(new String[] { "object_name",
			"r_object_id" });

		IDfTypedObject sm = null;
		IDfSession sess = getDfSession();

		try
		{
			DfClient.getLocalClient();
			// State 2 matches the definition_state used by the existence check in onInit, so the
			// list holds the same kind of templates that check looked for.
			IDfList fmList = getNonContainerOrRelationDctmForms(sess, 2);
			int fmListCnt = fmList.getCount();

			for (int i = 0; i < fmListCnt; i++)
			{
				sm = (IDfTypedObject) fmList.get(i);
				trs.add(new String[] { sm.getString("object_name"),
					sm.getString("r_object_id") });
			}
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(
					getString("MSG_XFORM_QUERY_FAILED"), e);
		}

		return trs;
	}

	//
	// A name is invalid if it consists only of forbidden characters.
	//
	private static boolean isNameValid(String name)
	{
		boolean isValid = true;
		if (name != null && name.length() > 0)
		{
			// Example: "a/b" becomes "ab" and is valid; "**" becomes "" and is invalid.
			String newName = removeForbiddenChars(name);
			isValid = (newName.length() > 0);
		}
		return isValid;
	}// end: isNameValid(String name)


	//
	// The characters in FORBIDDEN_CHARS variable should be removed.
	//
	private static String removeForbiddenChars(String name)
	{
		StringBuffer buffer = new StringBuffer();
		// Forbidden characters act as delimiters, so only the text between them survives:
		// "my:form*1" yields tokens "my", "form", "1", joined as "myform1".
		StringTokenizer st = new StringTokenizer(name, FORBIDDEN_CHARS);
		while (st.hasMoreTokens())
		{
			buffer.append(st.nextToken());
		}

		return buffer.toString();
	}// end: removeForbiddenChars()

	
	protected String getXFormTemplateId()
	{
		DataDropDownList ddl = (DataDropDownList) getControl("xformList",
				DataDropDownList.class);
		return ddl.getValue();
	}// end: getXFormTemplateId()


	protected String getXFormInstanceObjectName()
	{
		Text nameText = (Text) getControl("attribute_object_name", Text.class);
		return nameText.getValue();
	}// end: getXFormInstanceObjectName()


	public String getNewObjectId()
	{
		return m_newObjectId;
	}// end: getNewObjectId()

	
	public String getTitle()
	{
		return getString("MSG_CREATE_NEW_XFORMS_DOCUMENT");
	}// end: getTitle()


	protected String getFolderId()
	{
		return m_folderId;
	}// end: getFolderId()


	protected boolean createNewObject()
	{
		boolean isNewObjCreated = false;
		// Once an instance exists, later calls return false without creating another.
		if (m_newObjectId == null)
		{
			try
			{
				IDfSession sess = getDfSession();
				IDfClient iClient = DfClient.getLocalClient();
				IFormService formService = (IFormService) iClient.newService(
						IFormService.class.getName(), sess.getSessionManager());

				// The drop-down value is the template's r_object_id, from the result set built in
				// getXFormComboResultSet.
				IDfId formTmpltId = new DfId(getXFormTemplateId());
				String formInstObjName = getXFormInstanceObjectName();

				String fldPath = FolderUtil.getPrimaryFolderPath(
						getFolderId(), true);
				String repositoryName = sess.getDocbaseName();
				// The service builds the instance from the template under the user's name, in the
				// target folder's path, in the session's repository.
				IDfId newXFormInstId = formService
						.createFormInstance(formTmpltId, formInstObjName,
								fldPath, repositoryName);
				m_newObjectId = newXFormInstId.getId();
				isNewObjCreated = true;
			}
			catch (DfException e)
			{
				// On failure m_newObjectId stays null and false is returned; the error is recorded
				// both as the component's return error and as a non-fatal message.
				setReturnError("MSG_ERROR_CREATING_DOC", null, e);
				WebComponentErrorService.getService().setNonFatalError(this,
						"MSG_ERROR_CREATING_DOC", e);
			}
		}// end: if(m_newObjectId == null)

		return isNewObjCreated;
	}// end: createNewObject()

	
	/**
	 * With ignoreError true, failures are swallowed silently; otherwise both a failed execute and
	 * a thrown DfException are reported as MSG_ERROR_DELETING_DOC.
	 */
	private void deleteObject(String objectId, IDfSession session, boolean ignoreError)
	{
		try
		{
			IDfDeleteOperation op = DfcUtils.getClientX().getDeleteOperation();
			// Remote mode is switched on only when the operation also implements the internal
			// interface.
			if (op instanceof IDfDeleteOperationInternal)
			{
				((IDfDeleteOperationInternal) op).enableRemoteMode(true);
			}
			op.add(session.getObject(new DfId(objectId)));
			// execute returning false means the operation logged errors; only the first error's
			// message is carried into the reported exception, or an empty text if there are none.
			if (!op.execute())
			{
				if (!ignoreError)
				{
					String errText = "";
					IDfList errs = op.getErrors();
					if (errs.getCount() > 0)
						errText = ((IDfOperationError) errs.get(0)).getMessage();
					Exception e = new Exception(errText);
					setReturnError("MSG_ERROR_DELETING_DOC", null, e);
					WebComponentErrorService.getService().setNonFatalError(
							this, "MSG_ERROR_DELETING_DOC", e);
				}
			}
		}
		catch (DfException e)
		{
			if (!ignoreError)
			{
				setReturnError("MSG_ERROR_DELETING_DOC", null, e);
				WebComponentErrorService.getService().setNonFatalError(this,
						"MSG_ERROR_DELETING_DOC", e);
			}
		}
	}// end: deleteObject()


	public boolean onCancelChanges()
	{
		if (m_newObjectId != null)
		{
			deleteObject(m_newObjectId, getDfSession(), false);
			// The id is cleared after the delete attempt whether or not it succeeded.
			m_newObjectId = null;
		}

		return true;
	}// end: onCancelChanges()
	
	
	public boolean canCommitChanges()
	{
		// validate marks the component invalid for a bad name, so getIsValid reflects the current
		// input.
		validate();
		return getIsValid();
	}//end: canCommitChanges()


	public boolean onCommitChanges()
	{
		boolean isNewObjCreated = false;
		// Relies on the validity state left by validate in canCommitChanges; returns false when
		// the form is invalid or an instance was already created.
		if (getIsValid())
		{
			if (m_newObjectId == null)
				isNewObjCreated = createNewObject();
		}

		return isNewObjCreated;
	}// end: onCommitChanges()


	
	/**
	 * Lists forms in the given definition state that are linked through dm_relation (form as
	 * parent, schema as child) to a schema whose storage_type is a document-like object type; each
	 * row is a typed object with r_object_id and object_name.
	 */
	protected IDfList getNonContainerOrRelationDctmForms(IDfSession session, int defstate) throws DfException
	{
		IDfCollection col = null;
		IDfList list = new DfList();
		boolean templateTypeValue;
		// template_type is probed through the dm_type catalog; when it exists, only
		// general_profile or empty template types are kept.
		IDfId typeid = session.getIdByQualification("dm_type where name='dm_xfm_form' and any attr_name='template_type'");
        templateTypeValue = typeid != null && !typeid.isNull();
         // In the query text this becomes 'dm\_%' escape '\', so the underscore is literal and
         // only type names starting with "dm_" are excluded; folder subtypes are excluded too.
         String queryClause1 = "(ANY i.r_supertype = 'dm_sysobject' " + "AND i.r_type_name NOT LIKE 'dm\\_%' " + "escape '\\' " + " AND NOT ANY i.r_supertype = 'dm_folder')";
         String queryClause2 = "(ANY i.r_supertype = 'dm_document' OR i.r_type_name = 'dm_sysobject')";
         String queryClause3 = "SELECT i.r_type_name" + " FROM dmi_type_info i, dm_type t" + " WHERE i.r_type_name = t.name AND " + "(" + queryClause1 + " OR " + queryClause2 + ")"; StringBuilder b = new StringBuilder(); b.append("SELECT f.r_object_id, f.object_name, UPPER(f.object_name) as o FROM");
         b.append(" dm_xfm_schema s, dm_xfm_form f, dm_relation r");
         b.append(" WHERE");
         if (templateTypeValue)
             b.append(" (f.template_type='general_profile' or f.template_type='') and");

         b.append(" f.r_object_id=r.parent_id and s.r_object_id=r.child_id and " +
                 "s.storage_type in (").append(queryClause3).append(") and ").append("definition_state").append("=").append(defstate);
         // Column 3 is UPPER(object_name), so the list is sorted by name without regard to case.
         b.append(" ORDER BY 3");
		IDfQuery query = new DfQuery();
		query.setDQL(b.toString());
		try
		{
			// The finally block closes the collection even if iteration throws.
			col = query.execute(session, IDfQuery.DF_READ_QUERY);
			while(col.next()) list.append(col.getTypedObject());
		}
		finally
		{
			if(col != null)
				col.close();
		}
		return list;
	}//end: getNonContainerOrRelationDctmForms()


	protected  String getFormTemplateQuery()
	{
		return DQL_TEMP_TYPE;
	}//end: getFormTemplateQuery()

}
