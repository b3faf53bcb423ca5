/*
 * Shows which documents, sysobjects or users use one ACL, by matching acl_domain and acl_name.
 * onInit loads the ACL from the objectId argument, builds the shared WHERE clause once into
 * m_whereClause, fills the name and global/local labels, and starts with the document query. The
 * type filter then swaps the grid's query, reusing that clause each time. The breadcrumb jumps
 * back to the administration or ACL list components.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;

public class AclWhereUsed extends Component
{
  private IDfACL m_aclObj = null;
  /**
   * Built in setUpAclInfo and appended to every query, so onInit must run that method before any
   * filter change.
   */
  private String m_whereClause = null;

  // control name strings
  public final static String CONTROL_HEADER         = "controlheader";
  public final static String CONTROL_GRID           = "userwhereusedgrid";
  public final static String CONTROL_FILTERPANEL    = "filterpanel";
  public final static String CONTROL_FILTER         = "filterdropdown";
  public final static String TYPE_LABEL             = "typelabel";

  // control value strings
  public final static String DISPLAY_DOCUMENTS_WHEREUSED = "documentwhereused";
  /**
   * Filter values that onSelectTypeFilter maps to a query; any other value, or null, leaves the
   * current query in place.
   */
  public final static String DISPLAY_SYSOBJECTS_WHEREUSED = "aclwhereused";
  public final static String DISPLAY_USERS_WHEREUSED = "userswhereused";
  public final static String LABEL_ACL_NAME         = "aclname";
  public final static String ACL_DOMAIN_LABEL       = "acldomainlabel";

  public final static String CONTROL_BREADCRUMB = "breadcrumb";
  // dql strings
  private final static String DOCUMENT_QUERY = "select r_object_id, object_name, "+
                                               "r_object_type, owner_name, i_folder_id " +
                                               "FROM dm_document";
  private final static String SYSOBJECT_QUERY = "select r_object_id, object_name, "+
                                               "r_object_type, owner_name, i_folder_id " +
                                               "FROM dm_sysobject";
  /**
   * Aliases user_name and constant columns to the same names as the other two queries, so the grid
   * reads identical columns whatever the filter.
   */
  private final static String USER_QUERY = "select r_object_id, user_name as object_name, "+
                                               "'dm_user' as r_object_type, '' as owner_name, '0000000000000000' as i_folder_id " +
                                               "FROM dm_user";
  // ---------------------------------------------------------------------------
  //  Public Methods
  // ---------------------------------------------------------------------------
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    String objectId = args.get("objectId");

    Datagrid grid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    grid.getDataProvider().setDfSession(getDfSession());
    // first retrieve the information about the acl
    setUpAclInfo(objectId);
    // Starts on documents, sorted by name and then id so equal names keep a fixed order.
    setUpWhereUsed(DOCUMENT_QUERY+m_whereClause+" order by object_name, r_object_id");
    updateBreadCrumb();
  }

  public void onRender()
  {
    super.onRender();
    Datagrid grid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    // The session is set on the provider at each render as well as in onInit.
    grid.getDataProvider().setDfSession(getDfSession());
  }

  private void setUpAclInfo(String objectId)
  {
    try
    {
      // get the acl essential attributes
      DfId aclId = new DfId(objectId);
      m_aclObj = (IDfACL)getDfSession().getObject(aclId);
      String aclDomain = m_aclObj.getDomain();
      String aclName = m_aclObj.getObjectName();
      // Quotes are doubled inside each literal, so domain dm_dbo and name a'b give " WHERE
      // acl_domain = 'dm_dbo' and acl_name = 'a''b' "; the leading space lets the clause follow
      // the FROM part directly.
      m_whereClause = " WHERE acl_domain = '"+aclDomain.replace("'", "''")+"' and acl_name = '"+aclName.replace("'", "''")+"' ";

      Label label = (Label) getControl(LABEL_ACL_NAME, Label.class);
      label.setLabel(aclName);
      Label domain_label = (Label) getControl(ACL_DOMAIN_LABEL, Label.class);
      // The domain label shows the global text when the ACL is globally managed, otherwise the
      // local text.
      if(m_aclObj.isGloballyManaged())
          domain_label.setLabel(getString("MSG_GLOBAL_ACL"));
      else
          domain_label.setLabel(getString("MSG_LOCAL_ACL"));
    }
    catch(DfException dfe)
    {
      throw new WrapperRuntimeException(dfe);
    }
  }
  public void onSelectTypeFilter(Control control, ArgumentList args)
  {
    DropDownList list = (DropDownList) getControl(CONTROL_FILTER);
    String type = list.getValue();
    if(type != null)
    {
        // The users query gets no order by, unlike the two object queries.
        if(type.equals(DISPLAY_DOCUMENTS_WHEREUSED))
            setUpWhereUsed(DOCUMENT_QUERY+m_whereClause+" order by object_name, r_object_id");
        else if(type.equals(DISPLAY_SYSOBJECTS_WHEREUSED))
            setUpWhereUsed(SYSOBJECT_QUERY+m_whereClause+" order by object_name, r_object_id");
        else if(type.equals(DISPLAY_USERS_WHEREUSED))
            setUpWhereUsed(USER_QUERY+m_whereClause);
    }
  }

  private void setUpWhereUsed(String query)
  {
    Datagrid grid = (Datagrid) getControl(CONTROL_GRID);
    // Only sets the provider's query string.
    grid.getDataProvider().setQuery(query);
  }

  protected void updateBreadCrumb()
  {
    Breadcrumb control = (Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
    String administrationLabel = getString("MSG_ADMINISTRATION_LINK");
    String permissionSetsLabel = getString("MSG_PERMISSIONSETS_LINK");
    String componentLabel = getString("MSG_COMPONENT_ID");
    // Three segments; the middle one lets onClickBreadcrumb return to the ACL list component.
    control.setValue(administrationLabel + "/" + permissionSetsLabel + "/" + componentLabel);
  }

  public void onClickBreadcrumb(Breadcrumb control, ArgumentList args)
  {
    Breadcrumb breadcrumb = (Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
    String crumbValue = breadcrumb.getValue();
    // Matches only the last path segment (the whole value when the first link leaves no slash), so each
    // link is compared against the whole label text.
    int slashIndex = crumbValue.lastIndexOf('/');
    if(slashIndex != -1)
      crumbValue = crumbValue.substring(slashIndex + 1);
    if(crumbValue.equals(getString("MSG_ADMINISTRATION_LINK")))
      setComponentJump("administration", getContext());
    else if(crumbValue.equals(getString("MSG_PERMISSIONSETS_LINK")))
      setComponentJump("acllist", getContext());
  }
}
