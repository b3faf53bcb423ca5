/*
 * Shows a type's attributes in a datagrid and keeps that grid in step with the type object being
 * edited. onInit takes the type object from session state, keyed by the objectId argument, and
 * records its owner and supertype. It then binds a TypeResultSet to the grid. Every later handler
 * (sort, jump-to, filter mode, add, remove) builds a fresh TypeResultSet from the same type object
 * and refreshes the grid's data provider with it. The non-inherited flag is shared state that
 * every rebuild reuses, and canCommitChanges limits commits on existing types to superusers or the
 * recorded owner.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.admin.object.IDfTypeEx;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;

import java.util.Map;

public class TypeAttributeList extends TypeComponent
{
    /**
     * Type object fetched from session state in onInit; every result set and every attribute drop
     * in this class works on it.
     */
    private IDfTypeEx m_typeObject = null;
    /**
     * True only when onInit received the objectId 'newobject'; such types skip the owner check in
     * canCommitChanges.
     */
    private boolean m_isTypeNew = false;
    private String m_typeOwner = null;

    /**
     * When true, result sets are built without inherited attributes; only onModeSelect changes it,
     * and every later rebuild reuses the value.
     */
    private boolean m_bNonInheritedDisplay = false;
    /**
     * Supertype name seen at the last full grid build; onRender compares it with the type's
     * current supertype.
     */
    private String m_superType = null;
    /**
     * Column names passed unchanged to every TypeResultSet built here.
     */
    private static final String[] m_columnNames = {
            "attribute_name", "attribute_type", "attribute_size", "attribute_inherited",
            "attribute_repeating"
    };

    public static final String MULTISELECT_CONTROL = "multiselectcontrol";
    public static final String JUMPTO_TEXTBOX = "jumtotextbox";
    public static final String JUMPTO_GO_BUTTON = "jumptogobutton";

    public static final String CONTROL_GRID = "controlgrid";
    public static final String CONTROL_FILTER = "controlfilter";


    // view flags ...
    public final static int DISPLAY_ALL = 0;
    /**
     * DISPLAY_ALL and this value are the two filter-dropdown values that onModeSelect acts on,
     * after parsing the dropdown value as an integer.
     */
    public final static int DISPLAY_NON_INHERITED_ATTRIBUTES = 1;


    public TypeAttributeList()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        String typeName = args.get("objectname");
        String typeId = args.get("objectId");
        m_typeOwner = args.get("owner");


        Context context = getContext();
        context.set("objectname", typeName);
        context.set("owner", m_typeOwner);

        // The objectId argument is also the session-state key for the type object; for a new type
        // it is the literal 'newobject', which is tested again at the end of this method.
        m_typeObject = (IDfTypeEx) SessionState.getAttribute(typeId);


        Datagrid dataGrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
        // The first build always lists all attributes, because the non-inherited flag is still
        // false during init.
        TypeResultSet resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay);
        dataGrid.getDataProvider().setDfSession(getDfSession());
        dataGrid.getDataProvider().setScrollableResultSet(resultSet);

        try
        {
            // Captured at init so onRender has a baseline to compare against; a DfException is
            // rethrown unchecked, as in every handler here.
            m_superType = m_typeObject.getSuperType();
        }
        catch (DfException ex)
        {
            throw (new WrapperRuntimeException(ex));
        }

        if (typeId.equals("newobject"))
        {
            m_isTypeNew = true;
        }

    }

    public void onRender()
    {
        try
        {
            // if the super type is changed, need to refresh the datagrid
            // since the inherited attributes will need to be changed

            if (!m_superType.equals(m_typeObject.getSuperType()))
            {
                Datagrid dataGrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
                TypeResultSet resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay);
                dataGrid.getDataProvider().refresh(resultSet);
                // Saving the new supertype makes the rebuild happen once per change instead of on
                // every render.
                m_superType = m_typeObject.getSuperType();
            }
        }
        catch (DfException ex)
        {
            throw (new WrapperRuntimeException(ex));
        }
        super.onRender();
    }


    public void onSortAttributeList(Control control, ArgumentList args)
    {
        String attributeName = args.get("attributename");

        // A null or empty name leaves the grid as it is, but the jump-to box is still cleared
        // afterwards.
        if (attributeName != null && attributeName.equals("") == false)
        {
            TypeResultSet resultSet = null;

            // 'ALL' in any letter case restores the unfiltered list; any other name is passed as
            // the extra attribute argument.
            if (attributeName.equalsIgnoreCase("ALL"))
                resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay);
            else
                resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay, attributeName);

            ((Datagrid) getControl(CONTROL_GRID)).getDataProvider().refresh(resultSet);
        }
        clearTextBox();
    }

    private void clearTextBox()
    {
        ((Text) getControl(JUMPTO_TEXTBOX)).setValue("");
    }

    public void onClickJumpTo(Control control, ArgumentList args)
    {
        // A blank entry after trimming, such as '   ', rebuilds the full list; anything else goes
        // to the four-argument TypeResultSet.
        String requestAttr = ((Text) getControl(JUMPTO_TEXTBOX)).getValue().trim();
        TypeResultSet resultSet = null;

        Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID);
        if (requestAttr == null || requestAttr.equals(""))
        {
            resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay);
        }
        else
        {
            resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay, requestAttr);
        }

        datagrid.getDataProvider().refresh(resultSet);
    }

    public void doneAddAttribute(String status, boolean processed, Map map)
    {
        // Only the 'addattribute' return status triggers a refresh; any other status leaves the
        // grid unchanged.
        if (status.equals("addattribute"))
        {
            Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
            TypeResultSet resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay);
            datagrid.getDataProvider().refresh(resultSet);
        }
    }


    public void onaction(ActionControl actionControl, ArgumentList args)
    {
        boolean success = false;
        // Only the removeattribute action from a multiselect control is handled here; anything
        // else, including a multiselect with another action, falls through to the parent handler.
        if (actionControl instanceof ActionMultiselect && args.get("action").equals("removeattribute"))
        {
            success = true;
            // One character per multiselect item, where '1' marks a chosen item; for example
            // '0110' drops the attributes named by items 1 and 2 of the item argument array.
            String selectionString = args.get("selection");
            ArgumentList[] selectionArgs = ((ActionMultiselect) actionControl).getMultiselectItemArgs();

            if (selectionString != null)
            {
                int numberOfSelected = 0;
                for (int i = 0; i < selectionString.length(); i++)
                {
                    if (selectionString.charAt(i) == '1')
                        numberOfSelected += 1;
                }

                int numberOfProcessed = 0;

                for (int i = 0; i < selectionString.length(); i++)
                {
                    if (selectionString.charAt(i) == '1')
                    {
                        String attributeName = selectionArgs[i].get("attributename");
                        try
                        {
                            // Each drop is applied to the type object at once; a failure rethrows
                            // and ends the loop, so later selections are not attempted and the
                            // grid refresh below is skipped.
                            m_typeObject.dropAttribute(attributeName);
                            numberOfProcessed += 1;
                        }
                        catch (DfException ex)
                        {
                            throw (new WrapperRuntimeException(ex));
                        }
                    }
                }

                Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
                TypeResultSet resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay);
                datagrid.getDataProvider().refresh(resultSet);
            }
        }

        if (!success)
        {
            super.onaction(actionControl, args);
        }
    }


    public void onModeSelect(Control control, ArgumentList args)
    {
        DropDownList modeSelector = (DropDownList) getControl(CONTROL_FILTER);
        Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID);
        TypeResultSet resultSet = null;

        int nSelection = 0;
        try
        {
            nSelection = Integer.parseInt(modeSelector.getValue());
        }
        catch (NumberFormatException nfe)
        {
            throw (new WrapperRuntimeException(nfe.getMessage()));
        }

        switch (nSelection)
        {
            case (DISPLAY_ALL):
                // The flag is set before the build, so later sort, jump-to and refresh rebuilds
                // keep this view mode.
                m_bNonInheritedDisplay = false;
                resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay);
                break;
            case (DISPLAY_NON_INHERITED_ATTRIBUTES):
                m_bNonInheritedDisplay = true;
                resultSet = new TypeResultSet(m_typeObject, m_columnNames, m_bNonInheritedDisplay);
                break;
        }
        datagrid.getDataProvider().refresh(resultSet);
    }

    public boolean canCommitChanges()
    {
        // Starts from the parent's answer; the ownership test below can only turn true into false,
        // never false into true.
        boolean result = super.canCommitChanges();
        if (!m_isTypeNew)
        {
            if (result)
            {
                try
                {
                    IDfUser docbaseOwner = getDfSession().getUser(null);
                    // Superusers keep the parent's result; other users may commit only when their
                    // user name equals the owner argument given to onInit.
                    if (!docbaseOwner.isSuperUser())
                    {
                        result = m_typeOwner.equals(docbaseOwner.getUserName());
                    }
                }
                catch (DfException ex)
                {
                    throw new WrapperRuntimeException(ex);
                }
            }
        }
        return result;
    }
}
