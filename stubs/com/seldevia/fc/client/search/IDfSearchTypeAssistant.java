// Stand-in for the repository client library (search): what the search screens need to know about an object type: attributes, labels, search operations.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;

public interface IDfSearchTypeAssistant
{
    public String getTypeName();

    public String getTypeLabel() throws DfException;

    public IDfType getType() throws DfException;

    /** The attribute names (String). */
    public IDfEnumeration getAttributeNames() throws DfException;

    public String getDefaultAttribute() throws DfException;

    public boolean hasAttribute(String attrName) throws DfException;

    public String getAttributeLabel(String attrName) throws DfException;

    public int getAttrDataType(String attrName) throws DfException;

    public boolean isAttributeRepeated(String attrName) throws DfException;

    /** The search operation codes (String) that apply to the attribute. */
    public IDfEnumeration getSearchOps(String attrName) throws DfException;

    public String getSearchOpLabel(String attrName, String searchOp) throws DfException;

    public String getDefaultSearchOp(String attrName) throws DfException;

    public String getDefaultValue(String attrName) throws DfException;

    public boolean hasValueAssistance(String attrName) throws DfException;

    public boolean hasValueAssistanceDependencies(String attrName) throws DfException;

    public IDfValueAssistance getValueAssistance(String attrName) throws DfException;

    public IDfValueAssistance getValueAssistance(IDfExpressionSet expressions, IDfAttrExpression attrExpression) throws DfException;
}
