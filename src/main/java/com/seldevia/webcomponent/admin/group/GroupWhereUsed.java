/*
 * Component that lists where a group is used: documents it owns, ACLs it owns, and workflow
 * activities that name it as a performer. onInit reads the group name and id, binds the grid's
 * data provider to the session, fills the name and domain labels, loads the document query and
 * builds the breadcrumb. The filter dropdown then swaps the grid's query. getString resolves text
 * from a role or group bundle chosen by the group's class, fetching the group from the session on
 * each call. The breadcrumb handler jumps back to the list that matches that class.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;

public class GroupWhereUsed extends Component
{
    /**
     * Display name taken from the "objectname" argument; the queries match against this name, not
     * against the id.
     */
    private String m_groupName;
    /**
     * Id taken from "objectId", used to fetch the group for its class and its domain flag.
     */
    private String m_groupId;
    /**
     * Replaced with a new bundle on every getString call.
     */
    private NlsResourceClass m_nls;
    public static final String CONTROL_HEADER = "controlheader";
    public static final String CONTROL_GRID = "userwhereusedgrid";
    public static final String CONTROL_FILTERPANEL = "filterpanel";
    public static final String CONTROL_FILTER = "filterdropdown";
    public static final String TYPE_LABEL = "typelabel";
    public static final String DISPLAY_DOCUMENTS_WHEREUSED = "documentwhereused";
    public static final String DISPLAY_ACL_WHEREUSED = "aclwhereused";
    public static final String DISPLAY_WORKFLOW_WHEREUSED = "workflowwhereused";
    public static final String LABEL_GROUP_NAME = "groupname";
    public static final String GROUP_DOMAIN_LABEL = "groupdomainlabel";
    public static final String CONTROL_BREADCRUMB = "breadcrumb";

    public GroupWhereUsed()
    {
        m_groupName = null;
        m_groupId = null;
        m_nls = null;
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        m_groupName = arglist.get("objectname");
        m_groupId = arglist.get("objectId");
        Datagrid grid = (Datagrid)getControl("userwhereusedgrid", Datagrid.class);
        // The session is set on the data provider before any query is set on it.
        grid.getDataProvider().setDfSession(getDfSession());
        setUpGroupInfo();
        // The document query is loaded as the initial view.
        setUpDocumentWhereUsed();
        updateBreadCrumb();
    }

    public void onExit()
    {
        super.onExit();
    }

    public void onSelectTypeFilter(Control control, ArgumentList arglist)
    {
        String selectedFilter = ((DropDownList)getControl("filterdropdown", DropDownList.class)).getValue();
        // A null selection or an unrecognised value leaves the current query in place.
        if(selectedFilter != null)
            if(selectedFilter.equals("documentwhereused"))
                setUpDocumentWhereUsed();
            else
            if(selectedFilter.equals("aclwhereused"))
                setUpAclWhereUsed();
            else
            if(selectedFilter.equals("workflowwhereused"))
                setUpWorkflowWhereUsed();
    }

    // Group name escaped for use inside a quoted DQL literal
    private String getQuotedGroupName()
    {
        // Escaped so that the name can sit inside a single-quoted DQL literal; returns null when
        // no name was passed.
        return m_groupName == null ? null : DfUtil.escapeQuotedString(m_groupName);
    }

    private void setUpDocumentWhereUsed()
    {
        Datagrid grid = (Datagrid)getControl("userwhereusedgrid", Datagrid.class);
        // Matches documents whose owner_name equals the group name, sorted by name and then by id
        // so the order is stable.
        String dqlQuery = "select r_object_id,r_object_type,object_name,owner_name,i_folder_id FROM dm_document WHERE owner_name = '" + getQuotedGroupName() + "' " + "order by" + " object_name, r_object_id";
        grid.getDataProvider().setQuery(dqlQuery);
    }

    private void setUpAclWhereUsed()
    {
        Datagrid grid = (Datagrid)getControl("userwhereusedgrid", Datagrid.class);
        // Constant i_folder_id and r_object_type columns give this query the same five columns as
        // the document and workflow queries, so one grid layout serves all three; unlike them, it
        // has no order by clause.
        String dqlQuery = "select r_object_id,object_name,owner_name,'0000000000000000' as i_folder_id,'dm_acl' as r_object_type FROM dm_acl WHERE owner_name = '" + getQuotedGroupName() + "'";
        grid.getDataProvider().setQuery(dqlQuery);
    }

    private void setUpWorkflowWhereUsed()
    {
        Datagrid grid = (Datagrid)getControl("userwhereusedgrid", Datagrid.class);
        // ANY matches an activity when any entry of its repeating performer_name attribute equals
        // the group name.
        String dqlQuery = "select r_object_id,r_object_type,object_name,owner_name,i_folder_id FROM dm_activity WHERE ANY performer_name = '" + getQuotedGroupName() + "' " + "order by" + " object_name, r_object_id";
        grid.getDataProvider().setQuery(dqlQuery);
    }

    private void setUpGroupInfo()
    {
        // The name label shows the argument value, while the domain label needs the repository
        // object and its global-management flag.
        Label labGroupName = (Label)getControl("groupname", Label.class);
        labGroupName.setLabel(m_groupName);
        try
        {
            IDfId idGroup = new DfId(m_groupId);
            IDfGroup group = (IDfGroup)getDfSession().getObject(idGroup);
            Label labGroupDomain = (Label)getControl("groupdomainlabel", Label.class);
            // Each getString call here fetches the group again to choose its bundle.
            if(group.isGloballyManaged())
                labGroupDomain.setLabel(getString("MSG_GLOBAL_GROUP"));
            else
                labGroupDomain.setLabel(getString("MSG_LOCAL_GROUP"));
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public void onRefreshData()
    {
        Datagrid grid = (Datagrid)getControl("userwhereusedgrid", Datagrid.class);
        // Re-runs whatever query the filter last set.
        grid.getDataProvider().refresh();
    }

    protected void updateBreadCrumb()
    {
        Breadcrumb breadcrumb = (Breadcrumb)getControl("breadcrumb", Breadcrumb.class);
        String sep = "/";
        String bname = getString("MSG_ADMINISTRATION_LINK");
        String unmgt = getString("MSG_USERMANAGEMENT_LINK");
        String grlst = getString("MSG_GROUPS");
        String cmpnt = getString("MSG_COMPONENT_ID");
        // Joins four localised strings with '/'. onClickBreadcrumb later takes the text after the
        // last slash and compares it against the first three of them.
        breadcrumb.setValue(bname + sep + unmgt + sep + grlst + sep + cmpnt);
    }

    /**
     * Jumps by the last path segment: "A/B/C" yields "C". The targets are administration, user
     * management, or the role or group list by group class. With no slash (the first link) the
     * whole value is compared; an unmatched segment does nothing.
     */
    public void onClickBreadcrumb(Breadcrumb bc, ArgumentList args)
    {
        String path = ((Breadcrumb)getControl("breadcrumb", Breadcrumb.class)).getValue();
        int endpos = path.lastIndexOf('/');
        String dest = path;
        if(endpos != -1)
            dest = path.substring(endpos + 1);
        String bname = getString("MSG_ADMINISTRATION_LINK");
        String unmgt = getString("MSG_USERMANAGEMENT_LINK");
        String grlst = getString("MSG_GROUPS");
        if(dest.equals(bname))
        {
            setComponentJump("administration", getContext());
        } else
        if(dest.equals(unmgt))
        {
            setComponentJump("usermanagement", getContext());
        } else
        {
            // The groups link goes to rolelist for class "role" and to grouplist for any other
            // class, including an empty or null one.
            if(dest.equals(grlst))
                try
                {
                    IDfId idObject = new DfId(m_groupId);
                    IDfGroup group = (IDfGroup)getDfSession().getObject(idObject);
                    String grpClass = group.getGroupClass();
                    if(grpClass != null && grpClass.length() > 0)
                    {
                        if(grpClass.equals("role"))
                            setComponentJump("rolelist", getContext());
                        else
                            setComponentJump("grouplist", getContext());
                    } else
                    {
                        setComponentJump("grouplist", getContext());
                    }
                }
                catch(DfException e)
                {
                    throw new WrapperRuntimeException(e);
                }
        }
    }

    public String getString(String name)
    {
        Object retValue = null;
        try
        {
            // The bundle is chosen through m_groupId, so the id must be set before any string
            // lookup; onInit stores it before the label and breadcrumb steps call getString.
            IDfId idObject = new DfId(m_groupId);
            IDfGroup group = (IDfGroup)getDfSession().getObject(idObject);
            String grpClass = group.getGroupClass();
            if(grpClass != null && grpClass.length() > 0)
            {
                if(grpClass.equals("role"))
                    m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.role.RoleWhereUsedNlsProp");
                else
                    m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupWhereUsedNlsProp");
            } else
            {
                m_nls = new NlsResourceBundle("com.seldevia.webcomponent.admin.group.GroupWhereUsedNlsProp");
            }
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        // MSG_OBJECT goes to the superclass; other keys come from the class-specific bundle in the
        // current locale.
        if(!name.equals("MSG_OBJECT"))
            retValue = m_nls.getString(name, LocaleService.getLocale());
        else
            retValue = super.getString(name);
        return (String)retValue;
    }
}
