/*
 * Lists the library requests made by the contact linked to the current user, in a datagrid
 * filtered by lifecycle state. onInit resolves that contact through IContactService, stores it in
 * m_contactId and starts the grid on the submitted-state query. getBaseQuery joins
 * dmc_prm_library_request to dmc_rps_contact on requestor_id for that contact, and the state
 * variants add r_current_state = 0, 1 or 2. A change in the filter dropdown goes through
 * onSelectLibraryRequestFilter and executeFilter, which pick the query by mode and refresh the
 * grid. onRender rebinds the grid's session on each render.
 */
package com.seldevia.webcomponent.library.records.request;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.rps.IContactService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserRequestList extends Component implements IReturnListener
{

  /**
   * Filter mode: 0 to 3 match the SHOW_* constants, and -1 is set while a filter value is being
   * checked.
   */
  int m_iMode = 0;

  /**
   * Reset to false at the end of each executeFilter run.
   */
  private boolean m_bNameLike = false;

  public static final String CONTROL_HEADER = "header";

  protected String m_retainedObjectId = "";

  protected Datagrid m_datagrid;

  public static final String CONTROL_GRID = "libraryrequestgrid";

  public static final String CONTROL_FILTER = "filter";

  public static final int SHOW_SUBMITTED = 0;

  public static final int SHOW_PROCESSING = 1;

  public static final int SHOW_COMPLETE = 2;

  public static final int SHOW_ALL_ITEMS = 3;

  public static final String JUMPTO_TEXTBOX = "jumptotextbox";

  public static final String JUMPTO_GO_BUTTON = "jumptogobutton";

  /**
   * Stays DF_NULLID unless exactly one contact is found, and every query filters on this id.
   */
  private IDfId m_contactId;

  public static final String CONTROL_BREADCRUMB = "breadcrumb";

  public void onInit(ArgumentList arguments)
  {
    super.onInit(arguments);

    List<IDfId> contactIds = new ArrayList();
    IDfId contactId = DfId.DF_NULLID;

    try
    {
      IContactService contactService = (IContactService) DfClient.getLocalClient().newModule( getDfSession().getDocbaseName()
          ,
          IContactService.class.getName(), getDfSession().getSessionManager());

      // Contacts are looked up by the object id of the session's current user.
      contactIds = contactService.getContactsByUserId(getDfSession().getUser(null).getObjectId());
      // With more than one contact an error prompt is shown and contactId keeps DF_NULLID. With
      // none there is no prompt, and it keeps DF_NULLID too.
      if (contactIds.size() > 1)
      {
        String msg = getString("MSG_MORE_THAN_ONE_CONTACT");
        // Prompt error message.
        displayPrompt(msg);
      }
      else if (contactIds.size() == 1)
      {
        contactId = (IDfId) contactIds.get(0);
      }
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException(dfe);

    }

    // The grid is bound to the session before its first query is set.
    this.m_datagrid = ((Datagrid) getControl(CONTROL_GRID, Datagrid.class));
    this.m_datagrid.getDataProvider().setDfSession(getDfSession());
    this.m_contactId = contactId;
    // Mode 0 is SHOW_SUBMITTED, which matches the getSubmitQuery call below.
    this.m_iMode = 0;
    StringBuffer qualifier = getSubmitQuery();
    this.m_datagrid.getDataProvider().setQuery(qualifier.toString());
  }

  private StringBuffer getBaseQuery()
  {
    StringBuffer qualifier = new StringBuffer("select a.r_object_id, a.object_name, a.requested_date, a.r_creation_date, a.r_object_type, a.requestor_id, a.r_current_state, a.send_all_together, a.r_policy_id, c.object_name as requestor_name from ");

    // The contact id is inserted between single quotes. Example: the query continues "... from
    // dmc_prm_library_request a, dmc_rps_contact c where a.requestor_id = '<id>' and c.r_object_id
    // = a.requestor_id".
    qualifier.append("dmc_prm_library_request").append(" a, dmc_rps_contact c where a.requestor_id = '").append(this.m_contactId.toString()).append("' and c.r_object_id = a.requestor_id");

    return qualifier;
  }

  private StringBuffer getSubmitQuery()
  {
    StringBuffer qualifier = getBaseQuery();

    // Appended after the join, so the submitted query ends "... and c.r_object_id = a.requestor_id
    // and r_current_state = 0".
    qualifier.append(" and r_current_state = 0");

    return qualifier;
  }

  private StringBuffer getProcessingQuery()
  {
    StringBuffer qualifier = getBaseQuery();

    qualifier.append(" and r_current_state = 1");

    return qualifier;
  }

  private StringBuffer getCompletedQuery()
  {
    StringBuffer qualifier = getBaseQuery();

    qualifier.append(" and r_current_state = 2");

    return qualifier;
  }

  public void onSelectLibraryRequestFilter(DropDownList filter, ArgumentList arguments)
  {
    String filterValue = filter.getValue();
    // An empty or null filter value leaves mode at -1 and the grid query unchanged. A non-numeric
    // value makes parseInt throw NumberFormatException.
    this.m_iMode = -1;

    if ((filterValue != null) && (filterValue.length() != 0))
    {
      this.m_iMode = Integer.parseInt(filterValue);
      executeFilter();
    }
  }

  private void executeFilter()
  {
    DropDownList objectTypeFilter = (DropDownList) getControl(CONTROL_FILTER);
    // The mode is read again from the "filter" control, not from the event argument. A value
    // outside 0 to 3 matches no case, so the query stays as it was.
    this.m_iMode = Integer.parseInt(objectTypeFilter.getValue());
    switch (this.m_iMode)
    {
    case 0:
      updateControls(getSubmitQuery().toString());
      break;
    case 1:
      updateControls(getProcessingQuery().toString());
      break;
    case 2:
      updateControls(getCompletedQuery().toString());
      break;
    case 3:
      updateControls(getBaseQuery().toString());
    }

    this.m_bNameLike = false;
  }

  /**
   * The new query only takes effect once onRefreshData reloads the grid.
   */
  protected void updateControls(String qualification)
  {
    Datagrid dgrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    dgrid.getDataProvider().setQuery(qualification);

    onRefreshData();
  }

  private void displayPrompt(String data)
  {
    ArgumentList args = new ArgumentList();
    args.add("title", getString("MSG_ERROR"));
    args.add("icon", "stop");
    args.add("message", data);
    args.add("button", new String[] { "ok" });

    // Passing this as the return listener makes the framework call onReturn when the prompt
    // closes.
    setComponentNested("prompt", args, getContext(), this);
  }

  public void onReturn(Form returningForm, Map mapReturn)
  {
    Object returnButton = mapReturn.get("button");

    if (!returnButton.equals("ok"));
  }

  public void onRender()
  {
    super.onRender();
    Datagrid dgrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    // The session is rebound on every render, as in onInit.
    dgrid.getDataProvider().setDfSession(getDfSession());
  }

  public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList arguments)
  {
    stripDocbaseRoot(breadcrumb.getValue());
  }

  protected String stripDocbaseRoot(String fullPath)
  {
    String strippedPath = "";
    // A path needs a '/' after its first character. Example: "/Docbase/folder/sub" finds '/' at
    // index 8 and yields "/folder/sub". A path with no second '/', such as "/Docbase", yields "",
    // as do null and one-character input.
    if ((fullPath != null) && (fullPath.length() > 1) && (fullPath.indexOf('/', 1) != -1))
    {
      strippedPath = fullPath.substring(fullPath.indexOf('/', 1));
    }
    return strippedPath;
  }

}
