/*
 * Wraps one repository typed object so form controls can read and write its attributes as lists of
 * strings, fetch its id and save it. A single-valued attribute maps to a one-element list, and a
 * repeating attribute maps to one element per stored value. Every DfException is rethrown wrapped
 * in WrapperRuntimeException, which must be unchecked because no method declares it.
 */
package com.seldevia.webcomponent.admin.docbase;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfValue;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.IObjectAdapter;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class represents Docbase object
 *  
 */
public class ObjectAdapter implements IObjectAdapter
{
    /**
     * Set only by the one-argument constructor; after the no-argument constructor it stays null,
     * and every method below would then throw NullPointerException on first use.
     */
    private IDfTypedObject m_docbaseObject = null;

    public ObjectAdapter()
    {
    }

    public ObjectAdapter(IDfTypedObject docbaseObject)
    {
        this.m_docbaseObject = docbaseObject;
    }

    /**
     * Returns values as strings in stored order: a repeating attribute holding three values at
     * indexes 0 to 2 gives a three-element list, and one holding no values gives an empty list.
     */
    public List getAttributeValue(String attributeName)
    {
        List result = new Vector();

        try
        {
            if (!m_docbaseObject.isAttrRepeating(attributeName))
            {
                result.add(m_docbaseObject.getValue(attributeName).asString());
            }
            else
            {
                int valueCount = m_docbaseObject.getValueCount(attributeName);

                for (int i = 0; i < valueCount; i++)
                {
                    result.add(m_docbaseObject.getRepeatingValue(attributeName,
                            i).asString());
                }
            }
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }

        return result;
    }

    public void setAttributeValue(String attributeName, List values)
    {
        try
        {
            if (!m_docbaseObject.isAttrRepeating(attributeName))
            {
                // Only the first element is read for a single-valued attribute, so values must
                // hold at least one element, and any further elements are ignored.
                String stringValue = (String) values.get(0);
                if (m_docbaseObject.getAttrDataType(attributeName) == IDfAttr.DM_BOOLEAN)
                {
                    // handle boolean attribute
                    if (stringValue != null)
                    {
                        // Matching is exact and case-sensitive: "true" and "false" set the flag,
                        // while null, "TRUE" or any other text leave the stored value unchanged.
                        if (stringValue.equals("true"))
                            m_docbaseObject.setBoolean(attributeName, true);
                        else if (stringValue.equals("false"))
                            m_docbaseObject.setBoolean(attributeName, false);
                    }
                }
                else
                {
                    // Non-boolean values are built from the string together with the attribute's
                    // own data type code, so conversion to the stored type is left to DfValue.
                    DfValue value = new DfValue(stringValue, m_docbaseObject
                            .getAttrDataType(attributeName));
                    m_docbaseObject.setValue(attributeName, value);
                }
            }
            else
            {
                // Clearing first makes the list replace the old values rather than add to them; an
                // empty list leaves the attribute with no values, and appended values keep list
                // order.
                m_docbaseObject.removeAll(attributeName);

                ListIterator iterator = values.listIterator();
                while (iterator.hasNext())
                {
                    String stringValue = (String) iterator.next();
                    DfValue value = new DfValue(stringValue, m_docbaseObject
                            .getAttrDataType(attributeName));
                    m_docbaseObject.appendValue(attributeName, value);
                }
            }
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    public String getObjectId()
    {
        String objectId = null;
        try
        {
            IDfId dmObjectId = m_docbaseObject.getObjectId();
            // A missing id and an id that reports isNull both give null, so callers test for a
            // single case.
            if (dmObjectId != null && !dmObjectId.isNull())
                objectId = dmObjectId.toString();
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return objectId;

    }

    public void save()
    {
        try
        {
            // The cast throws ClassCastException when the wrapped typed object is not a persistent
            // object.
            IDfPersistentObject persistentObject = (IDfPersistentObject) m_docbaseObject;
            persistentObject.save();
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }
}
