// Stand-in for the workflow service library: reads what the inbox shows from a queue item (a row or the object).
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.Dql;

import java.util.ArrayList;
import java.util.List;

/**
 * Kinds of inbox entries (bit values, as the inbox filter): 1 notification of an event, 2 object queued to the
 * user, 4 workflow task (the entry of a work item), 8 router task.
 */
final class InboxRows
{
    static final int NOTIFICATION = 1;
    static final int QUEUED = 2;
    static final int WORKFLOW = 4;
    static final int ROUTER = 8;

    private InboxRows()
    {
    }

    static String attr(IDfTypedObject row, String name) throws DfException
    {
        return row.hasAttr(name) ? row.getString(name) : "";
    }

    static int typeOf(IDfTypedObject row) throws DfException
    {
        String itemType = attr(row, "item_type");
        if ("dmi_workitem".equals(itemType))
            return WORKFLOW;
        if ("dm_router_task".equals(itemType))
            return ROUTER;
        String event = attr(row, "event");
        if (event.startsWith("dm_"))
            return NOTIFICATION;
        return QUEUED;
    }

    /** The DQL condition of a filter of kinds (0 or all kinds: none). */
    static String filterCondition(int filter)
    {
        if (filter == 0 || (filter & 15) == 15)
            return null;
        List<String> parts = new ArrayList<String>();
        if ((filter & WORKFLOW) != 0)
            parts.add("item_type = 'dmi_workitem'");
        if ((filter & ROUTER) != 0)
            parts.add("item_type = 'dm_router_task'");
        if ((filter & NOTIFICATION) != 0)
            parts.add("(item_type <> 'dmi_workitem' and item_type <> 'dm_router_task' and event like 'dm_%')");
        if ((filter & QUEUED) != 0)
            parts.add("(item_type <> 'dmi_workitem' and item_type <> 'dm_router_task' and event not like 'dm_%')");
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < parts.size(); i++)
        {
            if (i > 0)
                b.append(" or ");
            b.append(parts.get(i));
        }
        return b.append(")").toString();
    }

    static String taskName(IDfTypedObject row) throws DfException
    {
        String name = attr(row, "task_name");
        if (name.length() == 0)
            name = attr(row, "item_name");
        return name;
    }

    /** The objects an entry is about: the package components of a work item, else the queued object. */
    static List<IDfId> documents(IDfSession session, IDfTypedObject row) throws DfException
    {
        List<IDfId> out = new ArrayList<IDfId>();
        IDfId item = row.getId("item_id");
        if (item == null || item.isNull())
            return out;
        if (typeOf(row) == WORKFLOW)
        {
            IDfPersistentObject wi = session.getObject(item);
            for (IDfPersistentObject p : Engine.packages(session, wi.getId("r_workflow_id"), wi.getInt("r_act_seqno")))
            {
                for (int i = 0; i < p.getValueCount("r_component_id"); i++)
                    out.add(p.getRepeatingId("r_component_id", i));
            }
        }
        else
            out.add(item);
        return out;
    }

    static String objectName(IDfSession session, IDfId id) throws DfException
    {
        IDfPersistentObject o = Dql.first(session, "dm_sysobject where r_object_id = ?", id);
        return (o == null) ? "" : o.getString("object_name");
    }
}
