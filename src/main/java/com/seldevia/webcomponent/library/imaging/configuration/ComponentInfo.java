/*
 * Shows details of one application component, picked by the "object_name" argument. initControls
 * scans every component the application manager returns and copies the matching component's name,
 * label, template type and defining application into four labels. Any failure during
 * initialisation aborts the component as a runtime exception.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;

public class ComponentInfo extends Component
{
    public void onInit(ArgumentList args)
    {
        try
        {
            super.onInit(args);
            initControls(args);
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    private void initControls(ArgumentList args) throws ConfigServiceException, DfException
    {
    	TaskSpaceApplicationManager taskSpaceMgr = null;
    	String app_name = 
    		(String) SessionState.getAttribute("app");
    	taskSpaceMgr = TaskSpaceUtil.getApplicationManager(app_name, getCurrentDocbase());
		Label name_label = (Label) getControl("name", Label.class);
		Label description_label = (Label) getControl("description", Label.class);
		Label type_label = (Label) getControl("profileName", Label.class);                        
		Label definedInApp_label = (Label) getControl("definedInApp", Label.class);       
		List<TaskSpaceComponent> all_components = taskSpaceMgr.getTaskSpaceComponentsFromApplication();
        Datagrid data = (Datagrid) getControl("data", Datagrid.class);
        Iterator<TaskSpaceComponent> it = all_components.iterator();
        while (it.hasNext()) {
        	TaskSpaceComponent component = it.next();
        	// With no match the labels keep their defaults. If several components share the name,
        	// the last one scanned sets the labels.
        	if (component.getName().equals(args.get("object_name"))) {
        		name_label.setLabel(component.getName());
        		// The "description" label shows the component's label, and "profileName" shows its
        		// template type.
        		description_label.setLabel(component.getLabel());
        		type_label.setLabel(component.getTemplateType());
        		definedInApp_label.setLabel(component.getProperties().m_definingApp);
        		List<String> apps = component.getProperties().m_usedInApps;
        		List<com.seldevia.imaging.processmanager.configuration.data.tab.ConfigTab> tabs = component.getProperties().m_usedInTabs;
        	}
        }
    }
}
