// Stand-in for the service libraries: the list of services, modules and repository types served by the stand-ins.
package com.seldevia.services;

import com.seldevia.fc.client.search.IDfSearchStoreService;
import com.seldevia.fc.client.search.IDfSmartList;
import com.seldevia.fc.client.search.impl.DfSearchStoreService;
import com.seldevia.fc.client.search.impl.DfSmartListImpl;
import com.seldevia.services.cluster.IClusterManager;
import com.seldevia.services.cluster.impl.ClusterManager;
import com.seldevia.services.collaboration.IAttachmentsManager;
import com.seldevia.services.collaboration.IAttachmentsManager2;
import com.seldevia.services.collaboration.ICalendarEventObject;
import com.seldevia.services.collaboration.ICalendarManager;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IDataTableImport;
import com.seldevia.services.collaboration.IDataTableManager;
import com.seldevia.services.collaboration.IDataTableRow;
import com.seldevia.services.collaboration.IDataTableRowObject;
import com.seldevia.services.collaboration.INotePage;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.services.collaboration.IRoom2;
import com.seldevia.services.collaboration.IRoomInvite;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.collaboration.impl.AttachmentsManager;
import com.seldevia.services.collaboration.impl.CalendarEventImpl;
import com.seldevia.services.collaboration.impl.CalendarManager;
import com.seldevia.services.collaboration.impl.CommentImpl;
import com.seldevia.services.collaboration.impl.CommentManager;
import com.seldevia.services.collaboration.impl.CsvImport;
import com.seldevia.services.collaboration.impl.DataTableImpl;
import com.seldevia.services.collaboration.impl.DataTableManager;
import com.seldevia.services.collaboration.impl.DataTableRowImpl;
import com.seldevia.services.collaboration.impl.NotePageImpl;
import com.seldevia.services.collaboration.impl.RoomImpl;
import com.seldevia.services.collaboration.impl.TopicImpl;
import com.seldevia.services.cts.df.transform.ICTSAddJobService;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IProfileService;
import com.seldevia.services.dam.df.transform.impl.CTSAddJobService;
import com.seldevia.services.dam.df.transform.impl.CTSService;
import com.seldevia.services.dam.df.transform.impl.ProfileService;
import com.seldevia.services.foldercontent.IFolderContentFactory;
import com.seldevia.services.foldercontent.impl.FolderContentFactory;
import com.seldevia.services.imaging.annotationservice.IAnnotationService;
import com.seldevia.services.imaging.impl.AnnotationService;
import com.seldevia.services.imaging.impl.PageAccess;
import com.seldevia.services.imaging.impl.PageModification;
import com.seldevia.services.imaging.pageaccess.IPageAccess;
import com.seldevia.services.imaging.pagemodification.IPageModification;
import com.seldevia.services.irm.IIRMService;
import com.seldevia.services.irm.IIRMProfile;
import com.seldevia.services.irm.IIRMServer;
import com.seldevia.services.irm.impl.IRMProfileImpl;
import com.seldevia.services.irm.impl.IRMServerImpl;
import com.seldevia.services.irm.impl.IRMService;
import com.seldevia.services.members.IUnlistedUserManager;
import com.seldevia.services.members.impl.UnlistedUserManager;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageService;
import com.seldevia.services.message.impl.MessageArchiveImpl;
import com.seldevia.services.message.impl.MessageService;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.services.richtext.impl.RichTextManager;
import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.services.searchtemplates.ISearchTemplateService;
import com.seldevia.services.searchtemplates.impl.PersistentTemplateImpl;
import com.seldevia.services.searchtemplates.impl.SearchTemplateService;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.services.subscriptions.impl.Subscriptions;
import com.seldevia.services.workflow.impl.Inbox;
import com.seldevia.services.workflow.impl.ReportBuilder;
import com.seldevia.services.workflow.impl.StartWorkflow;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.services.workflow.startworkflow.IStartWorkflow;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarMgmt;
import com.seldevia.services.workflowcalendar.impl.WorkflowCalendarMgmt;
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
import com.seldevia.services.xforms.IFormService;
import com.seldevia.services.xforms.IPrintFormService;
import com.seldevia.services.xforms.IWebFormTemplateService;
import com.seldevia.services.xforms.impl.FormService;
import com.seldevia.services.xforms.impl.PrintFormService;
import com.seldevia.services.xforms.impl.WebFormTemplateService;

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
        workflowCalendars();
        collaboration();
        richText();
        subscriptions();
        searchTemplates();
        messages();
        imaging();
        others();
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
            "a_wq_name string", "a_wq_flag string", "a_wq_doc_profile string", "a_held_by string", "source_docbase string",
            "source_event id");
        ServiceRegistry.standardAttributes("dmi_package", "r_workflow_id id", "r_act_seqno integer", "r_package_name string",
            "r_package_type string", "r_component_id id repeating", "r_note_writer string repeating",
            "a_note_text string repeating", "a_note_date time repeating", "r_note_flag integer repeating",
            "a_note_seqno integer repeating", "a_pkg_present boolean", "a_pkg_manufactured boolean");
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

    private static void workflowCalendars()
    {
        ServiceRegistry.registerService(IWorkflowCalendarMgmt.class.getName(), WorkflowCalendarMgmt.class);
        // dmc_calendar / dmc_calendar_event are declared with the collaboration types
        ServiceRegistry.standardAttributes("dm_process", "calendar_id id");
    }

    private static void collaboration()
    {
        ServiceRegistry.registerService(ICommentManager.class.getName(), CommentManager.class);
        ServiceRegistry.registerService(ICalendarManager.class.getName(), CalendarManager.class);
        ServiceRegistry.registerService(IDataTableManager.class.getName(), DataTableManager.class);
        ServiceRegistry.registerService(IDataTableImport.class.getName() + ".csv", CsvImport.class);
        ServiceRegistry.registerService(IAttachmentsManager.class.getName(), AttachmentsManager.class);
        ServiceRegistry.registerService(IAttachmentsManager2.class.getName(), AttachmentsManager.class);
        ServiceRegistry.registerService(IUnlistedUserManager.class.getName(), UnlistedUserManager.class);
        ServiceRegistry.standardAttributes("dm_sysobject", "a_extended_properties string repeating");
        ServiceRegistry.standardAttributes("dm_user", "restricted_folder_ids id repeating");

        ServiceRegistry.declareType("dmc_topic", "dm_sysobject", "is_disabled boolean", "last_update_modtag integer");
        ServiceRegistry.bindType("dmc_topic", TopicImpl.class, ITopic.class);
        ServiceRegistry.declareType("dmc_readcomment", null, "topic_id id", "user_name string", "topic_viewed_modtag integer");
        ServiceRegistry.declareType("dmc_comment", "dm_sysobject", "comment_topic_id id", "parent_id id");
        ServiceRegistry.bindType("dmc_comment", CommentImpl.class, IComment.class);
        ServiceRegistry.declareType("dmc_notepage", "dm_document");
        ServiceRegistry.bindType("dmc_notepage", NotePageImpl.class, INotePage.class);

        ServiceRegistry.declareType("dmc_room", "dm_folder", "is_public boolean", "default_owner_permit integer",
            "default_owner_xpermit string", "default_contrib_permit integer", "default_contrib_xpermit string",
            "only_owners_ungovern boolean", "banner_id id", "visited_by string repeating",
            "default_permit_accessor string repeating", "default_permit_type integer repeating",
            "default_permit_value string repeating");
        ServiceRegistry.bindType("dmc_room", RoomImpl.class, IRoom.class, IRoom2.class, IRoomMembership.class, IRoomInvite.class);

        ServiceRegistry.declareType("dmc_calendar", "dm_folder");
        ServiceRegistry.declareType("dmc_calendar_event", "dm_sysobject", "start_date time", "end_date time",
            "date_only boolean", "location string", "attendees string repeating", "rec_frequency string",
            "rec_interval integer", "rec_days_of_week integer repeating", "rec_day_positions integer repeating",
            "rec_days_of_month integer repeating", "rec_count integer", "rec_end_date time",
            "event_kind string", "event_group_id id", "day_of_week integer");
        ServiceRegistry.bindType("dmc_calendar_event", CalendarEventImpl.class, ICalendarEventObject.class);

        ServiceRegistry.declareType("dmc_datatable", "dm_folder", "row_type string", "title_col string",
            "col_ids string repeating", "col_names string repeating", "col_types integer repeating",
            "col_choices string repeating", "col_multi boolean repeating", "col_members string repeating",
            "col_defaults string repeating", "col_policies id repeating", "settings_user string repeating",
            "settings_cols string repeating");
        ServiceRegistry.bindType("dmc_datatable", DataTableImpl.class, IDataTable.class);
        ServiceRegistry.declareType("dmc_datatable_row", "dm_sysobject");
        ServiceRegistry.bindType("dmc_datatable_row", DataTableRowImpl.class, IDataTableRow.class, IDataTableRowObject.class);
    }

    private static void richText()
    {
        ServiceRegistry.registerService(IRichTextManager.class.getName(), RichTextManager.class);
        ServiceRegistry.declareType(RichTextManager.TYPE, "dm_sysobject", "rt_object_id id", "rt_property string",
            "rt_image_ext string repeating", "rt_anchor_ids id repeating");
    }

    private static void subscriptions()
    {
        ServiceRegistry.registerService(ISubscriptions.class.getName(), Subscriptions.class);
    }

    private static void searchTemplates()
    {
        ServiceRegistry.registerService(ISearchTemplateService.class.getName(), SearchTemplateService.class);
        ServiceRegistry.declareType("dm_search_template", "dm_sysobject", "is_private boolean",
            "free_constraint_ids string repeating");
        ServiceRegistry.bindType("dm_search_template", PersistentTemplateImpl.class, IPersistentSearchTemplate.class);
        // saved searches (search stand-in of the repository client)
        ServiceRegistry.registerService(IDfSearchStoreService.class.getName(), DfSearchStoreService.class);
        ServiceRegistry.bindType("dm_smart_list", DfSmartListImpl.class, IDfSmartList.class);
    }

    private static void messages()
    {
        ServiceRegistry.registerService(IMessageService.class.getName(), MessageService.class);
        ServiceRegistry.declareType("dm_message_archive", "dm_document", "message_id string", "message_subject string",
            "from_addr string repeating", "to_addr string repeating", "cc_addr string repeating", "sent_date time",
            "receive_date time", "importance string", "attachment_count integer", "attachment_names string repeating",
            "attachment_formats string repeating");
        ServiceRegistry.bindType("dm_message_archive", MessageArchiveImpl.class, IMessageArchive.class);
    }

    private static void imaging()
    {
        ServiceRegistry.registerService(IPageAccess.class.getName(), PageAccess.class);
        ServiceRegistry.registerService(IAnnotationService.class.getName(), AnnotationService.class);
        ServiceRegistry.registerService("PageModificationModule", PageModification.class);
        ServiceRegistry.registerService(IPageModification.class.getName(), PageModification.class);
        ServiceRegistry.declareType("dmc_annotation", "dm_document", "annotated_id id", "annotation_user string",
            "annotation_format string", "aggregated boolean");
    }

    private static void others()
    {
        ServiceRegistry.registerService(IClusterManager.class.getName(), ClusterManager.class);
        ServiceRegistry.registerService(IFolderContentFactory.class.getName(), FolderContentFactory.class);
        ServiceRegistry.registerService(IIRMService.class.getName(), IRMService.class);
        ServiceRegistry.bindType("irm_server", IRMServerImpl.class, IIRMServer.class);
        ServiceRegistry.bindType("irm_profile", IRMProfileImpl.class, IIRMProfile.class);
        ServiceRegistry.registerService(ICTSService.class.getName(), CTSService.class);
        ServiceRegistry.registerService(IProfileService.class.getName(), ProfileService.class);
        ServiceRegistry.registerService(ICTSAddJobService.class.getName(), CTSAddJobService.class);
        ServiceRegistry.registerService(IFormService.class.getName(), FormService.class);
        ServiceRegistry.registerService(IPrintFormService.class.getName(), PrintFormService.class);
        ServiceRegistry.registerService(IWebFormTemplateService.class.getName(), WebFormTemplateService.class);
        ServiceRegistry.declareType("dm_xfm_instance", "dm_document");
    }
}
