// Stand-in helper (own code): one entry point through which the repository client hands out the services/modules
// and the extended repository objects of the maker-library stand-ins in this area (process lists, records, forms,
// administration). Same contract as the services' ServiceRegistry: unknown names give null, unknown types the
// object itself.
package com.seldevia.tools.util;

import com.seldevia.bpm.impl.BpmObjects;
import com.seldevia.bpm.impl.DfInstanceListFactory;
import com.seldevia.bpm.impl.DfProcessListFactory;
import com.seldevia.bpm.impl.DfTaskListFactory;
import com.seldevia.bpm.instancelist.IInstanceListFactory;
import com.seldevia.bpm.processlist.IProcessListFactory;
import com.seldevia.bpm.tasklist.ITaskListFactory;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.records.impl.DfContactService;
import com.seldevia.records.impl.DfFormalRecordService;
import com.seldevia.records.impl.DfLibraryService;
import com.seldevia.records.impl.RecordObjects;
import com.seldevia.records.prm.ILibraryService;
import com.seldevia.records.prm.IPrmSystemDefaults;
import com.seldevia.records.rm.IFormalRecordService;
import com.seldevia.records.rps.IContactService;

import java.util.HashMap;
import java.util.Map;

public final class DfExtensionRegistry
{
    /** Super types of the repository types only this area uses. */
    private static final Map<String, String> SUPER_TYPES = new HashMap<String, String>();
    static
    {
        SUPER_TYPES.put("dmc_app_ref", "dm_sysobject");
        SUPER_TYPES.put("dmc_sdt", "dm_sysobject");
        SUPER_TYPES.put("dmc_xfm_form", "dm_document");
        SUPER_TYPES.put("dmc_xfm_schema", "dm_document");
        SUPER_TYPES.put("dmc_xfm_instance", "dm_document");
        SUPER_TYPES.put("dmc_xfm_adaptor_config", "dm_sysobject");
        SUPER_TYPES.put("dmc_prm_library_request", "dm_sysobject");
        SUPER_TYPES.put("dmc_prm_system_defaults", "dm_sysobject");
        SUPER_TYPES.put("dmc_rps_contact", "dm_sysobject");
        SUPER_TYPES.put("dmc_rm_formal_record", "dm_document");
        SUPER_TYPES.put("rm_record_rel", "dm_relation");
    }

    private DfExtensionRegistry()
    {
    }

    private static final String[] SERVICES = {ITaskListFactory.class.getName(), IInstanceListFactory.class.getName(),
        IProcessListFactory.class.getName(), IFormalRecordService.class.getName(), ILibraryService.class.getName(),
        IPrmSystemDefaults.class.getName(), IContactService.class.getName()};

    public static boolean isKnown(String name)
    {
        for (String service : SERVICES)
        {
            if (service.equals(name))
                return true;
        }
        return false;
    }

    public static Object newService(String name, IDfSessionManager sessionManager, String docbase) throws DfException
    {
        if (name.equals(ITaskListFactory.class.getName()))
            return new DfTaskListFactory(sessionManager);
        if (name.equals(IInstanceListFactory.class.getName()))
            return new DfInstanceListFactory(sessionManager, docbase);
        if (name.equals(IProcessListFactory.class.getName()))
            return new DfProcessListFactory(sessionManager, docbase);
        if (name.equals(IFormalRecordService.class.getName()))
            return new DfFormalRecordService(sessionManager, docbase);
        if (name.equals(ILibraryService.class.getName()) || name.equals(IPrmSystemDefaults.class.getName()))
            return new DfLibraryService(sessionManager, docbase);
        if (name.equals(IContactService.class.getName()))
            return new DfContactService(sessionManager, docbase);
        return null;
    }

    public static Object wrap(Object object) throws DfException
    {
        if (!(object instanceof IDfPersistentObject))
            return object;
        IDfPersistentObject po = (IDfPersistentObject) object;
        String type = po.getType().getName();
        if (BpmObjects.isKnownType(type))
            return BpmObjects.wrap(po);
        if (com.seldevia.xforms.docbase.impl.FormObjects.isKnownType(type))
            return com.seldevia.xforms.docbase.impl.FormObjects.wrap(po, type);
        if (RecordObjects.isKnownType(type))
            return RecordObjects.wrap(po, type);
        return object;
    }

    public static String superTypeOf(String typeName)
    {
        return SUPER_TYPES.get(typeName);
    }
}
