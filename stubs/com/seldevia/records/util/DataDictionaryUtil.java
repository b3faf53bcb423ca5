// Stand-in for the records-management library: data-dictionary look-ups (type hierarchy from dm_type, type labels
// from dmi_dd_type_info, value mappings from dmi_dd_attr_info) through the repository client.
package com.seldevia.records.util;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataDictionaryUtil
{
    private static final String[] VALUE_MAPPING_ATTRS = {"map_data_string", "map_display_string"};

    /** type name -> super type name of all types */
    private static Map<String, String> superTypes(IDfSession session) throws DfException
    {
        Map<String, String> supers = new HashMap<String, String>();
        for (IDfPersistentObject type : RecordsQuery.objectsOfType(session, "dm_type"))
            supers.put(type.getString("name"), type.getString("super_name"));
        return supers;
    }

    /** The type and its super types, nearest first. */
    public static List getSuperTypeList(IDfSession session, String typeName) throws DfException
    {
        Map<String, String> supers = superTypes(session);
        List<String> list = new ArrayList<String>();
        for (String t = typeName; t != null && t.length() > 0 && !list.contains(t); t = supers.get(t))
            list.add(t);
        return list;
    }

    /** The sub types (all levels) of a type. */
    public static List getPossibleObjectTypes(IDfSession session, String typeName) throws DfException
    {
        Map<String, String> supers = superTypes(session);
        List<String> result = new ArrayList<String>();
        for (String type : supers.keySet())
        {
            for (String t = supers.get(type); t != null && t.length() > 0; t = supers.get(t))
            {
                if (t.equals(typeName))
                {
                    result.add(type);
                    break;
                }
                if (t.equals(type))
                    break;
            }
        }
        java.util.Collections.sort(result);
        return result;
    }

    /** The sub types of a type with their labels in a language, as TranslatedAttributeValue objects. */
    public static List getPossibleObjectTypes(IDfSession session, String typeName, String language) throws DfException
    {
        List types = getPossibleObjectTypes(session, typeName);
        Map labels = getObjectTypeLabels(types, new Locale(language), session);
        List<TranslatedAttributeValue> result = new ArrayList<TranslatedAttributeValue>();
        for (Object type : types)
            result.add(new TranslatedAttributeValue((String) type, (String) labels.get(type)));
        return result;
    }

    /** type name -> label (the type name when the data dictionary has none), in the order of the list. */
    public static Map getObjectTypeLabels(List types, Locale locale, IDfSession session) throws DfException
    {
        Map<String, String> found = new HashMap<String, String>();
        Map<String, String> foundAnyLocale = new HashMap<String, String>();
        for (IDfPersistentObject info : RecordsQuery.objectsOfType(session, "dmi_dd_type_info"))
        {
            String type = info.getString("type_name");
            String label = info.getString("label_text");
            if (label == null || label.length() == 0)
                continue;
            if (locale != null && locale.getLanguage().equals(info.getString("nls_key")))
                found.put(type, label);
            else
                foundAnyLocale.put(type, label);
        }
        Map<String, String> labels = new LinkedHashMap<String, String>();
        for (Object t : types)
        {
            String type = (String) t;
            String label = found.containsKey(type) ? found.get(type) : foundAnyLocale.get(type);
            labels.put(type, label != null ? label : type);
        }
        return labels;
    }

    /** The value mappings of an attribute: a list of [stored value, label] lists. */
    public static List getAttributeValueMappingsForType(String typeName, String attrName, IDfSession session) throws DfException
    {
        List<List<String>> result = new ArrayList<List<String>>();
        for (IDfPersistentObject info : RecordsQuery.objectsOfType(session, "dmi_dd_attr_info"))
        {
            if (!typeName.equals(info.getString("type_name")) || !attrName.equals(info.getString("attr_name")))
                continue;
            int count = info.getValueCount(VALUE_MAPPING_ATTRS[0]);
            for (int i = 0; i < count; i++)
            {
                List<String> pair = new ArrayList<String>(2);
                pair.add(info.getRepeatingString(VALUE_MAPPING_ATTRS[0], i));
                pair.add(i < info.getValueCount(VALUE_MAPPING_ATTRS[1]) ? info.getRepeatingString(VALUE_MAPPING_ATTRS[1], i) : pair.get(0));
                result.add(pair);
            }
            break;
        }
        return result;
    }

    /** Column names of the value mapping lists. */
    public static String[] getValueMappingDocbaseAttrs()
    {
        return VALUE_MAPPING_ATTRS.clone();
    }
}
