/*
 * Edits the attributes of a skill info object through an XForms form. For the "newobject" id,
 * onInit first creates and saves an object of the configured type and rewrites the arguments to
 * point at it, also adding isNew and deleteOnCancel. It then picks the create or edit form
 * template and passes its id on. Commit saves the form and records the object id. Cancel destroys
 * the object when m_isNew is set. getString builds the page title and object name for the create
 * and edit cases.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueueSkillInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.xforms.XFormsComponent;

/**
 * This is the component to maintain skill info attributes.
 */
public class WQSkillInfoAttributes extends XFormsComponent
{
    private static String NEW_SKILL_INFO_ID = "newobject";
    private static String PARAM_OBJECT_ID = "objectId";
    private static String PARAM_OBJECT_NAME = "objectname";
    private static String PARAM_IS_NEW = "isNew";
    private static String PARAM_DELETE_ON_CANCEL = "deleteOnCancel";
    private IDfId objectId  = null;

    public WQSkillInfoAttributes()
    {
    }

    public void onInit(ArgumentList arg)
    {
        String skillInfoId = arg.get(PARAM_OBJECT_ID);
        // Only the exact "newobject" value counts as new; a missing objectId does not.
        boolean isNew = NEW_SKILL_INFO_ID.equals(skillInfoId);
        if(isNew)
            try
            {
                // The object is saved at once so it has a repository id that the form can edit.
                IDfPersistentObject skillInfo = getDfSession().newObject(lookupString("objecttype"));
                skillInfo.save();
                // Removing before adding leaves the new id as the only objectId value.
                arg.remove(PARAM_OBJECT_ID);
                arg.add(PARAM_OBJECT_ID, skillInfo.getObjectId().getId());
                arg.add(PARAM_IS_NEW, "true");
                arg.add(PARAM_DELETE_ON_CANCEL, "true");
            }
            catch(DfException df)
            {
                // Only the message text is kept; the DfException itself is not passed on.
                throw new WrapperRuntimeException("Error in initializing object " + df.getMessage());
            }
        // Config key formtemplatename is used when creating and edittemplatename-style key
        // editformtemplatename when editing.
        String formTemplate = lookupString(isNew ? "formtemplatename" : "editformtemplatename");
        try
        {
            IDfId templateId = getFormTemplateId(formTemplate);
            // Without a template, an error is set and onInit returns before super.onInit, so the
            // component is never initialised.
            if(templateId == null)
            {
                setReturnError(getNlsClass(), "ERR_COMPONENT_FORM_TEMPLATE_NOT_FOUND", null, null);
                ErrorMessageService.getService().setNonFatalError(this, "ERR_COMPONENT_FORM_TEMPLATE_NOT_FOUND", null);
                return;
            }
            arg.add("templateId", templateId.getId());
        }
        catch(DfException e)
        {
            setReturnError(getNlsClass(), "ERR_COMPONENT_FORM_TEMPLATE_NOT_FOUND", null, null);
            ErrorMessageService.getService().setNonFatalError(this, "ERR_COMPONENT_FORM_TEMPLATE_NOT_FOUND", e);
            return;
        }
        super.onInit(arg);
    }

    private IDfId getFormTemplateId(String templateName)
        throws DfException
    {
        // Finds a dm_xfm_form by exact object name; null means no match.
        IDfPersistentObject formTemp = getDfSession().getObjectByQualification("dm_xfm_form where object_name ='" + templateName + "'");
        return formTemp != null ? formTemp.getObjectId() : null;
    }

    public boolean onCommitChanges()
    {
        try
        {
            XForms form = (XForms)getControl("xform1", XForms.class);
            // A failed form save ends the commit with false and records no object id.
            if(!form.saveForm())
                return false;
            // The saved object's id is kept for getNewObjectId.
            setNewObjectId(m_xFormObjectId);
            return super.onCommitChanges();
        }
        catch(Exception ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    public boolean onCancelChanges()
    {
        try
        {
            // When m_isNew is set, the object at m_xFormObjectId is destroyed before the
            // superclass cancel, which removes an object that onInit created.
            if(m_isNew)
            {
                IDfPersistentObject object = (IDfPersistentObject)getDfSession().getObject(m_xFormObjectId);
                if(object != null)
                    object.destroy();
            }
            return super.onCancelChanges();
        }
        catch(DfException df)
        {
            throw new WrapperRuntimeException(df);
        }
    }

    /**
     * Computes the title of the page.
     */
    public String getString(String name)
    {
        if("MSG_TITLE".equals(name))
        {
            String key = "MSG_TITLE";
            // The create title is used when the objectId argument is missing, empty or
            // "newobject".
            if(WQObjectAttributesUtil.isCreateNewForGetString(this, NEW_SKILL_INFO_ID, PARAM_OBJECT_ID))
                key = "MSG_CREATE_NEW_TITLE";
            // The edit title is read from the NLS class in the default locale, not through
            // super.getString.
            return key.equals("MSG_CREATE_NEW_TITLE") ? super.getString(key) : getNlsClass().getString(key, LocaleService.getDefaultLocale());
        }
        String newName = null;
        if(name.equals("MSG_OBJECT") || "MSG_HEADER".equals(name))
        {
            String objectId = WQObjectAttributesUtil.getComponentArgForGetString(this, "objectId");
            // For a real id the objectname argument is preferred, which avoids a repository fetch.
            if(objectId != null && objectId.length() > 0 && !objectId.equals("newobject"))
                newName = WQObjectAttributesUtil.getComponentArgForGetString(this, "objectname");
            if(newName == null || newName.length() == 0)
                try
                {
                    // With an id but no usable name, the skill name is read from the repository
                    // object; a DfException falls back to the generic MSG_OBJECT text.
                    if(objectId != null)
                        newName = ((IWorkQueueSkillInfo)getDfSession().getObject(DfcUtils.getClientX().getId(objectId))).getSkillName();
                    else
                        newName = super.getString("MSG_OBJECT");
                }
                catch(DfException df)
                {
                    newName = super.getString("MSG_OBJECT");
                }
        } else
        {
            newName = super.getString(name);
        }
        return newName;
    }

    private void setNewObjectId(IDfId id)
    {
        objectId = id;
    }

    /**
     * Returns the id recorded by onCommitChanges as a string.
     */
    public String getNewObjectId()
    {
        return objectId.toString();
    }


}
