// Stand-in for the work queue service library: helpers shared by the work queue objects.
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.impl.Dql;

import java.util.ArrayList;
import java.util.List;

final class WQ
{
    static final int PERMIT_DELETE = 7;
    static final String CATEGORY_ROOT = "/System/Queue Management/Work Queue Categories";

    private WQ()
    {
    }

    static String str(IDfPersistentObject o, String attr) throws DfException
    {
        return o.hasAttr(attr) ? o.getString(attr) : "";
    }

    static int integer(IDfPersistentObject o, String attr) throws DfException
    {
        return o.hasAttr(attr) ? o.getInt(attr) : 0;
    }

    static IDfList strings(IDfPersistentObject o, String attr) throws DfException
    {
        DfList l = new DfList();
        for (int i = 0; o.hasAttr(attr) && i < o.getValueCount(attr); i++)
            l.appendString(o.getRepeatingString(attr, i));
        return l;
    }

    /** The queue group of a work queue (group_class queue); made when asked to and missing. */
    static IDfGroup group(IDfSession session, String name, boolean make) throws DfException
    {
        if (name == null || name.length() == 0)
            return null;
        IDfGroup g = session.getGroup(name);
        if (g == null && make)
        {
            g = (IDfGroup) session.newObject("dm_group");
            g.setGroupName(name);
            g.setGroupClass("queue");
            g.save();
        }
        return g;
    }

    static void checkDeletePermit(IDfPersistentObject o, List<Reason> reasons) throws DfException
    {
        if (o instanceof IDfSysObject && ((IDfSysObject) o).getPermit() < PERMIT_DELETE)
            reasons.add(new Reason(Reason.NO_PERMISSION, null));
    }

    static List<String> names(IDfSession session, String attr, String dql, Object... args) throws DfException
    {
        return new ArrayList<String>(Dql.strings(session, attr, dql, args));
    }
}
