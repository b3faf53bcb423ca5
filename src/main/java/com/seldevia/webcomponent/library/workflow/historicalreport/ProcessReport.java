/*
 * Collects process-level report criteria and turns them into a grouped DQL query over completed
 * workflows. Two locator dialogs fill the selection state: the folder locator's picks become a
 * semicolon-separated path list stored as the location label's text, and the user-or-group locator
 * fills parallel name and ID lists for supervisors. getDQL gathers each filter fragment from the
 * build methods here and the inherited builders. buildLocationQuery reads the paths back from that
 * label, so the label text decides the location filter, while the ID lists are only handed back to
 * the locators as the current selection.
 */
package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.ConfigResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderExpression;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProcessReport extends HistoricalReport
{
	/**
	 * Supervisor names and IDs are kept index-aligned; the names feed the query and the label, and
	 * the IDs are passed back to the locator.
	 */
	protected ArrayList m_workflowSupervisors;
	protected ArrayList m_workflowSupervisorIds;		
	protected ArrayList m_locationIds;

	protected static final String LOCATION = "location";

	protected static final String RESULTS_COMPONENT = "historicalprocessreportresults";


  public ProcessReport()
  {
  	m_workflowSupervisors = new ArrayList();
		m_workflowSupervisorIds = new ArrayList();		
		m_locationIds = new ArrayList();
	}

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    setupControls();
  }

  /**
   * Opens the folder locator nested with multiselect on, passing the current location IDs joined
   * with commas as selectedobjectids; its result arrives in onReturnFromLocation.
   */
  public void onBrowseLocation(Control control, ArgumentList args)
  {
		ArgumentList al = new ArgumentList();
    al.add("component", "allfolderlocator");
    al.add("multiselect", "true");
    al.add(args);
    al.add("selectedobjectids", listToString(m_locationIds, ","));
    setComponentNested("folderlocatorcontainer", al, getContext(),
                       new FormActionReturnListener(this, "onReturnFromLocation"));
  }

  public void onBrowseWorkflowSupervisor(Control control, ArgumentList args)
  {
		ArgumentList al = new ArgumentList();
    al.add("component", "userorgrouplocator");
    al.add("multiselect", "true");
    al.add("selectedobjectids", listToString(m_workflowSupervisorIds, ","));
		al.add(args);
    setComponentNested("userorgrouplocatorcontainer", al, getContext(),
											 new FormActionReturnListener(this, "onReturnFromWorkflowSupervisor"));
  }

  /**
   * Rebuilds the location label from the locator selection, skipping repeated paths and recording
   * an object ID only for each path kept.
   */
  public void onReturnFromLocation(Form targetForm, Map returnArgs)
  {
    if (returnArgs != null)
    {
    	// a process may have more than one location, the report will show results for all locations
      String locations = "";
    	Label locationLabel = (Label)getControl(LOCATION, Label.class);

			LocatorItemResultSet locatorResults = (LocatorItemResultSet)returnArgs.get("_locator_sel");
			if ( locatorResults != null )
    	{
				m_locationIds.clear();
				if (locatorResults.first())
				{
	    		do
	    		{
	    			String path = locatorResults.getObject("fullpath").toString();
	    			// The four tests match path as a whole entry of the list: alone, first, last
	    			// or in the middle. With "/A;/B", path "/B" matches the endsWith test and is
	    			// skipped, while "/B/C" matches none and is added.
	    			if (path != null)
	    			{
							// does location already contain path
		    			if ( locations.equals(path)
							    || locations.startsWith(path + ';')
					        || locations.endsWith(';' + path)
					        || ( locations.indexOf(';' + path + ';') >= 0) )
							{
								// In a do-while, continue jumps to the loop test, so next() still
								// advances past the duplicate row and no ID is added for it.
								continue; // yes
							}
					
					    // add path to label
					    if (locations.length() > 0)
				        locations += ';';
					    locations += path;
	
						  m_locationIds.add(locatorResults.getObject("r_object_id").toString());
	    			}
				 	} while (locatorResults.next());
    		}
			}

			// An empty selection shows the none-selected message, which buildLocationQuery treats
			// as no location filter.
			if (locations == null || locations.length() == 0)
		    locations = getString("MSG_NONE_SELECTED");
			locationLabel.setLabel(locations);
		}
  }

  /**
   * Replaces both supervisor lists with the locator's selection, adding name and ID for each row
   * together so index i in one list matches index i in the other, then refreshes the label.
   */
  public void onReturnFromWorkflowSupervisor(Form targetForm, Map returnArgs)
  {
    if (returnArgs != null)
    {
			LocatorItemResultSet locatorResults = (LocatorItemResultSet)returnArgs.get("_locator_sel");
			if ( locatorResults != null )
    	{
    		m_workflowSupervisors.clear();
    		m_workflowSupervisorIds.clear();
				if (locatorResults.first())
				{
	    		do
	    		{
				    m_workflowSupervisors.add(locatorResults.getObject("object_name").toString());
				    m_workflowSupervisorIds.add(locatorResults.getObject("r_object_id").toString());
	    		} while (locatorResults.next());
    		}
				updateWorkflowSupervisorLabel();
			}
    }
  }

  /**
   * Builds one row per process with its instance count and duration and cost aggregates over
   * dmc_completed_workflow. The location query is built first because a non-empty one needs
   * dm_process joined on process_id = r_object_id; that join opens the WHERE clause, so
   * firstCondition starts true in that case and false otherwise. Each fragment goes to
   * appendWhereClauseCondition with the current flag, and the returned flag is passed to the next
   * call.
   */
  public String getDQL()
  {
		StringBuffer sb = new StringBuffer("SELECT process_id, process_name");
		sb.append(", COUNT(process_id) as process_instances");
		sb.append(", AVG(total_duration) as avg_duration");
		sb.append(", MIN(total_duration) as min_duration");
		sb.append(", MAX(total_duration) as max_duration");
		sb.append(", AVG(total_user_time) as avg_user_duration");
		sb.append(", AVG(total_user_cost) as avg_user_cost");

    boolean firstCondition = false;
		String locationQuery = buildLocationQuery();
		if(locationQuery.length() > 0) // need to join with dm_process
		{
			sb.append(" FROM dm_process, dmc_completed_workflow");
			sb.append(" WHERE process_id = r_object_id ");
			firstCondition = true;
		}
		else
		{
			sb.append(" FROM dmc_completed_workflow");
		}

    // time range
		firstCondition = appendWhereClauseCondition(sb,
		                                            buildBetweenDatesQuery("start_date_utc", "complete_date_utc"),
		                                            firstCondition);
    // process name
		firstCondition = appendWhereClauseCondition(sb,
		                                            buildNameContainsQuery("process_name"),
		                                            firstCondition);
    // workflow supervisor
		firstCondition = appendWhereClauseCondition(sb,
		                                            buildWorkflowSupervisorQuery("supervisor_name"),
		                                            firstCondition);
		// duration
		firstCondition = appendWhereClauseCondition(sb,
		                                            buildDurationQuery("total_duration"),
		                                            firstCondition);
		// cost
		firstCondition = appendWhereClauseCondition(sb,
		                                            buildCostQuery("total_user_cost"),
		                                            firstCondition);

		// location
		firstCondition = appendWhereClauseCondition(sb,
		                                            locationQuery,
								                                firstCondition);

    // ProcessReportResults.getDql splices its completion filter in just before this " GROUP BY ",
    // so it must stay after every condition.
    sb.append(" GROUP BY process_id, process_name");
    sb.append(" ORDER BY process_name");

    return sb.toString();
  }

  public String getResultsComponentId()
  {
    return RESULTS_COMPONENT;
  }

  public String getReportTitle()
  {
    return getString("MSG_PROCESS_HISTORICAL_REPORT");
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

	/**
	 * Shows supervisor names joined with ", ", or the none-selected message when the list is
	 * empty; does nothing if the form has no workflowsupervisor label.
	 */
	protected void updateWorkflowSupervisorLabel()
	{
	    Label workflowSupervisorLabel = (Label)getControl("workflowsupervisor", Label.class);
	    if (workflowSupervisorLabel != null)
	    {
	    	String label = listToString(m_workflowSupervisors, ", ");
	    	if (label == null || label.length() == 0)
	    	{
          label = getString("MSG_NONE_SELECTED");
	    	}

	        workflowSupervisorLabel.setLabel(label);
	    }
	}

  /**
   * Returns a LIKE fragment matching attrName against the process name text with wildcards on both
   * sides, or an empty string when the field is blank.
   */
  protected String buildNameContainsQuery(String attrName)
  {
    String query = "";

    Text textControl = (Text)getControl("processname");
    String value = textControl.getValue();
    if (value == null || value.length() == 0)
    {
    	return query;
    }
		// Doubling quotes keeps the value inside the DQL string literal: O'Neil becomes
		// '%O''Neil%'.
		value = value.replaceAll("'", "''");
		query += (" ( " + attrName + " LIKE '%" + value + "%' ) ");

    return query;
  }

	/**
	 * Builds an IN list from the supervisor names, not their IDs, each quoted with inner quotes
	 * doubled. For names jo and a'b with attrName supervisor_name the result is " (supervisor_name
	 * IN ('jo','a''b') ) "; an empty list gives an empty string.
	 */
	protected String buildWorkflowSupervisorQuery(String attrName)
	{
		String query = "";

		int size = m_workflowSupervisors.size();
		if (size > 0)
		{
			String ids = "";
			for(int i=0; i<size; i++)
			{
              if (i != 0)
				ids += ",";
              String id = (String)m_workflowSupervisors.get(i);
              ids += "'" + id.replaceAll("'", "''") + "'";
			}

			query = " (" + attrName + " IN (" + ids + ") ) ";
		}

		return query;
	}

	/**
	 * Parses the location label back into folder paths and turns them into a FolderExpression
	 * condition.
	 */
	protected String buildLocationQuery()
  {
    String query = "";
		boolean valid = true;

    Label locationControl = (Label)getControl(LOCATION, Label.class);
    String value = locationControl.getLabel();
    // The none-selected message is compared with the label's exact text, so it must match what
    // onReturnFromLocation writes.
    if ((value == null) || (value.length() == 0) || value.equals(getString("MSG_NONE_SELECTED")))
    {
    	return query;
    }
    StringTokenizer tokenizer = new StringTokenizer(value, ";");

    Vector paths = new Vector();
    String path = null;
		while (tokenizer.hasMoreTokens())
    {
      path = tokenizer.nextToken().trim();
      // Blank tokens and the root "/" are dropped; a path such as "Reports" becomes "/Reports"
      // before its folder ID is looked up.
      if (path.length() > 0 && !path.equals("/"))
      {
			  // ensure a leading '/'
			  if (path.charAt(0) != '/')
				  path = "/" + path;
			  
				Object[] resourceSelectionArray = null;
				String id = FolderUtil.getFolderId(path);
			  // A path with no folder ID adds a folder-not-exist message and clears valid; the
			  // loop keeps checking the remaining paths, so each missing one is reported.
			  if ((id == null) || id.length() <= 0)
			  {
          // report that the folder does not exist
              MessageService.addDetailedMessage(this, "MSG_FOLDER_NOTEXIST",
                                                new String[] { path },
                                                null, true);
				  valid = false;
				  continue;
			  }

			  paths.add(path);
      }
    }

    // If any path failed, no location condition is produced at all, so getDQL neither joins
    // dm_process nor filters by location.
    if (valid && paths.size() > 0)
    {
      FolderExpression expr = new FolderExpression(paths);
      expr.setUseIDFunction(false);
      query = expr.getExpression() +' ';
    }

		return query;
	}
}
