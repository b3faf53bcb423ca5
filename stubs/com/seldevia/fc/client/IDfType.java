// Stand-in for the repository client library: an object type (dm_type) with its attribute definitions.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;

public interface IDfType extends IDfPersistentObject
{
    public static final int DF_BOOLEAN = 0;
    public static final int DF_INTEGER = 1;
    public static final int DF_STRING = 2;
    public static final int DF_ID = 3;
    public static final int DF_TIME = 4;
    public static final int DF_DOUBLE = 5;
    public static final int DF_UNDEFINED = 6;

    public String getName() throws DfException;

    public String getSuperName() throws DfException;

    public IDfType getSuperType() throws DfException;

    public String getDescription() throws DfException;

    public boolean isTypeOf(String typeName) throws DfException;

    public boolean isSubTypeOf(String typeName) throws DfException;

    public int getTypeAttrCount() throws DfException;

    public IDfAttr getTypeAttr(int index) throws DfException;

    public String getTypeAttrNameAt(int index) throws DfException;

    public int findTypeAttrIndex(String attrName) throws DfException;

    public int getTypeAttrDataType(String attrName) throws DfException;

    public int getTypeAttrDataTypeAt(int index) throws DfException;

    public int getTypeAttrLength(String attrName) throws DfException;

    public boolean isTypeAttrRepeating(String attrName) throws DfException;

    public boolean isTypeAttrRepeatingAt(int index) throws DfException;

    public IDfValidator getTypeValidator(IDfId policyId, String stateName) throws DfException;
}
