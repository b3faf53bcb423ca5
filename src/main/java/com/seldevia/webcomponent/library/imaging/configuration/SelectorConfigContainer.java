/*
 * Dialog wrapper that hosts the component named by its "contains.component" configuration string
 * and forwards commit checks and commits to it. Locator results from child actions arrive in
 * onUpdateDataGrid for a new locator, which is added, or in onComplete for an edited one, which is
 * updated. Each is passed on only when the contained component is a SelectorConfigComponent and
 * the map holds a locator.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;

import java.util.Map;

public class SelectorConfigContainer extends DialogContainer implements IActionCompleteListener
{
    public static final String         PARAM_LOCATORID           = "locator_id";
    public static final String         CONTROL_BUTTONS_PANEL     = "buttonsPanel";
    public static final String         KEY_LOCATOR_OBJECT        = "locator_object";

    public void onInit(ArgumentList args)
    {
        // Set before super.onInit, so the container starts with the configured component whatever
        // the caller passed as "component".
        args.replace("component", lookupString("contains.component"));
        super.onInit(args);
    }

    public boolean canCommitChanges()
    {
        boolean result = getContainedComponent().canCommitChanges();
        return result;
    }
    
    public boolean onCommitChanges()
    {
        boolean result = getContainedComponent().onCommitChanges();
        return result;
    }
    
    /**
     * Path for a newly created locator: addLocator gives it the next id before the grid is rebuilt
     * and revalidated.
     */
    public void onUpdateDataGrid(String action, boolean bSucceed, Map map)
    {
        ITaskSpaceLocatorConfigData loc = (ITaskSpaceLocatorConfigData) map.get(KEY_LOCATOR_OBJECT);        
        Component comp = getContainedComponent();
        if (comp instanceof SelectorConfigComponent && loc != null)
        {
            ((SelectorConfigComponent) comp).addLocator(loc);
            ((SelectorConfigComponent) comp).refreshDataGrid();//add refresh data grid
        }
    }
    
    public void onComplete(String action, boolean bSucceed, Map map)
    {
        ITaskSpaceLocatorConfigData loc = (ITaskSpaceLocatorConfigData) map.get(KEY_LOCATOR_OBJECT);              
        Component comp = getContainedComponent();
        if (comp instanceof SelectorConfigComponent && loc != null)
        {
            ((SelectorConfigComponent) comp).updateLocator(loc);
            ((SelectorConfigComponent) comp).refreshDataGrid();
        }
    }
}
