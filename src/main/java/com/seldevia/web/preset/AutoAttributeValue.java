/*
 * Reads one preset attribute entry from configuration, which is an attribute name plus a list of
 * non-empty string values, and checks it against the object type and two fixed deny-lists. It then
 * turns that entry into value assistance for the attribute. asRuntimeValueAssistance picks one of
 * two nested wrappers. ValueAssistanceIntersector is used when the repository already supplies
 * assistance and narrows its actual values to the preset ones. ValueAssistanceConverter is used
 * when there is none and builds assistance from the preset values alone, with display labels taken
 * from the type description. The value list is the shared state: both wrappers read it through
 * getAttributeValues, and setRuntimeDocbaseValue may append to it before a wrapper is built.
 */
package com.seldevia.web.preset;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AutoAttributeValue
    implements Serializable, Cloneable
{
    /**
     * Returns null instead of an empty instance when the element yields no values: the name is
     * blank, the attribute is not on the type, or no value child has text. An unsupported name or
     * data type throws WrapperRuntimeException instead.
     */
    static AutoAttributeValue createFromPresetItem(IConfigElement configElement, IDfType iDfType)
        throws DfException
    {
        // The name starts out null; doReadFromPresetItem fills it from the "name" child.
        AutoAttributeValue autoattributevalue = new AutoAttributeValue(null);
        if (!autoattributevalue.doReadFromPresetItem(configElement, iDfType))
            autoattributevalue = null;
        return autoattributevalue;
    }

    protected AutoAttributeValue(String strAttrName)
    {
        m_listAttributeValues = new ArrayList<String>();
        m_strAttributeName = null;
        m_strAttributeName = strAttrName;
    }

    /**
     * The type codes listed in g_nUnsupportedValueTypes (boolean, ID, time, undefined) are
     * rejected, and every other code counts as supported.
     */
    public static boolean isSupportedValueType(int nValueType)
    {
        return !g_nUnsupportedValueTypes.contains(Integer.valueOf(nValueType));
    }

    public static boolean isSupportedAttribute(String strAttributeName)
    {
        return !g_listUnsupportedAttributes.contains(strAttributeName);
    }

    /**
     * Clears the value list, rereads the name and values from the element, and returns true only
     * if at least one value was collected.
     */
    boolean doReadFromPresetItem(IConfigElement configElement, IDfType iDfType)
        throws DfException
    {
        m_listAttributeValues.clear();
        m_strAttributeName = configElement.getChildValue("name");
        if (m_strAttributeName != null && m_strAttributeName.length() > 0)
        {
            boolean attributeExists = true;
            // With no type given, the attribute is assumed to exist and the data type check
            // further down is skipped.
            if (iDfType != null)
                try
                {
                    // A negative index and a DfException both count as absent, so the item is
                    // dropped quietly instead of failing.
                    attributeExists = iDfType.findTypeAttrIndex(m_strAttributeName) >= 0;
                }
                catch (DfException dfexception)
                {
                    attributeExists = false;
                }
            if (attributeExists)
            {
                // This check runs only after the existence test, so an unsupported name that is
                // not on the type is skipped rather than raising an error.
                if (!isSupportedAttribute(m_strAttributeName))
                    throw new WrapperRuntimeException("an unsupported auto attribute: " + m_strAttributeName + " is specified");
                if (iDfType != null)
                {
                    int dataType = iDfType.getTypeAttrDataType(m_strAttributeName);
                    if (!isSupportedValueType(dataType))
                        throw new WrapperRuntimeException("an unsupported auto attribute data type: " + dataType + " is specified");
                }
                // A missing "values" element leaves the list empty, so the method returns false.
                IConfigElement valuesElement = configElement.getChildElement("values");
                if (valuesElement != null)
                {
                    Iterator valueElements = valuesElement.getChildElements("value");
                    while (valueElements.hasNext())
                    {
                        IConfigElement valueElement = (IConfigElement)valueElements.next();
                        String value = valueElement.getValue();
                        // Null or empty value text is skipped, so values "A", "", "B" give [A, B];
                        // duplicates are kept.
                        if (value != null && value.length() > 0)
                            m_listAttributeValues.add(value);
                    }

                }
            }
        }
        return m_listAttributeValues.size() > 0;
    }

    public String getAttributeName()
    {
        return m_strAttributeName;
    }

    /**
     * A read-only view of the live list; changes go only through the add, remove and
     * setRuntimeDocbaseValue methods.
     */
    public List<String> getAttributeValues()
    {
        return Collections.unmodifiableList(m_listAttributeValues);
    }

    protected void addAttributeValue(String strAttrValue)
    {
        m_listAttributeValues.add(strAttrValue);
    }

    protected void removeAttributeValue(String strAttrValue)
    {
        // List.remove(Object) drops only the first equal occurrence.
        m_listAttributeValues.remove(strAttrValue);
    }

    /**
     * Mirrors the config layout with the name and values inserted verbatim, e.g.
     * <name>status</name><values><value>A</value></values>.
     */
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append('<').append("name").append('>');
        stringbuilder.append(getAttributeName());
        stringbuilder.append("</").append("name").append('>');
        stringbuilder.append('<').append("values").append('>');
        for (Iterator iterator = m_listAttributeValues.iterator(); iterator.hasNext();)
        {
            String value = (String)iterator.next();
            stringbuilder.append('<').append("value").append('>');
            stringbuilder.append(value);
            stringbuilder.append("</").append("value").append('>');
        }

        stringbuilder.append("</").append("values").append('>');
        return stringbuilder.toString();
    }

    /**
     * The value list is copied so the clone's values change independently; the name String is
     * immutable and can be shared.
     */
    public Object clone()
    {
        try
        {
            AutoAttributeValue autoattributevalue = (AutoAttributeValue)super.clone();
            autoattributevalue.m_listAttributeValues = new ArrayList<String>(m_listAttributeValues);
            return autoattributevalue;
        }
        catch (CloneNotSupportedException clonenotsupportedexception)
        {
            // Unreachable in practice, because the class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
     * A null input selects the converter, which uses objectType only to look up display labels;
     * otherwise the intersector narrows the given assistance.
     */
    IDfValueAssistance asRuntimeValueAssistance(IDfValueAssistance iDfValueAssistance, String objectType)
        throws DfException
    {
        IDfValueAssistance realvalueassistance = null;
        if (iDfValueAssistance == null)
        {
            ValueAssistanceConverter valueassistanceconverter = new ValueAssistanceConverter(this, objectType);
            realvalueassistance = (IDfValueAssistance)valueassistanceconverter.getProxy();
        } else
        {
            ValueAssistanceIntersector valueassistanceintersector = new ValueAssistanceIntersector(this, iDfValueAssistance);
            realvalueassistance = (IDfValueAssistance)valueassistanceintersector.getProxy();
        }
        return realvalueassistance;
    }

    /**
     * Appends the object's current value if it is non-empty and not yet listed, so it stays
     * selectable. For example, preset [A, B] with runtime C becomes [A, B, C], and a second call
     * with C adds nothing. The change stays on this instance.
     */
    void setRuntimeDocbaseValue(String strValue)
    {
        if (strValue != null && strValue.length() > 0 && !m_listAttributeValues.contains(strValue))
            m_listAttributeValues.add(strValue);
    }

    /**
     * A null list gives an empty string-typed list; a DfException from appendString is rethrown
     * unchecked.
     */
    protected static IDfList toDfList(List<String> list)
    {
        IDfList idflist = DfcUtils.getClientX().getList();
        idflist.setElementType(IDfType.DF_STRING);
        if (list != null)
        {
            try
            {
                for (Iterator iterator = list.iterator(); iterator.hasNext(); idflist.appendString((String)iterator.next()));
            }
            catch (DfException dfexception)
            {
                throw new WrapperRuntimeException(dfexception);
            }
        }
        return idflist;
    }

    private List<String> m_listAttributeValues;
    private String m_strAttributeName;
    /**
     * Integer type codes that a preset attribute may not have; filled in the static block.
     */
    private static List g_nUnsupportedValueTypes;
    /**
     * Attribute names that can never carry preset values.
     */
    private static List g_listUnsupportedAttributes;
    public static final String STR_CFG_NAME = "name";
    public static final String STR_CFG_VALUE_ITEMS = "values";
    public static final String STR_CFG_VALUE = "value";

    static 
    {
        g_nUnsupportedValueTypes = Collections.unmodifiableList(Arrays.asList(new Integer[] {
            new Integer(IDfType.DF_BOOLEAN), new Integer(IDfType.DF_ID), new Integer(IDfType.DF_TIME), new Integer(IDfType.DF_UNDEFINED)
        }));
        g_listUnsupportedAttributes = Collections.unmodifiableList(Arrays.asList(new String[] {
            "a_content_type", "object_name"
        }));
    }

    /**
     * Wraps existing value assistance and overrides its actual values, display values and
     * list-completeness answer.
     */
    static class ValueAssistanceIntersector extends ObjectProxy
    {
        ValueAssistanceIntersector(AutoAttributeValue autoattributevalue, IDfValueAssistance iDfValueAssistance)
        {
            super(IDfValueAssistance.class, iDfValueAssistance);
            m_autoAttributeValue = autoattributevalue;
        }

        IDfValueAssistance getOriginalValueAssistance()
        {
            return (IDfValueAssistance)getOriginalObject();
        }

        /**
         * Keeps, in preset order, the preset values that also appear in the data dictionary.
         * Dictionary [A, B, C] with preset [C, X, A] gives [C, A]. If none match, the dictionary
         * list is returned unchanged. A null or empty dictionary list gives an empty list, with no
         * preset values used.
         */
        public IDfList getActualValues()
        {
            IDfList actualValues = null;
            try
            {
                actualValues = getOriginalValueAssistance().getActualValues();
                IDfList intersection = DfcUtils.getClientX().getList();
                intersection.setElementType(IDfType.DF_STRING);
                if (actualValues != null && actualValues.getCount() > 0)
                {
                    for (Iterator iterator = m_autoAttributeValue.getAttributeValues().iterator(); iterator.hasNext();)
                    {
                        String presetValue = (String)iterator.next();
                        if (actualValues.findStringIndex(presetValue) >= 0)
                            intersection.appendString(presetValue);
                    }

                    // no common values: fall back to the data dictionary values
                    if (intersection.getCount() == 0)
                    {
                        if (Trace.PRESET)
                            Trace.println("There has been no intersection between auto attribute value and data dictionary for attribute " + m_autoAttributeValue.getAttributeName());
                        intersection = actualValues;
                    }
                }
                actualValues = intersection;
            }
            catch (DfException dfexception)
            {
                throw new WrapperRuntimeException(dfexception);
            }
            return actualValues;
        }

        /**
         * Looks up each narrowed actual value's label through the original assistance, so position
         * i of both lists refers to the same value.
         */
        public IDfList getDisplayValues()
        {
            IDfList actualValues = getActualValues();
            IDfList displayValues = DfcUtils.getClientX().getList();
            displayValues.setElementType(IDfType.DF_STRING);
            try
            {
                for (int i = 0; i < actualValues.getCount(); i++)
                    displayValues.appendString(getOriginalValueAssistance().getDisplayValue(actualValues.getString(i)));

            }
            catch (DfException dfexception)
            {
                throw new WrapperRuntimeException(dfexception);
            }
            return displayValues;
        }

        /**
         * Reports the narrowed list as complete whatever the original assistance says.
         */
        public boolean isListComplete()
        {
            return true;
        }

        private AutoAttributeValue m_autoAttributeValue;
    }

    /**
     * Stand-alone assistance built only from the preset values; the data-to-display mapping is
     * resolved once, in the constructor.
     */
    static class ValueAssistanceConverter extends InterfaceProxy
    {
        ValueAssistanceConverter(AutoAttributeValue autoattributevalue, String objectType)
        {
            super(IDfValueAssistance.class);
            m_listDisplayValue = null;
            m_autoAttributeValue = autoattributevalue;
            List list = m_autoAttributeValue.getAttributeValues();
            // Without an object type or any values, m_listDisplayValue stays null and display
            // values equal actual values.
            if (objectType != null && list.size() > 0)
            {
                IDfTypedObject typeDescription = null;
                IDfSession idfsession = null;
                IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
                try
                {
                    idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                    // The repeating map_data_string and map_display_string attributes of the type
                    // description form paired data-to-display entries by index.
                    typeDescription = idfsession.getTypeDescription(objectType, m_autoAttributeValue.getAttributeName(), null, null);
                    int dataCount = typeDescription.getValueCount("map_data_string");
                    if (dataCount > 0)
                    {
                        // Starts as a copy of the values, so a value with no mapping is displayed
                        // as itself.
                        m_listDisplayValue = new ArrayList(list);
                        int displayCount = typeDescription.getValueCount("map_display_string");
                        // Only indexes present in both lists are used; 3 data strings with 2
                        // display strings give 2 pairs.
                        for (int k = 0; k < Math.min(dataCount, displayCount); k++)
                        {
                            String dataString = typeDescription.getRepeatingString("map_data_string", k);
                            String displayString = typeDescription.getRepeatingString("map_display_string", k);
                            // A pair with a null data string or an empty display string is
                            // skipped, leaving the raw value as its label.
                            if (dataString == null || displayString == null || displayString.length() <= 0)
                                continue;
                            // indexOf finds the first occurrence, so among duplicate preset values
                            // only the first is relabelled.
                            int index = list.indexOf(dataString);
                            if (index > -1)
                                m_listDisplayValue.set(index, displayString);
                        }

                    }
                }
                catch (DfException dfexception)
                {
                    throw new WrapperRuntimeException(dfexception);
                }
                finally
                {
                    // The session taken from the manager is released even when the lookup throws.
                    if (idfsession != null)
                        idfsessionmanager.release(idfsession);
                }
            }
        }

        public IDfList getActualValues()
        {
            List list = m_autoAttributeValue.getAttributeValues();
            return AutoAttributeValue.toDfList(list);
        }

        /**
         * Reverse lookup by shared position; a display value that is not in the list is returned
         * as it is. Values [D1, D2] with labels [Draft, D2] map "Draft" to D1.
         */
        public String getActualValue(String strDisplayValue)
            throws DfException
        {
            String actualValue = strDisplayValue;
            if (strDisplayValue != null && m_listDisplayValue != null)
            {
                int index = m_listDisplayValue.indexOf(strDisplayValue);
                if (index > -1)
                {
                    List list = m_autoAttributeValue.getAttributeValues();
                    actualValue = (String)list.get(index);
                }
            }
            return actualValue;
        }

        public IDfList getDisplayValues()
        {
            return m_listDisplayValue != null ? AutoAttributeValue.toDfList(m_listDisplayValue) : getActualValues();
        }

        /**
         * Forward lookup by shared position; an unknown or null value is returned unchanged.
         */
        public String getDisplayValue(String strActualValue)
            throws DfException
        {
            String displayValue = strActualValue;
            if (strActualValue != null && m_listDisplayValue != null)
            {
                List list = m_autoAttributeValue.getAttributeValues();
                int index = list.indexOf(strActualValue);
                if (index > -1)
                    displayValue = (String)m_listDisplayValue.get(index);
            }
            return displayValue;
        }

        public boolean isListComplete()
        {
            return true;
        }

        /**
         * Accepts any object and, below, any dependent values, because the list does not depend on
         * either.
         */
        public boolean isValidForObject(IDfPersistentObject iDfPersistentObject)
        {
            return true;
        }

        public boolean isValidForDependentValues(IDfProperties iDfProperties)
        {
            return true;
        }

        private AutoAttributeValue m_autoAttributeValue;
        private List<String> m_listDisplayValue;
    }

}
