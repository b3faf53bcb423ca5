package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.FormatSelector;
import com.seldevia.web.preset.TemplateSelector;
import com.seldevia.web.preset.TypeSelector;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Iterator;
import java.util.List;

/**
 * Component that creates a new document in a folder (the location), from a template of the
 * chosen type and format when one is chosen, with the name entered.
 */
public class NewDocument extends NewDocbaseObject
{
    private static final String CONTROL_NAME = "attribute_object_name";
    private static final String CONTROL_TYPE_LIST = "objectTypeList";
    private static final String CONTROL_FORMAT_LIST = "formatList";
    private static final String CONTROL_FORMAT_PANEL = "formatpanel";
    private static final String CONTROL_TEMPLATE_LIST = "templateList";
    private static final String CONTROL_DUPLICATE_NAME = "duplicate_name";

    /** id of the folder the new document is linked to */
    private String m_locationId = null;
    /** whether the user may choose the format of the new document */
    private boolean m_allowFormatChoice = true;
    /** outcome of the last createNewObject */
    private boolean m_objectCreated = false;
    /** whether the last validate found an object of the entered name in the location */
    private boolean m_duplicateName = false;

    /**
     * A location set before this point through setLocationId is kept; only when none is set is it
     * taken from the objectId argument.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        if (m_locationId == null)
        {
            m_locationId = args.get("objectId");
            // a document (newvirtualdocumentnode's: the new child's parent) gives its folder, as NewAssembly's location
            String path = m_locationId == null || FolderUtil.isFolderType(m_locationId) ? null : FolderUtil.getPrimaryFolderPath(m_locationId);
            if (path != null)
                m_locationId = FolderUtil.getFolderId(path);
        }
        // The order matters: initTemplateList reads the format that initFormatList selects and the
        // type that initTypeList lists.
        initTypeList();
        initFormatList();
        initTemplateList();
        ((Label)getControl(CONTROL_DUPLICATE_NAME, Label.class)).setVisible(false);
    }

    /**
     * Lists dm_document and its subtypes; the configured type is selected.
     */
    protected void initTypeList()
    {
        TypeSelector selector = new TypeSelector("dm_document", null, getConfigBasePath(), null, "type_filter", getContext());
        TableResultSet types = new TableResultSet(new String[] {"type_name", "description"});
        for (Iterator it = selector.getSelection().iterator(); it.hasNext();)
        {
            Entry entry = (Entry)it.next();
            types.add(new String[] {entry.getName(), entry.getDescription()});
        }
        types.sort("description", 0, 1);
        DataDropDownList typeList = (DataDropDownList)getControl(CONTROL_TYPE_LIST, DataDropDownList.class);
        typeList.getDataProvider().setScrollableResultSet(types);
        // Selects the type the component was configured with, so the templates listed first are
        // that type's.
        typeList.setValue(getDocbaseObjectType());
    }

    /**
     * Lists the formats the user may choose, unless the format choice is turned off.
     */
    protected void initFormatList()
    {
        Panel formatPanel = (Panel)getControl(CONTROL_FORMAT_PANEL, Panel.class);
        // With the format choice off the panel is hidden and the list stays unfilled, so
        // initTemplateList finds no format and lists only "none".
        formatPanel.setVisible(m_allowFormatChoice);
        if (!m_allowFormatChoice)
            return;
        FormatSelector selector = new FormatSelector(getConfigBasePath(), "format_filter", getContext());
        TableResultSet formats = new TableResultSet(new String[] {"name", "description"});
        for (Iterator it = selector.getSelection().iterator(); it.hasNext();)
        {
            Entry entry = (Entry)it.next();
            formats.add(new String[] {entry.getName(), entry.getDescription()});
        }
        formats.sort("description", 0, 1);
        DataDropDownList formatList = (DataDropDownList)getControl(CONTROL_FORMAT_LIST, DataDropDownList.class);
        formatList.getDataProvider().setScrollableResultSet(formats);
        // the format shown first is the selected one, whose templates are listed
        if (formats.getResultsCount() > 0)
        {
            formats.setCursor(0);
            formatList.setValue((String)formats.getObject(1));
        }
    }

    /**
     * Lists the templates of the selected type and format.
     */
    protected void initTemplateList()
    {
        DataDropDownList formatList = (DataDropDownList)getControl(CONTROL_FORMAT_LIST);
        // A format of null or "" lists no templates, only "none".
        String format = (formatList != null && m_allowFormatChoice) ? formatList.getValue() : null;
        TableResultSet templates = new TableResultSet(new String[] {"r_object_id", "object_name"});
        // first the choice of no template: CreateService makes an empty document for "none"
        templates.add(new String[] {"none", getString("MSG_NO_TEMPLATE")});
        if (format != null && format.length() > 0)
        {
            List entries = new TemplateSelector(getDocbaseObjectType(), format, getConfigBasePath(), "template_filter", getContext()).getSelection();
            for (Iterator it = entries.iterator(); it.hasNext();)
            {
                Entry entry = (Entry)it.next();
                templates.add(new String[] {entry.getDescription(), entry.getName()});
            }
        }
        DataDropDownList templateList = (DataDropDownList)getControl(CONTROL_TEMPLATE_LIST, DataDropDownList.class);
        // a template chosen from the former list is not kept: the new list's first one, no template
        templateList.setValue(null);
        templateList.getDataProvider().setScrollableResultSet(templates);
    }

    /**
     * A new type is chosen: the templates of that type are listed.
     */
    public void onSelectType(DataDropDownList typeList, ArgumentList args)
    {
        // The type is stored before the list is rebuilt, since initTemplateList reads
        // getDocbaseObjectType.
        setDocbaseObjectType(typeList.getValue());
        initTemplateList();
    }

    /**
     * A new format is chosen: the templates of that format are listed.
     */
    public void onSelectFormat(DataDropDownList formatList, ArgumentList args)
    {
        initTemplateList();
    }

    /**
     * Creates the document (once): a copy of the chosen template, or an empty document of the
     * chosen type and format.
     */
    public boolean createNewObject()
    {
        // Once a new id is set nothing is created again; a later call only reports success.
        if (getNewObjectId() == null)
        {
            // This is cleared first, so a failing create leaves the outcome false.
            m_objectCreated = false;
            String name = ((Text)getControl(CONTROL_NAME, Text.class)).getValue();
            DataDropDownList templateList = (DataDropDownList)getControl(CONTROL_TEMPLATE_LIST);
            String templateId = (templateList != null) ? templateList.getValue() : null;
            DataDropDownList formatList = (DataDropDownList)getControl(CONTROL_FORMAT_LIST);
            String format = (formatList != null && m_allowFormatChoice) ? formatList.getValue() : null;
            try
            {
                CreateService service = new CreateService();
                // templateId is "none" for an empty document, or null when there is no template
                // list.
                String newId = service.createDocument(getLocationId(), templateId, getDocbaseObjectType(), format, name, false);
                setNewObjectId(newId);
            }
            catch (CreateService.CreateException e)
            {
                // The error is both returned and shown as non-fatal. The new id stays unset, so
                // the next commit tries again.
                setReturnError("MSG_ERROR_CREATING_DOC", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOC", e);
                return false;
            }
            catch (DfException e)
            {
                setReturnError("MSG_ERROR_CREATING_DOC", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_DOC", e);
                return false;
            }
        }
        // This is also reached when the document already existed from an earlier call.
        m_objectCreated = true;
        return true;
    }

    /**
     * Before the document is created, a name that an object of the location already has is
     * refused, as new folders refuse it.
     */
    public void validate()
    {
        super.validate();
        // The check runs only before creation; after it the new document itself would carry the
        // name.
        m_duplicateName = getNewObjectId() == null && duplicateName();
        ((Label)getControl(CONTROL_DUPLICATE_NAME, Label.class)).setVisible(m_duplicateName);
    }

    public boolean getIsValid()
    {
        // A page with a duplicate name is invalid even when every control is valid.
        return super.getIsValid() && !m_duplicateName;
    }

    /**
     * Whether an object of the location has the entered name; no name, no location or a failed
     * read report none.
     */
    protected boolean duplicateName()
    {
        String name = ((Text)getControl(CONTROL_NAME, Text.class)).getValue();
        String locationId = getLocationId();
        if (name == null || name.length() == 0 || locationId == null || locationId.length() == 0)
            return false;
        IDfCollection contents = null;
        try
        {
            // The location is read as a folder; every object in it is compared by object_name.
            contents = ((IDfFolder)getDfSession().getObject(new DfId(locationId))).getContents("object_name");
            while (contents.next())
            {
                // The comparison is exact and case-sensitive.
                if (name.equals(contents.getString("object_name")))
                    return true;
            }
        }
        catch (DfException e)
        {
        }
        finally
        {
            // The collection is closed here on every path, including the early return true.
            try
            {
                if (contents != null)
                    contents.close();
            }
            catch (DfException e)
            {
            }
        }
        return false;
    }

    /**
     * Creates the document when the page is valid.
     */
    public boolean onCommitChanges()
    {
        // Validates again so the duplicate flag matches the name entered now.
        validate();
        if (getIsValid())
        {
            createNewObject();
        }
        // m_objectCreated is the outcome of the last createNewObject or
        // setObjectCreatedSuccessfully, not only of this commit.
        if (m_objectCreated)
            displaySuccessMessage();
        return m_objectCreated;
    }

    protected void setObjectCreatedSuccessfully(boolean created)
    {
        m_objectCreated = created;
    }

    protected void setNewType(String type)
    {
        setDocbaseObjectType(type);
    }

    protected String getLocationId()
    {
        return m_locationId;
    }

    protected void setLocationId(String locationId)
    {
        m_locationId = locationId;
    }

    /**
     * Takes effect at the next initFormatList and initTemplateList; onInit runs both.
     */
    protected void setAllowFormatChoice(boolean allow)
    {
        m_allowFormatChoice = allow;
    }
}
