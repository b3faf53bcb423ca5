/*
 * Lists ACL objects in a data grid whose DQL query is rebuilt from two inputs: the kind filter
 * held in m_iMode and an optional name-prefix condition from the jump-to box or an owner letter
 * link. onInit sets the session and an unfiltered query. Each later filter event goes through
 * runFilter, which picks the base query for the mode, appends the condition and the ordering, and
 * passes the string to updateControls to set and refresh the grid. onRender sets the session again
 * before each render, and a breadcrumb shows the administration path unless configuration hides
 * it.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;

/**
  Lists the permission sets (ACLs) of the current repository, with filtering
  by kind and a jump to a name prefix.
**/
public class AclList extends Component
{
  /**
   * Current kind filter, one of the SELECT_* values parsed from the filter drop-down; set to -1
   * when the drop-down value is empty or not a number.
   */
  int m_iMode = SELECT_ALL_ACLS;

  public static final String CONTROL_GRID           = "acllistgrid";
  public static final String CONTROL_FILTER         = "filter";
  public static final String CONTROL_HEADER         = "header";
  public static final String CONTROL_FILTERPANEL    = "filterpanel";
  /**
   * Drop-down values become these numbers through Integer.parseInt, so the value "3" selects the
   * r_is_internal = false query.
   */
  public static final int    SELECT_ALL_ACLS        = 0;
  public static final int    SELECT_USER_ACLS       = 1;
  public static final int    SELECT_SYSTEM_ACLS     = 2;
  public static final int    SELECT_MANUAL_ACLS     = 3;
  public static final int    SELECT_AUTO_ACLS       = 4;
  // fields specific to the jump to feature
  public static final int    SELECT_SPECIFIC_NAME = 5;
  public static final int    SELECT_SPECIFIC_OWNER = 5;

  protected static final String USER_CLAUSE = "dm_user where user_name = user";
  /**
   * Has no WHERE clause, unlike the other queries, so runFilter joins a condition here with "
   * where " and elsewhere with " and ".
   */
  protected static final String BASE_QUERY = "select r_object_id, object_name,"+
                                   "description,owner_name,acl_class from dm_acl ";
  protected static final String USER_QUERY = "select r_object_id, object_name,"+
                                   "description,owner_name,acl_class from dm_acl where owner_name = user ";
  protected static final String DBO_QUERY = "select r_object_id, object_name," +
                                   "description,owner_name,acl_class from dm_acl where owner_name = 'dm_dbo' ";
  protected static final String MANUAL_QUERY = "select r_object_id, object_name,"+
                                   "description,owner_name,acl_class from dm_acl"+
                                   " where r_is_internal = false";
  protected static final String AUTO_QUERY = "select r_object_id, object_name,"+
                                   "description,owner_name,acl_class from dm_acl"+
                                   " where r_is_internal = true";
  protected static final String AND = " and ";

  // fields specific to the jump to feature
  protected static final String QUERY_ORDERBY = " order by 4,2";
  public static final String JUMPTO_TEXTBOX = "jumptotextbox";
  public static final String JUMPTO_GO_BUTTON = "jumptogobutton";

  // ---------------------------------------------------------------------------
  //  Public Methods
  // ---------------------------------------------------------------------------
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    Datagrid grid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    grid.getDataProvider().setDfSession(getDfSession());
    // The grid starts with all ACLs, ordered by column 4 (owner_name) and then column 2
    // (object_name).
    grid.getDataProvider().setQuery(BASE_QUERY+ QUERY_ORDERBY);
    updateBreadCrumb();
    initShowBreadcrumb();
  }

  /**
   * Sets the grid's query and refreshes the provider so the new query takes effect.
   */
  protected void updateControls(String query)
  {
    Datagrid grid = (Datagrid) getControl(CONTROL_GRID);
    grid.getDataProvider().setQuery(query);
    grid.getDataProvider().refresh();
  }

  public void onSelectAclFilter(DropDownList droplist, ArgumentList args)
  {
    String value = droplist.getValue();
    // The mode is reset before parsing, so an empty value returns here with -1 kept and the grid
    // left as it was.
    m_iMode = -1;
    if(value == null || value.length() == 0)
      return;
    try
    {
      m_iMode = Integer.parseInt(value);
    }
    catch(NumberFormatException nfe)
    {
      //do nothing
    }
    // No name condition is passed, so changing the kind drops any jump-to prefix, and runFilter
    // also empties the textbox.
    runFilter(null);
  }

  private void runFilter(String condition)
  {
    // Because the box is emptied here, callers that want to keep the typed text, such as
    // onClickJumpTo, must set it again afterwards.
    PromptedText text = (PromptedText) getControl(JUMPTO_TEXTBOX);
    text.setValue("");
    StringBuffer query = new StringBuffer(512);
    if (m_iMode == SELECT_ALL_ACLS)
    {
      query.append(BASE_QUERY);
      // Example: mode 0 with condition LOWER(object_name) like 'ab%' gives "select ... from dm_acl
      // where LOWER(object_name) like 'ab%' order by 4,2".
      if(condition != null)
      {
        query.append(" where ");
        query.append(condition);
      }
      query.append(QUERY_ORDERBY);
    }
    else
    {
      if (m_iMode == SELECT_USER_ACLS)
        query.append(USER_QUERY);
      else if(m_iMode == SELECT_SYSTEM_ACLS)
          query.append(DBO_QUERY);
      else if(m_iMode == SELECT_MANUAL_ACLS)
          query.append(MANUAL_QUERY);
      else if(m_iMode == SELECT_AUTO_ACLS)
          query.append(AUTO_QUERY);

      // add on any additional restriction
      if(condition != null)
      {
        // Each non-zero query already ends in a WHERE clause, so the condition is joined with AND;
        // mode 1 gives "... where owner_name = user  and <condition> order by 4,2".
        query.append(AND);
        query.append(condition);
      }
      query.append(QUERY_ORDERBY);
    }
    updateControls(query.toString());
  }

  public void onClickJumpTo(Control fromControl, ArgumentList args)
  {
    DropDownList filter = (DropDownList) getControl(CONTROL_FILTER);
    // The filter value is saved here and restored at the end, and the typed text is set again
    // after runFilter empties it, so both inputs still show what was searched.
    String saveVal = filter.getValue();
    PromptedText text = (PromptedText) getControl(JUMPTO_TEXTBOX);
    String value = text.getValue().trim();
    String restriction = null;
    if (value.length() > 0)
      restriction = "LOWER(object_name) like '"+value.toLowerCase().replace("'", "''")+"%'" ;
    runFilter(restriction);
    text.setValue(value);
    filter.setValue(saveVal);
  }

  public void onSortOwnerList(Control sortControl, ArgumentList args)
  {
    // Nothing happens when the ownerlink argument is missing; the "all" label, compared ignoring
    // case, runs the filter with no condition.
    String value = args.get("ownerlink");
    String restriction = null;
    if (value != null)
    {
      if (!value.equalsIgnoreCase(getString("MSG_OWNER_LINK_ALL")) )
        restriction = " UPPER(object_name) like '"+value.replace("'", "''")+"%' " ;
      runFilter(restriction);
    }
  }

  public void onRefreshData()
  {
    super.onRefreshData();
    Datagrid grid = (Datagrid) getControl(CONTROL_GRID);
    grid.getDataProvider().refresh();
  }

  public void onRender()
  {
    super.onRender();
    Datagrid grid = (Datagrid) getControl(CONTROL_GRID);
    grid.getDataProvider().setDfSession(getDfSession());
  }

  protected void updateBreadCrumb()
  {
    Breadcrumb control = (Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
    String administrationLabel = getString("MSG_ADMINISTRATION_LINK");
    String componentLabel = getString("MSG_COMPONENT_ID");
    // Two segments, the administration label and then this component's label.
    control.setValue(administrationLabel + "/" + componentLabel);
  }

  public void onClickBreadcrumb(Breadcrumb control, ArgumentList args)
  {
    Breadcrumb breadcrumb = (Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
    String crumbValue = breadcrumb.getValue();
    // Only the text after the last '/' is compared, so "Admin/Permission Sets" yields "Permission
    // Sets"; the first link leaves "Admin" with no '/'.
    int slashIndex = crumbValue.lastIndexOf('/');
    if(slashIndex != -1)
      crumbValue = crumbValue.substring(slashIndex + 1);
    if(crumbValue.equals(getString("MSG_ADMINISTRATION_LINK")))
      setComponentJump("administration", getContext());
  }

  public final static String CONTROL_BREADCRUMB = "breadcrumb";

  private void initShowBreadcrumb()
  {
    // Any value starting with "f" in any case, such as "false", hides the breadcrumb; a missing
    // value leaves it visible.
    String showBreadcrumb = lookupString("showbreadcrumb");
    if(showBreadcrumb != null)
    {
      showBreadcrumb = showBreadcrumb.toLowerCase();
      if(showBreadcrumb.startsWith("f"))
      {
        Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, com.seldevia.web.form.control.Breadcrumb.class);
        breadcrumb.setVisible(false);
      }
    }
  }
  @Override
  public Control getControl(String theName, int scope, Class theType)
  {
    // A scope-0 request for the jump-to box as a plain Text is turned into a PromptedText request,
    // so the control matches the PromptedText casts in runFilter and onClickJumpTo.
    if ((theName != null) && (scope == 0) && (theName.equals(JUMPTO_TEXTBOX)) && (theType.equals(Text.class)))
      theType = PromptedText.class;
    return super.getControl(theName, scope, theType);
  }

}
