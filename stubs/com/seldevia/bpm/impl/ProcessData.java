// Stand-in for the process-engine library: where process data is kept on the repository objects (stand-in layout):
// dm_process: param_name[] / param_type[] / param_value[], param_form_id, var_name[] / var_type[] (-1 = structured)
// / var_sdt_name[], act_group_name[] / act_group_id[]; dm_activity: a_form_template_id[] (the first one; the next ones
// the packages' forms, in their order), visible_var_name[], act_group_id. Variable values are in the workflow's
// process data (see DfWorkflowExtension).
package com.seldevia.bpm.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;

public final class ProcessData
{
    public static final String PARAM_NAME = "param_name";
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_VALUE = "param_value";
    public static final String PARAM_FORM_ID = "param_form_id";
    public static final String VAR_NAME = "var_name";
    public static final String VAR_TYPE = "var_type";
    public static final String VAR_SDT_NAME = "var_sdt_name";
    public static final String ACT_GROUP_NAME = "act_group_name";
    public static final String ACT_GROUP_ID = "act_group_id";
    public static final String FORM_TEMPLATE_ID = "a_form_template_id";
    public static final String VISIBLE_VAR_NAME = "visible_var_name";
    public static final int STRUCTURED = -1;

    private ProcessData()
    {
    }

    /** Index of a name in a repeating attribute, or -1. */
    public static int indexOf(IDfPersistentObject object, String attr, String name) throws DfException
    {
        if (!object.hasAttr(attr))
            return -1;
        int count = object.getValueCount(attr);
        for (int i = 0; i < count; i++)
        {
            if (name.equals(object.getRepeatingString(attr, i)))
                return i;
        }
        return -1;
    }

    public static String[] values(IDfPersistentObject object, String attr) throws DfException
    {
        if (!object.hasAttr(attr))
            return new String[0];
        int count = object.getValueCount(attr);
        String[] values = new String[count];
        for (int i = 0; i < count; i++)
            values[i] = object.getRepeatingString(attr, i);
        return values;
    }

    /** The text stored for a name in a name/value pair of repeating attributes, or null. */
    public static String getValue(IDfPersistentObject object, String nameAttr, String valueAttr, String name) throws DfException
    {
        int index = indexOf(object, nameAttr, name);
        if (index < 0 || index >= object.getValueCount(valueAttr))
            return null;
        return object.getRepeatingString(valueAttr, index);
    }

    /** Stores the text for a name in a name/value pair of repeating attributes (added when missing). */
    public static void setValue(IDfPersistentObject object, String nameAttr, String valueAttr, String name, String text) throws DfException
    {
        int index = indexOf(object, nameAttr, name);
        if (index < 0)
        {
            object.appendString(nameAttr, name);
            object.appendString(valueAttr, text);
        }
        else
        {
            while (object.getValueCount(valueAttr) <= index)
                object.appendString(valueAttr, "");
            object.setRepeatingString(valueAttr, index, text);
        }
    }
}
