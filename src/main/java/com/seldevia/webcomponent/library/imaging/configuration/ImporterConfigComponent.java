/*
 * Edits an importer profile stored as a "dmc_ts_importer" data object, mapping object types to
 * content templates. An "object_name" init argument means an existing profile is being edited; its
 * absence means a new one. Each mapping is kept as a "type->template" string, both as a list box
 * option and in m_docMappingList. Both are updated together by add, replace and remove, and each
 * type may appear only once. On commit, the list is split into a map, stored in the
 * ImportDialogData, serialized to XML, and created or saved through the application manager.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationProcessor;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.role.ImportDialogData;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImporterConfigComponent extends Component
{
    /**
     * Holds the same "type->template" strings as the list box options. This list, not the list
     * box, is what onCommitChanges saves.
     */
    private ArrayList m_docMappingList = new ArrayList();
    /**
     * Set in onInit from whether "object_name" was given. It selects loading versus a fresh data
     * object, the duplicate-name check, and create versus save on commit.
     */
    private boolean m_isNew = false;
    private String m_objectName = null;

    private ImportDialogData m_importDialogData;

    public static final String SEPARATOR = "->";
    public static final String OBJECT_TYPES = "object_types";
    public static final String CONTENT_TEMPLATES = "content_templates";

    public static final String SELECTED_LISTBOX = "selected_listbox";
    public static final String SELECTED_LISTBOX_VALUES = "selected_listbox_values";

    public static final String CONTROL_TEXT_NAME = "profilename";
    public static final String CONTROL_PANEL_ERROR = "errorpanel";
    public static final String ERROR_FIELD = "fieldErrorLabel";

 
    /**
     * When editing, the profile name is shown in a disabled text field, so the name used when
     * saving cannot change. Any failure here, including loading the existing mappings, becomes a
     * non-fatal error instead of being thrown.
     */
    public void onInit(ArgumentList arglist)
    {
        try {
            m_objectName = arglist.get("object_name");

            if (m_objectName != null && m_objectName.length() > 0){
                Text text = (Text)getControl(CONTROL_TEXT_NAME, Text.class);
                if (text != null){
                    text.setValue(m_objectName);
                    text.setEnabled(false);
                    m_isNew = false;
                }
            }else{
                m_isNew = true;
            }
            
            super.onInit(arglist);
            initControls(arglist);
        } catch (Exception e) {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_INITIALISE", null, e);
        }
    }

    private void initControls(ArgumentList arglist) throws ConfigServiceException,DfException {
        //set the object types
        populateDocumentTypeFormMappings(arglist);
    }

    /**
     *  If the data object already exists, fill in the listbox with the existing values
     */
    private void populateDocumentTypeFormMappings(ArgumentList args) throws ConfigServiceException, DfException {
        String appName = (String)SessionState.getAttribute("app");
        TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());

        if (!m_isNew) {
            //get the list of document form/type maps
            m_importDialogData = getImportDialog(appManager.loadTSDataObject("dmc_ts_importer", m_objectName));
            Map mapping_ = m_importDialogData.getMappingData();

            ListBox listBox = (ListBox)getControl(SELECTED_LISTBOX, ListBox.class);
            listBox.setMutable(true);
            //fill in the list
            if(m_importDialogData != null){
                Set set = mapping_.entrySet();
                Iterator iterator = set.iterator();
                Map.Entry mappingEntry;
                while(iterator.hasNext()){
                    mappingEntry = (Map.Entry)iterator.next();

                    String mapping = null;
                    if(mappingEntry.getKey() != null && mappingEntry.getValue() != null){
                        mapping = (String)mappingEntry.getKey() + SEPARATOR + (String)mappingEntry.getValue();
                        m_docMappingList.add(mapping);
                        Option option = new Option();
                        option.setValue(mapping);
                        option.setLabel(mapping);
                        listBox.setForceSelection(true);
                        listBox.addOption(option);
                    }
                }
            }
        }else{
            m_importDialogData = new ImportDialogData();
        }

        //populate the types combobox
        List objectTypes = appManager.getObjectTypesForImportDialog();
        DataDropDownList typeList = (DataDropDownList)getControl(OBJECT_TYPES, DataDropDownList.class);
        TableResultSet table = new TableResultSet(new String[]{"object_name", "object_name"});
        Iterator it = objectTypes.iterator();
        String type;
        while(it.hasNext()){
            type = (String)it.next();
            table.add(new String[]{type, type});
        }
        typeList.getDataProvider().setScrollableResultSet(table);
        typeList.getDataProvider().setDfSession(getDfSession());
        typeList.setValue("dm_document");

        //get the content templates for selected type
        onChangeObjectType(null, null);
    }

    /**
     * Never returns null: a null XML string or a parse failure yields an empty ImportDialogData,
     * and the parse failure is also reported as a non-fatal error.
     */
    public ImportDialogData getImportDialog(String xml) throws ConfigServiceException{
        Element root;
        ImportDialogData importData = null;

        // If not null, convert the data and return the data object
        try{
            if(xml != null){
                Document doc = TaskSpaceApplicationProcessor.getDocument(xml);
                root = doc.getDocumentElement();
                importData = new ImportDialogData(root);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_LOAD_DATA_OBJECT", ex);
        }
        if (importData == null) importData = new ImportDialogData();

        return importData;
    }

    /**
     * A type can be mapped only once, so adding a type that already exists replaces its template
     * instead of adding a row. For example, with "dm_document->FormA" present, adding dm_document
     * with FormB changes that row to "dm_document->FormB".
     */
    public void onAddMapping(Control cntrl, ArgumentList args)
    {
        DataDropDownList typesList = (DataDropDownList) getControl(OBJECT_TYPES, DataDropDownList.class);
        DataDropDownList contentList = (DataDropDownList) getControl(CONTENT_TEMPLATES, DataDropDownList.class);
        ListBox listbox = (ListBox) getControl(SELECTED_LISTBOX, ListBox.class);
        List options = listbox.getOptions();
        listbox.setMutable(true);

        //retrieve the type name, not the title
        String objectType = typesList.getValue();
        
        String mapping = objectType + SEPARATOR + contentList.getValue();
        if(checkForDuplicates(options, mapping)){
            replaceMapping(listbox, mapping);
        }else{
            m_docMappingList.add(mapping);
            Option newOpt = new Option();
            newOpt.setValue(mapping);
            newOpt.setLabel(mapping);
            listbox.setForceSelection(true);
            listbox.addOption(newOpt);
            listbox.setMutable(false);
        }
    }

    /**
     * Rewrites the first option whose type matches, and the equal string at the same position in
     * m_docMappingList, so the two stay in step.
     */
    private void replaceMapping(ListBox listbox, String newMapping){
        List options = listbox.getOptions();
        listbox.setMutable(true);
        Option oldOption = null;
        Option opt = null;

        String newFormMapped = getObjectType(newMapping);

        for(Iterator it = options.iterator(); it.hasNext();){
            opt = (Option)it.next();

            String value = opt.getValue();
            String formMapped = getObjectType(value);
            if(formMapped.equals(newFormMapped)){
                oldOption = opt;
                break;
            }
        }
        if(oldOption != null){
            String oldMapping = oldOption.getValue();
            //replace in the listbox
            oldOption.setValue(newMapping);
            oldOption.setLabel(newMapping);
            //replace in the list
            int index = m_docMappingList.indexOf(oldMapping);
            m_docMappingList.set(index, newMapping);
        }
    }

    /**
     * Compares only the type part before the separator, so "dm_document->FormA" and
     * "dm_document->FormB" count as duplicates.
     */
    private boolean checkForDuplicates(List options, String newMapping){
        Option opt;
        String value;
        boolean duplication = false;

        for(Iterator it = options.iterator(); it.hasNext();){
            opt = (Option)it.next();

            value = opt.getValue();
            String documentMapped = getObjectType(value);
            String newDocumentMapped = getObjectType(newMapping);
            if(documentMapped.equals(newDocumentMapped)){
                duplication = true;
                break;
            }
        }
        return duplication;
    }

    /**
     * Returns the text before the first "->"; a value without a separator is returned whole.
     */
    private String getObjectType(String mapping){
        String[] sTemp = mapping.split(SEPARATOR);
        return sTemp[0];

    }

    public void onRemoveMapping(Control cntrl, ArgumentList args)
    {
        ListBox listbox = (ListBox) getControl(SELECTED_LISTBOX, ListBox.class);
        List options = listbox.getOptions();

        Hidden selectedValuesHidden = (Hidden) getControl(SELECTED_LISTBOX_VALUES, Hidden.class);
        // The hidden field carries the selected option values separated by ";". Each one is
        // removed from m_docMappingList and from the list box options.
        StringTokenizer st = new StringTokenizer(selectedValuesHidden.getValue(), ";");
        while (st.hasMoreTokens()) {
            String value = st.nextToken();
            m_docMappingList.remove(value);
            Option option = new Option();
            for (Iterator itr = options.iterator(); itr.hasNext(); ) {
                Option listOption = (Option) itr.next();
                if (listOption.getValue().equals(value))
                    option = listOption;
            }
            options.remove(option);
        }
    }

    public void onChangeObjectType(Control cntrl, ArgumentList args)
    {
        DataDropDownList typeList = (DataDropDownList)getControl(OBJECT_TYPES, DataDropDownList.class);
        String objectType = typeList.getValue();
        setContentTemplatesForObjectType(objectType);
    }

    /**
     * Fills the template dropdown with the components available for the given type, using each
     * name as both value and label. A configuration error is reported as non-fatal with the type
     * name, and the dropdown keeps its previous rows.
     */
    private void setContentTemplatesForObjectType(String objectTypeName){
        try{
            DataDropDownList contentList = (DataDropDownList)getControl(CONTENT_TEMPLATES, DataDropDownList.class);
            String appName = (String)SessionState.getAttribute("app");
            TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
            List taskspaceComponents = appManager.getTaskSpaceComponentsForObjectTypeImportDialog(objectTypeName);

            TableResultSet table = new TableResultSet(new String[]{"object_name", "object_name"});
            Iterator it = taskspaceComponents.iterator();
            String templateName;
            while(it.hasNext()){
                templateName = (String)it.next();
                table.add(new String[]{templateName, templateName});
            }
            contentList.getDataProvider().setScrollableResultSet(table);
            contentList.getDataProvider().setDfSession(getDfSession());

        }catch (ConfigServiceException cse){
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_POPULATE_CONTENT_TEMPLATES", new Object[]{objectTypeName}, cse);
        }
    }

    /**
     * Always returns true.
     */
    public boolean onCancelChanges()
    {
        return true;
    }

    /**
     * Returns false, which keeps the changes uncommitted, in four cases: validation fails, no
     * mapping is left, a new profile's name is already taken, or the save reports failure.
     */
    public boolean onCommitChanges()
    {
        boolean isValid = true;

        //validation checks
        if(!getIsValid()){
            isValid = false;
        }
        if(isValid){
            //set mapping list into the object
            if(m_docMappingList.size() > 0){
                Map m = new HashMap();
                Iterator it = m_docMappingList.iterator();
                String mapping;
                String[] mappingStrings;
                while(it.hasNext()){
                    mapping = (String)it.next();
                    mappingStrings = mapping.split(SEPARATOR);
                    // Splitting "dm_document->FormB" gives the key "dm_document" and the value
                    // "FormB"; keys are unique because onAddMapping allows one mapping per type.
                    m.put(mappingStrings[0], mappingStrings[1]);
                }
                m_importDialogData.setMappingData(m);
            }else{
                // With no mappings, the stored mapping is cleared and an error is shown, and
                // nothing is saved.
                m_importDialogData.setMappingData(null); //remove any existing mapping data
                //no mapping data entered
                Label fieldErrorLabel = (Label)getControl(ERROR_FIELD, Label.class);
                fieldErrorLabel.setLabel(getString("MSG_ERROR_TYPE_MAPPING_REQUIRED"));
                isValid = false;
            }
        }

        if(isValid){
            //commit data object changes
            String profileName = ((Text)getControl(CONTROL_TEXT_NAME, Text.class)).getValue();
            try{
                String appName = (String)SessionState.getAttribute("app");
                TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());

                //check for duplicate name
                if(m_isNew){
                    List dataObjects = appManager.getTSDataObjects("dmc_ts_importer");
                    if(dataObjects != null){
                        Iterator dataObjectsIterator = dataObjects.iterator();
                        ApplicationComponent appComp = null;

                        while(dataObjectsIterator.hasNext()){
                            appComp= (ApplicationComponent)dataObjectsIterator.next();

                            // Names are compared without regard to case, and only for new
                            // profiles, because an existing profile's name field is disabled.
                            if(profileName.equalsIgnoreCase(appComp.getName())){
                                //duplicate name
                                Label fieldErrorLabel = (Label)getControl(ERROR_FIELD, Label.class);
                                fieldErrorLabel.setLabel(getString("MSG_ERROR_NAME_CONFLICT"));
                                isValid = false;
                                break;
                            }
                        }
                    }
                }
                if(isValid){
                    if(m_isNew){
                        appManager.newTSDataObject("dmc_ts_importer", profileName, null, m_importDialogData.toXML(), TaskSpaceUtil.getLocaleString());
                    }else{
                        // Only the save path returns a success flag, and that flag becomes the
                        // method's result.
                        isValid = appManager.saveTSDataObject("dmc_ts_importer", profileName, null, m_importDialogData.toXML(), TaskSpaceUtil.getLocaleString());
                    }
                }
            }catch (ConfigServiceException cse){
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_SAVE", cse);
                isValid = false;
            }
        }

        return isValid;
    }

    public String getTitle()
    {
        // Returns the localized dialog title.
        return getString("MSG_TITLE_MAP_FORMS");
    }

}
