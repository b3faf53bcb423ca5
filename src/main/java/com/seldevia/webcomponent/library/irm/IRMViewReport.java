/*
 * Shows the IRM activity report of one object in the irmreport datagrid. onInit reads objectId,
 * builds a TableResultSet from the IRM service with user, time, action and details columns, and
 * binds it to the grid. onRender hands the same result set back to the grid on every render. An
 * object without an IRM profile gets an empty report, not an error.
 */
package com.seldevia.webcomponent.library.irm;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.irm.IIRMService;
import com.seldevia.services.irm.IRMActivity;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IRMViewReport extends Component
{

    public IRMViewReport()
    {
        // Column names in the order in which updateDatagridControl adds each row's values; the two
        // must stay aligned.
        m_strColNames = (new String[] {
            "user_name", "time", "action", "details"
        });
        m_strObjectId = null;
        m_resultSet = null;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_strObjectId = args.get("objectId");
        updateDatagridControl();
    }

    public void onRender()
    {
        super.onRender();
        // m_resultSet stays null when updateDatagridControl failed before creating it, and then
        // nothing is refreshed.
        if(m_resultSet != null)
        {
            Datagrid l = (Datagrid)getControl("irmreport", com.seldevia.web.form.control.databound.Datagrid.class);
            l.getDataProvider().refresh(m_resultSet);
        }
    }

    private void updateDatagridControl()
    {
        try
        {
            Datagrid l = (Datagrid)getControl("irmreport", com.seldevia.web.form.control.databound.Datagrid.class);
            // A new set is built on each call, so the report is replaced rather than appended to.
            m_resultSet = new TableResultSet(m_strColNames);
            IIRMService irmService = (IIRMService)getDfSession().getClient().newService("com.seldevia.services.irm.IIRMService", getDfSession().getSessionManager());
            IDfId profileId = irmService.getObjectIRMProfile(getDfSession(), new DfId(m_strObjectId));
            // Activity is fetched only for objects that have a profile. Otherwise the empty set is
            // still bound, so the grid shows no rows.
            if(profileId != null)
            {
                Collection reportEntries = irmService.getIRMActivity(getDfSession(), new DfId(m_strObjectId));
                if(reportEntries != null)
                {
                    for(Iterator i = reportEntries.iterator(); i.hasNext();)
                    {
                        IRMActivity entry = (IRMActivity)i.next();
                        // The time is stored as milliseconds since the epoch in a Long, so the
                        // time column sorts numerically.
                        long tb = entry.getDate().getTime();
                        List row = new ArrayList(4);
                        row.add(entry.getUserName());
                        row.add(new Long(tb));
                        row.add(getActionText(entry.getActionId()));
                        row.add(entry.getDetail());
                        m_resultSet.add(row);
                    }

                }
            }
            l.getDataProvider().setDfSession(getDfSession());
            // If the provider already has a sort column, the raw set is sorted by it before being
            // handed over. If it has none, the grid falls back to sorting on the time column.
            if(l.getDataProvider().getSortColumnName() != null)
                m_resultSet.sort(l.getDataProvider().getSortColumnName(), l.getDataProvider().getSortDirection(), l.getDataProvider().getSortMode());
            l.getDataProvider().setScrollableResultSet(m_resultSet);
            if(l.getDataProvider().getSortColumnName() == null)
                l.getDataProvider().sort("time", 1, 2);
            l.getDataProvider().initBind();
        }
        catch(Exception ex)
        {
            setReturnError("MSG_REPORT_FETCH_FAILED", null, ex);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_REPORT_FETCH_FAILED", null, ex);
        }
    }

    /**
     * Builds the message key from the action id; for example, 3 gives IRM_ACTIVITY_ACTION_3. When
     * getString returns null, the key itself is shown.
     */
    private String getActionText(int actionId)
    {
        String nlsKey = MessageFormat.format("IRM_ACTIVITY_ACTION_{0}", new Object[] {
            new Integer(actionId)
        });
        String actionText = getString(nlsKey);
        if(actionText == null)
            actionText = nlsKey;
        return actionText;
    }

    private String m_strObjectId;
    private String m_strColNames[];
    private static final String m_strServicename = "com.seldevia.services.irm.IIRMService";
    private TableResultSet m_resultSet;
}
