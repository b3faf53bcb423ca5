package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// give the validation results for accessors set on the acl
// display if any users/groups in the list is not in requested group or set
// allow user to cancel operation or to commit changes.
public class AclValidate extends Component
{
  private Hashtable m_userMap = null;

  // control name strings
  public final static String CONTROL_GRID  = "controlgrid";

  private final static String[] ATTRIBUTE_NAMES = new String[]
                 {"username",
                  "conflict"};
  // return argument value on onCommitChanges
  public final static String VALIDATION_IGNORE          = "ignoreconflicts";
  public final static String VALIDATION_RESOLVE          = "resolveconflict";
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    // parse for the conflicts
    //validation=<datum, ...>
    //where <datum> = username=xxx&permitfailed=xxx&groupname=xxx
    String[] values = args.getValues("validation");
    // The map is created only when validation values exist; with none it stays null and the grid
    // gets an empty result set.
    if(values.length > 0)
    {
        m_userMap = new Hashtable();
    }



    for(int idx = 0; idx < values.length; idx++)
    {
        ArgumentList list = ArgumentList.decode(values[idx]);
        String username = list.get("username");
        String permitFailed = list.get("permitfailed");
        String groupName = list.get("groupname");

        // now check the user map to see if there's a record for this accessor
        AccessorValidationRecord us = (AccessorValidationRecord)m_userMap.get(username);
        if(us == null)
        {
            // create the record and add the required group or set
            AccessorValidationRecord requiredMembers = new AccessorValidationRecord(username, permitFailed, groupName);
            // insert the new record
            m_userMap.put(username, requiredMembers);
        }
        else
        {
            us.addGroupEntry(permitFailed, groupName);
        }
    }

    Datagrid grid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

    ArrayList valueList = new ArrayList();
    if(m_userMap != null)
    {
        // now go through the hashtable to build the resultset
        Enumeration enumer = m_userMap.keys();
        while(enumer.hasMoreElements())
        {
            StringBuffer searchString = new StringBuffer(512);
            String key = (String)enumer.nextElement();
            AccessorValidationRecord record = (AccessorValidationRecord)m_userMap.get(key);
            // Each kind of conflict becomes its own line, joined by "<br>" when both are present.
            String requiredGroups = record.getRequiredGroupValidation();
            String requiredSets = record.getRequiredGroupSetValidation();
            if(requiredGroups != null && requiredGroups.length() > 0)
            {
                searchString.append(getString("MSG_CONFLICT_REQUIRED_GROUP"));
                searchString.append(" ");
                searchString.append(requiredGroups);
            }

            if(requiredSets != null && requiredSets.length() > 0)
            {
                if(searchString.length() > 0)
                    searchString.append("<br>");
                searchString.append(getString("MSG_CONFLICT_REQUIRED_GROUP_SET"));
                searchString.append(" ");
                searchString.append(requiredSets);
            }

                // insert the search result
                ArrayList m_valueList = new ArrayList();
                m_valueList.add(key);
                m_valueList.add(searchString.toString());
                // add to the row set list
                valueList.add(m_valueList);
        }
    }
    // Each row lists the key, then the message, in the same order as ATTRIBUTE_NAMES.
    TableResultSet results = new TableResultSet(valueList, ATTRIBUTE_NAMES);
    grid.getDataProvider().setScrollableResultSet(results);
  }

  public boolean onCommitChanges()
  {
    Form form = getTopForm();
    // The ignore result can only be reported when the top form is a Container; otherwise nothing
    // is returned.
    if(form instanceof Container)
    {
        // report that the conflicts are ignored
        Container f = (Container)form;
        f.setReturnValue("validation",  VALIDATION_IGNORE);
    }

    return true;
  }
  public boolean onCancelChanges()
  {
    // cancel and resolve the acls
    // set the session variable here
    StringBuffer buffer = new StringBuffer(512);
    if(m_userMap != null)
    {
        Enumeration keys = m_userMap.keys();
        while(keys.hasMoreElements())
        {
            String accessor = (String)keys.nextElement();
            if(buffer.length() > 0)
                buffer.append(",");
            buffer.append(accessor);
        }
    }

    // Accessor names joined by commas, such as "alice,bob"; an empty string when there were no
    // conflicts.
    SessionState.setAttribute("accessorlist", buffer.toString());

    return true;
  }
}
