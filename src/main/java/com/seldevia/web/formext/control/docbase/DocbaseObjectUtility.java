/*
 * Resolves configuration for a docbase attribute and builds the object instance configured for it,
 * both from a config lookup keyed by a component config element. Keys are built as
 * base[id=key].names.attribute[name=N] for a per-name entry or
 * base[id=key].types.attribute[type=T] for a per-type entry. Name entries are tried before type
 * entries. Type entries are further filtered by their repeatingonly and singleonly flags against
 * whether the attribute repeats. The key builders at the end are shared by both public lookups.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

/**
 * Utility methods for looking up attribute configuration and creating
 * configured object instances for docbase attributes.
 */
class DocbaseObjectUtility
{

    static final String TYPE_BOOLEAN = "boolean";
    static final String TYPE_INTEGER = "integer";
    static final String TYPE_STRING = "string";
    static final String TYPE_ID = "id";
    static final String TYPE_TIME = "time";
    static final String TYPE_DOUBLE = "double";

    /**
     * Fragments joined into lookup paths, e.g. baseKey "component", key "x", attrName "title"
     * gives "component[id=x].names.attribute[name=title]".
     */
    private static final String ID_LOOKUP_KEY = "[id=";
    private static final String CLOSE_BRACKET = "]";
    private static final String NAME_LOOKUP_SUBKEY = "names.attribute[name=";
    private static final String TYPE_LOOKUP_SUBKEY = "types.attribute[type=";
    private static final String ATTRIBUTE_REPEATING_ONLY = "repeatingonly";
    private static final String ATTRIBUTE_SINGLE_ONLY = "singleonly";
    private static final String SEPARATOR = ".";

    /**
     * Returns null when the name, basic type and "*" lookups all fail; an empty or null subKey
     * returns the matched attribute element itself.
     */
    static IConfigElement getConfigForAttribute(Context context, String baseConfigKey, String configKey, String attrName, String attrBasicType,
                    boolean isRepeating, String subKey)
    {
        IConfigElement result = null;
        IConfigLookup configLookup = ConfigService.getConfigLookup();

        IConfigElement lookupBase = configLookup.lookupElement(getAttributeNameConfigKey(baseConfigKey, configKey, attrName), context);
        if (lookupBase != null)
        {
            // If the name entry exists but lacks subKey, result stays null, so the type lookup
            // below still runs.
            if (subKey != null && subKey.length() > 0)
            {
                result = lookupBase.getDescendantElement(subKey);
            }
            else
            {
                result = lookupBase;
            }
        }

        // The per-type entry is consulted only when no usable per-name entry was found, so name
        // settings override type settings.
        if (result == null)
            result = getAttrConfigElementBasedOnType(baseConfigKey, configKey, attrBasicType, configLookup, context, isRepeating, subKey);

        if (result == null)
        {
            //if the lookup still fails, use the default value for any type
            result = getAttrConfigElementBasedOnType(baseConfigKey, configKey, "*", configLookup, context, isRepeating, subKey);
        }
        return result;
    }

    /**
     * Looks up types.attribute[type=type] and returns it, or its subKey descendant, only if its
     * repeating flags accept isRepeating; otherwise returns null.
     */
    private static IConfigElement getAttrConfigElementBasedOnType(String baseConfigKey, String configKey, String type, IConfigLookup configLookup,
                    Context context, boolean isRepeating,String subKey)
    {
        IConfigElement result = null;
        IConfigElement elmAttribute = configLookup.lookupElement(getAttributeTypeConfigKey(baseConfigKey, configKey, type), context);
        if (elmAttribute != null)
        {
            boolean repeating = false;
            // A missing flag counts as false, so an entry with neither flag applies to both single
            // and repeating attributes.
            Boolean boolValue = elmAttribute.getAttributeValueAsBoolean(ATTRIBUTE_REPEATING_ONLY);
            if (boolValue != null)
            {
                repeating = boolValue.booleanValue();
            }
            boolean notRepeating = false;
            boolValue = elmAttribute.getAttributeValueAsBoolean(ATTRIBUTE_SINGLE_ONLY);
            if (boolValue != null)
            {
                notRepeating = boolValue.booleanValue();
            }

            // Accepts when repeatingonly matches a repeating attribute, singleonly matches a
            // single one, or neither flag is set; with both flags true it accepts either kind.
            if ((repeating && isRepeating) || (notRepeating && !isRepeating) || (!repeating && !notRepeating))
            {
                if(subKey != null && subKey.length() > 0)
                    result = elmAttribute.getDescendantElement(subKey);
                else
                    result = elmAttribute;
            }
        }
        return result;
    }

    /**
     * Finds a class name under the category child of the attribute's name or type entry and
     * instantiates it, returning null when no non-empty class name is found.
     */
    static Object getObjectInstance(Context context, String baseConfigKey, String configKey, String attrName, String attrBasicType,
                    boolean isRepeating, String objectCategory)
    {
        Object result = null;
        String objectClassName = null;
        String attributeLevelKey = getAttributeNameConfigKey(baseConfigKey, configKey, attrName);
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        StringBuffer buff = new StringBuffer(attributeLevelKey);
        buff.append(DocbaseObjectUtility.SEPARATOR);
        buff.append(objectCategory);
        // A name-level value that is present but empty is not null, so it blocks the type fallback
        // and the method returns null.
        objectClassName = configLookup.lookupString(buff.toString(), context);
        // Unlike getConfigForAttribute, no "*" type fallback is tried here.
        if (objectClassName == null)
        {
            attributeLevelKey = getAttributeTypeConfigKey(baseConfigKey, configKey, attrBasicType);
            buff = new StringBuffer(attributeLevelKey);
            buff.append(DocbaseObjectUtility.SEPARATOR);
            buff.append(objectCategory);
            IConfigElement elmAttribute = configLookup.lookupElement(buff.toString(), context);
            if (elmAttribute != null)
            {
                boolean repeating = false;
                // elmAttribute is the category child, so the repeating flags are read from its
                // parent, the types.attribute element.
                Boolean boolValue = elmAttribute.getParent().getAttributeValueAsBoolean(ATTRIBUTE_REPEATING_ONLY);
                if (boolValue != null)
                {
                    repeating = boolValue.booleanValue();
                }
                boolean notRepeating = false;
                boolValue = elmAttribute.getParent().getAttributeValueAsBoolean(ATTRIBUTE_SINGLE_ONLY);
                if (boolValue != null)
                {
                    notRepeating = boolValue.booleanValue();
                }

                if ((repeating && isRepeating) || (notRepeating && !isRepeating) || (!repeating && !notRepeating))
                {
                    objectClassName = elmAttribute.getValue();
                }
            }
        }

        // The class must have an accessible no-argument constructor; the three checked reflection
        // failures are rethrown as WrapperRuntimeException.
        if (objectClassName != null && objectClassName.length() > 0)
        {
            try
            {
                result = Class.forName(objectClassName).newInstance();
            }
            catch (ClassNotFoundException cExp)
            {
                throw new WrapperRuntimeException("Could not create object instance", cExp);
            }
            catch (InstantiationException iExp)
            {
                throw new WrapperRuntimeException("Could not create object instance", iExp);
            }
            catch (IllegalAccessException illExp)
            {
                throw new WrapperRuntimeException("Could not create object instance", illExp);
            }
        }
        return result;
    }

    /**
     * Produces baseKey[id=key], the prefix shared by the name and type keys.
     */
    private static String getBaseConfigElementKey(String baseKey, String key)
    {
        StringBuffer buff = new StringBuffer(baseKey);
        buff.append(DocbaseObjectUtility.ID_LOOKUP_KEY);
        buff.append(key);
        buff.append(DocbaseObjectUtility.CLOSE_BRACKET);

        return buff.toString();
    }

    private static String getAttributeNameConfigKey(String baseKey, String key, String attrName)
    {
        String baseConfigElementKey = DocbaseObjectUtility.getBaseConfigElementKey(baseKey, key);
        StringBuffer buff = new StringBuffer(baseConfigElementKey);
        buff.append(DocbaseObjectUtility.SEPARATOR);
        buff.append(NAME_LOOKUP_SUBKEY);
        buff.append(attrName);
        buff.append(DocbaseObjectUtility.CLOSE_BRACKET);

        return buff.toString();
    }

    /**
     * With type "*" this gives base[id=key].types.attribute[type=*], the wildcard entry used as
     * the last fallback.
     */
    private static String getAttributeTypeConfigKey(String baseKey, String key, String attrType)
    {
        String baseConfigElementKey = DocbaseObjectUtility.getBaseConfigElementKey(baseKey, key);
        StringBuffer buff = new StringBuffer(baseConfigElementKey);
        buff.append(DocbaseObjectUtility.SEPARATOR);
        buff.append(DocbaseObjectUtility.TYPE_LOOKUP_SUBKEY);
        buff.append(attrType);
        buff.append(DocbaseObjectUtility.CLOSE_BRACKET);

        return buff.toString();
    }
}
