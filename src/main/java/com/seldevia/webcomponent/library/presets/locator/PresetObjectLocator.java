package com.seldevia.webcomponent.library.presets.locator;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.PresetPackageCollection;
import com.seldevia.services.preset.PresetPackageCollectionItem;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.preset.WDKPresetServiceFactory;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Preset object locator component.
 *
 */
public class PresetObjectLocator extends SysObjectLocator
{
    /**
     * The preset service
     */
    private PresetService m_presetService = null;
    /**
     * The attributes to base the data grid functionality.
     * Only "object_name", "r_object_id", "r_modifier", "navigatable" and "selectable" get values.
     */
    private final String SELECTED_ATTRIBUTES[] =
        {"notnavigatable", "r_object_type", "r_lock_owner", "r_object_id", "selectable", "r_has_frzn_assembly",
        "i_is_replica", "isfolder", "objname", "r_assembled_from_id", "r_modifier", "owner_name", "r_version_label",
        "i_is_reference", "a_content_type", "object_name", "navigatable"};

    /**
     * Obtains the preset service before the base class is initialized
     */
    public void onInit(ArgumentList args)
    {
        // The service must be set before super.onInit, because the base initialization calls
        // updateControlsFromPath, which reads m_presetService.
        m_presetService = WDKPresetServiceFactory.getPresetService();
        super.onInit(args);
    }

    /**
     * Entry method for component logic when component is loaded
     * @see SysObjectLocator#updateControlsFromPath(String, String)
     */
    protected String updateControlsFromPath(String path, String objectId)
    {
        // The view definition is applied and the navigated container recorded before the grid is
        // filled, so the grid gets a fresh result set on every path update.
        updateControlsFromViewDef(path, objectId);
        setPreviousContainerNavigated(path);

        //create the data grid result set
        if(m_presetService != null)
        {
            // The grid is filled only when the preset service was obtained; otherwise the user
            // sees a non-fatal error and the grid keeps whatever it held.
            Datagrid datagrid = (Datagrid)getControl("_add_objects", Datagrid.class);
            //convert the objects into a scrollable table source
            TableResultSet result = createResultSetTable();
        	// sort the datagrid by "object_name"
        	datagrid.getDataProvider().sort("object_name", 0, 0);
            //key off that table for datagrid display
            datagrid.getDataProvider().setScrollableResultSet(result);
        }
        else
        {
            ErrorMessageService.getService().setNonFatalError(this, "PRESETS_NOT_AVAILABLE", null);
        }

        // The path is returned unchanged, since presets are listed flat and not by folder.
        return path;
    }

    /**
     * Constructs the TableResultSet for the DataGrid
     * @return TableResultSet the table result set
     */
    protected TableResultSet createResultSetTable()
    {
        PresetPackageCollection coll = null;
        // A copy of the attribute names is handed to the table, so the table never holds the
        // field's own array.
        String attrs[] = new String[SELECTED_ATTRIBUTES.length];
        System.arraycopy(SELECTED_ATTRIBUTES, 0, attrs, 0, SELECTED_ATTRIBUTES.length);
        TableResultSet rs = new TableResultSet(attrs);

        try
        {
            // A null argument is passed straight through to the service, and every package it
            // returns is then checked against the current repository.
            coll = m_presetService.getPresetPackageCollection(null);
            for (; coll.next();)
            {
                // Each row must hold exactly one value per entry of attrs and in the same order,
                // or the columns shift against the table's column names.
                List row = new ArrayList();
                PresetPackageCollectionItem current = coll.getItem();

                //only include packages from the scoped docbase
                if(SessionManagerHttpBinding.getCurrentDocbase().equals(current.getLastModifierRepository()))
                {
                    // Only r_object_id, object_name, r_modifier, navigatable and selectable get
                    // real values; every other column is an empty string.
                    for(int i = 0; i < attrs.length; i++)
                    {
                        String attrName = attrs[i];
                        if(attrName.equalsIgnoreCase("r_object_id") || attrName.equalsIgnoreCase("object_name"))
                        {
                            row.add(current.getAttr(attrName));
                        }
                        else if(attrName.equalsIgnoreCase("navigatable") || attrName.equalsIgnoreCase("selectable"))
                        {
                            // Every preset package is shown as both navigatable and selectable.
                            row.add("y");
                        }
                        else if(attrName.equalsIgnoreCase("r_modifier"))
                        {
                            // The r_modifier column is filled from the package's last_modifier
                            // attribute.
                            row.add(current.getAttr("last_modifier"));
                        }
                        else
                        {
                            //something else, assign an empty value to not break table alignment
                            row.add("");
                        }
                    }

                    //apply filter by name starting with
                    String nameStart = getNameStartsWith();
                    // A null prefix means no filter; an empty prefix also keeps every row, since
                    // every string starts with "".
                    if(nameStart == null)
                    {
                        //add, no filter applied
                        rs.add(row);
                    }
                    else
                    {
                        //apply filter
                        if(current.getAttr("object_name").startsWith(nameStart))
                        {
                            rs.add(row);
                        }
                    }
                }
            }
        }
        catch (PresetServiceException p)
        {
            // Checked service failures are rethrown unchecked, so the caller sees no partial
            // result set.
            throw new WrapperRuntimeException(p);
        }
        catch (DfException d)
        {
            throw new WrapperRuntimeException(d);
        }
        finally
        {
            try
            {
                // The collection is closed on both success and failure, and any close error is
                // ignored so it cannot hide the original exception.
                if(coll != null)
                {
                    coll.close();
                }
            }
            catch (DfException d)
            {
                //ignore failures while closing the collection
            }
        }
        // The result can be empty when no package belongs to the current repository or none
        // matches the prefix.
        return rs;
    }
}
