/*
 * Edits a role's folder-view settings for each folder object type. Configured types sit in a list
 * box and unconfigured ones in a drop-down. Moving a type between the two adds it to or drops it
 * from the role's folder-view map. Each selection first writes the form's values back into the
 * previously selected config, then loads the new type's config into the controls, so
 * m_currentConfig follows what the form shows. Commit captures the form once more and passes the
 * whole role to the application manager.
 */
package com.seldevia.webcomponent.library.imaging.configuration.role;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewMap;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.library.imaging.configuration.AddRoleContainer;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoleFolderViewConfigComponent extends AbstractRoleComponentMapping {
	

	private static final String DM_FOLDER = "dm_folder";
	/**
	 * The role's map from type name to folder-view config, taken from the role on load and created
	 * by getTypeConfig if still null when a type is needed.
	 */
	private FolderViewMap m_configMap;
	/**
	 * The config whose values the form currently shows; it stays null until a type is selected,
	 * and captureCurrentConfig saves nothing while it is null.
	 */
	private FolderViewConfig m_currentConfig;
	
	@Override
	public void onInit(ArgumentList args) {
		// The mapping type is set before the base initialisation runs.
		m_mapType = RoleMapComponentType.FOLDER;
		super.onInit(args);
		
		if(m_roleInfo == null){
			displayError(String.format(getString("MSG_ERR_FAILED_LOAD_ROLE"), m_roleName));
		}
	}
	@Override
	protected void loadConfiguredTypes() throws ConfigServiceException {
		ListBox typeList = (ListBox)getControl("__lstFolderTypes", ListBox.class);
		Button removeBtn = (Button)getControl("btnRemoveType", Button.class);
		typeList.setMutable(true);
		typeList.clearOptions();
		
		List<String[]> allTypes = loadFilteredObjectTypes();
		List<String[]> nonConfigTypes = new ArrayList<String[]>();
		
		m_configMap = m_roleInfo.getFolderViewMap();
		// Only types found in the map go to the list box, in the order loadFilteredObjectTypes
		// gives them; all others feed the drop-down. With a missing or empty map every filtered
		// type counts as unconfigured and Remove is disabled.
		if(m_configMap != null && m_configMap.size() != 0){
			String value = null;
			Option listItem;
			boolean bLoadFirstItem = false;
			
			for(String[] types : allTypes){
				value = types[0];
				if(m_configMap.containsKey(value)){
					listItem = new Option();
					listItem.setLabel(value);
					listItem.setValue(value);
					typeList.addOption(listItem);
					
					// Only the first configured type found is loaded into the form; later ones are
					// just listed.
					if(!bLoadFirstItem){
						if(value != null && value.length() > 0){
							onSelectItem(value);
						}
						bLoadFirstItem = true;
					}
				}
				else{
					nonConfigTypes.add(types);
				}
			}
			removeBtn.setEnabled(true);
			loadNonConfiguredTypes(nonConfigTypes);
		}
		else{
			removeBtn.setEnabled(false);
			loadNonConfiguredTypes(allTypes);
		}
		
	}
	@Override
	protected void loadNonConfiguredTypes(List<String[]> types) throws ConfigServiceException {
		DropDownList typeList = (DropDownList)getControl("__lstTypeList", DropDownList.class);
		typeList.setMutable(true);
		
		Option listItem;
		String value = null;
		String label = null;
		
		// Each entry is {label, value}; from loadFilteredObjectTypes both parts are the type name.
		for (String[] type : types) {
			label = type[0];
			value = type[1];
			
			listItem = new Option();
			listItem.setLabel(label);
			listItem.setValue(value);
			typeList.addOption(listItem);
		}
		
		// With nothing left to add, both the drop-down and the Add button are disabled.
		if(typeList.getOptions().size() == 0){
			typeList.setEnabled(false);
			((Button)getControl("btnAddType", Button.class)).setEnabled(false);
		}
	}
	@Override
	protected List<String[]> loadFilteredObjectTypes() throws ConfigServiceException {
		List<String[]> filteredTypes = new ArrayList<String[]>();
		
		String value;
		
		boolean bIncludesFolder = false;
		
		// Keeps dm_folder and its subtypes from the application's object types, each as a {name,
		// name} pair.
		for (TypeInfo typeInfo : ArchiveFactory.getArchiveMechanism(getDfSession()).getObjectTypesEx(getDfSession(), m_appName)) {
			value = typeInfo.getName();
			
			if(DM_FOLDER.equals(value) || TypeUtil.isSubtypeOf(value, DM_FOLDER)){
				filteredTypes.add(new String[]{value, value});
			}
			if(DM_FOLDER.equals(value)){
				bIncludesFolder = true;
			}
		}
		
		// dm_folder is appended last if the application's types lack it, so it is always offered.
		// For example, dm_document plus one dm_folder subtype gives just that subtype, then
		// dm_folder.
		if(!bIncludesFolder){
			filteredTypes.add(new String[]{DM_FOLDER, DM_FOLDER});
		}
		
		return filteredTypes;
	}
	
	@Override
	protected void loadComponentNames(){
		try {
			// The content template and metadata template drop-downs are filled from two form
			// profiles; if the first call throws, the second drop-down is left unloaded and one
			// error is shown.
			loadComponentsInDropDown("__lstContentTemplate", getComponentNamesList(TaskSpaceUtil.Forms_ProfileNames.foldercontent_list_profile));
			loadComponentsInDropDown("__lstInfoTemplate", getComponentNamesList(TaskSpaceUtil.Forms_ProfileNames.folder_metadata_view_profile));
		} catch (ConfigServiceException e) {
			displayError(String.format(getString("MSG_ERR_LOADING_COMPONENT_NAMES"), e.getMessage()));
		}
	}
	@Override
	protected void captureCurrentConfig() {
		
		if(m_currentConfig != null){
			saveCurrentLayoutConfiguration();
			saveCurrentActionsConfiguration();
		}
	}
	
	/**
	 * Returns the type's config from the map. If the type has none, a new config named after it is
	 * stored in the map, and if the map is null a new one is attached to the role. Selecting any
	 * type therefore makes it configured before commit.
	 */
	protected FolderViewConfig getTypeConfig(String typeKey){
		if(m_configMap == null){
			m_configMap = new FolderViewMap();
			m_roleInfo.setFolderViewMap(m_configMap);
		}
		
		if(!m_configMap.containsKey(typeKey)){
			FolderViewConfig config = new FolderViewConfig();
			config.setTypeName(typeKey);
			m_configMap.put(typeKey, config);
		}
		
		return (FolderViewConfig)m_configMap.get(typeKey);
	}

	public void onAddType(Button button, ArgumentList args){
		String keyValue = null;
		
		// Get the drop down item
		DropDownList ddlTypes = (DropDownList)getControl("__lstTypeList", DropDownList.class);
		ddlTypes.setMutable(true);
		keyValue = ddlTypes.getValue();
		
		// Find index and remove the type from the drop down
		int index = 0;
		// Finds the position of the selected type by matching option values; that option is then
		// removed from the drop-down.
		List<Option> options = ddlTypes.getOptions();
		for(Option option : options){
			if(option.getValue().equals(keyValue)){
				break;
			}
			++index;
		}
		options.remove(index);
		if(options.size() == 0){
			ddlTypes.setEnabled(false);
			button.setEnabled(false);
		}
		
		// Add the type to the list box of configured types
		ListBox lbFolderTypes = (ListBox)getControl("__lstFolderTypes", ListBox.class);
		lbFolderTypes.setMutable(true);
		Option option = new Option();
		option.setLabel(keyValue);
		option.setValue(keyValue);
		lbFolderTypes.addOption(option);
		// Selecting the new entry keeps the list box in step with the config loaded next.
		lbFolderTypes.setValue(keyValue);
		
		// Load the configuration of the added type
		onSelectItem(keyValue);
		
	}
	
	public void onRemoveType(Button button, ArgumentList args){
		Option option;
		String keyValue = null;
		
		// Get the list item
		ListBox adapters = (ListBox)getControl("__lstFolderTypes", ListBox.class);
		adapters.setMutable(true);
		keyValue = adapters.getValue();
		
		// Find index and remove the type from the list box
		int index = 0;
		List<Option> options = adapters.getOptions();
		for(Option addrdblOption : options){
			if(addrdblOption.getValue().equals(keyValue)){
				break;
			}
			++index;
		}
		options.remove(index);
		if(options.size() == 0){
			enableControl("btnRemoveType", false);
		}
		else{
			// Selection moves to the entry before the removed one, or to the new first entry when
			// the first was removed. With [a, b, c], removing b selects a and removing a selects
			// b.
			if(index > 0){
				--index;
			}
			adapters.setValue(options.get(index).getValue());
			// m_currentConfig still points at the removed type here, so the form is captured into
			// that config before the neighbour loads; the config is then dropped from the map at
			// the end of this method.
			onSelectItem(options.get(index).getValue());
			enableControl("btnRemoveType", true);
		}
		
		// Add the type back to the drop down list
		DropDownList ddlTypes = (DropDownList)getControl("__lstTypeList", DropDownList.class);
		ddlTypes.setMutable(true);
		ddlTypes.setEnabled(true);
		// The removed type goes back at the end of the drop-down, and the drop-down and Add button
		// are re-enabled.
		option = new Option();
		option.setLabel(keyValue);
		option.setValue(keyValue);
		ddlTypes.addOption(option);
		((Button)getControl("btnAddType", Button.class)).setEnabled(true);
		
		// Remove the type's configuration
		m_configMap.remove(keyValue);
		
	}
	
	/**
	 * Handles a click in the list box and reads the type from it. The steps match the private
	 * overload: capture, load, relabel.
	 */
	public void onSelectItem(ListBox listBox, ArgumentList args){
		
		// Capture the user's input for the current configuration
		captureCurrentConfig();
		
		// Get the selected type
		String keyValue = listBox.getValue();
		
		// Load the configuration for this type
		m_currentConfig = getTypeConfig(keyValue);
		loadCurrentConfig();
		
		// Handle the changing of the display
		Label label = (Label)getControl("__lblConfigType", Label.class);
		label.setLabel(String.format(getString("MSG_CONFIG_TYPE"), keyValue));
		
		enableControl("btnRemoveType", true);
	}
	
	/**
	 * Used when code selects a type itself, such as after loading, adding or removing types.
	 */
	private void onSelectItem(String keyValue){
		
		// Capture the user's input for the current configuration
		captureCurrentConfig();
		
		// Load the configuration for this type
		m_currentConfig = getTypeConfig(keyValue);
		loadCurrentConfig();
		
		// Handle the changing of the display
		Label cap = (Label)getControl("__lblConfigType", Label.class);
		cap.setLabel(String.format(getString("MSG_CONFIG_TYPE"), keyValue));
		
		enableControl("btnRemoveType", true);
	}
	
	/**
	 * Copies the action panel display option and the assigned actions from the form into
	 * m_currentConfig, which must not be null.
	 */
	protected void saveCurrentActionsConfiguration(){
		
		TabActionDisplayType display = getSelectedActionPanelDisplayOption();
		List<String> actions = getAssignedActions();
		
		// Set the current configuration
		m_currentConfig.setActionAssignment(display);
		m_currentConfig.setActions(actions);
	}
	
	protected void saveCurrentLayoutConfiguration(){
		String name;
		String value;
		boolean bValue;
		// Reused for the tree width, metadata height and preview width in turn.
		int iValue = 0;
		
		// Set the content form (from the drop down control)
		value = getDropdownValue("__lstContentTemplate");
		m_currentConfig.setContentForm(value);
		
		// Set the display of the folder tree display
		bValue = getCheckboxValue("__showFolderTree");
		name = getTextValue("__txtTreeWidth");
		if(name != null && name.length() > 0){
			// A non numeric entry keeps the previously stored value; an empty or missing entry is
			// stored as 0.
			iValue = parseSize(name, m_currentConfig.getTreewidth());
		}
		else{
			iValue = 0;
		}
		boolean bShowFullPath = getCheckboxValue("__showFullPath");
		m_currentConfig.setShowtree(bValue);
		m_currentConfig.setTreewidth(iValue);
		m_currentConfig.setShowfullpath(bShowFullPath);
		
		// Set the display of the metadata form
		bValue = getCheckboxValue("__showFolderInfo");
		value = getDropdownValue("__lstInfoTemplate");
		name = getTextValue("__txtInfoHeight");
		if(name != null && name.length() > 0){
			iValue = parseSize(name, m_currentConfig.getMetadataHeight());
		}
		else{
			iValue = 0;
		}
		m_currentConfig.setShowmetadata(bValue);
		m_currentConfig.setMetaDataForm(value);
		m_currentConfig.setMetadataHeight(iValue);
		
		// Set the display of the preview panel
		bValue = getCheckboxValue("__showPreviewPane");
		name = getTextValue("__txtPreviewWidth");
		if(name != null && name.length() > 0){
			iValue = parseSize(name, m_currentConfig.getPreviewwidth());
		}
		else{
			iValue = 0;
		}
		m_currentConfig.setShowpreview(bValue);
		m_currentConfig.setPreviewwidth(iValue);
	}
	
	/**
	 * Returns the parsed integer, or current when the text is not a number; negative values parse
	 * and are stored as given. For example, "abc" with a stored 250 keeps 250.
	 */
	private int parseSize(String text, int current){
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return current;
		}
	}
	
	/**
	 * Reverses the two save methods: each field of m_currentConfig is pushed into its control, and
	 * each sub-panel is shown or hidden by its flag. Sizes are written as text, so a stored 0
	 * shows as "0".
	 */
	protected void loadCurrentConfig()  {
		boolean bValue;
		int iValue = 0;
		
		// Set the content form (in the drop down control)
		String name = m_currentConfig.getContentForm();
		DataDropDownList list = (DataDropDownList)getControl("__lstContentTemplate", DataDropDownList.class);
		list.setValue(name);
		
		// Set the display of the folder tree display
		bValue = m_currentConfig.isShowtree();
		Checkbox checkBox = (Checkbox)getControl("__showFolderTree", Checkbox.class);
		checkBox.setValue(bValue);
		displayControlPanel("__pnlTreeControls", bValue);
		iValue = m_currentConfig.getTreewidth();
		Text txt = (Text)getControl("__txtTreeWidth", Text.class);
		txt.setValue(String.valueOf(iValue));
		bValue = m_currentConfig.isShowfullpath();
		checkBox = (Checkbox)getControl("__showFullPath", Checkbox.class);
		checkBox.setValue(bValue);
		
		// Set the display of the metadata form
		bValue = m_currentConfig.isShowmetadata();
		checkBox = (Checkbox)getControl("__showFolderInfo", Checkbox.class);
		checkBox.setValue(bValue);
		displayControlPanel("__pnlInfoControls", bValue);
		name = m_currentConfig.getMetaDataForm();
		list = (DataDropDownList)getControl("__lstInfoTemplate", DataDropDownList.class);
		list.setValue(name);
		iValue = m_currentConfig.getMetadataHeight();
		txt = (Text)getControl("__txtInfoHeight", Text.class);
		txt.setValue(String.valueOf(iValue));
		
		// Set the display of the preview panel
		bValue = m_currentConfig.isShowpreview();
		checkBox = (Checkbox)getControl("__showPreviewPane", Checkbox.class);
		checkBox.setValue(bValue);
		displayControlPanel("__pnlPreviewControls", bValue);
		iValue = m_currentConfig.getPreviewwidth();
		txt = (Text)getControl("__txtPreviewWidth", Text.class);
		txt.setValue(String.valueOf(iValue));
		
		// Set the action panel display and available options
		TabActionDisplayType display = m_currentConfig.getActionAssignment();
		selectActionPanelDisplayOption(display);
		
		// The assigned-actions list is reused across selections, cleared and refilled with
		// {action, action} pairs, and then the available actions are recomputed from it.
		if(m_arrAssignedActions == null){
			m_arrAssignedActions = new ArrayList<String[]>();
		}
		else{
			m_arrAssignedActions.clear();
		}
		
		List<String> actionList = m_currentConfig.getActions();
		
		for (String action : actionList) {
			String[] entry = new String[2];
			entry[0] = action;
			entry[1] = action;
			m_arrAssignedActions.add(entry);
		}
		
		loadAvailableActions();
	}
	
	@Override
	public void onRender() {
		Container container = (Container)getContainer();
		// Inside an AddRoleContainer the component's own Save button is disabled and hidden.
		if(container != null && container instanceof AddRoleContainer){
			Button btnSave = (Button)getControl("__btnSave", Button.class);
			btnSave.setEnabled(false);
			btnSave.setVisible(false);
		}
		super.onRender();
	}
	
	/**
	 * Returns the CSS display value for the tree controls: block only while a selected config
	 * shows the tree, otherwise none. The two getters below do the same for the metadata and
	 * preview panels.
	 */
	public String getShowTreeControls(){
		String display = "display:none;";
		
		if(m_currentConfig != null && m_currentConfig.isShowtree()){
			display = "display:block;";
		}
		
		return display;
	}
	
	public String getShowInfoControls(){
		String display = "display:none;";
		
		if(m_currentConfig != null && m_currentConfig.isShowmetadata()){
			display = "display:block;";
		}
		
		return display;
	}
	
	public String getShowPreviewControls(){
		String display = "display:none;";
		
		if(m_currentConfig != null && m_currentConfig.isShowpreview()){
			display = "display:block;";
		}
		
		return display;
	}
	
	@Override
	public boolean onCommitChanges(){
		// Returns false, after showing an error, if capturing, reading the "rolename" init
		// argument or saving throws. Otherwise it returns true.
		boolean result = true;
		
		try {
			captureCurrentConfig();
			TaskSpaceApplicationManager am = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
			
			// Get the name from the init arguments
			ArgumentList arrgs = getInitArgs();
			// The role is saved under the name passed in the init arguments.
			String name = arrgs.get("rolename");
			m_roleInfo.setName(name);
			
			am.setFolderViewConfig(m_roleInfo);
		} catch (Exception e) {
			result = false;
			displayError(String.format(getString("MSG_ERR_SAVING_ROLE"), m_roleName, e.getMessage()));
		}
		
		return result;
	}
}
