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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DfExtensionRegistry
{
    /** The repository types only this area uses: {type, super type, "attr type [repeating]"...}, super types first. */
    private static final List<String[]> TYPE_DECLARATIONS = new ArrayList<String[]>();
    /** Attributes of standard types this area reads and writes: {type, null, "attr type [repeating]"...}. */
    private static final List<String[]> STANDARD_ATTRIBUTES = new ArrayList<String[]>();
    private static final Map<String, String> SUPER_TYPES = new HashMap<String, String>();

    private static void declareType(String type, String superType, String... attrs)
    {
        String[] decl = new String[attrs.length + 2];
        decl[0] = type;
        decl[1] = superType;
        System.arraycopy(attrs, 0, decl, 2, attrs.length);
        TYPE_DECLARATIONS.add(decl);
        SUPER_TYPES.put(type, superType);
    }

    private static void standardAttributes(String type, String... attrs)
    {
        String[] decl = new String[attrs.length + 2];
        decl[0] = type;
        decl[1] = null;
        System.arraycopy(attrs, 0, decl, 2, attrs.length);
        STANDARD_ATTRIBUTES.add(decl);
    }

    static
    {
        // application manager
        declareType("dm_application", "dm_sysobject", "app_type string", "special_app string", "def_alias_set_id id");
        declareType("dmc_app_ref", "dm_sysobject", "application_id id", "application_obj_id id", "element_kind integer",
            "special_app string", "upgrade_option integer", "owner_alias string");
        // process engine
        declareType("dmc_sdt", "dm_sysobject", "attr_name string repeating", "attr_type integer repeating",
            "attr_repeating boolean repeating");
        standardAttributes("dm_process", "param_name string repeating", "param_type integer repeating",
            "param_value string repeating", "param_form_id id", "var_name string repeating", "var_type integer repeating",
            "var_sdt_name string repeating", "act_group_name string repeating", "act_group_id string repeating",
            "r_definition_state integer");
        standardAttributes("dm_activity", "a_form_template_id id repeating", "visible_var_name string repeating",
            "act_group_id id");
        standardAttributes("dm_workflow", "process_id id", "a_process_data string", "supervisor_name string",
            "r_creator_name string", "r_start_date time", "r_runtime_state integer");
        standardAttributes("dmi_workitem", "r_workflow_id id", "r_act_def_id id", "r_act_seqno integer", "r_priority integer",
            "r_runtime_state integer", "r_performer_name string", "r_due_date time", "a_wq_name string",
            "a_wq_doc_profile string", "a_wq_skill_level integer");
        standardAttributes("dmi_queue_item", "name string", "item_id id", "item_type string", "router_id id",
            "delete_flag boolean", "dequeued_date time");
        standardAttributes("dmi_package", "r_workflow_id id", "r_package_name string", "r_component_id id repeating",
            "r_note_writer string repeating", "a_note_text string repeating", "a_note_date time repeating",
            "r_note_flag integer repeating", "a_note_seqno integer repeating");
        declareType("dmi_wf_attachment", null, "r_workflow_id id", "r_component_id id");
        standardAttributes("dmi_wf_timer", "r_workflow_id id", "r_timer time");
        standardAttributes("dmc_module", "a_interfaces string repeating");
        standardAttributes("dm_group", "group_name string", "group_class string", "users_names string repeating",
            "groups_names string repeating");
        // forms
        declareType("dm_xfm_form", "dm_document", "definition_state integer", "schema_id id", "default_instance_id id",
            "target_type string", "template_type string");
        declareType("dm_xfm_schema", "dm_document", "storage_option integer");
        declareType("dm_xfm_instance", "dm_document", "template_id id");
        declareType("dmc_xfm_adaptor_config", "dm_sysobject", "adaptor_class string", "property_name string repeating",
            "property_value string repeating");
        // records
        declareType("dmc_rm_formal_record", "dm_document", "form_template_id id", "source_document_id id repeating");
        declareType("rm_record_rel", "dm_relation", "relationship_type string");
        declareType("dmc_prm_library_request", "dm_sysobject", "current_state integer", "contact_method string",
            "requestor_id id", "note string", "phone_number string", "requested_date time", "send_all_together boolean",
            "shipping_location id", "shipping_preference string", "target_id id repeating", "pending_target_id id repeating",
            "reserved_target_id id repeating");
        declareType("dmc_prm_system_defaults", "dm_sysobject", "request_date_offset integer");
        declareType("dmc_rps_contact", "dm_sysobject", "user_id id", "address_id id", "phone_number string repeating");
        declareType("dmc_dar", "dm_sysobject");
        standardAttributes("dm_sysobject", "r_aspect_name string repeating");
        standardAttributes("dmr_containment", "parent_id id", "component_id id");
        declareType("dm_client_rights", "dm_sysobject", "client_id string");
        standardAttributes("dmi_dd_type_info", "type_name string", "label_text string", "nls_key string");
        standardAttributes("dmi_dd_attr_info", "type_name string", "attr_name string", "nls_key string",
            "map_data_string string repeating", "map_display_string string repeating");
        // administration
        standardAttributes("dm_type", "name string", "super_name string", "start_pos integer", "attr_name string repeating",
            "attr_type integer repeating", "attr_length integer repeating", "attr_repeating boolean repeating",
            "type_category integer", "shared_parent_name string");
        standardAttributes("dmi_type_info", "r_type_name string", "default_group string", "default_storage string",
            "acl_name string", "acl_domain string");
    }

    public static List<String[]> typeDeclarations()
    {
        return Collections.unmodifiableList(TYPE_DECLARATIONS);
    }

    public static List<String[]> standardAttributes()
    {
        return Collections.unmodifiableList(STANDARD_ATTRIBUTES);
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
