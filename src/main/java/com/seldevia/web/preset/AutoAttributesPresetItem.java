/*
 * Gathers the auto attribute values of one preset item, read from the "attributes" child of a
 * preset_item configuration element. It uses them to wrap an IDfValidator so that value assistance
 * for preset attributes comes from the preset. ValidatorIntersector wraps a repository validator
 * and also feeds single preset values into value-assistance dependencies. ValidatorConverter is
 * used when the type has no validator; it answers value-assistance queries, and its other
 * validator methods do nothing or return null or 0. Entries live both in a list, for order, and in
 * a map keyed by attribute name, and addAutoAttributeValue keeps the two in step.
 */
package com.seldevia.web.preset;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.DfcUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AutoAttributesPresetItem
    implements Serializable, Cloneable
{
    /**
     * Base "x" with preset "p1" gives the path "x.preset_item[id=p1]"; the overload below then
     * appends ".attributes".
     */
    public static AutoAttributesPresetItem createFromPresetItem(String strConfigBasePath, String strPresetID, Context context, IDfType iDfType)
        throws DfException
    {
        String strConfigPath = getPresetItemConfigPath(strConfigBasePath, strPresetID);
        return createFromPresetItem(strConfigPath, context, iDfType);
    }

    /**
     * Returns null when there is no attributes element or when none of its attribute children
     * yields any values.
     */
    public static AutoAttributesPresetItem createFromPresetItem(String strConfigPath, Context context, IDfType iDfType)
        throws DfException
    {
        AutoAttributesPresetItem autoattributespresetitem = null;
        String strAttrsConfigPath = strConfigPath + "." + "attributes";
        IConfigElement iconfigelement = ConfigService.getConfigLookup().lookupElement(strAttrsConfigPath, context);
        if (iconfigelement != null)
        {
            autoattributespresetitem = new AutoAttributesPresetItem();
            if (!autoattributespresetitem.doReadFromPresetItem(iconfigelement, iDfType))
                autoattributespresetitem = null;
        }
        return autoattributespresetitem;
    }

    public static String getPresetItemConfigPath(String configBasePath, String strPresetId)
    {
        return configBasePath + ".preset_item[id=" + strPresetId + "]";
    }

    protected AutoAttributesPresetItem()
    {
        m_listAutoAttributeValues = new ArrayList<AutoAttributeValue>();
        m_hashAutoAttributeValues = new HashMap<String, AutoAttributeValue>();
    }

    /**
     * Each "attribute" child becomes an AutoAttributeValue; a child without values comes back null
     * and is dropped. Returns whether any entry remains.
     */
    boolean doReadFromPresetItem(IConfigElement configElement, IDfType iDfType)
        throws DfException
    {
        m_listAutoAttributeValues = new ArrayList<AutoAttributeValue>();
        for (Iterator iterator = configElement.getChildElements("attribute"); iterator.hasNext();)
        {
            IConfigElement attributeElement = (IConfigElement)iterator.next();
            AutoAttributeValue autoattributevalue = AutoAttributeValue.createFromPresetItem(attributeElement, iDfType);
            if (autoattributevalue != null)
                addAutoAttributeValue(autoattributevalue);
        }

        return !m_listAutoAttributeValues.isEmpty();
    }

    /**
     * Gives an empty string when there are no entries, and omits any entry whose value list is
     * empty.
     */
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        if (m_listAutoAttributeValues.size() > 0)
        {
            stringbuilder.append('<').append("preset_item").append(" id='").append("autoattributes").append("'>");
            stringbuilder.append('<').append("attributes").append('>');
            for (Iterator iterator = m_listAutoAttributeValues.iterator(); iterator.hasNext();)
            {
                AutoAttributeValue autoattributevalue = (AutoAttributeValue)iterator.next();
                if (autoattributevalue.getAttributeValues().size() > 0)
                {
                    stringbuilder.append('<').append("attribute").append('>');
                    stringbuilder.append(autoattributevalue.toString());
                    stringbuilder.append("</").append("attribute").append('>');
                }
            }

            stringbuilder.append("</").append("attributes").append('>');
            stringbuilder.append("</").append("preset_item").append(">");
        }
        return stringbuilder.toString();
    }

    /**
     * A later entry with the same name replaces the earlier one and moves to the end of the list.
     * If "status" is configured twice, the second is kept and placed after the others.
     */
    protected void addAutoAttributeValue(AutoAttributeValue autoattributevalue)
    {
        if (getAutoAttributeValue(autoattributevalue.getAttributeName()) != null)
            removeAutoAttributeValue(getAutoAttributeValue(autoattributevalue.getAttributeName()));
        m_listAutoAttributeValues.add(autoattributevalue);
        m_hashAutoAttributeValues.put(autoattributevalue.getAttributeName(), autoattributevalue);
    }

    /**
     * A null argument is ignored.
     */
    protected void removeAutoAttributeValue(AutoAttributeValue autoattributevalue)
    {
        if (autoattributevalue != null)
        {
            m_listAutoAttributeValues.remove(autoattributevalue);
            m_hashAutoAttributeValues.remove(autoattributevalue.getAttributeName());
        }
    }

    /**
     * Rebuilds the list and map through addAutoAttributeValue with deep-cloned entries. The copy's
     * list and map then both point at the new entries, not at this item's.
     */
    public Object clone()
    {
        try
        {
            AutoAttributesPresetItem autoattributespresetitem = (AutoAttributesPresetItem)super.clone();
            autoattributespresetitem.m_listAutoAttributeValues = new ArrayList<AutoAttributeValue>(m_listAutoAttributeValues.size());
            autoattributespresetitem.m_hashAutoAttributeValues = new HashMap<String, AutoAttributeValue>();
            for (Iterator iterator = m_listAutoAttributeValues.iterator(); iterator.hasNext(); autoattributespresetitem.addAutoAttributeValue((AutoAttributeValue)((AutoAttributeValue)iterator.next()).clone()));
            return autoattributespresetitem;
        }
        catch (CloneNotSupportedException clonenotsupportedexception)
        {
            throw new InternalError();
        }
    }

    public List<AutoAttributeValue> getAutoAttributeValueList()
    {
        return Collections.unmodifiableList(m_listAutoAttributeValues);
    }

    public AutoAttributeValue getAutoAttributeValue(String strAttributeName)
    {
        return (AutoAttributeValue)m_hashAutoAttributeValues.get(strAttributeName);
    }

    /**
     * Returns the associated object's current value, or null when there is no object, the value is
     * empty, or reading it throws any exception.
     */
    static String getRuntimeDocbaseValue(String strAttributeName, IDfValidator iDfValidatorToIntersect)
    {
        String runtimeValue = null;
        IDfPersistentObject iDfPersistentObject = iDfValidatorToIntersect.getAssociatedObject();
        if (iDfPersistentObject != null)
            try
            {
                runtimeValue = iDfPersistentObject.getString(strAttributeName);
                if (runtimeValue != null && runtimeValue.length() == 0)
                    runtimeValue = null;
            }
            catch (Exception exception)
            {
                runtimeValue = null;
            }
        return runtimeValue;
    }

    /**
     * A validator for which isInterfaceProxy reports true for IDfValidator is returned as it is;
     * any other is wrapped in a ValidatorIntersector.
     */
    public IDfValidator asRuntimeValidator(IDfValidator iDfValidator)
    {
        if (iDfValidator == null)
            throw new IllegalArgumentException("an IdfValidator can't be null");
        if (!InterfaceProxy.isInterfaceProxy(iDfValidator, IDfValidator.class))
        {
            ValidatorIntersector validatorintersector = new ValidatorIntersector(this, iDfValidator);
            iDfValidator = (IDfValidator)validatorintersector.getProxy();
        }
        return iDfValidator;
    }

    /**
     * Wraps the type's own validator if it has one, and otherwise builds a ValidatorConverter for
     * the type name. Any exception from either path is rethrown as WrapperRuntimeException.
     */
    public IDfValidator asRuntimeValidator(IDfType iDfType)
    {
        if (iDfType == null)
            throw new IllegalArgumentException("an object type can't be empty");
        try
        {
            IDfValidator realidfvalidator = null;
            IDfValidator idfvalidator = iDfType.getTypeValidator(null, null);
            if (idfvalidator != null)
            {
                realidfvalidator = asRuntimeValidator(idfvalidator);
            } else
            {
                ValidatorConverter validatorconverter = new ValidatorConverter(this, iDfType.getName());
                realidfvalidator = (IDfValidator)validatorconverter.getProxy();
            }
            return realidfvalidator;
        }
        catch (Exception exception)
        {
            throw new WrapperRuntimeException(exception);
        }
    }

    private List<AutoAttributeValue> m_listAutoAttributeValues;
    /**
     * The same entries as the list, keyed by attribute name for lookup.
     */
    private HashMap<String, AutoAttributeValue> m_hashAutoAttributeValues;
    public static final String STR_CFG_AUTOATTR_ID = "autoattributes";
    public static final String STR_CFG_ROOT = "attributes";
    public static final String STR_CFG_ATTRIBUTE = "attribute";

    /**
     * Wraps a repository validator so preset attributes get preset-aware assistance;
     * hasValueAssistance and getValueAssistance are overridden.
     */
    static class ValidatorIntersector extends ObjectProxy
    {
        ValidatorIntersector(AutoAttributesPresetItem autoattributespresetitem, IDfValidator iDfValidator)
        {
            super(IDfValidator.class, iDfValidator);
            m_autoAttributesPresetItem = autoattributespresetitem;
        }

        IDfValidator getOriginalValidator()
        {
            return (IDfValidator)getOriginalObject();
        }

        /**
         * First builds the dependency properties. For each dependency the original validator
         * declares, the caller's list is copied. If the dependency has exactly one preset value,
         * the object has no value for it, and the caller gave none, that preset value is used; for
         * example, preset country=[US] with no caller value sends country=[US]. Then the original
         * assistance is fetched and, for a preset attribute, narrowed.
         */
        public IDfValueAssistance getValueAssistance(String strAttrName, IDfProperties iDfProperties)
            throws DfException
        {
            IDfProperties effectiveProperties = iDfProperties;
            IDfProperties dependencies = getOriginalValidator().getValueAssistanceDependencies(strAttrName);
            if (dependencies != null)
            {
                // A fresh properties object, so the caller's is left untouched and only declared
                // dependency names are passed on.
                effectiveProperties = DfcUtils.getClientX().getProperties();
                IDfList dependencyNames = dependencies.getProperties();
                for (int i = 0; i < dependencyNames.getCount(); i++)
                {
                    String dependencyName = dependencyNames.getString(i);
                    IDfList dependencyValues = null;
                    if (iDfProperties != null)
                        dependencyValues = iDfProperties.getList(dependencyName);
                    AutoAttributeValue autoattributevalue = m_autoAttributesPresetItem.getAutoAttributeValue(dependencyName);
                    // a single preset value stands in for a dependency that has no value yet
                    if (autoattributevalue != null && autoattributevalue.getAttributeValues().size() == 1 && AutoAttributesPresetItem.getRuntimeDocbaseValue(dependencyName, getOriginalValidator()) == null && (dependencyValues == null || dependencyValues.getCount() == 0))
                    {
                        dependencyValues = DfcUtils.getClientX().getList();
                        dependencyValues.setElementType(IDfType.DF_STRING);
                        dependencyValues.appendString((String)autoattributevalue.getAttributeValues().get(0));
                    }
                    // A dependency with no value from either the caller or the preset is left out.
                    if (dependencyValues != null)
                        effectiveProperties.putList(dependencyName, dependencyValues);
                }

            }
            IDfValueAssistance idfvalueassistance = getOriginalValidator().getValueAssistance(strAttrName, effectiveProperties);
            AutoAttributeValue requestedAttributeValue = m_autoAttributesPresetItem.getAutoAttributeValue(strAttrName);
            if (requestedAttributeValue != null)
            {
                String runtimeValue = AutoAttributesPresetItem.getRuntimeDocbaseValue(strAttrName, getOriginalValidator());
                if (runtimeValue != null)
                    requestedAttributeValue.setRuntimeDocbaseValue(runtimeValue);
                idfvalueassistance = requestedAttributeValue.asRuntimeValueAssistance(idfvalueassistance, getOriginalValidator().getObjectType());
            }
            return idfvalueassistance;
        }

        /**
         * A preset attribute always reports assistance; any other attribute defers to the original
         * validator.
         */
        public boolean hasValueAssistance(String strAttrName)
            throws DfException
        {
            boolean hasAssistance = false;
            if (m_autoAttributesPresetItem.getAutoAttributeValue(strAttrName) != null)
                hasAssistance = true;
            else
                hasAssistance = getOriginalValidator().hasValueAssistance(strAttrName);
            return hasAssistance;
        }

        private AutoAttributesPresetItem m_autoAttributesPresetItem;
    }

    /**
     * Validator for a type that has none of its own; it can only answer value-assistance questions
     * from the preset entries.
     */
    static class ValidatorConverter extends InterfaceProxy
    {
        ValidatorConverter(AutoAttributesPresetItem autoattributespresetitem, String strObjectType)
        {
            super(IDfValidator.class);
            m_autoAttributesPresetItem = autoattributespresetitem;
            m_strObjectType = strObjectType;
        }

        public IDfValueAssistance getValueAssistance(String strAttrName, IDfProperties iDfProperties)
            throws DfException
        {
            // Builds converter-based assistance from the preset entry, using the stored object
            // type for display labels.
            return m_autoAttributesPresetItem.getAutoAttributeValue(strAttrName).asRuntimeValueAssistance(null, m_strObjectType);
        }

        public boolean hasValueAssistance(String strAttrName)
            throws DfException
        {
            return m_autoAttributesPresetItem.getAutoAttributeValue(strAttrName) != null;
        }

        public String getObjectType()
        {
            return m_strObjectType;
        }

        /**
         * There is no associated object, so getRuntimeDocbaseValue yields null for this validator.
         */
        public IDfPersistentObject getAssociatedObject()
        {
            return null;
        }

        public String getStateName()
        {
            return null;
        }

        public IDfId getPolicyID()
        {
            return null;
        }

        public void setMaxErrorBeforeStop(int maxErrorBeforeStop)
        {
        }

        public void setTimePattern(String timePattern)
        {
        }

        public int getMaxErrorBeforeStop()
        {
            return 0;
        }

        /**
         * The validate methods have empty bodies, so this validator performs no checks.
         */
        public void validateAll(IDfProperties iDfProperties, boolean stopOnFirst)
        {
        }

        public void validateAllAttrRules(IDfProperties iDfProperties, boolean stopOnFirst)
        {
        }

        public void validateAllObjRules(IDfProperties iDfProperties)
        {
        }

        public void validateAttrRules(String strAttrName, IDfList idflist, IDfProperties iDfProperties)
        {
        }

        public String getTimePattern()
        {
            return null;
        }

        public String getWidgetType(int i, String strAttrName)
        {
            return null;
        }

        public IDfProperties getValueAssistanceDependencies(String strAttrName)
        {
            return null;
        }

        private AutoAttributesPresetItem m_autoAttributesPresetItem;
        private String m_strObjectType;
    }

}
