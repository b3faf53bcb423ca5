// Stand-in for the service libraries: the list of services, modules and repository types served by the stand-ins.
package com.seldevia.services;

import com.seldevia.services.preset.PresetService;
import com.seldevia.services.workflow.impl.Inbox;
import com.seldevia.services.workflow.impl.ReportBuilder;
import com.seldevia.services.workflow.impl.StartWorkflow;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.services.workflow.startworkflow.IStartWorkflow;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueCategory;
import com.seldevia.services.workqueue.IWorkQueueDocProfile;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueuePolicy;
import com.seldevia.services.workqueue.IWorkQueueSkillInfo;
import com.seldevia.services.workqueue.IWorkQueueUserProfile;
import com.seldevia.services.workqueue.impl.CategoryImpl;
import com.seldevia.services.workqueue.impl.DocProfileImpl;
import com.seldevia.services.workqueue.impl.PolicyImpl;
import com.seldevia.services.workqueue.impl.SkillInfoImpl;
import com.seldevia.services.workqueue.impl.UserProfileImpl;
import com.seldevia.services.workqueue.impl.WorkQueueImpl;
import com.seldevia.services.workqueue.impl.WorkQueueMgmt;

/**
 * Registers each service stand-in under the names the screens use, the repository types of the services and the
 * attributes of standard types they use.
 */
final class Registrations
{
    private Registrations()
    {
    }

    static void registerAll()
    {
        presets();
        workflow();
        workQueues();
    }

    private static void presets()
    {
        ServiceRegistry.registerService(PresetService.class.getName(), PresetService.class);
        ServiceRegistry.declareType("dmc_preset_package", "dm_sysobject",
            "item_keys string repeating", "item_targets string repeating", "item_ops integer repeating",
            "item_data string repeating", "scope_names string repeating", "scope_values string repeating",
            "scope_descriptors string repeating", "last_auth_repository string", "last_modifier_repository string",
            "lock_owner string");
        ServiceRegistry.declareType("dmc_preset_info", "dm_sysobject",
            "preset_package_name string", "preset_location string");
    }

    private static void workflow()
    {
        ServiceRegistry.registerService(IInbox.class.getName(), Inbox.class);
        ServiceRegistry.registerService(IStartWorkflow.class.getName(), StartWorkflow.class);
        ServiceRegistry.registerService(IWorkflowReportBuilder.class.getName(), ReportBuilder.class);
        ServiceRegistry.standardAttributes("dm_process", "r_definition_state integer", "r_act_name string repeating",
            "r_act_def_id id repeating", "r_act_type integer repeating", "r_link_name string repeating",
            "r_link_src_act string repeating", "r_link_src_port string repeating", "r_link_dest_act string repeating",
            "r_link_dest_port string repeating");
        ServiceRegistry.standardAttributes("dm_activity", "performer_type integer", "performer_name string repeating",
            "r_port_name string repeating", "r_port_type string repeating", "r_package_name string repeating",
            "r_package_type string repeating", "r_package_label string repeating", "r_package_flag string repeating",
            "a_form_template_id id repeating", "a_form_for_properties string repeating", "sign_off_required boolean",
            "repeatable_invoke boolean", "transition_type integer", "control_flag integer", "task_subject string",
            "instructions string", "act_priority integer", "a_sequential boolean", "a_launch_package string");
        ServiceRegistry.standardAttributes("dm_workflow", "object_name string", "process_id id", "supervisor_name string",
            "r_creator_name string", "r_start_date time", "r_runtime_state integer", "r_act_name string repeating",
            "r_act_seqno integer repeating", "r_act_state integer repeating", "r_act_def_id id repeating",
            "r_pre_timer time repeating", "r_post_timer time repeating", "a_perf_act_name string repeating",
            "a_perf_name string repeating", "a_process_data string");
        ServiceRegistry.standardAttributes("dmi_workitem", "r_workflow_id id", "r_act_def_id id", "r_act_seqno integer",
            "r_performer_name string", "r_runtime_state integer", "r_queue_item_id id", "r_creation_date time",
            "r_due_date time", "r_end_date time", "r_sign_off_req boolean", "r_output_port string repeating",
            "a_finish_action integer", "a_user_cost double", "a_user_time integer", "a_wq_name string");
        ServiceRegistry.standardAttributes("dmi_queue_item", "name string", "item_id id", "router_id id", "event string",
            "item_name string", "item_type string", "task_name string", "task_subject string", "task_number integer",
            "task_state string", "task_type integer", "priority integer", "sent_by string", "date_sent time",
            "due_date time", "content_type string", "message string", "instruction_page string",
            "sign_off_required boolean", "delete_flag boolean", "dequeued_by string", "dequeued_date time",
            "next_tasks_type integer", "a_next_tasks string repeating", "a_previous_tasks string repeating",
            "a_wq_name string", "a_wq_flag string", "a_wq_doc_profile string", "a_held_by string");
        ServiceRegistry.standardAttributes("dmi_package", "r_workflow_id id", "r_act_seqno integer", "r_package_name string",
            "r_package_type string", "r_component_id id repeating", "r_note_writer string repeating",
            "a_note_text string repeating", "a_note_date time repeating", "r_note_flag integer repeating",
            "a_note_seqno integer repeating", "a_pkg_present boolean");
        ServiceRegistry.standardAttributes("dmi_wf_attachment", "r_workflow_id id", "r_component_id id",
            "r_component_name string", "r_component_type string");
        ServiceRegistry.standardAttributes("dm_audittrail", "event_name string", "audited_obj_id id", "id_1 id",
            "user_name string", "time_stamp time", "string_1 string", "string_2 string", "string_3 string",
            "string_4 string", "string_5 string");
    }

    private static void workQueues()
    {
        ServiceRegistry.registerService(IWorkQueueMgmt.class.getName(), WorkQueueMgmt.class);
        ServiceRegistry.declareType("dmc_workqueue_category", "dm_folder");
        ServiceRegistry.bindType("dmc_workqueue_category", CategoryImpl.class, IWorkQueueCategory.class);
        ServiceRegistry.declareType("dmc_workqueue", "dm_sysobject", "wq_name string", "wq_category_id id",
            "wq_policy_id id", "wq_manager string", "skill_info_ids id repeating");
        ServiceRegistry.bindType("dmc_workqueue", WorkQueueImpl.class, IWorkQueue.class);
        ServiceRegistry.declareType("dmc_workqueue_policy", "dm_sysobject", "policy_name string",
            "policy_threshold integer", "policy_max_priority integer", "policy_init_priority integer",
            "policy_incr_priority integer", "policy_percent_qc integer", "policy_priority_module string");
        ServiceRegistry.bindType("dmc_workqueue_policy", PolicyImpl.class, IWorkQueuePolicy.class);
        ServiceRegistry.declareType("dmc_workqueue_doc_profile", "dm_sysobject", "doc_profile_name string",
            "wq_name string repeating", "wq_policy_id id repeating");
        ServiceRegistry.bindType("dmc_workqueue_doc_profile", DocProfileImpl.class, IWorkQueueDocProfile.class);
        ServiceRegistry.declareType("dmc_wq_skill_info", "dm_sysobject", "skill_name string", "skill_description string",
            "skill_type integer", "skill_operator integer", "multiple_select boolean", "valid_values string repeating",
            "display_text string repeating");
        ServiceRegistry.bindType("dmc_wq_skill_info", SkillInfoImpl.class, IWorkQueueSkillInfo.class);
        ServiceRegistry.declareType("dmc_workqueue_user_profile", "dm_sysobject", "user_name string",
            "workqueue_name string repeating", "doc_profile_name string repeating", "skill_level integer repeating",
            "skill_info_ids id repeating", "skill_values string repeating", "skill_display_values string repeating");
        ServiceRegistry.bindType("dmc_workqueue_user_profile", UserProfileImpl.class, IWorkQueueUserProfile.class);
        ServiceRegistry.declareType("dmc_wq_task_skill", "dm_sysobject", "workitem_id id", "skill_info_id id");
        ServiceRegistry.declareType("dmc_wq_user_skill", "dm_sysobject", "user_name string", "skill_info_id id",
            "skill_values string repeating", "skill_display_values string repeating");
    }
}
