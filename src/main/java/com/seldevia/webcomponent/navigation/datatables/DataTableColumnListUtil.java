/*
 * Builds the column descriptors used to show a data table's rows and stores the user's column
 * choices. getColumnList starts with six fixed repository attributes. It then appends one
 * descriptor per summary column, from the user's settings or, if they yield none, from the default
 * settings. onReturn takes the "selectedColumns" argument from a column selector, saves it as the
 * user's summary columns and notifies the form's observers so views can rebuild.
 */
package com.seldevia.webcomponent.navigation.datatables;

import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableQuery;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.collaboration.IDataTableSummarySettings;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class DataTableColumnListUtil
{

    public DataTableColumnListUtil()
    {
    }

    /**
     * Appends a visible descriptor for each summary column whose query attribute can be resolved.
     * It returns true when nothing was appended, which is how callers detect that the settings
     * yield no columns.
     */
    public static boolean populateColumnList(IDataTableSummarySettings settings, IDataTable table, List<ColumnDescriptor> columns)
        throws DfException
    {
        boolean emptyColumns = true;
        IDataTableSchema schema = table.getSchema();
        String colIds[] = settings.getSummaryColumns();
        IDataTableQuery query = table.newQuery();
        if(colIds != null)
        {
            // A one-element array is reused so the query resolves one column at a time.
            String ids[] = new String[1];
            for(int i = 0; i < colIds.length; i++)
            {
                String colId = colIds[i];
                String queryAttr = null;
                ids[0] = colId;
                IDataTableColumn col = schema.getColumn(colId);
                // Ids with no column in the schema are skipped.
                if(col == null)
                    continue;
                // The column type decides how the query attribute is found.
                switch(col.getType())
                {
                case 1: // '\001'
                case 3: // '\003'
                case 5: // '\005'
                case 6: // '\006'
                case 8: // '\b'
                case 10: // '\n'
                case 11: // '\013'
                    queryAttr = col.getId();
                    break;

                // Columns of these two types get no attribute and so are left out of the list.
                case 9: // '\t'
                case 12: // '\f'
                    break;

                // Only the first comma-separated name is used, trimmed: a first attribute of "a,
                // b" gives "a".
                case 13: // '\r'
                    query.setColumnIds(ids);
                    String queryAttrs[] = query.getAttributes();
                    if(queryAttrs != null && queryAttrs.length != 0)
                    {
                        StringTokenizer st = new StringTokenizer(queryAttrs[0], ",");
                        queryAttr = st.nextToken().trim();
                    }
                    break;

                // Other types use the first attribute the query reports for the column, unsplit.
                default:
                    query.setColumnIds(ids);
                    String tmpAttrs[] = query.getAttributes();
                    if(tmpAttrs != null && tmpAttrs.length != 0)
                        queryAttr = tmpAttrs[0];
                    break;
                }
                if(queryAttr != null)
                {
                    columns.add(new ColumnDescriptor(queryAttr, col.getName(), true));
                    emptyColumns = false;
                }
            }

        }
        return emptyColumns;
    }

    /**
     * Returns a new list whose first six entries are fixed attributes added with the flag false,
     * followed by the summary columns.
     */
    public static List<ColumnDescriptor> getColumnList(IDataTable tableDfObject, IDfSession session)
        throws DfException
    {
        ArrayList columns = new ArrayList();
        columns.add(new ColumnDescriptor("object_name", "object_name", false));
        columns.add(new ColumnDescriptor("r_object_id", "r_object_id", false));
        columns.add(new ColumnDescriptor("r_object_type", "r_object_type", false));
        columns.add(new ColumnDescriptor("r_content_size", "r_content_size", false));
        columns.add(new ColumnDescriptor("a_content_type", "a_content_type", false));
        columns.add(new ColumnDescriptor("r_modify_date", "r_modify_date", false));
        IDfUser user = session.getUser(session.getLoginUserName());
        IDataTableSummarySettings settings = tableDfObject.getDataTableSettings(user);
        // fall back to the default settings when the user has no summary columns
        if(populateColumnList(settings, tableDfObject, columns))
        {
            // Settings requested with a null user.
            settings = tableDfObject.getDataTableSettings(null);
            populateColumnList(settings, tableDfObject, columns);
        }

        return columns;
    }

    /**
     * The selected columns are stored only when at least one non-empty id arrives, yet the
     * settings are saved either way.
     */
    public static void onReturn(IDataTable tableDfObject, Map args, Form form, IDfSession session)
        throws DfException
    {
        IDfUser user = session.getUser(session.getLoginUserName());
        IDataTableSummarySettings settings = tableDfObject.getDataTableSettings(user);
        List selectedColumnsList = new ArrayList();
        // Scans every argument and acts only on the "selectedColumns" entry.
        Iterator it = args.entrySet().iterator();
        do
        {
            if(!it.hasNext())
                break;
            java.util.Map.Entry me = (java.util.Map.Entry)it.next();
            if(((String)me.getKey()).equals("selectedColumns"))
            {
                List lst = MultiSelectorUtil.decodeItemList((String)me.getValue());
                Iterator it1 = lst.iterator();
                while(it1.hasNext()) 
                {
                    // Each decoded item is an array whose first element is the column id, and
                    // empty ids are dropped.
                    String item[] = (String[])it1.next();
                    String itemVal = item[0];
                    if(itemVal != null && itemVal.length() > 0)
                        selectedColumnsList.add(itemVal);
                }
            }
        } while(true);
        String columns[] = new String[selectedColumnsList.size()];
        selectedColumnsList.toArray(columns);
        if(selectedColumnsList.size() > 0)
            settings.setSummaryColumns(columns);
        ((IDfRelation)settings).save();
        // Observers of this form, such as a summary view's update method, react by rebuilding
        // their columns.
        NavigationObservable.getObservable(form).notifyObservers();
    }
}
