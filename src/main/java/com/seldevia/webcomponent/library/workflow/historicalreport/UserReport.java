/*
 * Collects per-user report criteria and builds a grouped DQL query over completed work items. The
 * user-or-group locator fills parallel lists of user names and IDs; the names drive both the user
 * label and the performer_name filter, and the IDs are sent back to the locator as the current
 * selection. getDQL appends the time range, user, duration and cost conditions, then groups by
 * performer, activity and process.
 */
package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.ConfigResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.Map;

public class UserReport extends HistoricalReport
{
    /**
     * Index-aligned: the name at position i belongs to the ID at position i.
     */
    protected ArrayList m_users;
    protected ArrayList m_userIds;

    protected static final String RESULTS_COMPONENT = "historicaluserreportresults";

    public UserReport()
    {
        m_users = new ArrayList();
        m_userIds = new ArrayList();
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        setupControls();
    }

    /**
     * Opens the user-or-group locator nested with multiselect on, passing the current user IDs
     * joined with commas; the selection returns to onReturnFromUser.
     */
    public void onBrowseUser(Control control, ArgumentList args)
    {
        ArgumentList arglist = new ArgumentList();
        arglist.add("component", "userorgrouplocator");
        arglist.add("multiselect", "true");
        arglist.add("selectedobjectids", listToString(m_userIds, ","));
        arglist.add(args);
        setComponentNested("userorgrouplocatorcontainer", arglist, getContext(),
                           new FormActionReturnListener(this, "onReturnFromUser"));
    }

    /**
     * Replaces both lists with the locator's rows, adding name and ID together so the lists stay
     * aligned, then refreshes the label. A null map or a missing "_locator_sel" entry leaves the
     * lists and label as they were.
     */
    public void onReturnFromUser(Form targetForm, Map returnArgs)
    {
        if (returnArgs != null)
        {
            LocatorItemResultSet locatorResults = (LocatorItemResultSet)returnArgs.get("_locator_sel");
            if (locatorResults != null)
            {
                m_users.clear();
                m_userIds.clear();

                if (locatorResults.first())
                {
                    do
                    {
                        m_users.add(locatorResults.getObject("object_name").toString());
                        m_userIds.add(locatorResults.getObject("r_object_id").toString());
                    } while (locatorResults.next());
                }
                updateUserLabel();
            }
        }
    }

    /**
     * Returns one row per performer, activity and process combination, with counts and total,
     * paused, active and dormant duration statistics plus average priority, time and cost. No join
     * opens a WHERE clause here, so the first appendWhereClauseCondition call gets false and each
     * returned flag goes into the next call.
     */
    public String getDQL()
    {
        StringBuffer sb = new StringBuffer("SELECT performer_name, act_name, process_name");
        sb.append(", COUNT(act_name) as activity_instances");
        sb.append(", AVG(total_duration) as avg_duration");
        sb.append(", MIN(total_duration) as min_duration");
        sb.append(", MAX(total_duration) as max_duration");
        sb.append(", AVG(paused_duration) as avg_paused_duration");
        sb.append(", MIN(paused_duration) as min_paused_duration");
        sb.append(", MAX(paused_duration) as max_paused_duration");
        sb.append(", AVG(active_duration) as avg_active_duration");
        sb.append(", MIN(active_duration) as min_active_duration");
        sb.append(", MAX(active_duration) as max_active_duration");
        sb.append(", AVG(dormant_duration) as avg_dormant_duration");
        sb.append(", MIN(dormant_duration) as min_dormant_duration");
        sb.append(", MAX(dormant_duration) as max_dormant_duration");
        sb.append(", AVG(task_priority) as avg_task_priority");
        sb.append(", AVG(user_time) as avg_user_time");
        sb.append(", AVG(user_cost) as avg_user_cost");
        sb.append(" FROM dmc_completed_workitem");

        // Time range
        boolean firstCondition = appendWhereClauseCondition(sb,
                                                            buildBetweenDatesQuery("creation_date_utc", "complete_date_utc"),
                                                            false);
        // User
        firstCondition = appendWhereClauseCondition(sb,
                                                    buildUserQuery("performer_name"),
                                                    firstCondition);
        // Duration
        firstCondition = appendWhereClauseCondition(sb,
                                                    buildDurationQuery("total_duration"),
                                                    firstCondition);
        // Cost
        firstCondition = appendWhereClauseCondition(sb,
                                                    buildCostQuery("user_cost"),
                                                    firstCondition);

        // Group by and order by
        sb.append(" GROUP BY performer_name, act_name, process_name");
        sb.append(" ORDER BY performer_name, act_name, process_name");

        return sb.toString();
    }

    public String getResultsComponentId()
    {
        return RESULTS_COMPONENT;
    }

    public String getReportTitle()
    {
        return getString("MSG_USER_HISTORICAL_REPORT");
    }

    /**
     * Fills the duration and cost condition dropdowns from the "condition" entries under the
     * "number" element of their config sections, then calls setAndFieldVisible with false for the
     * second cost field and its "and" label.
     */
    protected void setupControls()
    {
        super.setupControls();

        IConfigElement configElement = lookupElement("duration_attribute_conditions");
        configElement = configElement.getDescendantElement("number");

        ConfigResultSet rs = new ConfigResultSet(configElement, null, null, "condition", null, null, "condition");

        DataDropDownList ddl = (DataDropDownList)getControl("durationcondition", DataDropDownList.class);
        ddl.getDataProvider().setResultSet(rs, null);

        configElement = lookupElement("cost_attribute_conditions");
        configElement = configElement.getDescendantElement("number");

        rs = new ConfigResultSet(configElement, null, null, "condition", null, null, "condition");

        ddl = (DataDropDownList)getControl("costcondition", DataDropDownList.class);
        ddl.getDataProvider().setResultSet(rs, null);

        setAndFieldVisible("labelcostand", "cost2", false);
    }

    // Private methods
    private void updateUserLabel()
    {
        // Shows the user names joined with ", ", or the none-selected message for an empty list;
        // skipped when the form has no user label.
        Label label = (Label)getControl("user", Label.class);
        if (label != null)
        {
            String name = listToString(m_users, ", ");
            if (name == null || name.length() == 0)
            {
                name = getString("MSG_NONE_SELECTED");
            }

            label.setLabel(name);
        }
    }

    /**
     * Builds an IN list from the user names, not their IDs, each quoted with inner quotes doubled.
     * For users ann and o'hara with attrName performer_name the result is " (performer_name IN
     * ('ann','o''hara') ) "; with no users it returns an empty string.
     */
    protected String buildUserQuery(String attrName)
    {
        String query = "";
        int size = m_users.size();
        if (size > 0)
        {
            String ids = "";
            for (int i=0; i<size; i++)
            {
                if (i != 0)
                    ids += ",";
                String id = (String)m_users.get(i);
                ids += "'" + id.replaceAll("'", "''") + "'";
            }

            query = " (" + attrName + " IN (" + ids + ") ) ";
        }

        return query;
    }

}
