package com.seldevia.webcomponent.admin.renamelog;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;

/**
 *	This class is the back end for the change home docbase request list.  It will display
 *   submitted requests to change a user's home docbase.
 * @see com.seldevia.webcomponent.admin.renamelog.ChangeHomeDBResultSet
 */
public class UserChangeHomeDBList extends Component
{
    private boolean m_bDeleteActionExecuted = false;
    private String  m_renameTarget = null;

    //
    // Query columns
    //
    private static final String[] columnNames = { "r_object_id", "username", "newhomedocbase", "requestcompleted", "reportavailable" };

    //
    // Control names
    //
    public static final String CONTROL_GRID             = "controlgrid";
    public static final String BREADCRUMB               = "breadcrumb";
    public static final String CONTROL_HEADER           = "controlheader";
    public static final String CONTROL_FILTERPANEL      = "controlfilterpanel";
    public static final String CONTROL_FILTER           = "controlfilter";
    public static final String VIEW_REPORT_ACTION_LINK  = "reportactionlink";
    public static final String CONTROL_BREADCRUMB       = "breadcrumb";

    public static final int DISPLAY_ALL_REQUESTS = 0;

    public UserChangeHomeDBList()
    {
    }

    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        updateBreadCrumb();

        ChangeHomeDBResultSet resultSet = new ChangeHomeDBResultSet(columnNames, getDfSession());
        Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
        datagrid.getDataProvider().setDfSession(getDfSession());
        datagrid.getDataProvider().setScrollableResultSet(resultSet);
    }

    /**
     * This method updates the breadcrumb.
     */
    protected void updateBreadCrumb()
    {
        String admin = getString("MSG_ADMINISTRATION_LINK");
        String user = getString("MSG_USERMANAGEMENT_LINK");
        String users = getString("MSG_USERS");
        String me = getString("MSG_COMPONENT_ID");
        String crumb = admin + "/" + user + "/" + users
                + "/" + me;

        Breadcrumb crumbControl = (Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
        crumbControl.setValue(crumb);

    }

    /**
     * This method handles the click event on the breadcrumb links.
     * @param b holds the breadcrumb control object
     * @param args holds the arguments for a particular breadcrumb list item call.
     */
    public void onClickBreadcrumb(Breadcrumb b, ArgumentList args)
    {
        Breadcrumb crumbControl = (Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
        String text = crumbControl.getValue();
        int index = text.lastIndexOf('/');
        if (index != -1)
            text = text.substring(index + 1);
        if (text.equals(getString("MSG_ADMINISTRATION_LINK")))
        {
            setComponentJump("administration", getContext());
        }
        else if (text.equals(getString("MSG_USERMANAGEMENT_LINK")))
        {
            setComponentJump("usermanagement", getContext());
        }
        else if (text.equals(getString("MSG_USERS")))
        {
            setComponentJump("userlist", getContext());
        }
    }

    /**
     * Executes the actions submitted by the ActionMultiSelect control.
     *
     * The delete action in ActionMultiSelect will be passed down to this method.
     * The delete action will be done here. All other actions are passed on
     * to the superclass.
     */
    public void onaction(ActionControl actionControl, ArgumentList args)
    {
        boolean bHandled = false;
        if ((actionControl instanceof ActionMultiselect) && args.get("action").equals("delete"))
        {
            bHandled = true;
            String selection = args.get("selection");
            ActionMultiselect ac = (ActionMultiselect) actionControl;
            ArgumentList[] itemsArgs = ac.getMultiselectItemArgs();
            if (selection != null)
            {
                try
                {
                    // Delete the selected items
                    for (int ii = 0; ii < selection.length(); ii++)
                    {
                        if (selection.charAt(ii) == '1')
                        {
                            String objectId = itemsArgs[ii].get("objectId");
                            IDfSysObject logObject = (IDfSysObject) getDfSession().getObject(new DfId(objectId));
                            logObject.destroy();
                        }
                    }
                    // Refresh the grid on the next render
                    m_bDeleteActionExecuted = true;
                }
                catch (DfException e)
                {
                    // Report the error
                    setReturnError("MSG_ERROR_DELETING_JOB_REQUEST", null, e);
                    ErrorMessageService ems = ErrorMessageService.getService();
                    ems.setNonFatalError(this, "MSG_ERROR_DELETING_JOB_REQUEST", e);
                }
            }
        }
        if (!bHandled)
        {
            super.onaction(actionControl, args);
        }
    }

    /**
     * Reloads the grid after a delete action was executed.
     */
    public void onRender()
    {
        super.onRender();
        if (m_bDeleteActionExecuted)
        {
            ChangeHomeDBResultSet resultSet = new ChangeHomeDBResultSet(columnNames, getDfSession());
            Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID);
            datagrid.getDataProvider().setDfSession(getDfSession());
            datagrid.getDataProvider().refresh(resultSet);
            m_bDeleteActionExecuted = false;
        }
    }
}
