package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A document base attribute selector. The control combines a dropdown list and a multiSelector control.
 * The MultiSelector control provides a dual-listbox view of a list of items. The dual-listbox enables a 
 * user to select items from a pool of items that are available for selection (the left listbox) 
 * and return them to the list for deselection (the right listbox).
 * The MultiSelector control enables the selected items to be returned 
 * from the right listbox to the left listbox to enable them to be re-selected.
 * The dropdown list contains a list of objects that have searchable attributes.
 * In essence, the  MultiSelector control has a list of document base object types from dropdown list
 * as the top-level container and the objects searchable attributes as the second-level tiers.
 * In this control the AttributeSelector control is configured to  present a list 
 * of all searchable attributes whose names follow a certain pattern: type_nameT*T*attr_name.
 */
public class AttributeSelector extends MultiSelector
{
    /**
     * Property name of the attribute selector control.
     */
    public static final String PROPERTY_ATTRIBUTESELECTOR = "attrsel";

    /**
     * Attr that indicates whether to display label text for object types and attributes.
     */
    private boolean m_bShowLabels = true;

    /**
     * Attr for a list of strings that indicate which object types to allow as choices.
     * Holds alternating object type names and their labels.
     */
    private List m_lstDocbaseTypes = new ArrayList();
    /**
     * Boolean indicating whether or not to display repeating attributes.
     */
    private boolean m_bShowRepeatingAttributes = true;

    /**
     * Event name the dropdown fires; getDocbaseTypesDropDownControl binds it to
     * onSelectDocbaseType.
     */
    public static final String EVENT_ONSELECT = "onselect";

    /**
     * Child control names are this control's name plus a suffix, so two selectors on one form get
     * separate child controls.
     */
    private static final String LBL_DOCBASE_OBJECTS = "_lblDocbaseObjects";
    private static final String LST_DOCBASE_OBJECTS = "_lstDocbaseObjects";
    /**
     * Value of the "all items" option. onSelectDocbaseType compares against it, so no allowed type
     * name may equal this string.
     */
    private static final String STR_DOCBASE_DDL_DEFAULT_VALUE = "optDefault";

	private static NlsResourceBundle m_resourceBundle = 
		new NlsResourceBundle("com.seldevia.web.formext.control.docbase.AttributeSelectorNlsProp");
	
    private static final String MSG_DOCBASE_DDL_DEFAULT_LABEL = "MSG_DOCBASE_DDL_DEFAULT_LABEL";
    
    public static String COL_TYPE_NAME = "type_name";
    public static String COL_LABEL_TEXT = "label_text";

    public AttributeSelector()
    {
        super();
    }

    @Override
    public void onInit(ArgumentList args)
    {
        // The dropdown is filled once, here. A later setDocbaseTypes call does not rebuild its
        // options.
        super.onInit(args);

        // Populate the dropdown
        populateDocbaseTypesDropdownList();
    }

    //---------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------
    /**
     * Get label text for the dropdown list.
     *
     * @return String label text
     */
    public String getDocbaseTypesLabel()
    {
        return getDocbaseTypesLabelControl().getLabel();
    }

    /**
     * Sets the label text for the dropdown list.
     *
     * @param strLabel  the label text.
     */
    public void setDocbaseTypesLabel(String strLabel)
    {
        getDocbaseTypesLabelControl().setLabel(strLabel);
    }

    /**
     * Sets the value indicating whether the dropdown list should show labels.
     *
     * @param bShowLabels  the value to be set as the attribute to indicate
     *                     whether the dropdown list should show label text.
     */
    public void setShowLabels(boolean bShowLabels)
    {
        m_bShowLabels = bShowLabels;
    }

    /**
     * Gets the value of whether the dropdown list should show object and
     * attribute label text.
     *
     * @return boolean  whether the dropdown list should show label text.
     */
    public boolean isShowLabels()
    {
        return m_bShowLabels;
    }

    /**
     * Gets the list of object types that are allowed in the dropdown list.
     *
     * @return List list containing allowable document base object type names.
     */
    public List getDocbaseTypes()
    {
        return m_lstDocbaseTypes;
    }

    /**
     * Sets object types to show in the list box.
     *
     * @param lstTypes  the list of type names to allow in the list box.
     */
    public void setDocbaseTypes(List lstTypes)
    {
        // Null becomes an empty list so the pairwise iteration in populateDocbaseTypesDropdownList
        // has something to walk. A non-null list is kept as given, not copied.
        if (lstTypes == null)
            m_lstDocbaseTypes = new ArrayList();
        else
            m_lstDocbaseTypes = lstTypes;
    }

    @Override
    public void setLabelCssClass(String labelCssClass)
    {
        getItemsLabelControl().setCssClass(labelCssClass);
        getSelectedItemsLabelControl().setCssClass(labelCssClass);
        // All three labels share one CSS class, but getLabelCssClass reads it back only from the
        // items label.
        getDocbaseTypesLabelControl().setCssClass(labelCssClass);  // label control for dropdown list
    }
    
    @Override
    public String getLabelCssClass()
    {
        return getItemsLabelControl().getCssClass();
    }
    /**
     * Sets the boolean indicating whether or not to display repeating attributes.
     *
     * @param showRepeatingAttributes  the value to set the attribute to.
     */
    public void setShowRepeatingAttributes(boolean showRepeatingAttributes)
    {
        m_bShowRepeatingAttributes = showRepeatingAttributes;
    }

    /**
     * Gets the boolean indicating whether or not to display repeating attributes.
     *
     * @return boolean  value indicating whether or not to display repeating attributes.
     */
    public boolean isShowRepeatingAttributes()
    {
        return m_bShowRepeatingAttributes;
    }

    /**
     * Gets the dropdown list label control.
     * If the label control does not exist, it is created.
     *
     * @return Label
     */
    public Label getDocbaseTypesLabelControl()
    {
        return (Label)getForm().getControl(getName() + LBL_DOCBASE_OBJECTS, Label.class);
    }

    /**
     * Gets the dropdown list control to contain list of object types.
     * If the dropdown list control does not exist, it is created.
     *
     * @return DropDownList  the dropdown list control.
     */
    public DropDownList getDocbaseTypesDropDownControl()
    {
        String strDdlName = getName() + LST_DOCBASE_OBJECTS;
        // The first lookup passes no class, so width and event handler are set only when the
        // dropdown is first created, not on every call.
        DropDownList lstDbObjects = (DropDownList)getForm().getControl(strDdlName);

        if (lstDbObjects == null)
        {
            lstDbObjects = (DropDownList) getForm().getControl(getName() + LST_DOCBASE_OBJECTS,
                DropDownList.class);

            lstDbObjects.setWidth(getListBoxWidth());
            lstDbObjects.setEventHandler(EVENT_ONSELECT, "onSelectDocbaseType", this);
        }

        return lstDbObjects;
    }

    /**
     * Resets the object type selection.
     */
    public void resetDocbaseTypesDropdownList()
    {
        // This only moves the selection. The listbox items keep their current filter until
        // onSelectDocbaseType runs again.
        getDocbaseTypesDropDownControl().setValue(STR_DOCBASE_DDL_DEFAULT_VALUE);
    }

    /**
     * Event handler, populates items based on the selection.
     *
     * @param ddlDocbaseObjects  The dropdown list control that fired the event.
     * @param args               Arguments
     */
    public void onSelectDocbaseType(DropDownList ddlDocbaseObjects, ArgumentList args)
    {
        String strTypeName = ddlDocbaseObjects.getValue();

        // The default option was chosen, so all items should be shown in the left listbox.
        if (strTypeName.equals(STR_DOCBASE_DDL_DEFAULT_VALUE))
        {
            populateItems(getItems());
        }
        // An object type other than the default was chosen. Filter out
        // objects/attributes not of the selected type.
        else
        {
            // The repository is queried on every selection; results are not cached.
            ArrayList lstFilteredItems = getAttributesForType(strTypeName);

            populateItems(lstFilteredItems);
        }
    }

    //---------------------------------------------------------------------
    // Private methods
    //---------------------------------------------------------------------
    /**
     * Populates the object type dropdown list with the object types found.
     */
    private void populateDocbaseTypesDropdownList()
    {
        DropDownList dropDown = getDocbaseTypesDropDownControl();
        // Cleared first so a repeated call does not duplicate options.
        dropDown.clearOptions();

        // Create a default option and add it to the dropdown list.
        Option defaultOption = new Option();
        defaultOption.setValue(STR_DOCBASE_DDL_DEFAULT_VALUE);
        defaultOption.setLabel(m_resourceBundle.getString(MSG_DOCBASE_DDL_DEFAULT_LABEL, LocaleService.getLocale()) );

        // Add the default option.
        dropDown.addOption(defaultOption);

        Iterator it = getDocbaseTypes().iterator();

        // The list holds name/label pairs, so each pass takes two elements. For example,
        // ["dm_document","Document","dm_folder","Folder"] gives two options. An odd-length list
        // throws on the second next() of the last pass.
        while (it.hasNext())
        {
            String strTypeName = (String)it.next();
            String strLabel = (String)it.next();

            Option opt = new Option();
            opt.setValue(strTypeName);
            if (isShowLabels())
                opt.setLabel(strLabel);
            else
                opt.setLabel(strTypeName);

            dropDown.addOption(opt);
        }

        // Preselects the default option, which matches the unfiltered branch of
        // onSelectDocbaseType.
        dropDown.setValue(STR_DOCBASE_DDL_DEFAULT_VALUE);
    }

    /**
     * Gets the object/attibute list for a given document base object type.
     *
     * @param strObjectType  the object type whose attribute list is to be retrieved.
     *
     * @return ArrayList  list containing the collection of objects and/or attributes with searchable attributes.
     */
    private ArrayList getAttributesForType(String strObjectType)
    {
        // Column 1 is "name" and column 2 is "label"; the 1-based getObject calls below depend on
        // this order.
        TableResultSet rsTypes = new TableResultSet(new String[] {"name", "label"});
        ArrayList result = new ArrayList();

        IDfSession session = null;
        IDfSessionManager smgr = null;

        try
        {
            String repositoryName = SessionManagerHttpBinding.getCurrentDocbase();
            smgr = SessionManagerHttpBinding.getSessionManager();
            // The session taken here must be released in the finally block.
            session = smgr.getSession(repositoryName);

            IDfType dftype = session.getType(strObjectType);

            for (int i = 0, n = dftype.getTypeAttrCount(); i < n; i++)
            {
                IDfAttr type = dftype.getTypeAttr(i);
                IDfTypedObject desc = session.getTypeDescription(strObjectType, type.getName(), null, null);

                // Attributes that are not searchable never reach the listbox.
                if (!desc.getBoolean("is_searchable"))
                {
                    continue;
                }

                if (type.isRepeating() && !isShowRepeatingAttributes())
                    continue;

                String labelText = desc.getString("label_text");

                // The label text is used only when labels are on, the text is non-empty and it
                // differs from the attribute name; otherwise the attribute name is shown. The
                // value always has the form type + "T*T*" + attribute, e.g. "dm_document" and
                // "title" give "dm_documentT*T*title".
                if (this.isShowLabels() && labelText != null && labelText.length() > 0 && !labelText.equals(type.getName()))
                {
                    String value = strObjectType + "T*T*" + type.getName();
                    rsTypes.add(new String[] {value, labelText});
                }
                else
                {
                    String value = strObjectType + "T*T*" + type.getName();
                    rsTypes.add(new String[] {value, type.getName()});
                }
            }

            // Sysobject types and their subtypes get an extra r_object_id entry. Its value is
            // the bare attribute name, with no type prefix.
            if (strObjectType.equals("dm_sysobject") || TypeUtil.isSubtypeOf(strObjectType, "dm_sysobject"))
            {
            	String name = null;
            	Form control = getForm();
            	if (control.stringExists("MSG_OBJECT_ID")) {
                	name = control.getString("MSG_OBJECT_ID"); 
                }
                
                if (name == null || name.length() == 0)
                {
                    // Falls back to the type's own label for r_object_id, then to the bundle text.
                    IDfTypedObject desc = session.getTypeDescription(strObjectType, "r_object_id", null, null);
                    name = desc.getString("label_text");

                    if (name == null || name.length() == 0)
                        name = m_resourceBundle.getString("MSG_OBJECT_ID", LocaleService.getLocale());
                }

                rsTypes.add(new String[] {"r_object_id", name});
            }

            // Sorted by display label, so the listbox order follows label text rather than the
            // type's attribute order.
            rsTypes.sort("label", 0, 1);
            // Cursor before the first row, so the first next() lands on row one.
            rsTypes.setCursor(-1);

            while (rsTypes.next())
            {
                // Each entry is a two-element array {value, label}.
                result.add(new String[] {(String)rsTypes.getObject(1), (String)rsTypes.getObject(2)});
            }
        }
        catch (DfException dfe)
        {
            // Repository errors surface as an unchecked exception to the event or init caller.
            throw new WrapperRuntimeException(dfe);
        }
        finally
        {
            // If getSession threw, session is still null and nothing is released.
            if (session != null && smgr != null)
                smgr.release(session);
        }

        return result;
    }
}
