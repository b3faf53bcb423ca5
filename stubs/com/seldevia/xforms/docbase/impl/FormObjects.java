// Stand-in for the forms engine: gives repository objects of the form types their interfaces (dm_xfm_form ->
// IDctmForm, dm_xfm_schema -> IXMLSchema, dm_xfm_instance -> IXMLInstance), reading form_definition_state,
// schema_id, default_instance_id, storage_option and template_id.
package com.seldevia.xforms.docbase.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.util.DfObjectExtension;
import com.seldevia.xforms.docbase.IDctmForm;
import com.seldevia.xforms.docbase.IXMLInstance;
import com.seldevia.xforms.docbase.IXMLSchema;

public final class FormObjects
{
    private FormObjects()
    {
    }

    public static boolean isKnownType(String typeName)
    {
        return "dm_xfm_form".equals(typeName) || "dm_xfm_schema".equals(typeName) || "dm_xfm_instance".equals(typeName);
    }

    public static class FormExtension
    {
        private final IDfPersistentObject m_object;

        FormExtension(IDfPersistentObject object)
        {
            m_object = object;
        }

        public int getDctmFormDefinitionState() throws DfException
        {
            return m_object.getInt("definition_state");
        }

        public IDfId getSchemaId() throws DfException
        {
            return m_object.getId("schema_id");
        }

        public IDfId getDefaultInstanceId() throws DfException
        {
            return m_object.getId("default_instance_id");
        }
    }

    public static class SchemaExtension
    {
        private final IDfPersistentObject m_object;

        SchemaExtension(IDfPersistentObject object)
        {
            m_object = object;
        }

        public int getStorageOption() throws DfException
        {
            return m_object.getInt("storage_option");
        }
    }

    public static class InstanceExtension
    {
        private final IDfPersistentObject m_object;

        InstanceExtension(IDfPersistentObject object)
        {
            m_object = object;
        }

        public IDfId getFormTemplateId() throws DfException
        {
            return m_object.getId("template_id");
        }
    }

    public static Object wrap(IDfPersistentObject object, String typeName)
    {
        if ("dm_xfm_form".equals(typeName))
            return DfObjectExtension.extend(object, IDctmForm.class, new FormExtension(object));
        if ("dm_xfm_schema".equals(typeName))
            return DfObjectExtension.extend(object, IXMLSchema.class, new SchemaExtension(object));
        if ("dm_xfm_instance".equals(typeName))
            return DfObjectExtension.extend(object, IXMLInstance.class, new InstanceExtension(object));
        return object;
    }
}
