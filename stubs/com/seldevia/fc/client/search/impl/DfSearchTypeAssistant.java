// Stand-in for the repository client library (search): the attributes, labels and search operations of a type, read from the type of the repository.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.client.search.IDfAttrExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public class DfSearchTypeAssistant implements IDfSearchTypeAssistant
{
    private static final String[] OP_LABELS = {
        "", "=", "<>", ">", "<", ">=", "<=", "begins with", "contains", "does not contain", "ends with",
        "in", "not in", "between", "is null", "is not null"
    };
    private static final int[] STRING_OPS = {8, 1, 2, 7, 10, 9, 11, 12, 14, 15};
    private static final int[] NUMBER_OPS = {1, 2, 3, 4, 5, 6, 13, 11, 12, 14, 15};
    private static final int[] TIME_OPS = {5, 6, 1, 2, 3, 4, 13, 14, 15};
    private static final int[] BOOLEAN_OPS = {1, 2};
    private static final int[] ID_OPS = {1, 2, 11, 12, 14, 15};

    private final DfSearchService m_service;
    private final String m_docbase;
    private final String m_typeName;

    public DfSearchTypeAssistant(DfSearchService service, String docbase, String typeName)
    {
        m_service = service;
        m_docbase = docbase;
        m_typeName = typeName;
    }

    public String getTypeName()
    {
        return m_typeName;
    }

    /** The type of the repository (read through a session that is given back at once). */
    public IDfType getType() throws DfException
    {
        IDfSession session = m_service.getSession(m_docbase);
        try
        {
            IDfType type = session.getType(m_typeName);
            if (type == null)
                throw new DfException("The type " + m_typeName + " does not exist in " + m_docbase + ".");
            return type;
        }
        finally
        {
            m_service.release(session);
        }
    }

    public String getTypeLabel() throws DfException
    {
        String label = getType().getDescription();
        return (label != null && label.length() > 0) ? label : m_typeName;
    }

    public IDfEnumeration getAttributeNames() throws DfException
    {
        IDfType type = getType();
        List names = new ArrayList();
        for (int i = 0; i < type.getTypeAttrCount(); i++)
            names.add(type.getTypeAttrNameAt(i));
        return new DfEnumeration(names);
    }

    public String getDefaultAttribute() throws DfException
    {
        IDfType type = getType();
        if (type.findTypeAttrIndex("object_name") >= 0)
            return "object_name";
        return type.getTypeAttrCount() > 0 ? type.getTypeAttrNameAt(0) : null;
    }

    public boolean hasAttribute(String attrName) throws DfException
    {
        return attrName != null && getType().findTypeAttrIndex(attrName) >= 0;
    }

    /** The label of the attribute in the type description, else its name. */
    public String getAttributeLabel(String attrName) throws DfException
    {
        IDfSession session = m_service.getSession(m_docbase);
        try
        {
            IDfTypedObject info = session.getTypeDescription(m_typeName, attrName, null, null);
            if (info != null && info.hasAttr("label_text"))
            {
                String label = info.getString("label_text");
                if (label != null && label.length() > 0)
                    return label;
            }
        }
        catch (DfException e)
        {
            // no description: the name is shown
        }
        finally
        {
            m_service.release(session);
        }
        return attrName;
    }

    public int getAttrDataType(String attrName) throws DfException
    {
        return getType().getTypeAttrDataType(attrName);
    }

    public boolean isAttributeRepeated(String attrName) throws DfException
    {
        return getType().isTypeAttrRepeating(attrName);
    }

    private int[] opsFor(String attrName) throws DfException
    {
        switch (getAttrDataType(attrName))
        {
        case IDfType.DF_BOOLEAN:
            return BOOLEAN_OPS;
        case IDfType.DF_INTEGER:
        case IDfType.DF_DOUBLE:
            return NUMBER_OPS;
        case IDfType.DF_TIME:
            return TIME_OPS;
        case IDfType.DF_ID:
            return ID_OPS;
        default:
            return STRING_OPS;
        }
    }

    public IDfEnumeration getSearchOps(String attrName) throws DfException
    {
        int[] ops = opsFor(attrName);
        List list = new ArrayList();
        for (int i = 0; i < ops.length; i++)
            list.add(String.valueOf(ops[i]));
        return new DfEnumeration(list);
    }

    public String getSearchOpLabel(String attrName, String searchOp)
    {
        try
        {
            int op = Integer.parseInt(searchOp);
            if (op > 0 && op < OP_LABELS.length)
                return OP_LABELS[op];
        }
        catch (NumberFormatException e)
        {
            // not a code: shown as it is
        }
        return searchOp;
    }

    public String getDefaultSearchOp(String attrName) throws DfException
    {
        return String.valueOf(opsFor(attrName)[0]);
    }

    /** The types of the repository keep no default values: null. */
    public String getDefaultValue(String attrName)
    {
        return null;
    }

    private IDfValidator getValidator() throws DfException
    {
        return getType().getTypeValidator(null, null);
    }

    public boolean hasValueAssistance(String attrName) throws DfException
    {
        IDfValidator validator = getValidator();
        return validator != null && validator.hasValueAssistance(attrName);
    }

    public boolean hasValueAssistanceDependencies(String attrName) throws DfException
    {
        IDfValidator validator = getValidator();
        if (validator == null)
            return false;
        IDfProperties deps = validator.getValueAssistanceDependencies(attrName);
        return deps != null && deps.getCount() > 0;
    }

    public IDfValueAssistance getValueAssistance(String attrName) throws DfException
    {
        IDfValidator validator = getValidator();
        return validator == null ? null : validator.getValueAssistance(attrName, null);
    }

    /** The value assistance of the attribute, given the values the other conditions of the set give. */
    public IDfValueAssistance getValueAssistance(IDfExpressionSet expressions, IDfAttrExpression attrExpression) throws DfException
    {
        IDfValidator validator = getValidator();
        if (validator == null)
            return null;
        IDfProperties values = new DfProperties();
        if (expressions instanceof DfExpressionSet)
        {
            List list = ((DfExpressionSet) expressions).getExpressionList();
            for (int i = 0; i < list.size(); i++)
            {
                Object e = list.get(i);
                if (e instanceof DfSimpleAttrExpression && e != attrExpression
                    && ((DfSimpleAttrExpression) e).getValue() != null)
                    values.putString(((DfSimpleAttrExpression) e).getAttrName(), ((DfSimpleAttrExpression) e).getValue());
            }
        }
        return validator.getValueAssistance(attrExpression.getAttrName(), values);
    }
}
