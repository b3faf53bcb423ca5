/*
 * Collects a dashboard name and label on the first page of a dashboard wizard. On init, a
 * non-empty "object_name" argument puts the form in edit mode: the name is filled in and locked,
 * and the label is loaded from the application's "dmc_dashboard" data objects. Otherwise the form
 * stays in create mode. Before a commit, canCommitChanges runs form validation. In create mode
 * only, it also rejects a name that matches an existing dashboard, shows the message in the error
 * label and returns false. DashboardConfigContainer reads the name, label and mode through the
 * public getters and passes them to the next page.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DashboardConfigComponent extends Component
    implements IReturnListener
{
    /**
     * Control names used to find the name text field, the label text field and the error label.
     */
    public static final String NEWNAME_FIELD        = "fieldNewName";
    public static final String NEWLABEL_FIELD       = "fieldNewLabel";
    public static final String ERROR_FIELD          = "fieldErrorLabel";
    /** is for new dashboard component */
    private boolean            m_isNew = true;

    public DashboardConfigComponent()
    {
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.seldevia.web.formext.component.Component#onInit(com.seldevia.web.common.ArgumentList)
	 */
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        initControls(argumentlist);
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.seldevia.web.form.IReturnListener#onReturn(com.seldevia.web.form.Form,
	 *      java.util.Map)
	 */
    public void onReturn(Form form, Map map)
    {
    }

    /**
     * Cancel is never blocked, because this component stores nothing of its own to undo.
     */
    public boolean onCancelChanges()
    {
        return true;
    }

    /**
     * this also validates that dashName does not already exist
     */
    public boolean canCommitChanges()
    {
    	// The duplicate-name lookup runs only when the form's own validation has passed.
    	validate();
		boolean isValid = getIsValid();
		if(isValid)
		{
			//validate the name does not already exist
			if (m_isNew)
			{
				// In edit mode the name came from object_name and cannot be edited, so the
				// conflict check is skipped; it would otherwise match the dashboard being edited.
				String dashName = this.getDashboardName();
				List list = null;
				String appName = (String) SessionState.getAttribute("app");
				String repository = SessionManagerHttpBinding.getCurrentDocbase();
				try
				{
					TaskSpaceApplicationManager manager = TaskSpaceUtil.getApplicationManager(appName, repository);
					// If the manager returns a null list, the name is accepted without a conflict
					// check.
					list = manager.getTSDataObjects("dmc_dashboard");
					if (list != null)
					{
						Iterator tsItems = list.iterator();
						ApplicationComponent component = null;
						while (tsItems.hasNext())
						{
							component = (ApplicationComponent) tsItems.next();
							// The comparison ignores case, so "Sales" conflicts with an existing
							// "sales".
							if (dashName.equalsIgnoreCase(component.getName()))
							{
								// Throwing here sends a name conflict through the same catch as a
								// failed manager lookup, so both cases show their message in the
								// error label and return false.
								throw new ConfigServiceException(getString("MSG_ERROR_NAME_CONFLICT"));
							}
						}
					}
				}
				catch (ConfigServiceException cre)
				{
					//new name conflict error
					Label errorLbl = (Label) getControl(ERROR_FIELD, Label.class);
					errorLbl.setLabel(cre.getMessage());
					isValid = false;
				}
			}
		}
		return isValid;
    }

    /**
     * nothing to be done here
     */
    public boolean onCommitChanges()
    {
        return true;
    }

    public boolean hasPrevPage()
    {
        return false;
    }

    public boolean hasNextPage()
    {
        return true;
    }

    /**
     * Returns the raw field value with no trimming, so "Sales " and "Sales" are checked as
     * different names.
     */
    public String getDashboardName()
    {
        String ret = "";
        Text tf = (Text) getControl(NEWNAME_FIELD, Text.class);
        ret = tf.getValue();
        return ret;
    }

    public String getDashboardLabel()
    {
        String ret = "";
        Text tf = (Text) getControl(NEWLABEL_FIELD, Text.class);
        ret = tf.getValue();
        return ret;
    }

	/** Gets dashboard description */
	private String getDashboardDescription(String theName)
	{
		// Stays null when no dashboard matches the name or the lookup fails; initControls then
		// leaves the label field unchanged.
		String ret = null;

		Object appMngrObj = null;
		String appName = (String) SessionState.getAttribute("app");
		String repository = SessionManagerHttpBinding.getCurrentDocbase();
		TaskSpaceApplicationManager manager;
		try
		{
			manager = TaskSpaceUtil.getApplicationManager(appName, repository);
			List list = manager.getTSDataObjects("dmc_dashboard");
			Iterator tsItems = list.iterator();
			ApplicationComponent component = null;
			while (tsItems.hasNext())
			{
				component = (ApplicationComponent) tsItems.next();
				// The match ignores case, but the label lookup uses the stored name, so the
				// argument's case does not need to match the repository's.
				if (component.getName().equalsIgnoreCase(theName))
				{
					// The label is looked up for the current locale string.
					ret = manager.getTSDataObjectLabel("dmc_dashboard", component.getName(), TaskSpaceUtil.getLocaleString());
					break;
				}
			}
		}
		catch (ConfigServiceException e)
		{
			// The failure is only printed, and null is returned.
			e.printStackTrace();
		}
		return ret;
	}

	/** Sets some controls with defaults, depending on if we are create/edit-run */
	private void initControls(ArgumentList argumentlist)
	{
		// A non-empty object_name means an existing dashboard is being edited.
		String objectName = argumentlist.get("object_name");
		if(objectName != null && objectName.length() > 0)
		{
			Text nameTxt = (Text) getControl(NEWNAME_FIELD, Text.class);
			if (nameTxt != null)
			{
				nameTxt.setValue(objectName);
				nameTxt.setEnabled(false);
				// Edit mode is set only if the name field exists, so a form without that field
				// stays in create mode.
				m_isNew = false;
			}
			Text labelTxt = (Text) getControl(NEWLABEL_FIELD, Text.class);
			if (labelTxt != null)
			{
				String dashLabel = this.getDashboardDescription(objectName);
				if (dashLabel != null)
				{
					labelTxt.setValue(dashLabel);
				}
			}
			Label errorTxt = (Label) getControl(ERROR_FIELD, Label.class);
			if (errorTxt != null)
			{
				// Clears any error text that is already in the label.
				errorTxt.setLabel("");
			}
		}
	}
	/** tells if the form configuration is for a new dashboard */
	public boolean isNew()
	{
		return m_isNew;
	}
}
