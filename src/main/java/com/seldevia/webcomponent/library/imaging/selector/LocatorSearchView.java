/*
 * Edits a "searchview" locator: a label and one search template chosen from a drop-down listing
 * the application's search forms. The application name and isNew are resolved in onInit the same
 * way as for imported-object locators. In edit mode, the stored label and the first stored
 * template are loaded and the locator id is kept. canCommitChanges performs validation.
 * onCommitChanges then wraps the single chosen template in a one-element list inside a
 * LocatorConfigDataSearchView returned as "locator_object".
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.selector.LocatorConfigDataSearchView;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocatorSearchView extends Component
{

    /**
     * Boolean.valueOf parsing: only "true" in any case means new, and a missing argument means
     * edit.
     */
    private boolean m_isNew;

    private String m_appName = null;

    /**
     * "0" until an existing locator is parsed. onCommitChanges passes it to the returned search
     * view.
     */
    private String m_locatorId = "0";

    public static final String CONTROL_LOCATOR_LABEL = "locator_label";

    public static final String CONTROL_PANEL_ERROR = "locatorsearchview_error";

    public static final String CONTROL_LABLE_ERROR = "locatorsearchview_errorlbl";

    public static final String TEMPLATE_DROP_DOWN = "templateDropDown";

    public static final String TEMPLATE_NAME = "template_name";

    public static final String TEMPLATE_NAME_LABEL = "template_name_label";

    public void onInit(ArgumentList args)
    {
        m_isNew = Boolean.valueOf(args.get("isNew")).booleanValue();
        m_appName = args.get("type");
        if (m_appName == null || m_appName.length() == 0)
        {
            m_appName = (String) SessionState.getAttribute("app");
        }
        super.onInit(args);
        try
        {
            initControls(args);
        }
        catch (ConfigServiceException cfex)
        {
            // Only configuration failures are caught here, and they are reported as non-fatal
            // errors.
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_INITIALISE", null, cfex);
        }
    }

    public void initControls(ArgumentList args) throws ConfigServiceException
    {
        DataDropDownList templateDropDown = (DataDropDownList) getControl(TEMPLATE_DROP_DOWN,
                DataDropDownList.class);
        TableResultSet resultSet = new TableResultSet(new String[] { TEMPLATE_NAME, TEMPLATE_NAME_LABEL });

        // The template list is taken from m_appName, which falls back to the session's "app"
        // attribute when no "type" argument is given.
        String appName = m_appName;
        List templateList = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase()).getSearchForms();

        // A null list leaves the drop-down empty.
        if (templateList != null)
        {
            Iterator iter = templateList.iterator();
            while (iter.hasNext())
            {
                // Each element must be a TaskSpaceComponent, or this cast throws
                // ClassCastException.
                ApplicationComponent enumItem = (TaskSpaceComponent) iter.next();
                // The label fills both the value and the display column, so stored template names
                // are labels, and setValue in edit mode matches on the label.
                resultSet.add(new String[] { enumItem.getLabel(), enumItem.getLabel() });
            }
        }
        templateDropDown.getDataProvider().setScrollableResultSet(resultSet);
        templateDropDown.getDataProvider().setDfSession(getDfSession());

        if (!m_isNew)
        {
            LocatorConfigDataSearchView searchView = new LocatorConfigDataSearchView(args.get("locator_id"),
                    args.get("locator_type"));
            searchView.parseLocatorData(args.get("locator_data"));
            // The parsed id is kept so the commit updates this locator rather than one with id
            // "0".
            m_locatorId = searchView.getLocatorId();

            ((Text) getControl(CONTROL_LOCATOR_LABEL, Text.class)).setValue(args.get("locator_label"));
            // Only the first stored template is selected, because the drop-down holds a single
            // value.
            List templateNameList = searchView.getSearchTemplates();
            Iterator iter = templateNameList.iterator();
            // Only the first search template is selected
            if (iter.hasNext())
                templateDropDown.setValue((String) iter.next());
        }

    }

    public boolean canCommitChanges()
    {
        // validate() runs before getIsValid, so the result reflects the current label and template
        // values.
        validate();
        return getIsValid();
    }

    public boolean onCommitChanges()
    {
        // No validation happens here. Both containers call canCommitChanges first and reach this
        // only when that passes.
        String locatorLabel = ((Text) getControl(CONTROL_LOCATOR_LABEL, Text.class)).getValue();
        String templateName = ((DataDropDownList) getControl(TEMPLATE_DROP_DOWN, DataDropDownList.class))
                .getValue();
        // A one-element list: choosing "Invoice Search" gives ["Invoice Search"].
        List templateNameList = new ArrayList(1);
        templateNameList.add(templateName);

        // The type is fixed to "searchview", and the id is the parsed one or "0".
        LocatorConfigDataSearchView searchView = new LocatorConfigDataSearchView(m_locatorId, "searchview");
        searchView.setLocatorLabel(locatorLabel);
        searchView.setSearchTemplates(templateNameList);

        setReturnValue("locator_object", searchView);

        // The returned value is the superclass's commit result.
        return super.onCommitChanges();
    }

}
