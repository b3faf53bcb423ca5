// Stand-in for the records-management library: gives repository objects of the records types their interfaces.
package com.seldevia.records.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.records.IRecordRelation;
import com.seldevia.records.prm.ILibraryRequest;
import com.seldevia.records.rm.IFormalRecord;
import com.seldevia.records.rps.IContact;
import com.seldevia.records.util.DataDictionaryUtil;
import com.seldevia.records.util.RecordUtil;
import com.seldevia.tools.util.DfObjectExtension;

import java.util.List;

public final class RecordObjects
{
    private RecordObjects()
    {
    }

    public static boolean isKnownType(String typeName)
    {
        return typeName.startsWith("dmc_rm_") || typeName.startsWith("dmc_prm_") || typeName.startsWith("dmc_rps_")
            || "rm_record_rel".equals(typeName);
    }

    public static Object wrap(IDfPersistentObject object, String typeName) throws DfException
    {
        if ("rm_record_rel".equals(typeName))
            return DfObjectExtension.extend(object, IRecordRelation.class, new RecordRelationExtension(object));
        if ("dmc_prm_library_request".equals(typeName))
            return DfObjectExtension.extend(object, ILibraryRequest.class, new LibraryRequestExtension((IDfSysObject) object));
        if ("dmc_rps_contact".equals(typeName))
            return DfObjectExtension.extend(object, IContact.class, new ContactExtension((IDfSysObject) object));
        if (object instanceof IDfSysObject)
        {
            List supers = DataDictionaryUtil.getSuperTypeList(object.getSession(), typeName);
            if (supers.contains(RecordUtil.FORMAL_RECORD_TYPE))
                return DfObjectExtension.extend(object, IFormalRecord.class, new FormalRecordExtension((IDfSysObject) object));
        }
        return object;
    }
}
