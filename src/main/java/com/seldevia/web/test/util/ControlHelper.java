/*
 * Finds controls inside a component by name and index, or by an argument list that identifies one
 * item of a data-bound control, and derives such argument lists from a given control. Name lookups
 * try the component's own getControl, then the contained component found by ComponentHelper, then
 * a depth-first walk of the contained controls. Argument lookups compare lists with
 * isSubsetArgumentList. A control's arguments come from its ActionMultiselect item, its last saved
 * event arguments, the test identity of an enclosing DatagridRow, or the datafield of an enclosing
 * CellTemplate. The names kept by selectValidArguments are read once from configuration and cached
 * in a static field.
 */
package com.seldevia.web.test.util;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.CellTemplate;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridRow;
import com.seldevia.web.formext.common.ControlUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TestFrameworkBootstrapService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ControlHelper
{
    /**
     * Friend's constructor is private, so only ControlHelper can create this token, which it
     * passes to getLastSavedEventArgs.
     */
    private static final Friend g_Friend = new Friend();
    private static final String DATAFIELD_ARG = "datafield";
    /**
     * Null until getValidArgumentNames first runs; then holds the configured names for the life of
     * the class.
     */
    private static String[] g_validArgNames = null;

    public static Control getControl(Component component, String controlName)
    {
        // Index 0 selects the first control of that name.
        return getControl(component, controlName, 0);
    }

    /**
     * Tries the component itself, then the chain of contained components by recursion, and only
     * then the full control tree; the first non-null hit wins.
     */
    public static Control getControl(Component component, String controlName, int controlIndex)
    {
        Control control = component.getControl(controlName, controlIndex);

        if (control == null)
        {
            Component containedComponent = ComponentHelper.getContainedComponent(component);
            if (containedComponent != null)
            {
                control = getControl(containedComponent, controlName, controlIndex);
            }
            if (control == null)
            {
                // Fall back to searching the control tree
                control = getContainedControl(component, controlName, controlIndex);
            }
        }

        return control;
    }

    /**
     * Depth-first, pre-order search: at each Form node its own getControl is asked first, then
     * each child is matched on both name and index before its subtree is searched. Returns null
     * when nothing in the tree matches.
     */
    private static Control getContainedControl(Control control, String name, int controlIndex)
    {
        Control containedControl = null;

        if (control instanceof Form)
        {
            containedControl = ((Form)control).getControl(name, controlIndex);
            if (containedControl != null)
            {
                return containedControl;
            }
        }

        for (Iterator iter = control.getContainedControls(); iter.hasNext();)
        {
            Control c = (Control)iter.next();
            String n = c.getName();
            int i = c.getIndex();
            // Unnamed controls are skipped as matches, but their subtrees are still searched.
            if (n != null && n.equals(name) && i == controlIndex)
            {
                containedControl = c;
                break;
            }
            else
            {
                // A null from a subtree keeps the loop going with the next sibling.
                containedControl = getContainedControl(c, name, controlIndex);
                if (containedControl != null)
                {
                    return containedControl;
                }
            }
        }

        return containedControl;
    }

    public static Control getDataBoundControl(Component component, String controlName, ArgumentList args)
    {
        return getDataBoundControl(component, controlName, 0, args);
    }

    /**
     * Sources are tried in a fixed order and the first that applies decides: ActionMultiselect
     * item arguments for a checkbox, then last saved event arguments, then the enclosing
     * DatagridRow, then the enclosing CellTemplate. Only the first two are filtered through
     * selectValidArguments, and the result is null when none applies.
     */
    public static ArgumentList getDataBoundControlArguments(Control control)
    {
        ArgumentList args = null;

        if (control instanceof ActionMultiselectCheckbox)
        {
            ActionMultiselect actionMultiselect = (ActionMultiselect)getContainerWithType(control, ActionMultiselect.class);
            if (actionMultiselect == null)
            {
                throw new TestCaseError("Could not find ActionMultiselect for ActionMultiselectCheckbox named " + control.getName());
            }

            // The checkbox's position among the multiselect's checkboxes is used as the index into
            // its item arguments, so the third checkbox reads arguments[2]. Matching is by
            // reference.
            Control[] actionMultiselectCheckboxes = getControlsWithType(actionMultiselect, ActionMultiselectCheckbox.class);
            for (int i = 0; i < actionMultiselectCheckboxes.length; i++)
            {
                if (actionMultiselectCheckboxes[i] == control)
                {
                    ArgumentList[] arguments = actionMultiselect.getMultiselectItemArgs();
                    // With fewer item arguments than checkboxes, args stays null here.
                    if (i < arguments.length)
                    {
                        args = arguments[i];
                    }
                    break;
                }
            }
            // A null input yields an empty list, so this branch never returns null.
            args = ControlHelper.selectValidArguments(args);
        }
        else
        {
            ArgumentList lastSavedEventArgs = control.getLastSavedEventArgs(g_Friend);
            if (lastSavedEventArgs != null)
            {
                args = ControlHelper.selectValidArguments(lastSavedEventArgs);
            }
            else
            {
                DatagridRow datagridRow = (DatagridRow)getContainerWithType(control, DatagridRow.class);
                if (datagridRow != null)
                {
                    // The row's test identity string is decoded into the arguments that identify
                    // the row.
                    args = ArgumentList.decode(datagridRow.getTestIdentity());
                }
                else
                {
                    CellTemplate cellTemplate = (CellTemplate)getContainerWithType(control, CellTemplate.class);
                    if (cellTemplate != null)
                    {
                        // Only the datafield is recorded, giving a list such as datafield=title;
                        // without a datafield, args stays null.
                        String datafield = control.getDatafield();
                        if (datafield != null)
                        {
                            args = new ArgumentList();
                            args.add(DATAFIELD_ARG, datafield);
                        }
                    }
                }
            }
        }

        return args;
    }

    /**
     * Returns the index of the first item whose arguments contain every name and value of args, or
     * -1 for an empty args or no match. Example: item arguments {id=1,type=a} and {id=2,type=a}
     * with args {id=2} give 1. A null args throws NullPointerException at isEmpty.
     */
    public static int getActionMultiselectItemIndex(ActionMultiselect actionMultiselect, ArgumentList args)
    {
        int index = -1;

        if (args.isEmpty())
        {
        	return index;
        }

        ArgumentList[] arguments = actionMultiselect.getMultiselectItemArgs();

        for (int i = 0; i < arguments.length; i++)
        {
            if (isSubsetArgumentList(arguments[i], args))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    public static Control getDataBoundControl(Component component, String controlName, int controlIndex, ArgumentList args)
    {
        // A checkbox or multiselect at this name and index is resolved first, through its item
        // arguments.
        Control retControl = getActionMultiselectCheckboxControl(component, controlName, controlIndex, args);
        if (retControl == null)
        {
            // Otherwise pick the first control whose arguments contain the requested ones
            Control[] controls = getControls(component, controlName);
            if (controls != null)
            {
                for (int i = 0; i < controls.length; i++)
                {
                    Control control = controls[i];

                    // Each candidate's arguments are derived as in getDataBoundControlArguments,
                    // but without the checkbox branch or selectValidArguments filtering; a null
                    // ctrlArgs never matches.
                    ArgumentList ctrlArgs;
                    ArgumentList lastSavedEventArgs = control.getLastSavedEventArgs(g_Friend);
                    if (lastSavedEventArgs != null)
                    {
                        ctrlArgs = lastSavedEventArgs;
                    }
                    else
                    {
                        DatagridRow datagridRow = (DatagridRow)getContainerWithType(control, DatagridRow.class);
                        if (datagridRow != null)
                        {
                            ctrlArgs = ArgumentList.decode(datagridRow.getTestIdentity());
                        }
                        else
                        {
                            CellTemplate cellTemplate = (CellTemplate)getContainerWithType(control, CellTemplate.class);
                            if (cellTemplate != null)
                            {
                                String datafield = control.getDatafield();
                                if (datafield != null)
                                {
                                    ctrlArgs = new ArgumentList();
                                    ctrlArgs.add(DATAFIELD_ARG, datafield);
                                }
                                else
                                {
                                    ctrlArgs = null;
                                }
                            }
                            else
                            {
                                ctrlArgs = null;
                            }
                        }
                    }

                    // The first control whose arguments contain all requested names and values is
                    // returned; later candidates are not checked.
                    if (ControlHelper.isSubsetArgumentList(ctrlArgs, args))
                    {
                        retControl = control;
                        break;
                    }
                }
            }
        }

        return retControl;
    }

    public static class Friend
    {
        private Friend()
        {
        }
    }

    /**
     * When index 0 exists in the component, collects indices 0, 1, 2 and so on until the first
     * missing one, so controls at 0, 1 and 3 yield two. Otherwise the contained component is
     * tried, then the tree walk. The result is null, never an empty array, when nothing is found.
     */
    public static Control[] getControls(Component component, String controlName)
    {
        Control[] controls = null;

        if (component.getControl(controlName, 0) != null)
        {
            ArrayList list = new ArrayList();
            Control control = null;

            int i = 0;
            do
            {
                control = component.getControl(controlName, i);
                if (control != null)
                {
                    list.add(control);
                    i++;
                }
            }
            while (control != null);

            controls = (Control[])list.toArray(new Control[0]);
        }
        else
        {
            Component containedComponent = ComponentHelper.getContainedComponent(component);
            if (containedComponent != null)
            {
                controls = getControls(containedComponent, controlName);
            }

            if (controls == null)
            {
                controls = getContainedControls(component, controlName);
            }
        }

        return controls;
    }

    /**
     * Delegates to ControlUtil.getControlsWithType().
     * @param baseControl
     * @param controlClass
     * @return Array of Controls that are of type controlClass
     */
    public static Control[] getControlsWithType(Control baseControl, Class controlClass)
    {
        return ControlUtil.getControlsWithType(baseControl, controlClass);
    }

    /**
     * Walks up from the control's container, excluding the control itself, and returns the nearest
     * ancestor that is an instance of the class, or null.
     */
    public static Control getContainerWithType(Control controlElement, Class controlElementClass)
    {
        Control controlElementFrag = null;
        for (Control parent = controlElement.getContainer(); parent != null; parent = parent.getContainer())
        {
            if (controlElementClass.isInstance(parent))
            {
                controlElementFrag = parent;
                break;
            }
        }

        return controlElementFrag;
    }

	/**
	 * True when every name in subset has, in superset, the same number of values, equal one by one
	 * in order. Either list null or empty gives false. Example: superset {a=[1], b=[2]} with
	 * subset {a=[1]} is true; subset {a=[1,3]} is false because the counts differ.
	 */
	public static boolean isSubsetArgumentList(ArgumentList superset, ArgumentList subset)
	{
	    if (superset == null || subset == null || superset.isEmpty() || subset.isEmpty())
	    {
	    	return false;
	    }

	    boolean matchingArguments = true;
	
	    // Testing matchingArguments in the loop condition ends the outer loop after the inner
	    // break.
	    for (Iterator iter = subset.nameIterator(); matchingArguments && iter.hasNext();)
	    {
	        String name = (String)iter.next();
	        String subsetValues[] = subset.getValues(name);
	        String supersetValues[] = superset.getValues(name);
	
	        if (null == subsetValues || null == supersetValues || subsetValues.length != supersetValues.length)
	        {
	            matchingArguments = false;
	            break;
	        }
	        for (int i = 0; i < subsetValues.length; i++)
	        {
	            if (!subsetValues[i].equals(supersetValues[i]))
	            {
	                matchingArguments = false;
	                break;
	            }
	        }
	    }

	    return matchingArguments;
	}

    private static ActionMultiselectCheckbox getActionMultiselectCheckboxControl(Component component, String controlName, ArgumentList args)
    {
        return getActionMultiselectCheckboxControl(component, controlName, 0, args);
    }

    /**
     * Returns null when no control of that name exists or when it is neither a checkbox nor a
     * multiselect; a checkbox without an enclosing multiselect raises TestCaseError.
     */
    private static ActionMultiselectCheckbox getActionMultiselectCheckboxControl(Component component, String controlName, int controlIndex, ArgumentList args)
    {
        Control control = getControl(component, controlName, controlIndex);

        if (control == null)
        {
            return null;
        }

        ActionMultiselect actionMultiselect;
        if (control instanceof ActionMultiselectCheckbox)
        {
            actionMultiselect = (ActionMultiselect)getContainerWithType(control, ActionMultiselect.class);
            if (actionMultiselect == null)
            {
                throw new TestCaseError("Could not find ActionMultiselect for ActionMultiselectCheckbox named " + controlName + " from " + ComponentHelper.getTraceIdentity(component));
            }
        }
        else if (control instanceof ActionMultiselect)
        {
            actionMultiselect = (ActionMultiselect)control;
        }
        else
        {
            return null;
        }

        return getActionMultiselectCheckboxControl(actionMultiselect, args);
    }

    /**
     * Recursive pre-order collection of every control named controlName at any depth below
     * parentControl, excluding parentControl itself. A subtree's matches are added right after its
     * root.
     */
    public static Control[] getContainedControls(Control parentControl, String controlName)
    {
        Control[] controls = null;
        ArrayList controlList = new ArrayList();

        // look at all the contained controls for controls of the passed name
        for (Iterator iter = parentControl.getContainedControls(); iter.hasNext();)
        {
            Control control = (Control)iter.next();
            // check the name of the current control
            String name = control.getName();
            if (name != null && name.equals(controlName))
            {
                controlList.add(control);
            }
            // NOTE THAT THIS METHOD IS RECURSIVE!
            controls = getContainedControls(control, controlName);
            // A non-null result always comes from a non-empty list, so if controlList ends empty,
            // controls is null and null is returned.
            if (controls != null)
            {
                for (Control containedControl : controls)
                {
                    controlList.add(containedControl);
                }
            }
        }
        // if need be, populate return value with control list
        if (controlList.size() > 0)
        {
            controls = (Control[])controlList.toArray(new Control[0]);
        }

        return controls;
    }

    /**
     * The named control must be a Datagrid, or the cast throws ClassCastException. Reads the field
     * from the current row and then from each row nextRow reaches, so values come in row order;
     * zero results give an empty array.
     */
    public static Object[] getDataFieldValues(Component component, String datagridName, String dataFieldName)
    {
        Datagrid datagrid = (Datagrid)getControl(component, datagridName);
        DataProvider dp = datagrid.getDataProvider();
        // Binding is started before the count and rows are read.
        dp.initBind();

        List values = new ArrayList();

        if (dp.getResultsCount() > 0)
        {
            do
            {
                Object val = dp.getDataField(dataFieldName);
                values.add(val);
            }
            while (dp.nextRow());
        }

        return values.toArray(new Object[values.size()]);
    }

    /**
     * Maps args to an item index and uses it as a position in the checkbox array, which relies on
     * the checkboxes being in the same order as the item arguments. No checkboxes, no match, or an
     * index past the last checkbox gives null.
     */
    public static ActionMultiselectCheckbox getActionMultiselectCheckboxControl(ActionMultiselect actionMultiselect, ArgumentList args)
    {
    	ActionMultiselectCheckbox actionMultiselectCheckboxControl = null;

        Control[] actionMultiselectCheckboxes = getControlsWithType(actionMultiselect, ActionMultiselectCheckbox.class);
        if (actionMultiselectCheckboxes.length > 0)
        {
    		int index = getActionMultiselectItemIndex(actionMultiselect, args);
    		if ((index != -1) && (index < actionMultiselectCheckboxes.length))
    		{
                if (actionMultiselectCheckboxes[index] instanceof ActionMultiselectCheckbox)
                {
                	actionMultiselectCheckboxControl = (ActionMultiselectCheckbox)actionMultiselectCheckboxes[index];
                }
    		}
        }

        return actionMultiselectCheckboxControl;
    }

    /**
     * Synchronized so that g_validArgNames is filled only once. A missing element caches an empty
     * array, and an empty argument value aborts with Error.
     */
    private static synchronized String[] getValidArgumentNames()
    {
        if (g_validArgNames == null)
        {
            IConfigElement namesElement;
            List list = new ArrayList();

            namesElement = TestFrameworkBootstrapService.getService().getConfigChildElement("validargumentnames");
            if (namesElement != null)
            {
                for (Iterator i = namesElement.getChildElements("argument"); i.hasNext();)
                {
                    IConfigElement valElement = (IConfigElement) i.next();
                    String retElem = valElement.getValue();
                    if ((retElem == null) || (retElem.length() == 0))
                    {
                        throw new Error("ControlEventManager: testframeworkconfig.validargumentnames.argument element can't be null or empty.");
                    }
                    list.add(retElem);
                }
            }

            // Stored even when empty, so the configuration is not read again.
            g_validArgNames = (String[])list.toArray(new String[0]);
        }

        return g_validArgNames;
    }

    /**
     * Keeps only the configured argument names, in configuration order, taking the value get
     * returns for each; names absent from origArgs are dropped. Example: valid names [objectId]
     * and origArgs {objectId=5, type=x} give {objectId=5}. A null origArgs gives an empty list.
     */
    public static ArgumentList selectValidArguments(ArgumentList origArgs)
    {
        ArgumentList selArgs = new ArgumentList();

        if (origArgs != null)
        {
            String[] validArgNames = ControlHelper.getValidArgumentNames();
            for (int i = 0; i < validArgNames.length; i++)
            {
                String value = origArgs.get(validArgNames[i]);
                if (value != null)
                {
                    selArgs.add(validArgNames[i], value);
                }
            }
        }

        return selArgs;
    }
}
