// Stand-in for the records-management library: what an object is to records management.
package com.seldevia.records.util;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfSysObjectInternal;
import com.seldevia.fc.common.DfException;

public class RecordUtil
{
    public static final String FORMAL_RECORD_TYPE = "dmc_rm_formal_record";

    /** Whether an aspect (e.g. a retention policy) is attached to the object. */
    public static boolean isAspectAttached(IDfSysObjectInternal object) throws DfException
    {
        com.seldevia.fc.client.IDfPersistentObject po = (com.seldevia.fc.client.IDfPersistentObject) object;
        return po.hasAttr("r_aspect_name") && po.getValueCount("r_aspect_name") > 0;
    }

    /** Whether the object is a formal record (of the formal record type or a sub type). */
    public static boolean isFormalRecord(IDfSysObject object) throws DfException
    {
        return DataDictionaryUtil.getSuperTypeList(object.getSession(), object.getType().getName()).contains(FORMAL_RECORD_TYPE);
    }
}
