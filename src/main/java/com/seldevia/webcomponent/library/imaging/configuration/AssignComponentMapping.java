/*
 * Base for editors that map a role's object types to component templates. onInit loads the role's
 * existing mappings when a "rolename" argument is given, then fills the choice lists. Subclasses
 * supply those lists and the save logic through the abstract methods. Choosing an object type
 * reloads the template dropdown with the application's components for that type. onCommitChanges
 * saves through saveMapping and then refreshes configuration for an existing role. When hosted in
 * a RoleConfigComponent, the container's own commit and cancel are refused, so saving happens only
 * through onSave.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationLoader;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.preset.TaskSpacePresetListener;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;

public abstract class AssignComponentMapping extends Component
{
    /**
     * Stays false unless setNew is called; when false, saving also toggles the preset listener and
     * refreshes ConfigService.
     */
    private boolean m_isNew = false;

    public static final String CONTROL_SAVE_BUTTON = "savebtn";

    public static final String CONTENT_TEMPLATES = "content_templates";

    public static final String OBJECT_TYPES = "object_types";

    public static final String INFORMATION_TEMPLATES = "information_templates";

    public static final String SELECTED_LISTBOX = "selected_listbox";

    public static final String SELECTED_LISTBOX_VALUES = "selected_listbox_values";
    
    /**
     * An object-type dropdown value equal to this string is ignored by onChangeObjectType.
     */
    public static final String OBJTYPE_SEPARATOR = "---";

    /**
     * Mapping option values take the form "type->template"; getObjectType keeps the part before
     * this separator.
     */
    public static final String SEPARATOR = "->";

    public void onInit(ArgumentList args)
    {
        try
        {
            super.onInit(args);
            initControls(args);
        }
        catch (Exception e)
        {
            // Initialisation errors are reported as non-fatal, so the component still opens with
            // whatever controls were set up.
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_INITIALISE_ERROR", null, e);
        }
    }

    protected abstract void populateLists() throws ConfigServiceException;

    public abstract void onAddMapping(Control arg, ArgumentList args);

    protected abstract void replaceMapping(ListBox items, String property);

    public abstract void onRemoveMapping(Control arg, ArgumentList args);

    protected abstract void populateExistingMappingsForRole(String roleName);
    
    protected abstract void saveMapping(String roleName) throws ConfigServiceException;

    /**
     * populateLists runs whether or not a role was given; without a role the save panel is hidden.
     */
    protected void initControls(ArgumentList args) throws ConfigServiceException, DfException
    {
        String roleName = args.get("rolename");
        if (roleName != null && roleName.length() > 0)
        {
            populateExistingMappingsForRole(roleName);
        } else
        {
            // Only display the save panel if there is a roleName.
            Panel panel = (Panel) getControl("savePanel", Panel.class);
            panel.setVisible(false);
        }
        populateLists();
    }

    public void onChangeObjectType(Control arg, ArgumentList args)
    {
        DataDropDownList list = (DataDropDownList) getControl(OBJECT_TYPES, DataDropDownList.class);

        String value = list.getValue();
        if (value == null)
        {
            return;
        }
        // The separator entry and a missing selection both leave the template dropdown unchanged.
        if (value.equals(OBJTYPE_SEPARATOR))
        {
            return;
        }

        setContentTemplatesForObjectType(value);
    }

    protected void setContentTemplatesForObjectType(String objType)
    {
        try
        {
                DataDropDownList dropdownlist = (DataDropDownList) getControl(CONTENT_TEMPLATES, DataDropDownList.class);
                // Both columns read object_name, so each row's value and label are the same text.
                TableResultSet resultset = new TableResultSet(new String[] { "object_name", "object_name" });
                TaskSpaceApplicationManager taskSpaceMgr = null;
                String app_name = (String) SessionState.getAttribute("app");
                taskSpaceMgr = TaskSpaceUtil.getApplicationManager(app_name, getCurrentDocbase());

                String[] list = taskSpaceMgr.getTaskSpaceComponentsForObjectType(objType);
                // The localized default entry always comes first, ahead of the type's component
                // names.
                resultset.add(new String[] { getString("MSG_LABEL_DEFAULT"), getString("MSG_LABEL_DEFAULT") });

                int count = list.length;
                for (int ix = 0; ix < count; ix++)
                {
                    String rec = list[ix];
                    resultset.add(new String[] { rec, rec });
                }
                
                dropdownlist.getDataProvider().setScrollableResultSet(resultset);
                // The data provider gets the new result set and the current session together.
                dropdownlist.getDataProvider().setDfSession(getDfSession());
        }
        catch (ConfigServiceException e)
        {
        	WebComponentErrorService.getService().setNonFatalError( this
															, "MSG_POPULATE_CONTENT_TEMPLATES_ERROR"
															, new Object[] { objType }
															, e 
														    );
        }
    }

    /**
     * Returns true when any current option already maps the same object type as property, whatever
     * template it names. For example, "dm_doc->tmplB" counts as a duplicate of an existing
     * "dm_doc->tmplA".
     */
    protected boolean checkForDuplicates(List<Option> currentItems, String property)
    {
        String objectType = getObjectType(property);
        boolean exists = false;
        Iterator<Option> it = currentItems.iterator();
        while (it.hasNext())
        {
            Option option = it.next();
            String value = option.getValue();
            String type = getObjectType(value);
            if (type.equals(objectType))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    protected String getObjectType(String value)
    {
        // String.split takes a regex, but "->" has no special characters there. A value without
        // the separator comes back whole as its own type.
        return value.split(SEPARATOR)[0];
    }

    public boolean canCancelChanges()
    {
        // Inside a RoleConfigComponent both checks return false, so that container's commit and
        // cancel flow skips this component.
        Container container = (Container) getContainer();
        if(container != null && container instanceof RoleConfigComponent)
        {
        	return false;
        }
        else
        	return true;
    }

    public boolean canCommitChanges()
    {
        Container container = (Container) getContainer();

        if(container != null && container instanceof RoleConfigComponent)
        {
        	return false;
        }
        else	
        	return true;
    }
    
    public void onSave(Control ctl, ArgumentList args)
    {
        // The boolean result is ignored; success and failure messages reach the user through the
        // container or an exception.
        onCommitChanges();
    }

    /**
     * Saves only when valid. For an existing role (not new), the success message goes to the
     * RoleConfigComponent container when there is one.
     */
    public boolean onCommitChanges()
    {
        boolean result = false;

        if (getIsValid())
        {
        	// The refreshing flag is raised only for an existing role. The finally block lowers it
        	// again, even when saveMapping throws.
        	TaskSpacePresetListener presetListener = TaskSpaceApplicationLoader.getInstance().getPresetListener();
        	try
            {
                ArgumentList args = this.getInitArgs();
                String roleName = args.get("rolename");
                
                if(!m_isNew)
                	presetListener.setRefreshing(true);
                
                saveMapping(roleName);
                
                result = true;
                
                
                if(!m_isNew)
                {
	                // refresh ConfigService as the role mappings have been modified
	                ConfigService.refresh();
	                
	                // The success message is shown only for an existing role, after the
	                // configuration refresh.
	                if (getContainer() instanceof RoleConfigComponent)
	                {
	                    RoleConfigComponent rolecomp = (RoleConfigComponent) getContainer();
	                    rolecomp.displayError(getString("MSG_SUCCESS_SAVING_COMP_MAPPING"), true);
	                }
                }
            }
            catch (ConfigServiceException e)
            {
                Container container = (Container) getContainer();
                if (container != null && container instanceof RoleConfigComponent)
                {
                    RoleConfigComponent rolecomp = (RoleConfigComponent) container;
                    rolecomp.displayError(e.getLocalizedMessage(), true);
                }
                else
                {
                    // Outside a RoleConfigComponent there is nowhere to show the error, so the
                    // save failure aborts the request.
                    throw new WrapperRuntimeException("MSG_COMP_MAPPING_ERROR", e);
                }
            }
        	finally
        	{
        		if(!m_isNew)
        			presetListener.setRefreshing(false);
        	}
         }

        return result;
    }

    public String getTitle()
    {
        return getString("MSG_TITLE_MAP_COMPONENTS");
    }
    
	public boolean isNew() 
	{
		return m_isNew;
	}
	public void setNew(boolean isNew) 
	{
		this.m_isNew = isNew;
	}
}
