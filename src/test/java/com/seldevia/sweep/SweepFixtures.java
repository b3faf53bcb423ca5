/*
 * Builds the repository data that a set of screen sweeps refer to and reports it as
 * "name=objectId" lines. An administrator session first creates the row type the data table needs.
 * A session of the test user then collects ids of existing objects and makes a folder, one object
 * per type in TYPES, an event, a data table with a row, a relation, spare documents and a process.
 * The process is then started on the Welcome document, and a new session finds its queue item. Any
 * failure ends the run as a RuntimeException.
 */
package com.seldevia.sweep;

import java.util.function.Function;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.startworkflow.IStartWorkflow;
import com.seldevia.services.workflow.startworkflow.IStartWorkflowConfig;

/**
 * Runs in the application (WebAppTestServer.inApplication), on repository "main" as tuser1: finds the
 * objects of the starting data the sweeps name and makes one object of each further type they need
 * (a calendar event, a data table with a row, a relation, a document checked out, documents for the screens that check out) and a started workflow with its task. Answer: "name=objectId" lines (the names the data files use
 * as ${name}).
 */
public final class SweepFixtures implements Function<String, Object>
{
    /** The types of which one object is made (in /tuser1 where it is a sysobject). */
    private static final String[] TYPES = {"dmc_workqueue", "dmc_workqueue_category", "dmc_workqueue_doc_profile",
        "dmc_workqueue_policy", "dmc_wq_skill_info", "dmc_notepage", "dmc_room", "dm_message_archive", "dmc_calendar",
        "dm_search_template", "dmc_prm_library_request", "dmc_rm_formal_record", "dm_smart_list",
        "dmc_preset_package", "dmc_topic", "dmc_richtext"};

    /** Where the objects made go. */
    private static final String FOLDER = "/tuser1/sweep";

    /**
     * The argument is ignored; the answer is the text built in ids, one line per entry.
     */
    public Object apply(String unused)
    {
        StringBuilder ids = new StringBuilder();
        try
        {
            IDfSessionManager admin = DfClient.getLocalClient().newSessionManager();
            admin.setIdentity("main", new DfLoginInfo("dmadmin", "dmadmin"));
            IDfSession adminSession = admin.getSession("main");
            try
            {
                // The type must exist before the data table names it as row_type and before a row
                // of it is made, and it is created in the administrator's session.
                dql(adminSession, "create type sweep_row (col_a string(64)) with supertype dmc_datatable_row publish");
            }
            finally
            {
                // Released before the user's session is opened; the two identities use separate
                // session managers.
                admin.release(adminSession);
            }
            IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
            manager.setIdentity("main", new DfLoginInfo("tuser1", "password"));
            IDfSession session = manager.getSession("main");
            IDfId process;
            String doc;
            try
            {
                // Objects of the starting data are looked up, not made; only their ids are
                // recorded.
                put(ids, "doc", session.getObjectByPath("/tuser1/Welcome"));
                put(ids, "folder", session.getObjectByPath("/tuser1/Projects"));
                put(ids, "cabinet", session.getObjectByPath("/tuser1"));
                put(ids, "user", session.getObjectByQualification("dm_user where user_name = 'tuser1'"));
                put(ids, "group", session.getObjectByQualification("dm_group where group_name = 'docu'"));
                put(ids, "role", session.getObjectByQualification("dm_group where group_name = 'managers'"));
                put(ids, "acl", session.getObjectByQualification("dm_acl where object_name = 'default_acl'"));
                put(ids, "format", session.getObjectByQualification("dm_format where name = 'crtext'"));
                put(ids, "type", session.getObjectByQualification("dm_type where name = 'dm_document'"));
                // Saved before the loop, because every sysobject made there links to FOLDER, which
                // is this folder's path.
                IDfSysObject folder = (IDfSysObject)session.newObject("dm_folder");
                folder.setObjectName("sweep");
                folder.link("/tuser1");
                folder.save();
                for (String type : TYPES)
                {
                    IDfPersistentObject object = session.newObject(type);
                    // Only sysobjects get a name and a folder; other types are saved unlinked but
                    // are still recorded under their type name.
                    if (object instanceof IDfSysObject)
                    {
                        ((IDfSysObject)object).setObjectName("sweep " + type);
                        ((IDfSysObject)object).link(FOLDER);
                    }
                    object.save();
                    put(ids, type, object);
                }
                // Kept as a string for the relation and for the workflow attachment made after
                // this session is released.
                doc = session.getObjectByPath("/tuser1/Welcome").getObjectId().getId();
                String template = session.getObjectByQualification("dm_document where folder('/Templates')").getObjectId().getId();
                // Links into the dmc_calendar object the loop made, named "sweep dmc_calendar", so
                // this must run after the loop.
                dql(session, "create dmc_calendar_event object set object_name = 'sweep event', set start_date = DATE(NOW), "
                    + "set end_date = DATE(NOW), link '" + FOLDER + "/sweep dmc_calendar'");
                dql(session, "create dmc_datatable object set object_name = 'sweep table', set row_type = 'sweep_row', link '" + FOLDER + "'");
                // Linked into the data table just created, and of the sweep_row type the
                // administrator created.
                dql(session, "create sweep_row object set object_name = 'sweep row', set col_a = 'a', link '" + FOLDER + "/sweep table'");
                // Joins the Welcome document, as parent, to the first document found under
                // /Templates, as child.
                dql(session, "create dm_relation object set relation_name = 'peer', set parent_id = '" + doc + "', set child_id = '" + template + "'");
                // DQL create does not hand back the object, so each object is found again by its
                // name to record its id.
                put(ids, "event", session.getObjectByQualification("dmc_calendar_event where object_name = 'sweep event'"));
                put(ids, "table", session.getObjectByQualification("dmc_datatable where object_name = 'sweep table'"));
                put(ids, "row", session.getObjectByQualification("sweep_row where object_name = 'sweep row'"));
                put(ids, "rel", session.getObjectByQualification("dm_relation where relation_name = 'peer'"));
                // Each name gives a document "sweep <name>" in FOLDER, recorded under the bare
                // name; e.g. xfer1 maps to the id of "sweep xfer1".
                for (String name : new String[] {"locked", "xfer1", "xfer2", "xfer3", "record1", "record2"})
                {
                    IDfSysObject spare = (IDfSysObject)session.newObject("dm_document");
                    spare.setObjectName("sweep " + name);
                    spare.link(FOLDER);
                    spare.save();
                    put(ids, name, spare);
                }
                ((IDfSysObject)session.getObjectByPath(FOLDER + "/sweep locked")).checkout();
                process = newProcess(session);
                // Appended directly, because newProcess returns an IDfId rather than an object.
                ids.append("process=").append(process.getId()).append('\n');
            }
            finally
            {
                manager.release(session);
            }

            // the process started once with the Welcome document: its workflow, task (queue item) and work item
            IStartWorkflow start = (IStartWorkflow)DfClient.getLocalClient().newService(IStartWorkflow.class.getName(), manager);
            IStartWorkflowConfig config = start.getConfig(process, "main");
            config.setWorkflowName("sweep workflow");
            DfList documents = new DfList();
            documents.append(new DfId(doc));
            // Package0 is the package name given to the Review activity in newProcess, so the
            // Welcome document fills that package.
            config.getAttachment("Package0").addDocuments(documents);
            IDfId workflow = start.startWorkflow(config);
            ids.append("wf=").append(workflow.getId()).append('\n');
            // A new session is taken, because the earlier one was released before the workflow was
            // started.
            session = manager.getSession("main");
            try
            {
                IDfQuery query = new DfQuery();
                query.setDQL("select r_object_id, item_id from dmi_queue_item where router_id = '" + workflow.getId() + "'");
                IDfCollection items = query.execute(session, IDfQuery.DF_READ_QUERY);
                // Only the first queue item of the workflow is used; if there is none, no task or
                // workitem line is written.
                if (items.next())
                {
                    ids.append("task=").append(items.getString("r_object_id")).append('\n');
                    ids.append("workitem=").append(items.getString("item_id")).append('\n');
                }
                items.close();
            }
            finally
            {
                manager.release(session);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return ids.toString();
    }

    private static void put(StringBuilder ids, String name, IDfPersistentObject object) throws Exception
    {
        // Appends one line: the name, "=", the object id and a newline.
        ids.append(name).append('=').append(object.getObjectId().getId()).append('\n');
    }

    private static void dql(IDfSession session, String dql) throws Exception
    {
        // The returned collection is closed at once, since only the statement's effect is wanted.
        new DfQuery(dql).execute(session, IDfQuery.DF_EXEC_QUERY).close();
    }

    /** An installed process of two activities: Review (performer tuser1, package Package0) -> End. */
    private static IDfId newProcess(IDfSession session) throws Exception
    {
        IDfSysObject review = (IDfSysObject)session.newObject("dm_activity");
        review.setObjectName("Review");
        review.appendString("performer_name", "tuser1");
        review.appendString("r_package_name", "Package0");
        review.appendString("r_package_type", "dm_document");
        // Port names and types are appended in pairs, so index 0 is INITIATE as INPUT and index 1
        // is Output as OUTPUT.
        review.appendString("r_port_name", "INITIATE");
        review.appendString("r_port_type", "INPUT");
        review.appendString("r_port_name", "Output");
        review.appendString("r_port_type", "OUTPUT");
        review.save();
        IDfSysObject end = (IDfSysObject)session.newObject("dm_activity");
        end.setObjectName("End");
        end.appendString("performer_name", "tuser1");
        end.save();
        IDfSysObject process = (IDfSysObject)session.newObject("dm_process");
        process.setObjectName("sweep process");
        process.link(FOLDER);
        // r_act_name, r_act_def_id and r_act_type are appended in step, so each index describes
        // one activity: 0 is Review and 1 is End.
        process.appendString("r_act_name", "Review");
        process.appendId("r_act_def_id", review.getObjectId());
        process.appendInt("r_act_type", 0);
        process.appendString("r_act_name", "End");
        process.appendId("r_act_def_id", end.getObjectId());
        process.appendInt("r_act_type", 2);
        // The single link runs from Review's Output port to End.
        process.appendString("r_link_src_act", "Review");
        process.appendString("r_link_src_port", "Output");
        process.appendString("r_link_dest_act", "End");
        process.setInt("r_definition_state", 2);
        process.save();
        return process.getObjectId();
    }
}
