/*
 * Base for processors that write incoming attribute values onto repository objects or inbound
 * package items. Callers pass a map from attribute name to value. Names starting with "r_" are
 * skipped, and so are names the object or type does not define. Each value is first coerced to the
 * attribute's data type by ensureCorrectType. It is then either set directly on the typed object
 * or wrapped in a package data value for the item. Repeating attributes expect a Collection and
 * have their old values replaced. The class also keeps a copied map of new-object attributes and
 * an OLE scan flag.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.contentpackage.IDfDataValue;
import com.seldevia.operations.contentpackage.IDfInboundPackageItem;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.util.DfcUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class InboundProcessor extends BaseProcessor
{
    /**
     * Holds the private copy made by setNewObjectAttributes, so later changes to the caller's map
     * do not show here.
     */
    private Map m_newObjectAttributes;
    private boolean m_OLEScanEnable;

    public InboundProcessor()
    {
        m_OLEScanEnable = false;
    }

    protected void setObjectAttributes(IDfTypedObject object, Map attrMap)
        throws DfException
    {
        for(Iterator iter = attrMap.entrySet().iterator(); iter.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
            String attrName = (String)entry.getKey();
            Object value = entry.getValue();

            // read-only system attributes are skipped
            if(attrName.startsWith("r_"))
                continue;
            // Names the object does not have are dropped silently rather than raising an error.
            if(object.hasAttr(attrName))
                setObjectAttribute(object, attrName, value);
        }
    }

    protected void setItemAttributes(IDfInboundPackageItem item, IDfType type, Map attrMap)
        throws DfException
    {
        for(Iterator iter = attrMap.entrySet().iterator(); iter.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
            String attrName = (String)entry.getKey();
            Object value = entry.getValue();

            if(attrName.startsWith("r_"))
                continue;
            // findTypeAttrIndex returns -1 for names the type does not define, and those entries
            // are skipped.
            if(type.findTypeAttrIndex(attrName) != -1)
                setItemAttribute(item, type, attrName, value);
        }
    }

    /**
     * A single value is set once. For a repeating attribute the value must be a Collection, or the
     * cast below throws ClassCastException. Data types outside the six handled cases are ignored
     * without error.
     */
    private void setObjectAttribute(IDfTypedObject object, String attrName, Object attrValue)
        throws DfException
    {
        int dataType = object.getAttrDataType(attrName);
        if(!object.isAttrRepeating(attrName))
        {
            Object value = ensureCorrectType(dataType, attrValue);
            switch(dataType)
            {
            default:
                break;

            case IDfType.DF_BOOLEAN:
                object.setBoolean(attrName, ((Boolean)value).booleanValue());
                break;

            case IDfType.DF_STRING:
                object.setString(attrName, (String)value);
                break;

            case IDfType.DF_INTEGER:
                object.setInt(attrName, ((Integer)value).intValue());
                break;

            case IDfType.DF_DOUBLE:
                object.setDouble(attrName, ((Double)value).doubleValue());
                break;

            case IDfType.DF_TIME:
                object.setTime(attrName, (IDfTime)value);
                break;

            case IDfType.DF_ID:
                object.setId(attrName, (IDfId)value);
                break;
            }
        } else
        {
            // Existing values are cleared first so the collection replaces them instead of
            // extending them. An empty collection leaves the attribute with no values.
            object.removeAll(attrName);
            for(Iterator iter = ((Collection)attrValue).iterator(); iter.hasNext();)
            {
                Object next = iter.next();
                Object value = ensureCorrectType(dataType, next);
                switch(dataType)
                {
                default:
                    break;

                case IDfType.DF_BOOLEAN:
                    object.appendBoolean(attrName, ((Boolean)value).booleanValue());
                    break;

                case IDfType.DF_STRING:
                    object.appendString(attrName, (String)value);
                    break;

                case IDfType.DF_INTEGER:
                    object.appendInt(attrName, ((Integer)value).intValue());
                    break;

                case IDfType.DF_DOUBLE:
                    object.appendDouble(attrName, ((Double)value).doubleValue());
                    break;

                case IDfType.DF_TIME:
                    object.appendTime(attrName, (IDfTime)value);
                    break;

                case IDfType.DF_ID:
                    object.appendId(attrName, (IDfId)value);
                    break;
                }
            }

        }
    }

    /**
     * The caller has already checked findTypeAttrIndex, so the index looked up here is valid.
     */
    private void setItemAttribute(IDfInboundPackageItem item, IDfType type, String attrName, Object attrValue)
        throws DfException
    {
        int index = type.findTypeAttrIndex(attrName);
        IDfAttr attr = type.getTypeAttr(index);
        int dataType = attr.getDataType();
        if(!attr.isRepeating())
        {
            Object value = ensureCorrectType(dataType, attrValue);
            IDfDataValue dfvalue = wrapInDataValue(value, dataType);
            item.setAttrValue(attrName, dfvalue);
        } else
        {
            Collection co = (Collection)attrValue;
            IDfList valuesList = new DfList();
            Object next;
            // The loop body only fetches the next element. The update clause then coerces it,
            // wraps it and appends it, keeping collection order.
            for(Iterator iter = co.iterator(); iter.hasNext(); valuesList.append(wrapInDataValue(ensureCorrectType(dataType, next), dataType)))
                next = iter.next();

            // The whole list replaces the item's repeating values in one call.
            item.replaceRepeatingAttrValues(attrName, valuesList);
        }
    }

    /**
     * Values already of the target Java type pass through unchanged, and other values are
     * converted from their string form. A null becomes FALSE for booleans, an empty string for
     * strings, DF_NULLID for ids and DF_NULLDATE for times. It stays null for integers and
     * doubles. Unknown data types return the value as it is.
     */
    private Object ensureCorrectType(int dataType, Object value)
    {
        switch(dataType)
        {
        case IDfType.DF_BOOLEAN:
            if(!(value instanceof Boolean))
                value = value != null ? DfUtil.toBoolean(value.toString()) ? Boolean.TRUE : Boolean.FALSE : Boolean.FALSE;
            break;

        case IDfType.DF_INTEGER:
            if(!(value instanceof Integer))
                value = value != null ? new Integer((int)Double.parseDouble(value.toString())) : null;
            break;

        case IDfType.DF_STRING:
            if(!(value instanceof String))
                value = value != null ? value.toString() : "";
            break;

        case IDfType.DF_ID:
            if(!(value instanceof IDfId))
                value = value != null ? new DfId(value.toString()) : DfId.DF_NULLID;
            break;

        case IDfType.DF_TIME:
            // A java.util.Date is converted directly. Any other value is parsed as a date string
            // through DateTime.toDate.
            if(!(value instanceof IDfTime))
                if(value instanceof Date)
                    value = new DfTime((Date)value);
                else
                    value = value != null ? new DfTime(DateTime.toDate(value.toString())) : DfTime.DF_NULLDATE;
            break;

        case IDfType.DF_DOUBLE:
            if(!(value instanceof Double))
                value = value != null ? new Double(value.toString()) : null;
            break;
        }
        return value;
    }

    /**
     * The value must already have passed through ensureCorrectType, because each case casts to the
     * coerced Java type.
     */
    private IDfDataValue wrapInDataValue(Object attrValue, int dataType)
    {
        switch(dataType)
        {
        case IDfType.DF_BOOLEAN:
            return DfcUtils.getClientX().getContentPackageFactory().newDataValueAsBoolean(((Boolean)attrValue).booleanValue());

        case IDfType.DF_STRING:
            return DfcUtils.getClientX().getContentPackageFactory().newDataValueAsString((String)attrValue);

        case IDfType.DF_INTEGER:
            return DfcUtils.getClientX().getContentPackageFactory().newDataValueAsInt(((Integer)attrValue).intValue());

        case IDfType.DF_DOUBLE:
            return DfcUtils.getClientX().getContentPackageFactory().newDataValueAsDouble(((Double)attrValue).doubleValue());

        case IDfType.DF_TIME:
            return DfcUtils.getClientX().getContentPackageFactory().newDataValueAsTime((IDfTime)attrValue);

        case IDfType.DF_ID:
            // Ids are carried as string data values, using the id's string form.
            return DfcUtils.getClientX().getContentPackageFactory().newDataValueAsString(attrValue.toString());
        }
        // Reached only for data types outside the six handled here, whereas setObjectAttribute
        // ignores such types instead of throwing.
        throw new IllegalArgumentException("Bad attribute type:" + dataType);
    }

    public Map getNewObjectAttributes()
    {
        return m_newObjectAttributes;
    }

    public void setNewObjectAttributes(Map attrValues)
    {
        // A shallow copy keeps later changes to the caller's map from affecting this processor. A
        // null argument clears the setting.
        m_newObjectAttributes = attrValues != null ? new HashMap(attrValues) : null;
    }

    public void setOLEScanEnable(boolean enable)
    {
        m_OLEScanEnable = enable;
    }

    public boolean isOLEScanEnabled()
    {
        return m_OLEScanEnable;
    }
}
