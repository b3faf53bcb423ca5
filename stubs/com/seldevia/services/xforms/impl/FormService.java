// Stand-in for the forms service library: makes form instances from form templates and keeps their data (XML) in
// the repository.
package com.seldevia.services.xforms.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.xforms.IFormService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * An instance is a dm_xfm_instance document in the web form format ("form", XML data), child-related to its template
 * by dm_xfm_instance_form.
 * Instance data is not validated against the template's schema.
 */
public class FormService extends AbstractService implements IFormService
{
    public IDfId createFormInstance(IDfId templateId, String objectName, String folderPath, String docbase) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            byte[] data = FormInstances.defaultInstance(session, templateId);
            IDfSysObject instance = (IDfSysObject) session.newObject(FormInstances.INSTANCE_TYPE);
            instance.setObjectName(objectName);
            if (folderPath != null && folderPath.length() > 0)
                instance.link(folderPath);
            FormInstances.setContent(instance, data, FormInstances.WEB_FORM);
            instance.save();
            instance.addChildRelative(FormInstances.RELATION, templateId, null, false, null);
            return instance.getObjectId();
        }
        finally
        {
            release(session);
        }
    }

    public ByteArrayInputStream getInstanceContent(IDfId instanceId, IDfId templateId, boolean validate, String docbase) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            IDfSysObject instance = (IDfSysObject) session.getObject(instanceId);
            String format = instance.getContentType();
            if (format != null && !FormInstances.XML.equals(format) && FormInstances.hasRendition(instance, FormInstances.XML))
                return instance.getContentEx(FormInstances.XML, 0);
            return instance.getContent();
        }
        finally
        {
            release(session);
        }
    }

    /**
     * A copy of the instance under a new name, in the same folders and of the same template.
     */
    public IDfId saveAsXMLFormInstance(IDfId instanceId, String docbase, String objectName) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            IDfSysObject instance = (IDfSysObject) session.getObject(instanceId);
            IDfId templateId = FormInstances.templateOf(session, instanceId);
            byte[] data = FormInstances.bytes(getInstanceContent(instanceId, templateId, false, docbase));
            IDfSysObject copy = (IDfSysObject) session.newObject(instance.getTypeName());
            copy.setObjectName(objectName);
            for (int i = 0; i < instance.getFolderIdCount(); i++)
                copy.link(instance.getFolderId(i).getId());
            FormInstances.setContent(copy, data, FormInstances.WEB_FORM);
            copy.save();
            if (templateId != null)
                copy.addChildRelative(FormInstances.RELATION, templateId, null, false, null);
            return copy.getObjectId();
        }
        finally
        {
            release(session);
        }
    }

    public void updateFormInstanceContent(IDfId instanceId, IDfId templateId, ByteArrayOutputStream content, String docbase) throws DfException
    {
        update(instanceId, content, FormInstances.WEB_FORM, docbase);
    }

    void update(IDfId instanceId, ByteArrayOutputStream content, String format, String docbase) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            FormInstances.store((IDfSysObject) session.getObject(instanceId), content, format);
        }
        finally
        {
            release(session);
        }
    }
}
