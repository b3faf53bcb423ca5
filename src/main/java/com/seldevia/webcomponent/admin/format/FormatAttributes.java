/*
 * Edits one repository format object. onInit takes the format from the container and wraps it in
 * an ObjectAdapter that is handed to the DocbaseObject control. It then puts the indexing controls
 * into an all-disabled default state, decides between a new and an existing format, and loads
 * stored values. The click handlers switch which indexing controls are enabled. On commit the
 * hidden and indexing attributes are written directly to the same format object, and the object is
 * then saved through the DocbaseObject control. getString replaces the MSG_OBJECT text with the
 * format's name.
 */
package com.seldevia.webcomponent.admin.format;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;
import com.seldevia.webcomponent.admin.docbase.ObjectAdapter;

/**
 * FormatAttributes
 */
public class FormatAttributes extends Component
{
    /**
     * Set in onInit from the container; initializeControls reads it, and onCommitChanges writes
     * the hidden and indexing attributes to it directly.
     */
    private IDfFormat m_formatObject = null;
    /**
     * Wraps the same format object, so edits made through the DocbaseObject control and the direct
     * writes in onCommitChanges apply to one object.
     */
    private ObjectAdapter m_formatObjectAdapter = null;
    /**
     * Decides whether initializeControls loads stored values or only shows the new-format title.
     */
    private boolean m_bNewObject = false;

    // Control IDs
    public static final String FORMAT_ICON = "formaticon";
    public static final String FORMAT_LABEL = "formatlabel";
    public static final String FORMAT_TITLE = "formattitle";
    public static final String FORMAT_NAME_ATTR = "formatnameattr";
    public static final String FORMAT_FILE_EXTENSION = "formatfileextension";
    public static final String FORMAT_CAN_BE_INDEXED = "canbeindexed";
    public static final String FORMAT_RENDITION_LIST = "formatrenditionlist";
    public static final String FORMAT_FILTER_LIST = "formatfilterlist";
    public static final String FORMAT_FILTER = "filter";
    public static final String FORMAT_RENDITION = "rendition";
    public static final String FILTERNONE = "none";
    public static final String FILTERUNIVERSAL = "universal";

    // Controls that display the common properties
    public static final String FORMAT_DOCBASE_OBJECT = "dobcaseobject";

    // Hidden checkbox control
    public static final String FORMAT_IS_HIDDEN = "ishiddencheckbox";

    
    public static final String FORMAT_REINITIALIZE_SERVER = "reinitializeserver";

    /**
     * Initialization code
     * 
     * @param args
     */
    @Override
	public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // Initialize DropDownList for Format Rendition
        DataDropDownList renditionlist = (DataDropDownList) getControl(
                FORMAT_RENDITION_LIST, DataDropDownList.class);
        // The rendition list runs on this component's session and offers, sorted by name, the
        // names of formats that have can_index true and a topic_format equal to the id literal in
        // the query.
        renditionlist.getDataProvider().setDfSession(getDfSession());
        renditionlist.getDataProvider().setQuery(
                        "SELECT name FROM dm_format WHERE can_index "
                                + "= true and topic_format = '0000000000000000' ORDER BY name");

        // A null objectId or the literal "newobject" marks a new format; any other value is
        // treated as an existing one.
        String objectId = args.get("objectId");

        // Get the data control
        Control dataControl = getContainer();
        // When the container is not an ITypedObjectContainer, m_formatObject stays null and the
        // adapter wraps null.
        if (dataControl instanceof ITypedObjectContainer)
        {
            // The cast assumes the container's typed object is a format; any other type throws
            // ClassCastException.
            m_formatObject = (IDfFormat) ((ITypedObjectContainer) dataControl)
                    .getDfTypedObject();
        }

        // Create the ObjectAdapter
        m_formatObjectAdapter = new ObjectAdapter(m_formatObject);
        // Set the adapter into the editable docbase object control
        ((DocbaseObject) getControl(FORMAT_DOCBASE_OBJECT,
                DocbaseObject.class)).setObjectAdapter(m_formatObjectAdapter);

        // Initialize default state for controls
        setDefaultStateForControls();

        // New or existing object?
        if (objectId == null || objectId.equals("newobject"))
            m_bNewObject = true;
        else
            m_bNewObject = false;

        // Must run after the default state and m_bNewObject are set: it reads the flag and
        // re-enables only the controls that match the stored indexing mode.
        initializeControls();
    }

    /**
     * Initialize controls to default state
     */
    private void setDefaultStateForControls()
    {
        // Disables both radios and both lists, so no indexing mode is active until the index
        // checkbox or stored values enable one; the name field is made editable here and is set
        // read-only again only for existing formats.
        Radio rendition = (Radio) getControl(FORMAT_RENDITION, Radio.class);
        rendition.setEnabled(false);

        Radio filter = (Radio) getControl(FORMAT_FILTER, Radio.class);
        filter.setEnabled(false);

        DataDropDownList ddl = (DataDropDownList) getControl(
                FORMAT_RENDITION_LIST, DataDropDownList.class);
        ddl.setEnabled(false);

        DropDownList filterddl = (DropDownList) getControl(FORMAT_FILTER_LIST,
                DropDownList.class);
        filterddl.setEnabled(false);

        DocbaseAttributeValue formatName = (DocbaseAttributeValue) getControl(
                FORMAT_NAME_ATTR, DocbaseAttributeValue.class);
        formatName.setReadonly(false);
    }

    /**
     * Initialize the controls
     */
    private void initializeControls()
    {
        try
        {
            // Initialize Format Title
            Label labelTitle = (Label) getControl(FORMAT_TITLE, Label.class);
            if (!m_bNewObject)
            {
                // A null or empty description falls back to the format name for the title.
                String description = m_formatObject.getString("description");
                if (description == null || description.equals(""))
                {
                    description = m_formatObject.getName();
                }
                labelTitle.setLabel(description);

                // Make the Format name readonly
                DocbaseAttributeValue formatName = (DocbaseAttributeValue) getControl(
                        FORMAT_NAME_ATTR, DocbaseAttributeValue.class);
                // Once a format exists its name is fixed; only a new format gets an editable name.
                formatName.setReadonly(true);

                // Hidden checkbox
                Checkbox hiddenCheckBox = (Checkbox) getControl(
                        FORMAT_IS_HIDDEN, Checkbox.class);
                hiddenCheckBox.setValue(m_formatObject.isHidden());

                // CanBeIndexed checkbox
                Checkbox canIndex = (Checkbox) getControl(FORMAT_CAN_BE_INDEXED, Checkbox.class);
                // The checkbox mirrors can_index, and the branch below runs only when that flag is
                // true.
                canIndex.setValue(m_formatObject.canIndex());

                // Rendition or Filter
                if (m_formatObject.canIndex())
                {
                    // Check if rendition is required
                    if (m_formatObject.getTopicTransform())
                    {
                        // topic_transform true selects rendition mode: the rendition radio is
                        // checked and its list shows the stored topic format name, while the
                        // filter controls stay disabled from the default state.
                        Radio rendition = (Radio) getControl(FORMAT_RENDITION,
                                Radio.class);
                        rendition.setEnabled(true);
                        rendition.setValue(true);
                        DataDropDownList renditionDDL = (DataDropDownList) getControl(
                                FORMAT_RENDITION_LIST, DataDropDownList.class);
                        renditionDDL.setEnabled(true);
                        renditionDDL.setValue(m_formatObject
                                .getTopicFormatName());
                    }
                    else
                    // use filter
                    {
                        // Otherwise the filter radio is checked and the filter list shows
                        // topic_filter. When can_index is false neither branch runs, and all four
                        // controls stay disabled.
                        Radio filter = (Radio) getControl(FORMAT_FILTER,
                                Radio.class);
                        filter.setEnabled(true);
                        filter.setValue(true);
                        DropDownList formatDDL = (DropDownList) getControl(
                                FORMAT_FILTER_LIST, DropDownList.class);
                        formatDDL.setEnabled(true);
                        formatDDL.setValue(m_formatObject.getTopicFilter());
                    }
                }
            }
            else
            {
                // A new format has no stored values, so only the title is set and every control
                // keeps its default state.
                labelTitle.setLabel(getString("MSG_NEW_FORMAT"));
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Handler for commit event
     * 
     * @return true if commit is successful, false otherwise
     */
    @Override
	public boolean onCommitChanges()
    {
        // When the form is invalid nothing is written or saved, and false is returned.
        if (getIsValid())
        {
            try
            {
                // Get the hidden checkbox control and set the value
                Checkbox hiddenCB = (Checkbox) getControl(FORMAT_IS_HIDDEN);
                // is_hidden is written on every valid commit, whatever the indexing choice.
                m_formatObject.setBoolean("is_hidden", hiddenCB.getValue());

                // Set the topic attributes based on whether the format
                // is indexable or not
                Checkbox canIndexCB = (Checkbox) getControl(FORMAT_CAN_BE_INDEXED);
                // When indexing is unchecked, can_index and topic_transform are cleared.
                if (canIndexCB.getValue() == true)
                {
                    Radio filter = (Radio) getControl(FORMAT_FILTER);
                    // With filter chosen, attributes change only when the list value is
                    // "universal": can_index becomes true, topic_filter becomes "universal" and
                    // topic_transform becomes false. Any other value, such as "none", writes
                    // nothing.
                    if (filter.getValue() == true)
                    {
                        DropDownList filterDD = (DropDownList) getControl(FORMAT_FILTER_LIST);
                        String filterType = filterDD.getValue();
                        if (filterType != null && !filterType.equals("")
                                && filterType.equals(FILTERUNIVERSAL))
                        {
                            m_formatObject.setBoolean("can_index", true);
                            m_formatObject.setString("topic_filter",
                                    FILTERUNIVERSAL);
                            m_formatObject.setBoolean("topic_transform", false);
                        }
                    }
                    else
                    {
                        Radio rendition = (Radio) getControl(FORMAT_RENDITION);
                        // With rendition chosen and a non-empty list value, can_index and
                        // topic_transform become true, and both the format name and the id of the
                        // format with that name are stored; an empty choice writes nothing.
                        if (rendition.getValue() == true)
                        {
                            DataDropDownList renditionDD = (DataDropDownList) getControl(FORMAT_RENDITION_LIST);
                            String renditionFormat = renditionDD.getValue();
                            if (renditionFormat != null
                                    && !renditionFormat.equals(""))
                            {
                                m_formatObject.setBoolean("can_index", true);
                                m_formatObject.setBoolean("topic_transform",
                                        true);

                                m_formatObject.setString("topic_format_name",
                                        renditionFormat);
                                // Quotes are doubled to keep the value inside the DQL literal
                                IDfId formatId = getDfSession()
                                        .getIdByQualification(
                                                "dm_format where name = '"
                                                        + renditionFormat.replace("'", "''") + "'");
                                // topic_format takes the id found by the name lookup, so it stays
                                // in step with topic_format_name.
                                m_formatObject.setId("topic_format", formatId);
                            }
                        }
                    }
                }
                else
                {
                    // Only the two flags are cleared; topic_filter, topic_format_name and
                    // topic_format keep their earlier values.
                    m_formatObject.setBoolean("can_index", false);
                    m_formatObject.setBoolean("topic_transform", false);
                }

                // Save the object
                DocbaseObject formDocbaseObject = (DocbaseObject) getControl(FORMAT_DOCBASE_OBJECT);
                // The save goes through the control that holds the adapter around this same
                // object, after all the direct writes above.
                formDocbaseObject.save();

                return true;
            }
            catch (DfException ex)
            {
                throw new WrapperRuntimeException(ex);
            }
        }
        return false;
    }

    /**
     * Handler for the Index? click event
     */
    public void onIndexClick(Checkbox checkbox, ArgumentList args)
    {
        // Checking enables both radios and selects the filter radio with its list, while the
        // rendition list stays disabled until the rendition radio is picked; unchecking restores
        // the all-disabled defaults.
        if (checkbox.getValue())
        {
            Radio filter = (Radio) getControl(FORMAT_FILTER);
            Radio rendition = (Radio) getControl(FORMAT_RENDITION);
            filter.setEnabled(true);
            rendition.setEnabled(true);
            filter.setValue(true);
            DropDownList formatDDL = (DropDownList) getControl(FORMAT_FILTER_LIST);
            formatDDL.setEnabled(true);
        }
        else
        {
            setDefaultStateForControls();
        }
    }

    /**
     * Handler for the filter and rendition radiobutton click event
     */
    public void onRadioSelected(Radio radio, ArgumentList args)
    {
        // Radios are told apart by name: the list of the chosen mode is enabled and the other list
        // is disabled, while an empty or unknown name changes nothing.
        String name = radio.getName();
        if (name == null || name.equals(""))
            return;
        if (name.equals(FORMAT_FILTER))
        {
            DropDownList formatDDL = (DropDownList) getControl(FORMAT_FILTER_LIST);
            formatDDL.setEnabled(true);
            DataDropDownList renditionDDL = (DataDropDownList) getControl(FORMAT_RENDITION_LIST);
            renditionDDL.setEnabled(false);
        }
        else
            if (name.equals(FORMAT_RENDITION))
            {
                DataDropDownList renditionDDL = (DataDropDownList) getControl(FORMAT_RENDITION_LIST);
                renditionDDL.setEnabled(true);
                DropDownList formatDDL = (DropDownList) getControl(FORMAT_FILTER_LIST);
                formatDDL.setEnabled(false);
            }
    }

    @Override
	public String getString(String key)
    {
        // For MSG_OBJECT the text becomes the format's name when the top form is a Container whose
        // contained component arguments carry the id of an existing object; that key without a
        // name, and every other key, fall through to the base lookup.
        String msg = null;
        if (key.equals("MSG_OBJECT"))
        {
            // Get the options and display name of a docbase object
            String objectId = null;
            String objectName = null;

            // Get the next level down container
            Form form = getTopForm();
            if (form instanceof Container)
            {
                Container container = (Container) form;
                ArgumentList args = container.getContainedComponentArgs();
                objectId = args.get("objectId");
                if (objectId != null && !objectId.equals("")
                        && !objectId.equals("newobject"))
                {
                    // An existing object
                    IDfFormat formatObject = null;

                    // Get the next level down data control
                    Control dataControl = getContainer();
                    // The format comes from this component's container, while the top form only
                    // supplies the objectId used to tell new from existing.
                    if (dataControl instanceof ITypedObjectContainer)
                    {
                        formatObject = (IDfFormat) ((ITypedObjectContainer) dataControl)
                                .getDfTypedObject();
                    }
                    if (formatObject != null)
                    {
                        try
                        {
                            objectName = formatObject.getName();
                        }
                        catch (DfException ex)
                        {
                            throw new WrapperRuntimeException(ex);
                        }
                    }
                }
            }
            // If no object name, get the default one.
            if (objectName == null || objectName.length() <= 0)
                msg = null;
            else
                msg = objectName;
        }
        // msg is non-empty only when a name was found, so every other case uses the inherited
        // string.
        if (msg == null || msg.length() == 0)
            msg = super.getString(key);
        return msg;
    }
}
