/*
 * A dialog component that saves a copy of an XForms document instance under a new name. onInit
 * reads the source object id, fills the name field with the source's current object_name, and
 * shows the name of the form template linked to the source through a dm_xfm_instance_form
 * relation. validate and canCommitChanges reject a name made only of forbidden characters.
 * onCommitChanges then asks the form service for one copy and keeps its id in m_newObjectId, which
 * onCancelChanges deletes and clears.
 */
package com.seldevia.webcomponent.xforms.saveas;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.xforms.create.INewXFormsDocument;

import java.util.StringTokenizer;

public class SaveAsXFormsDocument extends Component implements INewXFormsDocument
{
    public static final String TEMPLATE_NAME = "template_name";
    private Label m_xformLabel;
    private String m_objectId;
    /**
     * Id of the copy made by saveAsObject; while non-null it blocks a second save and is what
     * onCancelChanges deletes.
     */
    private String m_newObjectId;
    private Label m_labelNormalCharsNeeded;
    private static final String FORBIDDEN_CHARS_WINDOWS = "\\/:*?\"<>|";
    private static final String FORBIDDEN_CHARS_UNIX = "#<>`|&; *^$[]\\/'\"";
    /**
     * The Windows and Unix sets joined; removeForbiddenChars uses them as tokenizer delimiters, so
     * repeated characters change nothing.
     */
    private static final String FORBIDDEN_CHARS = "\\/:*?\"<>|#<>`|&; *^$[]\\/'\"";
    private static final String RELATIONSHIP_TYPE_DM_XFM_INSTANCE_FORM = "dm_xfm_instance_form";

    public SaveAsXFormsDocument()
    {
        m_xformLabel = null;
        m_labelNormalCharsNeeded = null;
        m_objectId = null;
        m_newObjectId = null;
        return;
    }

    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        m_objectId = arguments.get("objectId");
        // The hint starts hidden and is shown by validate only while the entered name is rejected.
        m_labelNormalCharsNeeded = (Label)getControl("labelnormalcharsneeded", com.seldevia.web.form.control.Label.class);
        if(m_labelNormalCharsNeeded != null)
            m_labelNormalCharsNeeded.setVisible(false);
        initFormTemplateLabel();
    }

    public void validate()
    {
        super.validate();
                Text objectNameText = (Text)getControl("attribute_object_name", com.seldevia.web.form.control.Text.class);
        boolean nameValid = isNameValid(objectNameText.getValue());
        if(!nameValid)
            setInvalid();
        // Visibility follows the latest check, so the hint disappears once a valid name is typed.
        if(m_labelNormalCharsNeeded != null)
            m_labelNormalCharsNeeded.setVisible(!nameValid);
    }

    /**
     * Builds a DQL join of dm_relation and dm_xfm_form on the source id to find the form template
     * name, then pre-fills the name field; m_objectId must already be set by onInit.
     */
    private void initFormTemplateLabel()
    {
        String templateName = null;
        StringBuffer stringbuffer = new StringBuffer(512);
        stringbuffer.append("select object_name from dm_xfm_form, dm_relation where dm_relation.relation_name='");
        stringbuffer.append(RELATIONSHIP_TYPE_DM_XFM_INSTANCE_FORM);
        stringbuffer.append("' and dm_relation.parent_id='");
        // quotes are doubled so the id cannot end the DQL string literal
        stringbuffer.append(m_objectId == null ? null : m_objectId.replace("'", "''"));
        stringbuffer.append("' and dm_relation.child_id=dm_xfm_form.r_object_id");
        IDfCollection idfcollection = null;
        try
        {
            try
            {
                IDfQuery idfquery = DfcUtils.getClientX().getQuery();
                idfquery.setDQL(stringbuffer.toString());
                idfcollection = idfquery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
                // When several relation rows match, the name from the last row read wins; with
                // none, templateName stays null and the label is set to null.
                while(idfcollection.next()) 
                    templateName = idfcollection.getString("object_name");
            }
            finally
            {
                // The collection is closed before the object lookup, so it is released even if
                // next or getString throws.
                if(idfcollection != null)
                    idfcollection.close();
            }
            String objectName = getDfSession().getObject(new DfId(m_objectId)).getString("object_name");
                    Text objectNameText = (Text)getControl("attribute_object_name", com.seldevia.web.form.control.Text.class);
            objectNameText.setValue(objectName);
        }
        catch(DfException dfexception)
        {
            // A repository failure becomes an unchecked exception, so onInit fails instead of
            // showing a half-filled dialog.
            throw new WrapperRuntimeException(getString("MSG_XFORM_QUERY_FAILED"), dfexception);
        }
        m_xformLabel = (Label)getControl(TEMPLATE_NAME, com.seldevia.web.form.control.Label.class);
        m_xformLabel.setLabel(templateName);
    }

    private static boolean isNameValid(String name)
    {
        boolean isValid = true;
        if(name != null && name.length() > 0)
            isValid = removeForbiddenChars(name).length() > 0;
        return isValid;
    }
    
    private static String removeForbiddenChars(String name)
    {
    	StringBuffer result = new StringBuffer();
        StringTokenizer st;
        
      	// Forbidden characters act as delimiters, so the tokens are the runs of allowed
      	// characters; joining them drops every forbidden one, e.g. "my file?.xml" gives "my",
      	// "file", ".xml" and so "myfile.xml".
      	st = new StringTokenizer(name, FORBIDDEN_CHARS);
      	while(st.hasMoreTokens())
      		result.append(st.nextToken());

        return result.toString();
    }

    public String getNewObjectId()
    {
        return m_newObjectId;
    }

    /**
     * Copies only when no copy exists yet, using the current field value as the new name; on
     * DfException it records the error, returns false and leaves m_newObjectId null so a later
     * commit can retry.
     */
    private boolean saveAsObject()
    {
        boolean saved = false;
        if(m_newObjectId == null)
        {
                    Text objectNameText = (Text)getControl("attribute_object_name", com.seldevia.web.form.control.Text.class);
            String newName = objectNameText.getValue();
            try
            {
                // A form service is created on each call from the local client, bound to this
                // session's manager, and copies into the session's own docbase.
                IFormService iformservice = (IFormService)DfClient.getLocalClient().newService(IFormService.class.getName(), getDfSession().getSessionManager());
                IDfId idfid = iformservice.saveAsXMLFormInstance(new DfId(m_objectId), getDfSession().getDocbaseName(), newName);
                m_newObjectId = idfid.getId();
                saved = true;
            }
            catch(DfException dfexception)
            {
                setReturnError("MSG_ERROR_CREATING_DOC", null, dfexception);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOC", dfexception);
            }
        }
        return saved;
    }

    /**
     * When ignoreErrors is true, failures are ignored instead of being reported as non-fatal errors.
     */
    private void deleteObject(String objectId, IDfSession idfsession, boolean ignoreErrors)
    {
        try
        {
            // Remote mode is switched on only when the operation implementation exposes the
            // internal interface.
            IDfDeleteOperation idfdeleteoperation = DfcUtils.getClientX().getDeleteOperation();
            if(idfdeleteoperation instanceof IDfDeleteOperationInternal)
                ((IDfDeleteOperationInternal)idfdeleteoperation).enableRemoteMode(true);
            IDfPersistentObject idfobject = idfsession.getObject(new DfId(objectId));
            idfdeleteoperation.add(idfobject);
            // A false result means the delete failed; only the first reported error message is
            // kept, and an empty message is used when the list is empty.
            if(!idfdeleteoperation.execute() && !ignoreErrors)
            {
                IDfList idflist = idfdeleteoperation.getErrors();
                String errorMessage = "";
                if(idflist.getCount() > 0)
                {
                    IDfOperationError idfoperationerror = (IDfOperationError)idflist.get(0);
                    errorMessage = idfoperationerror.getMessage();
                }
                // Wrapped in a plain Exception so it goes through the same two error reports as
                // the DfException path below.
                Exception exception = new Exception(errorMessage);
                setReturnError("MSG_ERROR_DELETING_DOC", null, exception);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_DOC", exception);
            }
        }
        catch(DfException dfexception)
        {
            if(!ignoreErrors)
            {
                setReturnError("MSG_ERROR_DELETING_DOC", null, dfexception);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_DOC", dfexception);
            }
        }
    }

    public boolean onCancelChanges()
    {
        // Deletes the copy made by a commit and clears the id so a new commit can save again;
        // returns true even when the delete reported an error.
        if(m_newObjectId != null)
        {
            deleteObject(m_newObjectId, getDfSession(), false);
            m_newObjectId = null;
        }
        return true;
    }

    public boolean canCommitChanges()
    {
        // Re-runs validate so the validity flag and the hint label reflect the current field
        // value.
        validate();
        return getIsValid();
    }

    public boolean onCommitChanges()
    {
        boolean saved = false;
        // Returns false when the name is invalid or a copy already exists, so a second commit
        // without cancel does not save again.
        if(getIsValid() && m_newObjectId == null)
            saved = saveAsObject();
        return saved;
    }

    public String getTitle()
    {
        return getString("MSG_SAVE_AS_XFORMS_DOCUMENT");
    }

}
