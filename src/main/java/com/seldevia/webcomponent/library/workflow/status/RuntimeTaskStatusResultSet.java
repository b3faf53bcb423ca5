package com.seldevia.webcomponent.library.workflow.status;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;

/**
 * Presents one logical result set built from two DQL queries: workflows that have unfinished queue
 * items first, then workflows that have none. Each row is written into m_rowMap under the keys
 * listed in s_columnNames.
 */
public class RuntimeTaskStatusResultSet extends RuntimeStatusResultSet {

	/** Two separate result sets will be used in producing the logical result set. */
    private IDfCollection m_collNoTasks;
    /**
     * Once a collection has been exhausted and closed, its flag stays true, so next() never
     * re-runs that query and close() never closes it a second time.
     */
    private boolean m_bCollNoTasksClosed = false;
    private IDfCollection m_collWithTasks;
    private boolean m_bCollWithTasksClosed = false;
	
	private IDfSession m_dfSession;
	private HashMap m_columnNameLookup;
	
	/**
	 * Columns 0 and 1 are computed locally and are never selected. The docbase query lists start
	 * at index 2, and the task columns start at index 9.
	 */
	private static final int DOCBASE_ATTR_START = 2;
	private static final int TASK_ATTR_START = 9;
	/**
	 * The order of these names matters. Queries select ranges of this array, and
	 * initColumnNameLookup maps result attributes by position from DOCBASE_ATTR_START.
	 */
	private static final String[] s_columnNames = {
		"w.objectName",			// 0
		"w.runtimeState",		// 1
		"w.object_name",		// 2
		"w.r_object_id",		// 3
		"w.r_runtime_state",	// 4
		"w.supervisor_name",	// 5
		"w.r_start_date",		// 6
		"p.a_special_app",		// 7
		"p.r_object_id",		// 8 - no tasks.
		"t.date_sent",			// 9 - with tasks.
		"t.name",				// 10
		"t.r_object_id",		// 11
		"t.task_name"			// 12
	};

    /**
     * Create an instance of the RuntimeTaskStatusResultSet object.
     * 
     * @param initializer Represents the scope of this object.
     * @param nlsResourceClass The string resource class object.
     * @param filterFlags Flags to indicate how to filter the rows returned.
     * @throws DfException
     */
    public RuntimeTaskStatusResultSet(Component initializer, NlsResourceClass nlsResourceClass, int filterFlags) throws DfException {
        super(s_columnNames, nlsResourceClass, null, filterFlags);
        m_dfSession = initializer.getDfSession();
    }
    
    /**
     * Get the next row of data from this result set.
     * 
     * @return true if there's another row of data.
     */
    public boolean next() {
    	try {
    		// The with-tasks query is drained first. The no-tasks query runs only after it returns
    		// false, because || short-circuits.
    		return nextWithTasks() || nextNoTasks();
		} catch (DfException ex) {
			// Both collections are released before the checked exception is rethrown as a runtime
			// exception.
			close();
    		throw new WrapperRuntimeException(ex);
		}
    }
    
    // Encapsulate next() logic for result sets with tasks.
    protected boolean nextWithTasks() throws DfException {
    	if(m_bCollWithTasksClosed)
    		return false;
    	
    	// The query runs lazily on the first call, not in the constructor.
    	if(m_collWithTasks == null) {
    		m_collWithTasks = initCollection(buildQueryWorkflowsWithTasks());
    	}
    	
    	boolean canProceed = m_collWithTasks.next();
    	if(canProceed)
    		readRowWithTasks();
    	else {
    		m_collWithTasks.close();
    		m_bCollWithTasksClosed = true;
    	}
    	
    	return canProceed;
    }
    
    // Encapsulate next() logic for result sets with no tasks.
    protected boolean nextNoTasks() throws DfException {
    	if(m_bCollNoTasksClosed)
    		return false;
    	
    	if(m_collNoTasks == null) {
    		m_collNoTasks = initCollection(buildQueryWorkflowsNoTasks());
    	}
    	
    	boolean canProceed = m_collNoTasks.next();
    	if(canProceed)
    		readRowNoTasks();
    	else {
    		m_collNoTasks.close();
    		m_bCollNoTasksClosed = true;
    	}
    	
    	return canProceed;
    }
    
    /**
     * Only collections that were opened and not yet closed are closed here. Failures while closing
     * are ignored so that the second collection still gets closed.
     */
    public void close() {
    	if(m_collWithTasks != null && !m_bCollWithTasksClosed) {
    		try {
				m_collWithTasks.close();
			} catch (DfException e) {
			}
    	}
    	if(m_collNoTasks != null && !m_bCollNoTasksClosed) {
    		try {
				m_collNoTasks.close();
			} catch (DfException e) {
			}
    	}
    }
    
    // Initialize an IDfCollection to be used during next() processing.
    protected IDfCollection initCollection(String collQuery) throws DfException {
    	IDfQuery query = DfcUtils.getClientX().getQuery();
    	query.setDQL(collQuery);
    	IDfCollection coll = query.execute(m_dfSession, IDfQuery.DF_READ_QUERY);
    	// The lookup is rebuilt for each query. When the no-tasks query opens, it replaces the
    	// with-tasks mapping, which is done by then.
    	initColumnNameLookup(coll);
    	return coll;
    }
    
    // Build the query for my result set consisting of workflows with tasks.
    protected String buildQueryWorkflowsWithTasks() {
    	String whereClause = getFilterWhereClause();
        StringBuffer sb = new StringBuffer(400);
        sb.append("SELECT DISTINCT ");
        // This selects indices 2 through 12: the workflow columns, the process columns and the
        // task columns.
        Util.buildAttrList(m_columnNames, DOCBASE_ATTR_START, m_columnNames.length, sb);
        sb.append(' ');
        buildFromAndWhereClause(sb);
        if(whereClause.length() > 0) {
        	sb.append(" AND (").append(whereClause).append(')');
        }
    	return sb.toString();
    }
    
    // Build the query for my result set consisting of workflows with no tasks.
    protected String buildQueryWorkflowsNoTasks() {
    	String whereClause = getFilterWhereClause();
        StringBuffer sb = new StringBuffer(400);
        sb.append("SELECT DISTINCT ");
        // This selects only indices 2 through 8. The no-tasks rows carry no task columns.
        Util.buildAttrList(m_columnNames, DOCBASE_ATTR_START, TASK_ATTR_START, sb);
        // This takes workflows whose id does not appear as the router_id of any qualifying queue
        // item. The subquery reuses the shared FROM/WHERE text.
        sb.append(" FROM dm_workflow w, dm_process (ALL) p WHERE p.r_object_id=w.process_id AND w.r_object_id NOT IN (SELECT t.router_id ");
        buildFromAndWhereClause(sb);
        sb.append(')');
        if(whereClause.length() > 0) {
         	sb.append(" AND (").append(whereClause).append(')');
        }
	   	return sb.toString();
    }
    
    // Build the from and where clause for the build query methods.
    protected StringBuffer buildFromAndWhereClause(StringBuffer sb) {
        // Both the outer with-tasks query and the NOT IN subquery use this clause, so a change
        // here affects both result sets together. The caller must have appended the select list
        // and a trailing space first.
        sb.append("FROM dm_workflow w, dmi_queue_item t, dm_process (ALL) p WHERE t.task_state<>'finished' AND ((t.delete_flag=0 AND (w.r_runtime_state=0 OR w.r_runtime_state=1 OR w.r_runtime_state=3)) OR w.r_runtime_state=2 OR w.r_runtime_state=4) AND w.r_object_id=t.router_id AND p.r_object_id=w.process_id");
        return sb;
    }

    /**
     * Get the where clause for the query based on the filter.
     * Role flags: 1 = creator, 2 = supervisor. Type flags: 4 = distribution, 8 = regular.
     * 
     * @return The where clause for use in building the query for the result set.
     */
    protected String getFilterWhereClause() {
        StringBuffer whereClause = new StringBuffer();
        
        // Role flags 1 and 2 together produce an OR of the two conditions. Neither flag set leaves
        // no role restriction.
        boolean includeSupervisorOrCreatorWorkflows = (isFilterValue(SHOW_WORKFLOW_SUPERVISOR) &&
													   isFilterValue(SHOW_WORKFLOW_CREATOR));
        if(includeSupervisorOrCreatorWorkflows) {
            whereClause.append("(w.supervisor_name=USER OR w.r_creator_name=USER)");
        } else if(isFilterValue(SHOW_WORKFLOW_CREATOR)) {
            whereClause.append("w.r_creator_name=USER");
        } else if(isFilterValue(SHOW_WORKFLOW_SUPERVISOR)) {
            whereClause.append("w.supervisor_name=USER");
        }

        boolean includeSendtoAndRegularWorkflows = (isFilterValue(SHOW_REGULAR_WORKFLOWS) &&
        										    isFilterValue(SHOW_SENDTO_DISTRIBUTION));
        // When both type flags 4 and 8 are set, or neither is, no type condition is added. Each
        // condition is joined with AND onto any role condition. For example, flags 2|8 give
        // "w.supervisor_name=USER AND NOT (p.a_special_app LIKE 'distribution%')".
        if(!includeSendtoAndRegularWorkflows) {
	        if(isFilterValue(SHOW_REGULAR_WORKFLOWS)) {
	            if(whereClause.length() > 0)
	                whereClause.append(" AND ");
	            whereClause.append("NOT (p.a_special_app LIKE 'distribution%')");
	        } else if(isFilterValue(SHOW_SENDTO_DISTRIBUTION)) {
	            if(whereClause.length() > 0)
	                whereClause.append(" AND ");
	            whereClause.append("(p.a_special_app LIKE 'distribution%')");
	        }
        }
        // An empty string means no filter. The query builders then append no AND clause.
        return whereClause.toString();
    }
    
    // At this point we have to iterate over the attribute collection names. From this collection
    // we will derive the column name "keys", using that collection name as the value in a hash map.
    // This will allow us to retrieve the *current* column name("key") in constant time when we
    // iterate over the returned results.
    protected void initColumnNameLookup(IDfCollection coll) throws DfException {
    	int attrCount = coll.getAttrCount();
    	
    	// This capacity will hopefully avoid the need for a rehash.
    	m_columnNameLookup = new HashMap((int)((attrCount + 1) / 0.75f));
    	
    	IDfAttr attr;
    	for(int index=0; index<attrCount; ++index) {
    		attr = coll.getAttr(index);
    		// Result attribute index i is assumed to correspond to s_columnNames[2+i]. This holds
    		// only while the select list preserves the array order.
    		m_columnNameLookup.put(m_columnNames[DOCBASE_ATTR_START+index], attr.getName());
    	}
    }
    
    protected String getColumnName(String colNameKey) {
    	// This returns null for a key that is not in the current query's columns.
    	return (String)m_columnNameLookup.get(colNameKey);
    }
    
    protected void readRowWithTasks() throws DfException {
		// This assumes that getTime never returns null for these columns.
		m_rowMap.put("t.date_sent", m_collWithTasks.getTime(getColumnName("t.date_sent")).getDate());
		m_rowMap.put("t.name", m_collWithTasks.getString(getColumnName("t.name")));
		m_rowMap.put("t.r_object_id", m_collWithTasks.getString(getColumnName("t.r_object_id")));
		m_rowMap.put("t.task_name", m_collWithTasks.getString(getColumnName("t.task_name")));
		// p.a_special_app must be stored before getWorkflowObjectName is called, because that
		// method reads it back from m_rowMap.
		m_rowMap.put("p.a_special_app", m_collWithTasks.getString(getColumnName("p.a_special_app")));
		m_rowMap.put("p.r_object_id", m_collWithTasks.getString(getColumnName("p.r_object_id")));
		m_rowMap.put("w.objectName", getWorkflowObjectName(m_collWithTasks));
		m_rowMap.put("w.object_name", m_collWithTasks.getString(getColumnName("w.object_name")));
		m_rowMap.put("w.r_object_id", m_collWithTasks.getString(getColumnName("w.r_object_id")));
		m_rowMap.put("w.runtimeState", getI18NWorkflowRuntimeState(m_collWithTasks));
		m_rowMap.put("w.r_runtime_state", m_collWithTasks.getString(getColumnName("w.r_runtime_state")));
		m_rowMap.put("w.supervisor_name", m_collWithTasks.getString(getColumnName("w.supervisor_name")));
		m_rowMap.put("w.r_start_date", m_collWithTasks.getTime(getColumnName("w.r_start_date")).getDate());
    }
    
    protected void readRowNoTasks() throws DfException {
		// No-tasks rows get a null date and empty strings for the task fields, so consumers see
		// the same set of keys for every row.
		m_rowMap.put("t.date_sent", null);
		m_rowMap.put("t.name", "");
		m_rowMap.put("t.r_object_id", "");
		m_rowMap.put("t.task_name", "");
		m_rowMap.put("p.a_special_app", m_collNoTasks.getString(getColumnName("p.a_special_app")));
		m_rowMap.put("p.r_object_id", m_collNoTasks.getString(getColumnName("p.r_object_id")));
		m_rowMap.put("w.objectName", getWorkflowObjectName(m_collNoTasks));
		m_rowMap.put("w.object_name", m_collNoTasks.getString(getColumnName("w.object_name")));
		m_rowMap.put("w.r_object_id", m_collNoTasks.getString(getColumnName("w.r_object_id")));
		m_rowMap.put("w.runtimeState", getI18NWorkflowRuntimeState(m_collNoTasks));
		m_rowMap.put("w.r_runtime_state", m_collNoTasks.getString(getColumnName("w.r_runtime_state")));
		m_rowMap.put("w.supervisor_name", m_collNoTasks.getString(getColumnName("w.supervisor_name")));
		m_rowMap.put("w.r_start_date", m_collNoTasks.getTime(getColumnName("w.r_start_date")).getDate());
    }
    
    /**
     * Get the Workflow object name for the current row of data.
     * 
     * @param dfColl Object containing the current row of data to be processed.
     * @return The String name to use as the Workflow name.
     * @throws DfException
     */
    protected String getWorkflowObjectName(IDfTypedObject dfColl) throws DfException {
        String stringBuffer;
        // Distribution workflows show a localized fixed name instead of their stored object name.
        // This throws if p.a_special_app was not put in m_rowMap first.
        if(((String)m_rowMap.get("p.a_special_app")).startsWith("distribution"))
            stringBuffer = getNlsResourceClass().getString("MSG_DISTRIBUTION_LIST_WORKFLOW_NAME", m_locale);
        else
            stringBuffer = dfColl.getString(getColumnName("w.object_name"));
        return stringBuffer;
    }

    /**
     * Get the internationalized string for the current workflow runtime state.
     * 
     * @return String representing the current workflow runtime state
     */
    protected String getI18NWorkflowRuntimeState(IDfTypedObject dfColl) throws DfException {
        String runtimeStateString = null;
        String attrStr = dfColl.getString(getColumnName("w.r_runtime_state"));
        // Only the first character of the state string is checked. An unknown state, or a missing
        // localized message, falls back to the raw attribute string.
        if(attrStr.length() > 0) {
            char attrChar = attrStr.charAt(0);
            if(attrChar == '1')
                runtimeStateString = getNlsResourceClass().getString("MSG_WORKFLOW_STATE_RUNNING", m_locale);
            else if(attrChar == '3')
                runtimeStateString = getNlsResourceClass().getString("MSG_WORKFLOW_STATE_HALTED", m_locale);
            else if(attrChar == '4')
                runtimeStateString = getNlsResourceClass().getString("MSG_WORKFLOW_STATE_TERMINATED", m_locale);
            else if(attrChar == '2')
                runtimeStateString = getNlsResourceClass().getString("MSG_WORKFLOW_STATE_FINISHED", m_locale);
            else if(attrChar == '0')
                runtimeStateString = getNlsResourceClass().getString("MSG_WORKFLOW_STATE_DORMANT", m_locale);
        }
        if(runtimeStateString == null || runtimeStateString.length() == 0)
        	runtimeStateString = attrStr;
        return runtimeStateString;
    }
}
