/*
 * Shows a user preferences form and keeps its controls in step with stored preference values.
 * onInit seeds the auto-get-task checkbox and a hidden field holding the session's "app"
 * attribute, then initPromptConfirms fills every other control from the is/get readers, which call
 * TaskSpaceUtil.readPreference and fall back to a per-key default when the value is null or empty.
 * onRender lists saved credentials in a datagrid, leaving out repositories queued by onReturn
 * after the nested removal dialog returns. onCommitChanges deletes the queued credentials, empties
 * the queue and hands control values to savePromptConfirms, which writes them through the
 * set/store methods and TaskSpaceUtil.writePreference.
 */
package com.seldevia.webcomponent.environment.preferences.general;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements IReturnListener so that the nested removal component opened by onClickRemove reports
 * back through onReturn. State lives in two places: the form controls, and the preference store
 * reached through TaskSpaceUtil. The only field carried from one request to the next is the queue
 * of repositories whose credentials await deletion.
 */
public class TaskSpacePreferences extends Component implements IReturnListener
{   
	/**
	 * Repository names picked for credential removal but not yet deleted. onReturn appends to it,
	 * readCredentials hides these names from the grid, and onCommitChanges deletes each one and
	 * then replaces the list. The removal therefore shows at once but only reaches the credential
	 * store on commit. An ArrayList allows duplicates, so the same name returned twice is deleted
	 * twice.
	 */
	private ArrayList m_arrDocbasesToDelete = new ArrayList();
	/**
	 * Value of the auto-get-task preference as read in onInit. It is only used to seed the
	 * checkbox; onCommitChanges reads the checkbox directly, so this field is never written back.
	 */
	private boolean m_bGetNextTaskAuto = false;
    
   /**
    * Grid filled by readCredentials; the three ATTR_ column names must keep the order of the
    * String[] rows built there (repository, display name, user name).
    */
   public static final String CONTROL_DATAGRID              = "componentDatagrid";
   public static final String ATTR_DOCBASE                  = "docbase";
   public static final String ATTR_NLS_DOCBASE              = "nls_docbase";
   public static final String ATTR_USERNAME                 = "username";
   public static final String ATTR_COMPONENT                = "component";
    
   /**
    * COMPONENT_REMOVE is passed as the "component" argument when COMPONENT_CONTAINER is nested,
    * and DELETECREDENTIAL is the key onReturn looks up in the values the nested form returns.
    */
   public static final String COMPONENT_REMOVE              = "removecredential";
   public static final String COMPONENT_CONTAINER           = "dialogcontainer";
   public static final String DELETECREDENTIAL              = "deletecredential";
   /**
    * Hidden field that carries the session "app" attribute back with the form.
    */
   public static final String CONTROL_SELECTED_APP_FIELD    = "selectedAppName";
   
   public static final String CONTROL_CHECKBOX_AUTO_TASK    = "chkboxAutoTask";
    
	public static final String MSG_GET_TASK = "MSG_GET_TASK";
	public static final String MSG_GET_TASK_AUTO = "MSG_GET_TASK_AUTO";
    
   /**
    * Checkbox control names only; the preference keys they map to are the literal "...showprompt"
    * strings in initPromptConfirms and savePromptConfirms.
    */
   public static final String CONTROL_CHECKBOX_PROMPT_REMOVE_COMPONENT = "chkpromptremovecomp";
   public static final String CONTROL_CHECKBOX_PROMPT_REMOVE_PROCESS = "chkpromptremoveprocess";
   public static final String CONTROL_CHECKBOX_PROMPT_REMOVE_TAB = "chkpromptremovetab";
   public static final String CONTROL_CHECKBOX_PROMPT_REMOVE_ROLE = "chkpromptremoverole";
   public static final String CONTROL_CHECKBOX_PROMPT_REMOVE_DASHBOARD = "chkpromptremovedashboard";
   public static final String CONTROL_CHECKBOX_PROMPT_REMOVE_ACTION = "chkpromptremoveaction";
   
   // panels containing the confirm prompt preferences
   public static final String CONTROL_PANEL_PROMPT_REMOVE_ITEMS = "panelremoveitemsprompt";
   public static final String CONTROL_PANEL_PROMPT_REMOVE_COMP = "panelremovecompprompt";
   public static final String CONTROL_PANEL_PROMPT_REMOVE_PROCESS = "panelremoveprocessprompt";
   public static final String CONTROL_PANEL_PROMPT_REMOVE_TAB = "panelremovetabprompt";
   public static final String CONTROL_PANEL_PROMPT_REMOVE_ROLE = "panelremoveroleprompt";
   public static final String CONTROL_PANEL_PROMPT_REMOVE_DASHBOARD = "panelremovedashboardprompt";
   public static final String CONTROL_PANEL_PROMPT_REMOVE_ACTION = "panelremoveactionprompt";
   
   /**
    * Names used by the document preview and window settings. Some are control ids; others are
    * preference keys passed to TaskSpaceUtil read/write calls, so changing a key string orphans
    * values users have already saved.
    */
   public static final String DOCUMENT_PREVIEW_POPUP_PANEL = "folderview_preview_popup_panel";
   public static final String CONTROL_RADIO_PREVIEW_POPUP = "document_preview_popup_radio";
   public static final String DOCUMENT_PREVIEW_INLINE_PANEL = "folderview_preview_inline_panel";
   public static final String INLINE_PREVIEW_EXPAND_COLLAPSE_PANEL = "inline_preview_expand";
   public static final String CONTROL_RADIO_PREVIEW_INLINE = "document_preview_popup_inline";
   public static final String GROUP_INLINE_POPUP_RADIOS = "document_preview_inline_popup_group";
   /**
    * Preference key for the popup-versus-inline choice, read by isPopupDocPreview and written by
    * storePopupDocPreview.
    */
   public static final String DOCUMENT_PREVIEW_POPUP = "folerview_doc_preview_popup";
   public static final String GROUP_INLINE_EXPAND_RADIOS = "inline_expand_collapse_radio_group";
   public static final String CONTROL_RADIO_INLINE_EXPAND = "inline_expand_radio";
   public static final String CONTROL_RADIO_INLINE_COLLAPSE = "inline_collapse_radio";
   public static final String PREVIEW_POPUP_WINDOW_SIZE_POS_PANEL = "popup_win_size_position_panel";
   public static final String PREVIEW_POPUP_WINDOW_SIZE_XY_PANEL = "popup_xy_position_panel";
   /**
    * Preference keys for the popup size and position. savePromptConfirms writes width and height
    * only when they parse to a value above zero, and x and y only when they parse to zero or more.
    */
   public static final String DOCUMENT_PREVIEW_POPUP_WIDTH = "doc_preview_popup_width";
   public static final String DOCUMENT_PREVIEW_INLINE_WIDTH = "doc_preview_inline_width";
   public static final String DOCUMENT_PREVIEW_POPUP_HEIGHT = "doc_preview_popup_height";
   public static final String DOCUMENT_PREVIEW_POPUP_X = "doc_preview_popup_x_position";
   public static final String DOCUMENT_PREVIEW_POPUP_Y = "doc_preview_popup_y_position";
   public static final String DOCUMENT_PREVIEW_POPUP_POSITION = "doc_preview_popup_position";
   public static final String CONTROL_TEXTFIELD_POPUP_WIDTH = "popup_width_textfield";
   public static final String CONTROL_TEXTFIELD_INLINE_WIDTH = "inline_width_textfield";
   public static final String CONTROL_TEXTFIELD_POPUP_HEIGHT = "popup_height_textfield";
   public static final String CONTROL_SELECT_POPUP_POSITION = "popup_position_selection";
   public static final String CONTROL_TEXTFIELD_POPUP_X = "popup_x_pos_textfield";
   public static final String CONTROL_TEXTFIELD_POPUP_Y = "popup_y_pos_textfield";
   public static final String INLINE_VIEW_EXPAND_COLLAPSE_DIV = "inline_view_expand_collapse_div";
   public static final String INLINE_WIDTH_DIV = "inline_view_width_div";
   public static final String WINDOW_MANAGEMENT_REUSE_PANEL = "window_management_reuse_panel";
   public static final String WINDOW_MANAGEMENT_NEW_WINDOW_PANEL = "window_management_new_window_panel";
   public static final String CONTROL_RADIO_WINDOW_REUSE = "window_management_reuse_radio";
   public static final String CONTROL_RADIO_WINDOW_NEW_WINDOW = "window_management_new_window_radio";
   public static final String GROUP_REUSE_NEW_WINDOW_RADIOS = "window_reuse_new_window_group";
   /**
    * Preference key for reusing a window; isReuseWindow treats an unset value as true.
    */
   public static final String WINDOW_MANAGEMENT_USER_PREFERENCE = "taskspace.documentum.emc.com.window_reuse";
   public static final String CONTROL_RADIO_MINORVERSION = "content_version_minor";
   public static final String CONTROL_RADIO_MAJORVERSION = "content_version_major";
   public static final String GROUP_CONTENT_VERSION = "content_version_group";
   /**
    * Preference key for content versioning; true selects the minor-version radio and false the
    * major one.
    */
   public static final String CONTENT_VERSION_USER_PREFERENCE = "com.seldevia.taskspace.content_version";
   public static final String INLINE_VIEW_EXPAND_PREFERENCE = "taskspace.inline_preview_expand";
   
   // preferences for merge document
   
   public static final String CONTROL_MERGE_DOCUMENT_CONFIRMATION = "merge_document_confirmation";
   public static final String MERGE_DOCUMENT_CONFIRMATION_PANEL = "merge_document_confirmation_panel";
   public static final String CONTROL_MERGE_DOCUMENT_LAUNCH_OPENITEM = "merge_document_launch_openitem";
   public static final String CONTROL_MERGE_DOCUMENT_TARGET_FOLDER = "merge_document_target_folder";
   public static final String CONTROL_MERGE_DOCUMENT_OBJECT_NAME = "merge_document_object_name";
   public static final String CONTROL_MERGE_DOCUMENT_OBJECT_TYPE = "merge_document_object_type";
   public static final String CONTROL_MERGE_DOCUMENT_DESCRIPTION = "merge_document_description";
   public static final String CONTROL_MERGE_DOCUMENT_COPY_METADATA = "merge_document_copy_metadata";
   public static final String CONTROL_MERGE_DOCUMENT_KEEP_ORIGINAL_FILES = "merge_document_keep_original_files";
   
   //preferences for extract document page
   
   public static final String CONTROL_PAGE_EXTRACTION_CONFIRMATION = "page_extrat_confirmation";
   public static final String CONTROL_PAGE_EXTRACTION_DATA_PANEL = "page_extract_data_panel";
   public static final String CONTROL_PAGE_EXTRACTION_LAUNCH_OPENITEM = "page_extract_data_launch_openitem";
   public static final String CONTROL_PAGE_EXTRACTION_DELETE_PAGES = "page_extract_data_delete_pages";
   public static final String CONTROL_PAGE_EXTRACTION_SAME_VERSION = "page_extract_data_same_version";
   public static final String CONTROL_PAGE_EXTRACTION_NEW_VERSION = "page_extract_data_new_version";
   public static final String CONTROL_PAGE_EXTRACTION_COPY_METADATA = "page_extract_data_copy_metadata";
   public static final String CONTROL_PAGE_EXTRACTION_NO_METADATA = "page_extract_data_no_metadata";
   public static final String CONTROL_PAGE_EXTRACTION_COMMENTS = "page_extract_data_comments";
   
   //preferences for insert document page
   
   public static final String CONTROL_PAGE_INSERTION_CONFIRMATION = "page_insert_confirmation";
   public static final String CONTROL_PAGE_INSERTION_DATA_PANEL = "page_insert_data_panel";
   public static final String CONTROL_PAGE_INSERTION_SAME_VERSION = "page_insert_data_same_version";
   public static final String CONTROL_PAGE_INSERTION_NEW_VERSION = "page_insert_data_new_version";
   public static final String CONTROL_PAGE_INSERTION_INSERT_BEFORE = "page_insert_data_insert_before";
   public static final String CONTROL_PAGE_INSERTION_INSERT_AFTER = "page_insert_data_insert_afer";
   public static final String CONTROL_PAGE_INSERTION_COMMENTS = "page_insert_data_comments";
   
   // preferences for remove document page
   
   public static final String CONTROL_PAGE_DELETION_CONFIRMATION = "page_delete_confirmation";
   public static final String CONTROL_PAGE_DELETION_DATA_PANEL = "page_delete_data_panel";
   public static final String CONTROL_PAGE_DELETION_SAME_VERSION= "page_delete_data_same_version";
   public static final String CONTROL_PAGE_DELETION_NEW_VERSION = "page_delete_data_new_version";
   public static final String CONTROL_PAGE_DELETION_COMMENTS = "page_delete_data_commentts";
   
   // preferences for reorder page
   
   public static final String CONTROL_PAGE_REORDERING_CONFIRMATION = "page_reorder_confirmation";
   public static final String CONTROL_PAGE_REORDERING_DATA_PANEL = "page_reorder_data_panel";
   public static final String CONTROL_PAGE_REORDERING_SAME_VERSION = "page_reorder_data_same_version";
   public static final String CONTROL_PAGE_REORDERING_NEW_VERSION = "page_reorder_data_new_version";
   public static final String CONTROL_PAGE_REORDERING_COMMENTS = "page_reorder_data_commentts";
   
   public void onInit(ArgumentList arguments)
   {
      // The superclass initialises first, so the controls looked up below are expected to exist by
      // the time they are used.
      super.onInit(arguments);
      
		// Reads through TaskSpaceUtil; the cached value seeds the checkbox only.
		m_bGetNextTaskAuto = this.isAutoGetTask();
					
		Checkbox autoGetTaskCheckbox = 
		 	(Checkbox)this.getControl(CONTROL_CHECKBOX_AUTO_TASK, Checkbox.class);  
		
		autoGetTaskCheckbox.setValue(m_bGetNextTaskAuto);
        
      // The cast assumes any "app" attribute in the session is a String; its value is copied into
      // the hidden field as is.
      String selectedApp = (String)SessionState.getAttribute("app");
      Hidden selectedAppField = (Hidden)getControl(CONTROL_SELECTED_APP_FIELD, Hidden.class);
      selectedAppField.setValue(selectedApp);
      
      // Loads all remaining controls from stored preferences. It runs only here, not in onRender,
      // so values typed into the form survive re-renders until commit.
      initPromptConfirms();
      
	}
   
   /**
    * init values for the confirmation prompt checkboxes and the other preference controls
    */
   private void initPromptConfirms()
   {
      // Each prompt checkbox is enabled only when its stored showprompt flag reads as false.
      // isShowConfirmation treats a missing or empty value as true, so on a fresh profile all five
      // checkboxes start disabled. Example: stored "false" gives showPrompt false and the checkbox
      // enabled.
      Checkbox chkRemoveComp = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_COMPONENT, Checkbox.class);
      boolean showPrompt = isShowConfirmation("confirmremovecomponents.showprompt");
      boolean enabled = !showPrompt;
      chkRemoveComp.setEnabled(enabled);

      Checkbox chkRemoveProcess = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_PROCESS, Checkbox.class);
      showPrompt = isShowConfirmation("confirmremoveprocess.showprompt");
      enabled = !showPrompt;
      chkRemoveProcess.setEnabled(enabled);
      
      Checkbox chkRemoveTab = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_TAB, Checkbox.class);
      showPrompt = isShowConfirmation("confirmdeletetabs.showprompt");
      enabled = !showPrompt;
      chkRemoveTab.setEnabled(enabled);
      
      Checkbox chkRemoveRole = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_ROLE, Checkbox.class);
      showPrompt = isShowConfirmation("confirmremoveroles.showprompt");
      enabled = !showPrompt;
      chkRemoveRole.setEnabled(enabled);
      
      Checkbox chkRemoveDB = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_DASHBOARD, Checkbox.class);
      showPrompt = isShowConfirmation("confirmdeletedashboards.showprompt");
      enabled = !showPrompt;
      chkRemoveDB.setEnabled(enabled);
      
      // The inline and popup radios get complementary values from the same preference, so exactly
      // one of them starts selected. With nothing stored, isPopupDocPreview returns false, which
      // selects inline.
      Radio previewPopupRadio = (Radio)getControl(CONTROL_RADIO_PREVIEW_INLINE, Radio.class);
      previewPopupRadio.setValue(!isPopupDocPreview());
      
      previewPopupRadio = (Radio)getControl(CONTROL_RADIO_PREVIEW_POPUP, Radio.class);
      previewPopupRadio.setValue(isPopupDocPreview());
      
      // The expand and collapse radios are set as complements of isInlineExpand, which defaults to
      // true, so expand starts selected on a fresh profile.
      Radio inlineExpand = (Radio)getControl(CONTROL_RADIO_INLINE_EXPAND, Radio.class);
      inlineExpand.setValue(isInlineExpand());
      
      Text inlineWidth = 
         (Text)getControl(CONTROL_TEXTFIELD_INLINE_WIDTH, Text.class);
      // The width comes from TaskSpaceUtil.getInlinePreviewWidth rather than from a direct read of
      // DOCUMENT_PREVIEW_INLINE_WIDTH, while savePromptConfirms writes that key directly.
      inlineWidth.setValue(TaskSpaceUtil.getInlinePreviewWidth());
      
      inlineExpand = (Radio)getControl(CONTROL_RADIO_INLINE_COLLAPSE, Radio.class);
      inlineExpand.setValue(!isInlineExpand());
      
      Text popupWidth = 
         (Text)getControl(CONTROL_TEXTFIELD_POPUP_WIDTH, Text.class);
      // The popupWidth variable is reused below for the height, x and y fields; each field is
      // filled from its own TaskSpaceUtil getter.
      popupWidth.setValue(TaskSpaceUtil.getPopupWidth());
      
      popupWidth = (Text)getControl(CONTROL_TEXTFIELD_POPUP_HEIGHT, Text.class);
      popupWidth.setValue(TaskSpaceUtil.getPopupHeight());
      
      DropDownList popupPosition = 
         (DropDownList)getControl(CONTROL_SELECT_POPUP_POSITION, DropDownList.class);
      popupPosition.setValue(TaskSpaceUtil.getPopupPosition());
      
      popupWidth = (Text)getControl(CONTROL_TEXTFIELD_POPUP_X, Text.class);
      popupWidth.setValue(TaskSpaceUtil.getExactPositionX());
      
      popupWidth = (Text)getControl(CONTROL_TEXTFIELD_POPUP_Y, Text.class);
      popupWidth.setValue(TaskSpaceUtil.getExactPositionY());
      
        // The reuse and new-window radios are complements of isReuseWindow, which defaults to
        // true.
        Radio windowRadio = (Radio)getControl(CONTROL_RADIO_WINDOW_REUSE, Radio.class);
        windowRadio.setValue(isReuseWindow());
      
        windowRadio = (Radio)getControl(CONTROL_RADIO_WINDOW_NEW_WINDOW, Radio.class);
        windowRadio.setValue(!isReuseWindow());
      
        // The minor radio shows getContentVersioning and the major radio its negation; with
        // nothing stored, minor is selected.
        windowRadio = (Radio)getControl(CONTROL_RADIO_MINORVERSION, Radio.class);
        windowRadio.setValue(getContentVersioning());
        
        windowRadio = (Radio)getControl(CONTROL_RADIO_MAJORVERSION, Radio.class);
        windowRadio.setValue(!getContentVersioning());
        
        // Merge settings. When unset, the confirmation, launch, copy-metadata and keep-original
        // checkboxes default to checked, and the text fields receive whatever string
        // readPreference returns.
        Checkbox mergeDocCheckBox = (Checkbox)getControl(CONTROL_MERGE_DOCUMENT_CONFIRMATION, Checkbox.class);
        mergeDocCheckBox.setValue(isConfirmMergeDocument());
        
        mergeDocCheckBox = (Checkbox)getControl(CONTROL_MERGE_DOCUMENT_LAUNCH_OPENITEM, Checkbox.class);
        mergeDocCheckBox.setValue(isMergeDocumentLaunchOpenItem());
        
        Text mergeDocText = (Text)getControl(CONTROL_MERGE_DOCUMENT_TARGET_FOLDER, Text.class);
        mergeDocText.setValue(getMergeDocumentTargetFolder());
        
        mergeDocText = (Text)getControl(CONTROL_MERGE_DOCUMENT_OBJECT_NAME, Text.class);
        mergeDocText.setValue(getMergeDocumentObjectName());
        
        mergeDocText = (Text)getControl(CONTROL_MERGE_DOCUMENT_OBJECT_TYPE, Text.class);
        mergeDocText.setValue(getMergeDocumentObjectType());
        
        mergeDocText = (Text)getControl(CONTROL_MERGE_DOCUMENT_DESCRIPTION, Text.class);
        mergeDocText.setValue(getMergeDocumentDescription());
        
        mergeDocCheckBox = (Checkbox)getControl(CONTROL_MERGE_DOCUMENT_COPY_METADATA, Checkbox.class);
        mergeDocCheckBox.setValue(isMergeDocumentCopyMetadata());
        
        mergeDocCheckBox = (Checkbox)getControl(CONTROL_MERGE_DOCUMENT_KEEP_ORIGINAL_FILES, Checkbox.class);
        // The keep-original checkbox is filled from isMergeDocumentDeleteOriginalFiles, which
        // reads the KEEP_ORIGINAL_FILES key.
        mergeDocCheckBox.setValue(isMergeDocumentDeleteOriginalFiles());
        
        // preferences for extracting pages from document
        
        Checkbox extractPageDocCB = (Checkbox)getControl(CONTROL_PAGE_EXTRACTION_CONFIRMATION, Checkbox.class);
        extractPageDocCB.setValue(isConfirmPageExtraction());
        
        extractPageDocCB = (Checkbox)getControl(CONTROL_PAGE_EXTRACTION_LAUNCH_OPENITEM, Checkbox.class);
        extractPageDocCB.setValue(isPageExtractLaunchOpenItem());
        
        extractPageDocCB = (Checkbox)getControl(CONTROL_PAGE_EXTRACTION_DELETE_PAGES, Checkbox.class);
        extractPageDocCB.setValue(isPageExtractDeletePages());
        
        // The two radios are set to explicit opposite values so exactly one is selected. Example:
        // stored "false" makes isPageExtractVersioning false and selects same-version; nothing
        // stored gives true and selects new-version.
        Radio extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_EXTRACTION_SAME_VERSION, Radio.class);
        Radio extractPageDocRadio1 = (Radio)getControl(CONTROL_PAGE_EXTRACTION_NEW_VERSION, Radio.class);
        boolean value = isPageExtractVersioning();
        
        if (value==false)
        {
        	extractPageDocRadio.setValue(true);
        	extractPageDocRadio1.setValue(false);
        }
        else
        {
        	extractPageDocRadio.setValue(false);
        	extractPageDocRadio1.setValue(true);
        }
        
        // Copy metadata defaults to true when unset, so the copy radio starts selected and the
        // no-metadata radio cleared.
        extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_EXTRACTION_COPY_METADATA, Radio.class);
        extractPageDocRadio1 = (Radio)getControl(CONTROL_PAGE_EXTRACTION_NO_METADATA, Radio.class);
        
        boolean copyMetadata = isPageExtractCopyMetadata();
        
        if(copyMetadata== true)
        {
        	extractPageDocRadio.setValue(true);
        	extractPageDocRadio1.setValue(false);
        }
        else
        {
        	extractPageDocRadio.setValue(false);
        	extractPageDocRadio1.setValue(true);
        }
        
        // mergeDocText is reused for each operation's comments field; each one gets the raw stored
        // string.
        mergeDocText = (Text)getControl(CONTROL_PAGE_EXTRACTION_COMMENTS, Text.class);
        mergeDocText.setValue(getPageExtractComments());
        
        // preferences for inserting pages from document
        
        extractPageDocCB = (Checkbox)getControl(CONTROL_PAGE_INSERTION_CONFIRMATION,Checkbox.class);
        extractPageDocCB.setValue(isConfirmPageInsertion());
        
        extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_INSERTION_SAME_VERSION , Radio.class);
        extractPageDocRadio1 = (Radio)getControl(CONTROL_PAGE_INSERTION_NEW_VERSION , Radio.class);
        // Unset insertion versioning reads as true, which selects the new-version radio.
        value = isPageInsertionVersioning();
        
        if (value == false)
        {
        	extractPageDocRadio.setValue(true);
        	extractPageDocRadio1.setValue(false);
        }
        else
        {
        	extractPageDocRadio.setValue(false);
        	extractPageDocRadio1.setValue(true);
        }
        
        extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_INSERTION_INSERT_BEFORE , Radio.class);
        extractPageDocRadio1 = (Radio)getControl(CONTROL_PAGE_INSERTION_INSERT_AFTER , Radio.class);
        // Unset placement reads as true, which selects insert-after; a stored "false" selects
        // insert-before.
        value = isPageInsertionInsertAfter();
        
        if(value == false)
        {
           extractPageDocRadio.setValue(true);
           extractPageDocRadio1.setValue(false);
        }
        else
        {
           extractPageDocRadio.setValue(false);
           extractPageDocRadio1.setValue(true);
        }
        
        mergeDocText = (Text)getControl(CONTROL_PAGE_INSERTION_COMMENTS, Text.class);
        mergeDocText.setValue(getPageInsertionComments());
        
        // preferences for deleting pages from a document
        
        extractPageDocCB = (Checkbox)getControl(CONTROL_PAGE_DELETION_CONFIRMATION, Checkbox.class);
        extractPageDocCB.setValue(isConfirmPageDeletion());
        
        extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_DELETION_SAME_VERSION , Radio.class);
        extractPageDocRadio1 = (Radio)getControl(CONTROL_PAGE_DELETION_NEW_VERSION , Radio.class);
        value = isPageDeletionVersioning();
        
        if (value == false)
        {
        	extractPageDocRadio.setValue(true);
        	extractPageDocRadio1.setValue(false);
        }
        else
        {
        	extractPageDocRadio.setValue(false);
        	extractPageDocRadio1.setValue(true);
        }
        
        mergeDocText = (Text)getControl(CONTROL_PAGE_DELETION_COMMENTS, Text.class);
        mergeDocText.setValue(getPageDeletionComments());
        
        //preferences for reordering pages from a document
        
        extractPageDocCB = (Checkbox)getControl(CONTROL_PAGE_REORDERING_CONFIRMATION, Checkbox.class);
        extractPageDocCB.setValue(isConfirmPageReordering());
        
        extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_REORDERING_SAME_VERSION , Radio.class);
        extractPageDocRadio1 = (Radio)getControl(CONTROL_PAGE_REORDERING_NEW_VERSION , Radio.class);
        value = isPageReorderingVersioning();
        
        if (value == false)
        {
        	extractPageDocRadio.setValue(true);
        	extractPageDocRadio1.setValue(false);
        }
        else
        {
        	extractPageDocRadio.setValue(false);
        	extractPageDocRadio1.setValue(true);
        }
        
        mergeDocText = (Text)getControl(CONTROL_PAGE_REORDERING_COMMENTS, Text.class);
        mergeDocText.setValue(getPageReorderingComments());
	}
    
   public void onRender()
   {
   	   // The credential grid is rebuilt on every render, so a repository queued for removal by
   	   // onReturn disappears from the list at the next render, before any commit.
   	   super.onRender();
      
      readCredentials();
   }
   
   
   public boolean canCommitChanges()
   {  	
	   // Returns true unconditionally; onCommitChanges checks it first, so an override returning
	   // false would stop the whole commit.
	   return true;
   }
   
   /**
   * onclick for the remove button
   * 
   * @param control
   * @param arguments
   */
   public void onClickRemove(Control control, ArgumentList arguments)
   {
      // Tells the container which component to show, then nests it with this object as return
      // listener, so onReturn receives its values when it closes.
      arguments.add(ATTR_COMPONENT, COMPONENT_REMOVE);
      setComponentNested(COMPONENT_CONTAINER, arguments, getContext(), this);
   }
   
   
   public void onReturn(Form form, Map values)
   {
      // A missing or null DELETECREDENTIAL entry leaves the queue unchanged; any non-null name is
      // appended even if already queued.
      String docbase = (String)values.get(DELETECREDENTIAL);

      if (docbase != null) {
         m_arrDocbasesToDelete.add(docbase);
      }
   }
   
   
   /**
    * deletes the credentials of the removed docbases and saves the preferences
    */
   public boolean onCommitChanges()
   {
      // Nothing is deleted or saved when canCommitChanges returns false.
      if (!canCommitChanges()) return false;
      
      // Credentials are deleted first, one deleteCredential call per queued name in queue order.
      Iterator it = m_arrDocbasesToDelete.iterator();
      CredentialService csvrUser = CredentialService.getInstance();

      while (it.hasNext()) {
         csvrUser.deleteCredential((String)it.next());
      }
      // A fresh list means a second commit does not delete the same names again, and
      // readCredentials stops hiding them.
      m_arrDocbasesToDelete = new ArrayList();
      // Stores the checkbox's current value, not the value cached in m_bGetNextTaskAuto at init.
      storeAutoGetTask(((Checkbox)getControl(CONTROL_CHECKBOX_AUTO_TASK, Checkbox.class)).getValue());
      
      // Runs after credential deletion; all other preferences are written there.
      savePromptConfirms();
      
      return true;
   }
   
   /**
    * saves the prompt preferences 
    */
   private void savePromptConfirms()
   {
      // A checked prompt checkbox stores "true" for its key; an unchecked one writes nothing, so
      // the stored value stays. Example: stored "false" plus a checked box becomes "true"; stored
      // "false" plus an unchecked box stays "false".
      boolean showPrompt = true;
      
      Checkbox chkRemoveComp = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_COMPONENT);
      if (chkRemoveComp != null)
      {
         if (chkRemoveComp.getValue())
         {
            storeShowConfirmation("confirmremovecomponents.showprompt", showPrompt);
         }
      }

      Checkbox chkRemoveProcess = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_PROCESS);
      if (chkRemoveProcess != null)
      {
         if (chkRemoveProcess.getValue())
         {
            storeShowConfirmation("confirmremoveprocess.showprompt", showPrompt);
         }
      }
      
      Checkbox chkRemoveTab = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_TAB);
      if (chkRemoveTab != null)
      {
         if (chkRemoveTab.getValue())
         {
            storeShowConfirmation("confirmdeletetabs.showprompt", showPrompt);
         }
      }
      
      Checkbox chkRemoveRole = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_ROLE);
      if (chkRemoveRole != null)
      {
         if (chkRemoveRole.getValue())
         {
            storeShowConfirmation("confirmremoveroles.showprompt", showPrompt);
         }
      }
      
      Checkbox chkRemoveDashboard = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_DASHBOARD);
      if (chkRemoveDashboard != null)
      {
         if (chkRemoveDashboard.getValue())
         {
            storeShowConfirmation("confirmdeletedashboards.showprompt", showPrompt);
         }
      }
      
      // The action checkbox maps to the key "confirmdeleteactions.showprompt" under the same
      // checked-only rule.
      Checkbox chkRemoveAction = 
         (Checkbox)getControl(CONTROL_CHECKBOX_PROMPT_REMOVE_ACTION);
      if (chkRemoveAction != null)
      {
         if (chkRemoveAction.getValue())
         {
            storeShowConfirmation("confirmdeleteactions.showprompt", showPrompt);
         }
      }
      
      // Within each radio group only the selected radio writes, so one value is stored when one
      // radio is selected and nothing when neither is.
      Radio popupRadio = (Radio)getControl(CONTROL_RADIO_PREVIEW_INLINE, Radio.class);
      if(popupRadio!=null)
      {
         if(popupRadio.getValue())
         {
            storePopupDocPreview(false);
         }
      }
      
      popupRadio = (Radio)getControl(CONTROL_RADIO_PREVIEW_POPUP, Radio.class);
      if(popupRadio!=null)
      {
         if(popupRadio.getValue())
         {
            storePopupDocPreview(true);
         }
      }
      
      popupRadio = (Radio)getControl(CONTROL_RADIO_INLINE_EXPAND, Radio.class);
      if(popupRadio!=null)
      {
         if(popupRadio.getValue())
         {
            storeInlineExpand(true);
         }
      }
      
      // Inline width is stored only when the text parses to an int above zero, and String.valueOf
      // normalises it. Example: "0640" is stored as "640"; "0", "-5", "abc" or " 300" with a space
      // are ignored and the previous value stays. The empty catch discards parse failures.
      Text inlineWidth = 
         (Text)getControl(CONTROL_TEXTFIELD_INLINE_WIDTH, Text.class);
      if(inlineWidth!=null)
      {
         String enteredValue = inlineWidth.getValue();
         if(enteredValue!=null && enteredValue.length()>0)
         {
            try{
               int width = Integer.parseInt(enteredValue);
               if(width>0)
               {
                  TaskSpaceUtil.writePreference(DOCUMENT_PREVIEW_INLINE_WIDTH, String.valueOf(width));
               }
            }
            catch(Exception e){}
         }
      }
      
      // The collapse radio is read after the width field; its order relative to the expand radio
      // does not matter because at most one of them is selected.
      popupRadio = (Radio)getControl(CONTROL_RADIO_INLINE_COLLAPSE, Radio.class);
      if(popupRadio!=null)
      {
         if(popupRadio.getValue())
         {
            storeInlineExpand(false);
         }
      }
      
        // Popup width follows the same rule as inline width: a positive int is stored and anything
        // else is silently skipped.
        Text popupText = 
         (Text)getControl(CONTROL_TEXTFIELD_POPUP_WIDTH, Text.class);
      if(popupText!=null)
      {
         String enteredValue = popupText.getValue();
         if(enteredValue!=null && enteredValue.length()>0)
         {
            try{
               int width = Integer.parseInt(enteredValue);
               if(width>0)
               {
                  TaskSpaceUtil.writePreference(DOCUMENT_PREVIEW_POPUP_WIDTH, String.valueOf(width));
               }
            }
            catch(Exception e){}
         }
      }
      
      // Height uses the same positive-int rule as the width.
      popupText = (Text)getControl(CONTROL_TEXTFIELD_POPUP_HEIGHT, Text.class);
      if(popupText!=null)
      {
         String enteredValue = popupText.getValue();
         if(enteredValue!=null && enteredValue.length()>0)
         {
            try{
               int height = Integer.parseInt(enteredValue);
               if(height>0)
               {
                  TaskSpaceUtil.writePreference(DOCUMENT_PREVIEW_POPUP_HEIGHT, String.valueOf(height));
               }
            }
            catch(Exception e){}
         }
      }
      
      // The position is written unconditionally with whatever value the list holds, with no
      // parsing or range check.
      DropDownList popupPosition = (DropDownList)getControl(CONTROL_SELECT_POPUP_POSITION, DropDownList.class);
      if(popupPosition!=null)
      {
         TaskSpaceUtil.writePreference(DOCUMENT_PREVIEW_POPUP_POSITION, popupPosition.getValue());
      }
      
      // Unlike width and height, x accepts zero because the test is >= 0. Example: "0" is stored
      // and "-1" is ignored.
      popupText = (Text)getControl(CONTROL_TEXTFIELD_POPUP_X, Text.class);
      if(popupText!=null)
      {
         String enteredValue = popupText.getValue();
         if(enteredValue!=null && enteredValue.length()>0)
         {
            try{
               int popupX = Integer.parseInt(enteredValue);
               if(popupX>=0)
               {
                  TaskSpaceUtil.writePreference(DOCUMENT_PREVIEW_POPUP_X, String.valueOf(popupX));
               }
            }
            catch(Exception e){}
         }
      }
      
      // y uses the same zero-or-more rule as x.
      popupText = (Text)getControl(CONTROL_TEXTFIELD_POPUP_Y, Text.class);
      if(popupText!=null)
      {
         String enteredValue = popupText.getValue();
         if(enteredValue!=null && enteredValue.length()>0)
         {
            try{
               int popupY = Integer.parseInt(enteredValue);
               if(popupY>=0)
               {
                  TaskSpaceUtil.writePreference(DOCUMENT_PREVIEW_POPUP_Y, String.valueOf(popupY));
               }
            }
            catch(Exception e){}
         }
      }
      
      // Reuse window: the selected radio decides, and storeReuseWindow writes "true" or "false".
      Radio windowRadio = 
         (Radio)getControl(CONTROL_RADIO_WINDOW_REUSE, Radio.class);
      if (windowRadio != null)
      {
         if (windowRadio.getValue())
         {
            storeReuseWindow(true);
         }
      }
      
      windowRadio = 
         (Radio)getControl(CONTROL_RADIO_WINDOW_NEW_WINDOW, Radio.class);
      if (windowRadio != null)
      {
         if (windowRadio.getValue())
         {
            storeReuseWindow(false);
         }
      }
      
      // Major selected stores false and minor selected stores true. If neither is selected nothing
      // is written, and getContentVersioning keeps returning the earlier value or its default of
      // true.
      windowRadio = 
       (Radio)getControl(CONTROL_RADIO_MAJORVERSION, Radio.class);
       if (windowRadio != null)
       {
       if (windowRadio.getValue())
       {
       	 setContentVersioning(false);
       }
       }
       
       windowRadio = 
       (Radio)getControl(CONTROL_RADIO_MINORVERSION, Radio.class);
       if (windowRadio != null)
       {
       if (windowRadio.getValue())
       {
       	 setContentVersioning(true);
       }
       }
       
       // Unlike the prompt checkboxes, these always write a value: checked gives "true", and
       // unchecked or a control that was not found gives "false", because && short-circuits on
       // null.
       Checkbox mergeDocCheckBox = 
       		(Checkbox)getControl(CONTROL_MERGE_DOCUMENT_CONFIRMATION, Checkbox.class);
       		if (mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       		{
       			setConfirmMergeDocument(true);
       		}
       		else
       		{
       			setConfirmMergeDocument(false);
       		}
       		
       		mergeDocCheckBox = 
       			(Checkbox)getControl(CONTROL_MERGE_DOCUMENT_LAUNCH_OPENITEM, Checkbox.class);
       			if (mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       			{
       				setMergeDocumentLaunchOpenItem(true);
       			}
       			else
       			{
       				setMergeDocumentLaunchOpenItem(false);
       			}
       			
       		// Merge text values are passed to the setters without a null test, so an empty field
       		// overwrites the stored string.
       		Text mergeDocText = 
       			(Text)getControl(CONTROL_MERGE_DOCUMENT_TARGET_FOLDER,Text.class);
       			setMergeDocumentTargetFolder(mergeDocText.getValue());
       			
       			mergeDocText= (Text)getControl(CONTROL_MERGE_DOCUMENT_OBJECT_NAME, Text.class);
       			setMergeDocumentObjectName(mergeDocText.getValue());
       			
       			mergeDocText = (Text)getControl(CONTROL_MERGE_DOCUMENT_OBJECT_TYPE, Text.class);
       			setMergeDocumentObjectType(mergeDocText.getValue());
       			
       			mergeDocText = (Text)getControl(CONTROL_MERGE_DOCUMENT_DESCRIPTION, Text.class);
       			setMergeDocumentDescription(mergeDocText.getValue());
       			
       			mergeDocCheckBox = (Checkbox)getControl(CONTROL_MERGE_DOCUMENT_COPY_METADATA, Checkbox.class);
       			if (mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       			{
       				setMergeDocumentCopyMetadata(true);
       			}
       			else
       			{
       				setMergeDocumentCopyMetadata(false);
       			}
       			
       			mergeDocCheckBox = (Checkbox)getControl(CONTROL_MERGE_DOCUMENT_KEEP_ORIGINAL_FILES, Checkbox.class);
       			if (mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       			{
       				setMergeDocumentDeleteOriginalFiles(true);
       			}
       			else
       			{
       				setMergeDocumentDeleteOriginalFiles(false);
       			}
       			
       			// preferences for extracting pages from document
       			
       			mergeDocCheckBox = (Checkbox)getControl(CONTROL_PAGE_EXTRACTION_CONFIRMATION, Checkbox.class);
       			if(mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       			{
       				setConfirmPageExtraction(true);
       			}
       			else
       			{
       				setConfirmPageExtraction(false);
       			}
       			
       			mergeDocCheckBox = (Checkbox)getControl(CONTROL_PAGE_EXTRACTION_LAUNCH_OPENITEM, Checkbox.class);
       			if(mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       			{
       				setPageExtractLaunchOpenItem(true);
       			}
       			else
       			{
       				setPageExtractLaunchOpenItem(false);
       			}
       			
       			mergeDocCheckBox = (Checkbox)getControl(CONTROL_PAGE_EXTRACTION_DELETE_PAGES, Checkbox.class);
       			if(mergeDocCheckBox!= null && mergeDocCheckBox.getValue())
       			{
       				setPageExtractDeletePages(true);
       			}
       			else
       			{
       				setPageExtractDeletePages(false);
       			}
       			
       			// Only a selected same-version radio stores false; any other state, including a
       			// missing radio, stores true. The new-version radio is never read here.
       			Radio extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_EXTRACTION_SAME_VERSION, Radio.class);
       			if(extractPageDocRadio != null && extractPageDocRadio.getValue())
       			{
       				setPageExtractVersioning(false);
       			}
       			else
       			{
       				setPageExtractVersioning(true);
       			}
       			
       			// Only the copy radio is consulted; when it is not selected the value is false,
       			// whatever the no-metadata radio holds.
       			extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_EXTRACTION_COPY_METADATA, Radio.class);
       			if(extractPageDocRadio != null && extractPageDocRadio.getValue())
       			{
       				setPageExtractCopyMetadata(true);
       			}
       			else
       			{
       				setPageExtractCopyMetadata(false);
       			}
       			
       			mergeDocText = (Text)getControl(CONTROL_PAGE_EXTRACTION_COMMENTS, Text.class);
       			// A null value skips the write, but an empty string is stored and clears the
       			// previous comments.
       			if (mergeDocText.getValue() != null)
       			{
       				setPageExtractComments(mergeDocText.getValue());
       			}
       			
       			// storing preferences for inserting pages from a document  
       			
       			mergeDocCheckBox = (Checkbox) getControl(CONTROL_PAGE_INSERTION_CONFIRMATION, Checkbox.class);
       			if(mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       			{
       				setConfirmPageInsertion(true);
       			}
       			else
       			{
       				setConfirmPageInsertion(false);
       			}
       			
       			
       			// Same-version selected stores versioning false; otherwise true.
       			extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_INSERTION_SAME_VERSION, Radio.class);
       			if(extractPageDocRadio != null && extractPageDocRadio.getValue())
       			{
       				setPageInsertionVersioning(false);
       			}
       			else
       			{
       				setPageInsertionVersioning(true);
       			}
       			
       			// Insert-before selected stores insertAfter false; anything else stores true,
       			// matching the reader's default.
       			extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_INSERTION_INSERT_BEFORE, Radio.class);
       			if(extractPageDocRadio != null && extractPageDocRadio.getValue())
       			{
       				setPageInsertionInsertAfter(false);
       			}
       			else
       			{
       				setPageInsertionInsertAfter(true);
       			}
       			
       			// Insertion comments use the same non-null rule as extraction comments.
       			mergeDocText = (Text)getControl(CONTROL_PAGE_INSERTION_COMMENTS, Text.class);
       			if (mergeDocText.getValue() != null)
       			{
       				setPageInsertionComments(mergeDocText.getValue());
       			}
       			
       			//storing preferences for deleting pages from a document
       			
       			mergeDocCheckBox = (Checkbox)getControl(CONTROL_PAGE_DELETION_CONFIRMATION, Checkbox.class);
       			// Page deletion confirmation and versioning follow the same checkbox and radio
       			// rules as extraction.
       			if(mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       			{
       				setConfirmPageDeletion(true);
       			}
       			else
       			{
       				setConfirmPageDeletion(false);
       			}
       			
       			extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_DELETION_SAME_VERSION, Radio.class);
       			if(extractPageDocRadio != null && extractPageDocRadio.getValue())
       			{
       				setPageDeletionVersioning(false);
       			}
       			else
       			{
       				setPageDeletionVersioning(true);
       			}
       			
       			// Deletion comments are written only when non-null.
       			mergeDocText = (Text)getControl(CONTROL_PAGE_DELETION_COMMENTS, Text.class);
       			if(mergeDocText.getValue() != null)
       			{
       				setPageDeletionComments(mergeDocText.getValue());
       			}
       			
       			//Saving preferences for reordering pages of given document
       			
       			mergeDocCheckBox = (Checkbox)getControl(CONTROL_PAGE_REORDERING_CONFIRMATION, Checkbox.class);
       			// Page reordering follows the same checkbox and radio rules as the other page
       			// operations.
       			if(mergeDocCheckBox != null && mergeDocCheckBox.getValue())
       			{
       				setConfirmPageReordering(true);
       			}
       			else
       			{
       				setConfirmPageReordering(false);
       			}
       			
       			extractPageDocRadio = (Radio)getControl(CONTROL_PAGE_REORDERING_SAME_VERSION , Radio.class);
       			if(extractPageDocRadio!= null && extractPageDocRadio.getValue())
       			{
       				setPageReorderingVersioning(false);
       			}
       			else
       			{
       				setPageReorderingVersioning(true);
       			}
       			
       			// Reordering comments are written only when non-null; an empty string clears them.
       			mergeDocText = (Text)getControl(CONTROL_PAGE_REORDERING_COMMENTS, Text.class);
       			if (mergeDocText.getValue() != null)
       			{
       				this.setPageReorderingComments(mergeDocText.getValue());
       			}
       			
   }
   
   /**
    * load the list of credential docbases
    */
   protected void readCredentials()
   {
      // Each row is a String[] of repository, display name and user name, in the column order
      // given at the end of this method.
      ArrayList alTable = new ArrayList(10);
      CredentialService credService = CredentialService.getInstance();

      String docbase, nls_docbase, username;
      // Iterates every repository that has a stored credential and skips those queued for
      // deletion.
      for (Iterator itNames = credService.getCredentialList(); itNames.hasNext(); )
      {
         docbase = (String)itNames.next();
         username = credService.getUsername(docbase);
         // Reset on every pass so that a skipped repository never carries over an earlier display
         // name.
         nls_docbase = null;

         if (!m_arrDocbasesToDelete.contains(docbase))
         {
            try {
               // When the display name lookup throws DfException, the raw repository name is used
               // so that the row still appears.
               nls_docbase = SearchUtil.getDisplaySourceName(docbase);
            } catch (DfException e) {
               nls_docbase = docbase;
            }
            alTable.add(new String[]{ docbase, nls_docbase, username });
         }
      }
      // Wraps the rows in a result set and replaces the grid's current data on each call, so the
      // grid reflects the credential list and the deletion queue as of this render.
      TableResultSet rsUsers = new TableResultSet(alTable, new String[]{ATTR_DOCBASE, ATTR_NLS_DOCBASE, ATTR_USERNAME});
      Datagrid gridCredentials = (Datagrid)getControl(CONTROL_DATAGRID, Datagrid.class);
      gridCredentials.getDataProvider().setScrollableResultSet(rsUsers);
   }
   
   
   private void storeAutoGetTask(boolean bValue)
	{
		// Delegates to TaskSpaceUtil; called from onCommitChanges with the checkbox value.
		TaskSpaceUtil.storeAutoGetTask(bValue);
	}
	public boolean isAutoGetTask()
	{
		// Reads through TaskSpaceUtil; onInit caches the result in m_bGetNextTaskAuto.
		return TaskSpaceUtil.isAutoGetTask();
	}
   
   public boolean isShowConfirmation(String strKey)
   {
      // Defaults to true when the key is missing or empty. Otherwise only a leading lowercase "f"
      // means false. Example: "false" gives false, "FALSE" gives true, "yes" gives true.
      boolean isConfirm = true;
      String value = TaskSpaceUtil.readPreference(strKey);
      if(value!=null && value.length()>0)
      {
         isConfirm = !value.startsWith("f");
      }
      return isConfirm;
   }
   
   public boolean isPopupDocPreview()
   {
      // The only prefix reader that defaults to false, so an unset key means inline preview.
      // Otherwise "true" gives true and "false" gives false.
      boolean isPopupPreview = false;
      String value = TaskSpaceUtil.readPreference(DOCUMENT_PREVIEW_POPUP);
      if(value!=null && value.length()>0)
      {
         isPopupPreview = !value.startsWith("f");
      }
      return isPopupPreview;
   }
   
     public boolean isReuseWindow()
   {
      // Defaults to true; any non-empty value not starting with "f" counts as true.
      boolean reuseWindow= true;
      String value = TaskSpaceUtil.readPreference(WINDOW_MANAGEMENT_USER_PREFERENCE);
      if(value!=null && value.length()>0)
      {
         reuseWindow = !value.startsWith("f");
      }
      return reuseWindow;
   }
   
   private boolean isInlineExpand()
    {
       // Same prefix rule as isReuseWindow, with a default of true; the ternary is equivalent to
       // negating startsWith.
       boolean isExpand = true;
       String value = TaskSpaceUtil.readPreference(INLINE_VIEW_EXPAND_PREFERENCE);
       if (value != null && value.length()>0)
       {
         isExpand = value.startsWith("f")?false:true; 
       }
       
       return isExpand;
    }
     
     private void storeInlineExpand(boolean value)
   {
        // Writes "true" or "false", which the prefix readers and Boolean.parseBoolean both read
        // back unchanged.
        TaskSpaceUtil.writePreference(INLINE_VIEW_EXPAND_PREFERENCE, Boolean.valueOf(value).toString());
   }
   public void storeReuseWindow(boolean bValue)
   {
      // Stores the window-reuse flag under WINDOW_MANAGEMENT_USER_PREFERENCE as "true" or "false".
      TaskSpaceUtil.writePreference(WINDOW_MANAGEMENT_USER_PREFERENCE,  Boolean.valueOf(bValue).toString());
   }
   public void storePopupDocPreview(boolean bValue)
   {
      // Stores the popup-preview flag under DOCUMENT_PREVIEW_POPUP, the key isPopupDocPreview
      // reads.
      TaskSpaceUtil.writePreference(DOCUMENT_PREVIEW_POPUP,  Boolean.valueOf(bValue).toString());
   }
   public void storeShowConfirmation(String strKey, boolean bValue)
   {
      // The key is supplied by the caller; savePromptConfirms only ever passes true.
      TaskSpaceUtil.writePreference(strKey,  Boolean.valueOf(bValue).toString());
   }
   
   public boolean getContentVersioning()
   {
   	// Unlike the prefix readers, Boolean.parseBoolean gives true only for "true" in any letter
   	// case. Example: "yes" reads as false here but as true in isReuseWindow. Null or empty gives
   	// the default true.
   	boolean contentVersioning = true;
      String value = TaskSpaceUtil.readPreference(CONTENT_VERSION_USER_PREFERENCE);
      if(value!=null && value.length()>0)
      {
         contentVersioning = Boolean.parseBoolean(value);
      }
      return contentVersioning;
   }
   
   /**
    * Stores the content-versioning flag; true corresponds to the minor-version radio.
    */
   public void setContentVersioning(boolean bValue)
   {
      TaskSpaceUtil.writePreference(CONTENT_VERSION_USER_PREFERENCE,  Boolean.valueOf(bValue).toString());
   }   
      
   public boolean isConfirmMergeDocument()
   {
   	// Defaults to true when unset, so merge confirmation starts checked; stored values are read
   	// with Boolean.parseBoolean.
   	boolean confirmMergeDoc = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_MERGE_DOCUMENT_CONFIRMATION);
   	if (value != null && value.length()>0)
   	{
   		confirmMergeDoc = Boolean.parseBoolean(value);
   	}
   	return confirmMergeDoc;
   }
   
   public void setConfirmMergeDocument(boolean bValue)
   {
   	// Stores the merge confirmation flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_MERGE_DOCUMENT_CONFIRMATION, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isMergeDocumentLaunchOpenItem()
   {
   	// Defaults to true when unset.
   	boolean launchOpenItem = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_MERGE_DOCUMENT_LAUNCH_OPENITEM);
   	if(value != null && value.length()>0)
   	{
   		launchOpenItem = Boolean.parseBoolean(value);
   	}
   	return launchOpenItem;
   }
   
   public void setMergeDocumentLaunchOpenItem(boolean bValue)
   {
   	// Stores the merge launch flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_MERGE_DOCUMENT_LAUNCH_OPENITEM, Boolean.valueOf(bValue).toString());
   } 
   
   public String getMergeDocumentTargetFolder()
   {
   	// Returns the raw stored string, which may be null, with no default; initPromptConfirms puts
   	// it straight into the text field.
   	String targetFolder = null;
   	targetFolder = TaskSpaceUtil.readPreference(CONTROL_MERGE_DOCUMENT_TARGET_FOLDER);
   	return targetFolder;
   }
   
   public void setMergeDocumentTargetFolder(String bValue)
   {
   	// The parameter is a String despite its name and is written as given.
   	TaskSpaceUtil.writePreference(CONTROL_MERGE_DOCUMENT_TARGET_FOLDER, bValue);
   }
   
   public String getMergeDocumentObjectName()
   {
   	// Raw stored string with no default.
   	String objectName = null;
   	objectName = TaskSpaceUtil.readPreference(CONTROL_MERGE_DOCUMENT_OBJECT_NAME);
   	return objectName;
   }
   
   public void setMergeDocumentObjectName(String bValue)
   {
   	// Writes the merge object name as given.
   	TaskSpaceUtil.writePreference(CONTROL_MERGE_DOCUMENT_OBJECT_NAME, bValue);
   }
   
   public String getMergeDocumentObjectType()
   {
   	// Raw stored string with no default.
   	String objectType = null;
   	objectType = TaskSpaceUtil.readPreference(CONTROL_MERGE_DOCUMENT_OBJECT_TYPE);
   	return objectType;
   }
   
   public void setMergeDocumentObjectType(String bValue)
   {
   	// Writes the merge object type as given.
   	TaskSpaceUtil.writePreference(CONTROL_MERGE_DOCUMENT_OBJECT_TYPE, bValue);
   }
   
   public String getMergeDocumentDescription()
   {
   	// Raw stored string with no default.
   	String description = null;
   	description = TaskSpaceUtil.readPreference(CONTROL_MERGE_DOCUMENT_DESCRIPTION);
   	return description;
   }
   
   public void setMergeDocumentDescription(String bValue)
   {
   	// Writes the merge description as given.
   	TaskSpaceUtil.writePreference(CONTROL_MERGE_DOCUMENT_DESCRIPTION, bValue);
   }
   
   public boolean isMergeDocumentCopyMetadata()
   {
   	// Defaults to true when unset.
   	boolean copyMetadata = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_MERGE_DOCUMENT_COPY_METADATA);
   	if (value != null && value.length()>0)
   	{
   		copyMetadata = Boolean.parseBoolean(value);
   	}
   	return copyMetadata;
   }
   
   public void setMergeDocumentCopyMetadata(boolean bValue)
   {
   	// Stores the merge copy-metadata flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_MERGE_DOCUMENT_COPY_METADATA, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isMergeDocumentDeleteOriginalFiles()
   {
   	// Reads the KEEP_ORIGINAL_FILES key and defaults to true when unset.
   	boolean keepOriginalFiles = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_MERGE_DOCUMENT_KEEP_ORIGINAL_FILES);
   	if (value != null && value.length()>0)
   	{
   		keepOriginalFiles = Boolean.parseBoolean(value);
   	}
   	return keepOriginalFiles;
   }
   
   public void setMergeDocumentDeleteOriginalFiles(boolean bValue)
   {
   	// Writes to the same KEEP_ORIGINAL_FILES key the reader uses.
   	TaskSpaceUtil.writePreference(CONTROL_MERGE_DOCUMENT_KEEP_ORIGINAL_FILES, Boolean.valueOf(bValue).toString());
   }  
   
   // preference saving methods for extract pages from a document
   
   public boolean isConfirmPageExtraction()
   {
   	// Page extraction confirmation defaults to false, unlike merge confirmation, which defaults to
   	// true.
   	boolean confirmPageExtract = false;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_EXTRACTION_CONFIRMATION);
   	if(value!=null && value.length()>0)
   	{
   		confirmPageExtract = Boolean.parseBoolean(value);
   	}
   	return confirmPageExtract;
   }
   
   public void setConfirmPageExtraction(boolean bValue)
   {
   	// Stores the extraction confirmation flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_EXTRACTION_CONFIRMATION, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isPageExtractLaunchOpenItem()
   {
   	// Defaults to true when unset.
   	boolean launchOpenItem = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_EXTRACTION_LAUNCH_OPENITEM);
   	if(value!=null && value.length()>0)
   	{
   		launchOpenItem = Boolean.parseBoolean(value);
   	}
   	return launchOpenItem;
   }
   
   public void setPageExtractLaunchOpenItem(boolean bValue)
   {
   	// Stores the extraction launch flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_EXTRACTION_LAUNCH_OPENITEM, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isPageExtractDeletePages()
   {
   	// Defaults to false, so the delete-pages checkbox starts unchecked.
   	boolean extracDeletePages = false;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_EXTRACTION_DELETE_PAGES);
   	if(value!=null && value.length()>0)
   	{
   		extracDeletePages = Boolean.parseBoolean(value);
   	}
   	return extracDeletePages;
   }
   
   public void setPageExtractDeletePages(boolean bValue)
   {
   	// Stores the delete-pages flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_EXTRACTION_DELETE_PAGES, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isPageExtractVersioning()
   {
   	// Stored under the NEW_VERSION key: true means new version, false means same version. Defaults
   	// to true.
   	boolean extractDocVersioning = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_EXTRACTION_NEW_VERSION);
   	if(value!=null && value.length()>0)
   	{
   		extractDocVersioning = Boolean.parseBoolean(value);
   	}
   	return extractDocVersioning;
   }
   
   public void setPageExtractVersioning(boolean bValue)
   {
   	// savePromptConfirms passes the negation of the same-version radio's state.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_EXTRACTION_NEW_VERSION, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isPageExtractCopyMetadata()
   {
   	// Defaults to true, which selects the copy-metadata radio.
   	boolean copyMetadata = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_EXTRACTION_COPY_METADATA);
   	if(value!=null && value.length()>0)
   	{
   		copyMetadata = Boolean.parseBoolean(value);
   	}
   	return copyMetadata;
   }
   
   public void setPageExtractCopyMetadata(boolean bValue)
   {
   	// Stores the copy-metadata flag under the COPY_METADATA radio's name.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_EXTRACTION_COPY_METADATA, Boolean.valueOf(bValue).toString());
   }
   
   public String getPageExtractComments()
   {
   	// Raw stored string, possibly null.
   	String pageExtractComments = null;
   	pageExtractComments = TaskSpaceUtil.readPreference(CONTROL_PAGE_EXTRACTION_COMMENTS);
   	return pageExtractComments;
   }
   
   public void setPageExtractComments(String bValue)
   {
   	// Writes the extraction comments as given.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_EXTRACTION_COMMENTS, bValue);
   }  
   
   //preference save methods for Inserting pages to a given document
   
   public boolean isConfirmPageInsertion()
   {
   	// Defaults to false when unset.
   	boolean confirmPageInsertion = false;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_INSERTION_CONFIRMATION);
   	if(value!=null && value.length()>0)
   	{
   		confirmPageInsertion = Boolean.parseBoolean(value);
   	}
   	return confirmPageInsertion;
   }
   
   public void setConfirmPageInsertion(boolean bValue)
   {
   	// Stores the insertion confirmation flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_INSERTION_CONFIRMATION, Boolean.valueOf(bValue).toString());
   }
  
   public boolean isPageInsertionVersioning()
   {
   	// Stored under the NEW_VERSION key and defaults to true.
   	boolean dataVersioning = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_INSERTION_NEW_VERSION);
   	if(value!=null && value.length()>0)
   	{
   		dataVersioning = Boolean.parseBoolean(value);
   	}
   	return dataVersioning;
   }
   
   public void setPageInsertionVersioning(boolean bValue)
   {
   	// savePromptConfirms passes false only when the same-version radio is selected.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_INSERTION_NEW_VERSION, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isPageInsertionInsertAfter()
   {
   	// Stored under the INSERT_AFTER key; the default of true places inserted pages after.
   	boolean insertAfter = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_INSERTION_INSERT_AFTER);
   	if(value!=null && value.length()>0)
   	{
   		insertAfter = Boolean.parseBoolean(value);
   	}
   	return insertAfter;
   }
   
   public void setPageInsertionInsertAfter(boolean bValue)
   {
   	// Receives false only when the insert-before radio is selected.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_INSERTION_INSERT_AFTER, Boolean.valueOf(bValue).toString());
   }
   
   public String getPageInsertionComments()
   {
   	// Raw stored string, possibly null.
   	String comments = null;
   	comments = TaskSpaceUtil.readPreference(CONTROL_PAGE_INSERTION_COMMENTS);
   	return comments;
   }
   
   public void setPageInsertionComments (String bValue)
   {
   	// Writes the insertion comments as given.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_INSERTION_COMMENTS, bValue);
   }
   
   // preferences for deleting pages to a given document
   
   public boolean isConfirmPageDeletion()
   {
   	// Defaults to false when unset.
   	boolean confirmDeletion = false;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_DELETION_CONFIRMATION);
   	if(value!=null && value.length()>0)
   	{
   		confirmDeletion = Boolean.parseBoolean(value);
   	}
   	return confirmDeletion;
   }
   
   public void setConfirmPageDeletion(boolean bValue)
   {
   	// Stores the deletion confirmation flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_DELETION_CONFIRMATION, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isPageDeletionVersioning()
   {
   	// Stored under the NEW_VERSION key and defaults to true.
   	boolean pageDeletionVersioning = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_DELETION_NEW_VERSION);
   	if(value!=null && value.length()>0)
   	{
   		pageDeletionVersioning = Boolean.parseBoolean(value);
   	}
   	return pageDeletionVersioning;
   }
   
   
   public void setPageDeletionVersioning(boolean bValue)
   {
   	// Receives false only when the same-version radio is selected.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_DELETION_NEW_VERSION, Boolean.valueOf(bValue).toString());
   }
   
   
   public String getPageDeletionComments()
   {
   	// Raw stored string, possibly null.
   	String pageDeletionComments = null;
   	pageDeletionComments = TaskSpaceUtil.readPreference(CONTROL_PAGE_DELETION_COMMENTS);
   	return pageDeletionComments;
   }
   
   public void setPageDeletionComments(String bValue)
   {
   	// Writes the deletion comments as given.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_DELETION_COMMENTS, bValue);
   }
   
   // preferences for reordering pages from a given document
   
   public boolean isConfirmPageReordering()
   {
   	// Defaults to false when unset.
   	boolean confirmPageReordering = false;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_REORDERING_CONFIRMATION);
   	if(value!=null && value.length()>0)
   	{
   		confirmPageReordering = Boolean.parseBoolean(value);
   	}
   	return confirmPageReordering;
   }
   
   public void setConfirmPageReordering(boolean bValue)
   {
   	// Stores the reordering confirmation flag under the checkbox's own name.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_REORDERING_CONFIRMATION, Boolean.valueOf(bValue).toString());
   }
   
   public boolean isPageReorderingVersioning()
   {
   	// Stored under the NEW_VERSION key and defaults to true.
   	boolean versioning = true;
   	String value = TaskSpaceUtil.readPreference(CONTROL_PAGE_REORDERING_NEW_VERSION);
   	if(value!=null && value.length()>0)
   	{
   		versioning = Boolean.parseBoolean(value);
   	}
   	return versioning;
   }
   
   public void setPageReorderingVersioning (boolean bValue)
   {
   	// Receives false only when the same-version radio is selected.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_REORDERING_NEW_VERSION, Boolean.valueOf(bValue).toString());
   }
   
   public String getPageReorderingComments()
   {
   	// Raw stored string, possibly null.
   	String pageReorderingComments = null;
   	pageReorderingComments = TaskSpaceUtil.readPreference(CONTROL_PAGE_REORDERING_COMMENTS);
   	return pageReorderingComments;
   }
   
   public void setPageReorderingComments(String bValue)
   {
   	// Writes the reordering comments as given; savePromptConfirms skips the call for a null value.
   	TaskSpaceUtil.writePreference(CONTROL_PAGE_REORDERING_COMMENTS, bValue);
   }
   
}
