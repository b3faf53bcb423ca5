package com.seldevia.web.test.util;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.ColumnPanel;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.CellList;
import com.seldevia.web.form.control.databound.DataSortLink;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridRow;
import com.seldevia.web.form.control.databound.DatagridRowEvent;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A helper to provide access to datagrid rows and columns from a datagrid
 * control.
 */
public class DatagridHelper
{
    /**
     * Passed to DatagridRowEvent.getContextIdentifierArgs; the private constructor means only this
     * class can create one, so only code here can obtain that instance to pass.
     */
    private static final Friend g_Friend = new Friend();

    /**
     * Gets the ActionMultiselectCheckbox control contained within the row
     * specified.
     */
    public static ActionMultiselectCheckbox getActionMultiselectCheckbox(final Datagrid datagrid, final int rowIndex)
    {
        return (ActionMultiselectCheckbox) getControl(datagrid, rowIndex, ActionMultiselectCheckbox.class);
    }

    /**
     * Gets the ActionMultiselectCheckbox control contained within the row
     * identified by argument/value pair list specified.
     */
    public static ActionMultiselectCheckbox getActionMultiselectCheckbox(final Datagrid datagrid, final ArgumentList argList)
    {
        // Looks first for an ActionMultiselect that encloses the datagrid, then falls back to one
        // nested inside it.
        ActionMultiselect ams = (ActionMultiselect) ControlHelper.getContainerWithType(datagrid, ActionMultiselect.class);

        // ActionMultiselect may be in a datagrid cell
        if (ams == null)
        {
            // When several ActionMultiselect controls sit inside the grid, only the first one
            // found is used.
            Control[] amsControls = ControlHelper.getControlsWithType(datagrid, ActionMultiselect.class);
            if (amsControls.length > 0)
                ams = (ActionMultiselect) amsControls[0];
        }

        // Returns null when no ActionMultiselect exists either around or inside the datagrid.
        return ams == null ? null : ControlHelper.getActionMultiselectCheckboxControl(ams, argList);
    }

    /**
     * Gets the checkbox control contained within the row specified.
     */
    public static Checkbox getCheckbox(final Datagrid datagrid, final int rowIndex)
    {
        return (Checkbox) getControl(datagrid, rowIndex, Checkbox.class);
    }

    /**
     * Gets the checkbox control contained within the row identified by argument/value pair list specified.
     */
    public static Checkbox getCheckbox(final Datagrid datagrid, final ArgumentList argList)
    {
        Checkbox cb = null;
        Control[] cbControls = ControlHelper.getControlsWithType(datagrid, Checkbox.class);
        if (cbControls.length > 0)
        {
            // see if we can find a checkbox with the indicated arglist
            for (Control control : cbControls)
            {
                ArgumentList checkboxArgList = ControlHelper.getDataBoundControlArguments(control);
                // The first checkbox whose bound arguments match argList under
                // isSubsetArgumentList wins; returns null when none matches or the grid holds no
                // checkboxes.
                if (ControlHelper.isSubsetArgumentList(checkboxArgList, argList))
                {
                    cb = (Checkbox) control;
                    break;
                }
            }
        }

        return cb;
    }

    /**
     * Gets a DatagridRowEvent with the corresponding eventName, on the row
     * specified.
     */
    public static DatagridRowEvent getDatagridRowEvent(Datagrid datagrid, final int rowIndex, final String eventName)
    {
        DatagridRowEvent datagridRowEvent = null;
        if (eventName != null)
        {
            DatagridRow[] rows = getDatagridRows(datagrid);
            // Only the upper bound is checked; a negative rowIndex is not guarded and would fail
            // on the array access.
            if (rowIndex < rows.length)
            {
                // Obtain a list of DatagridRowEvent controls for the row
                Control[] drees = ControlHelper.getControlsWithType(rows[rowIndex], DatagridRowEvent.class);

                // Match the eventName passed in to the eventName defined in the
                // DatagridRowEvent
                for (Control control : drees)
                {
                    DatagridRowEvent candidateDre = (DatagridRowEvent) control;
                    // Calling equals on the non-null eventName tolerates controls whose event name
                    // is null.
                    if (eventName.equals(candidateDre.getEventName()))
                    {
                        datagridRowEvent = candidateDre;
                        break;
                    }
                }
            }
        }
        return datagridRowEvent;
    }

    /**
     * Gets a DatagridRowEvent with the corresponding eventName, on the row as
     * indicated by the locator key argument list.
     */
    public static DatagridRowEvent getDatagridRowEvent(Datagrid datagrid, final ArgumentList locatorKeys, final String eventName)
    {
        DatagridRowEvent datagridRowEvent = null;
        DatagridRow[] rows = getDatagridRows(datagrid);

        // The break below leaves only the inner loop, so a later row that also matches overwrites
        // the result and the last matching row is returned.
        if (rows.length > 0)
        {
            for (DatagridRow row : rows)
            {
                // Obtain a list of DatagridRowEvent controls for the row
                Control[] drees = ControlHelper.getControlsWithType(row, DatagridRowEvent.class);
                if (drees.length > 0)
                {
                    // Match the eventName and locator key args passed in to the
                    // eventName and arguments defined in the DatagridRowEvent
                    for (Control control : drees)
                    {
                        DatagridRowEvent candidateDre = (DatagridRowEvent) control;
                        String doubleClick = candidateDre.getEventName();
                        // Despite the local name, this compares against whatever eventName is
                        // passed in, not only double-click.
                        if (doubleClick != null && doubleClick.equals(eventName))
                        {
                            // Search by row locator key arg/values
                            ArgumentList drArgs = candidateDre.getContextIdentifierArgs(g_Friend);
                            // A row event matches when its context identifier arguments and
                            // locatorKeys pass isSubsetArgumentList.
                            if (ControlHelper.isSubsetArgumentList(drArgs, locatorKeys))
                            {
                                datagridRowEvent = candidateDre;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return datagridRowEvent;
    }

    /**
     * Returns the argument/value pair list associated with the DatagridRowEvent
     * passed in.
     */
    public static ArgumentList getDatagridRowEventArguments(final DatagridRowEvent datagridRowEvent)
    {
        ArgumentList argList = datagridRowEvent.getContextIdentifierArgs(g_Friend);
        // Filters the raw context arguments through selectValidArguments before handing them to
        // callers.
        return ControlHelper.selectValidArguments(argList);
    }

    /**
     * Retrieves a control of the class indicated from the row specified.
     */
    public static Control getControl(Datagrid datagrid, final int rowIndex, final Class controlClass)
    {
        Control thisControl = null;
        DatagridRow[] rows = getDatagridRows(datagrid);
        // Returns null for an out-of-range row or when the row holds no control of the class; only
        // the first such control is taken.
        if (rowIndex < rows.length)
        {
            Control[] pages = ControlHelper.getControlsWithType(rows[rowIndex], controlClass);
            if (pages.length > 0)
                thisControl = pages[0];
        }

        return thisControl;
    }

    /**
     * Gets a row index for a specified control.
     */
    public static int getRowIndex(Datagrid datagrid, final Control control)
    {
        // Stays -1 for a null control or a control that lies in no DatagridRow.
        int rowIndex = -1;
        if (control != null)
        {
            DatagridRow[] rows = getDatagridRows(datagrid);
            DatagridRow row = (DatagridRow) ControlHelper.getContainerWithType(control, DatagridRow.class);
            if (rows.length > 0 && row != null)
            {
                // Finds the row by identity; if the enclosing row is not among the grid's rows,
                // rowIndex ends equal to rows.length rather than -1.
                for (rowIndex = 0; rowIndex < rows.length && row != rows[rowIndex]; rowIndex++)
                    ;
            }
        }
        return rowIndex;
    }

    /**
     * Gets a row index for a datagrid row matching the identifying attributes
     * in the argument list specified.
     */
    public static int getRowIndex(Datagrid datagrid, final ArgumentList argList)
    {
        // Lookups are tried in order: multiselect checkbox, plain checkbox, then a "dblclick" row
        // event; the first that finds a control decides the row.
        int rowIndex = -1;

        // Attempt to find the row by ActionMultiselectCheckbox control
        ActionMultiselectCheckbox amsc = getActionMultiselectCheckbox(datagrid, argList);
        if (amsc != null)
        {
            rowIndex = getRowIndex(datagrid, amsc);
        }
        else
        {
            // Attempt to find the row by Checkbox
            Checkbox cb = getCheckbox(datagrid, argList);
            if (cb != null)
            {
                rowIndex = getRowIndex(datagrid, cb);
            }
            else
            {
                // Attempt to find the row with a DatagridRowEvent
                DatagridRowEvent dre = getDatagridRowEvent(datagrid, argList, "dblclick");
                if (dre != null)
                    rowIndex = getRowIndex(datagrid, dre);
            }
        }
        return rowIndex;
    }

    /**
     * Retrieves the DatagridRows for the given Datagrid.
     * 
     * @return Array of DatagridRow objects in the Datagrid.
     */
    private static DatagridRow[] getDatagridRows(Datagrid datagrid)
    {
    	// Returns a copy as an array, so the loops over rows need no casts.
    	return (DatagridRow[])datagrid.getDatagridRows().toArray(new DatagridRow[0]);
    }
   
    /**
     *  Returns labels of all columns in the datagrid
     *  
     *  Views containing datagrids have a columnpanel for each header control present
     *  e.g. datasortlink or label.
     *  
     *  This method loops through the columnpanels and returns labels for all datasortlinks 
     *  and labels contained in each columnpanel.
     *   
     * @param datagrid
     * @return array of labels currently configured for the datagrid.
     */
    public static String[] getDatagridColumnLabels(Datagrid datagrid)
    {
    	// Stays null when neither a CellList nor any header label is found, so callers get null
    	// rather than an empty array.
    	String[] labels = null;
    	
    	// cell list may already exist.
        CellList cellList = (CellList) getControl(datagrid, 0, CellList.class);
        if (cellList != null)
        {    
        	 // use cell list if one exists in a row
        	 labels = cellList.getLabels();
        }
        else
        {
        	// Collect labels from columnpanel header controls.
        	ArrayList<String> labelsList = new ArrayList<String>();
        	Iterator iterator = datagrid.getContainedControls();
        	while (iterator.hasNext())
        	{
        		Control control = (Control)iterator.next();
        		if (control instanceof ColumnPanel)
        		{
        			ColumnPanel colPanel = (ColumnPanel)control;
        			Iterator<Object> danglingElemIter = colPanel.getContainedControls();
        			while (danglingElemIter.hasNext())
        			{
        				String label = null;
        				Object contained = danglingElemIter.next();
        				// Contained items are plain Objects and may not be controls; anything
        				// other than DataSortLink or Label adds no label.
        				if (contained instanceof Control)
        				{
        					if (contained instanceof DataSortLink)
        					{
        						label = ((DataSortLink)contained).getLabel();
        					}
        					else if (contained instanceof Label)
        					{
        						label = ((Label)contained).getLabel();
        					}
        				}
        				// collect label if found
        				if (label != null)
        					labelsList.add(label);
        			}
        		}
        	}
        	
        	// Convert list to String[]
        	if (!labelsList.isEmpty())
        		labels = (String[])labelsList.toArray(new String[]{});
        }
        
        return labels;
    }    
    /**
     * Token type for getContextIdentifierArgs; it cannot be created outside DatagridHelper.
     */
    public static class Friend
    {
        private Friend()        { }
    }
}
