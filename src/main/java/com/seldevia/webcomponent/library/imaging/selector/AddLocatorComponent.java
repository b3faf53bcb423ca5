/*
 * Shows the first page of the add-locator wizard, a drop-down with two locator types,
 * "importedobject" and "searchview", each with a localized label from the string table.
 * AddLocatorContainer reads the chosen type through getSelectedLocatorType when moving to the next
 * page. Initialization failures are rethrown unchecked. Commit and cancel accept without work, and
 * canCommitChanges validates the controls first.
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;

public class AddLocatorComponent extends Component
{

    public static final String TYPE_DROPDOWNLIST = "type_dropdownlist";

    /**
     * Column holding the locator type
     */
    public static final String LOCATOR_TYPE = "locator_type";

    /**
     * Locator type label string
     */
    public static final String LOCATOR_TYPELABEL = "locator_typelabel";

    public void onInit(ArgumentList args)
    {
        try
        {
            super.onInit(args);
            initControls(args);
        }
        catch (ConfigServiceException caught)
        {
            // The checked configuration exception is rethrown as a runtime exception, so a failed
            // setup stops initialization instead of leaving an empty type list on the page.
            throw new WrapperRuntimeException("Failed to initialize tab types", caught);
        }
    }

    public void initControls(ArgumentList args) throws ConfigServiceException
    {
        initTabTypes();
    }

    public void initTabTypes() throws ConfigServiceException
    {
        DataDropDownList selectList = (DataDropDownList) getControl(TYPE_DROPDOWNLIST, DataDropDownList.class);
        TableResultSet tabResultSet = new TableResultSet(new String[] { LOCATOR_TYPE, LOCATOR_TYPELABEL });
        tabResultSet.add(new String[] { "importedobject", getString("MSG_LOCATOR_TYPE_IMPORTEDOBJECT") });
        tabResultSet.add(new String[] { "searchview", getString("MSG_LOCATOR_TYPE_SEARCHVIEW") });
        // Rows are sorted on the type key column, not on the localized label.
        tabResultSet.sort(LOCATOR_TYPE, 0, 1);
        // The provider gets both the rows and the current session before the list is rendered.
        selectList.getDataProvider().setScrollableResultSet(tabResultSet);
        selectList.getDataProvider().setDfSession(getDfSession());
    }

    public String getSelectedLocatorType()
    {
        DataDropDownList ddlist = (DataDropDownList) getControl(TYPE_DROPDOWNLIST, DataDropDownList.class);
        // Returns the drop-down's current value, which AddLocatorContainer compares against
        // "importedobject" and "searchview".
        return ddlist.getValue();
    }

    public boolean onCancelChanges()
    {
        return true;
    }

    public boolean canCommitChanges()
    {
        // validate() runs first so that getIsValid reflects the values now in the controls, not an
        // earlier check.
        validate();
        return getIsValid();
    }

    public boolean onCommitChanges()
    {
        return true;
    }

    /**
     * As the first wizard page, it has no previous page but always has a next one: the
     * type-specific editor.
     */
    public boolean hasPrevPage()
    {
        return false;
    }

    public boolean hasNextPage()
    {
        return true;
    }
}
