package com.seldevia.webcomponent.admin.format;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;

/**
 * Class for showing list of format objects in the docbase
 *  
 */
public class FormatList extends Component
{
    private boolean m_bActionExecuted = false;

    /**
     * Every list query starts from this projection, and the filters append a WHERE clause to it.
     */
    private static final String BASE_QUERY = "select r_object_id,name,description,dos_extension,com_class_id from dm_format";

    //Control IDs
    public static final String CONTROL_GRID = "formatlistgrid";
    public static final String BREADCRUMB = "breadcrumb";
    public static final String CONTROL_HEADER = "listheader";
    public static final String CONTROL_FILTERPANEL = "filterpanel";
    public static final String CONTROL_FILTER = "filter";
    public static final String FORMAT_NAME_TITLE = "formatnametitle";
    public static final String FORMAT_DESCRIPTION_TITLE = "formatdescriptiontitle";
    public static final String PROPERTIES_BUTTON = "formatpropertiesbutton";
    public static final String JUMPTO_TEXTBOX = "jumptotextbox";
    public static final String JUMPTO_GO_BUTTON = "jumptogobutton";

    /**
     * Not referenced in this class.
     */
    public static final int DISPLAY_ALL_FORMATS = 1;

    /**
     * Initialization code
     * 
     * @param args
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        Datagrid  list = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
        list.getDataProvider().setDfSession(getDfSession());

        list.getDataProvider().setQuery(BASE_QUERY);
        updateBreadCrumb();
    }

    /**
     * onRefreshData
     * 
     * @see com.seldevia.web.formext.component.Component#onRefreshData()
     */
    @Override
	public void onRefreshData()
    {
        super.onRefreshData();
        Datagrid list = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
        list.getDataProvider().refresh();
    }

    protected void updateBreadCrumb()
    {
        Breadcrumb breadcrumb = (Breadcrumb) getControl(BREADCRUMB, Breadcrumb.class);
        String adminTitle = getString("MSG_ADMINISTRATION_LINK");
        String componentTitle = getString("MSG_COMPONENT_ID");
        String title = adminTitle + "/" + componentTitle;

        breadcrumb.setValue(title);
    }

    /**
     * Only a click whose last path element matches the administration title leads back to the
     * administration component. For example, "Administration/Formats" ends in "Formats" and does
     * nothing.
     */
    public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList args)
    {
        String displayString = ((Breadcrumb) getControl(BREADCRUMB, Breadcrumb.class)).getValue();
        String lastElement = displayString;

        // Parse the displayString to get the last element in the breadcrumb link
        int foundIndex = displayString.lastIndexOf('/');
        if (foundIndex != -1)
            lastElement = displayString.substring(foundIndex + 1);

        // Check if it is "administration"
        if (lastElement.equals(getString("MSG_ADMINISTRATION_LINK")))
            setComponentJump("administration", this.getContext());
    }

    public void onSortFormatList(Control control, ArgumentList args)
    {
        Datagrid list = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

        // Get the format link from the current control 
        String linkChar = args.get("formatlink");

        // A null link leaves the current query in place but still clears the jump-to box.
        if (linkChar != null)
        {
            String wherePortion = null;
            String query = null;

            // Check if "ALL" so that we would display all the formats
            if (linkChar.equalsIgnoreCase("ALL"))
            {
                query = BASE_QUERY;
            }
            else
            {
                // Build the app's where clause based on the character;
                // quotes are doubled to keep the value inside the DQL literal
                wherePortion = " WHERE UPPER(name) like '" + linkChar.replace("'", "''") + "%'";

                // Tag the where clause to the base query
                query = BASE_QUERY + wherePortion;
            }

            // Set the query in the datagrid data provider
            list.getDataProvider().setQuery(query);
        }

        // Also clear the text box value
        clearTextBox();
    }

    private void clearTextBox()
    {
        Text textBox = (Text) getControl(JUMPTO_TEXTBOX);
        String value = "";
        textBox.setValue(value);
    }

    public void onClickJumpTo(Control control, ArgumentList args)
    {
        // Get the text box value
        String textValue = ((Text) getControl(JUMPTO_TEXTBOX, Text.class)).getValue();
        // A null text value throws here, before the check below.
        textValue = textValue.trim(); // remove the leading/trailing spaces

        Datagrid list = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

        // Check if there is a value to search for
        if (textValue == null || textValue.equals(""))
        {
            // Reset the BASE_QUERY
            String query = BASE_QUERY;
            list.getDataProvider().setQuery(query);
        }
        else
        {
            String wherePortion = null;
            String query = null;

            // Build the app's where clause; quotes are doubled to keep
            // the value inside the DQL literal
            wherePortion = " WHERE LOWER(name) like '" + textValue.toLowerCase().replace("'", "''") + "%'";

            // Tag the where clause to the base query
            query = BASE_QUERY + wherePortion;

            // Set the query in the datagrid data provider
            list.getDataProvider().setQuery(query);
        }
    }

    /**
     * Override of base onaction to handle the "Delete" action
     */
    public void onaction(ActionControl control, ArgumentList args)
    {
        // Only the multiselect delete action is handled here. Every other action falls through to
        // the base handler.
        boolean isDefaultProcessing = true;

        // Check for the Delete action
        if (control instanceof ActionMultiselect && args.get("action").equals("delete"))
        {
            // Set the flag indicating that the action has been performed
            isDefaultProcessing = false;
            m_bActionExecuted = true;

            String items = args.get("selection");
            ArgumentList[] selectedItemsArgs = ((ActionMultiselect) control).getMultiselectItemArgs();

            // Go through the selected items, set the selected ones to be
            // deleted
            if (items != null)
            {
                // The selection string holds one character per grid row, with '1' marking a
                // selected row. Its index is assumed to line up with the item args array.
                for (int i = 0; i < items.length(); i++)
                {
                    if (items.charAt(i) == '1')
                    {
                        // This item is selected
                        ArgumentList itemArgs = selectedItemsArgs[i];
                        String objectIdValue = itemArgs.get("objectId");

                        try
                        {
                            DfId objectid = new DfId(objectIdValue);
                            IDfPersistentObject object = getDfSession().getObject(
                                    objectid);
                            object.destroy();
                        }
                        catch (DfException ex)
                        {
                            // Post a message to the error queue
                            ErrorMessageService.getService()
                                    .setNonFatalError(this,
                                            "MSG_ERROR_DELETING_FORMAT", ex);
                        }
                    }
                }
            }
        }

        if (isDefaultProcessing)
            super.onaction(control, args);
    }

    /**
     * Render method. It manages the refreshing of the Datagrid
     * 
     */
    public void onRender()
    {
        super.onRender();
        // The grid is refreshed once, at render time, after a delete, so destroyed formats
        // disappear. The flag is reset so later renders skip the refresh.
        if (m_bActionExecuted)
        {
            // Action has been executed. Therefore refresh the dataprovider.
            // Reset the flag
            m_bActionExecuted = false;
            Datagrid list = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
            list.getDataProvider().refresh();
        }
    }
}
