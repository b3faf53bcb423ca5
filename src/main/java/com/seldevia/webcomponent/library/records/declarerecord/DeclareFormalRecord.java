/*
 * Collects the file plan, formal record type and XForms template needed to declare selected
 * documents as a formal record. onInit builds the set of record types that have templates, binds
 * the controls, hides the validator labels and clears both dropdowns. Choosing a file plan opens a
 * nested locator, and on return the record-type dropdown is refilled with the types the formal
 * record service allows in that folder. Changing the type refills the template dropdown. The first
 * entry of each dropdown is kept in m_firstRecordType and m_firstFormTemplate, and
 * toggleValidators checks those values and the file plan path. Getters expose the choices to
 * DeclareFormalRecordContainer, which is refreshed after each change.
 */
package com.seldevia.webcomponent.library.records.declarerecord;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.XFormsUtils;
import com.seldevia.records.rm.IFormalRecordService;
import com.seldevia.records.util.DataDictionaryUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.xforms.docbase.IDctmForm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeclareFormalRecord extends Component
{

	/**
	 * Names of controls looked up with getControl; the three validator labels are shown by
	 * toggleValidators when their value is missing.
	 */
	public static final String FILE_PLAN_VALIDATOR_MUST_SELECT_LABEL_NAME = "required_file_plan_validator";
	public static final String RECORD_TYPE_VALIDATOR_LABEL_NAME = "required_record_type_validator";
	public static final String XFORM_VALIDATOR_LABEL_NAME = "required_xform_validator";
	public static final String FILE_PLAN_FOLDER_PATH_LABEL_NAME = "file_plan_folder_path";
	  public static final String RECORD_TYPE_DROPDOWNLIST_NAME = "recordTypeList";
	 public static final String XFORM_DROPDOWNLIST_NAME = "xformList";
	  
	/**
	 * Radio names; onSelectRecordOption treats any radio not named DECLARE_SIMPLE_RECORD as
	 * composite.
	 */
	public static String DECLARE_SIMPLE_RECORD = "declare_simple_record";
	public static String DECLARE_COMPOSITE_RECORD = "declare_composite_record";
	  
	public static String SELECT_FILE_PLAN_LINK = "select_file_plan";
	
	/**
	 * Bound once in initControls; later methods dereference them without null checks, so
	 * initControls must run first.
	 */
	private DataDropDownList m_recordTypeDropdownControl = null;
	private DataDropDownList m_formTemplateDropdownControl = null;
	private Label m_filePlanFolderPathControl = null;
	
	private boolean m_isCompositeRecord; 
	
	/**
	 * Set only when a file plan is returned from the locator; null until then.
	 */
	private IDfId m_filePlanId = null;

	/**
	 * Record type names with at least one XForms template; updateFormTemplateCombo loads templates
	 * only for these.
	 */
	private Set m_formAvailableForType = new HashSet();
	
	/**
	 * Defaults taken from the first row added to each dropdown, "" when none; each result-set
	 * builder resets its own field before filling.
	 */
	private String m_firstRecordType = "";
	private String m_firstFormTemplate = "";

	private static final String FILE_PLAN_LOCATOR_CONTAINER = "fileplanlocatorcontainer";
	private static final String ONRETURN_FROM_FILE_PLAN_SELECTION = "onReturnFromFilePlanSelection";
	
	/**
	 * Starts false to match the options panel hidden in onInit; each click on the show/hide link
	 * flips it.
	 */
	private boolean m_bShowOptions = false;
	
	public DeclareFormalRecord()
	{
	}
	
	public void onInit(ArgumentList arguments)
	{
		super.onInit(arguments);
		// Must run before initControls, whose call into updateFormTemplateCombo reads
		// m_formAvailableForType.
		initTypeMap();
		initControls();
		Panel optionsPanel = (Panel) getControl("optionspanel", Panel.class);
		if(optionsPanel != null)
		{
			optionsPanel.setVisible(false);;
		}
	}

	/**
	 * All three values must be non-empty, else the required labels show. Null controls are not
	 * guarded, so initControls must have run first.
	 */
	public boolean canCommitChanges()
	{
		// initially all the field should be non empty for plain records     
		if(m_filePlanFolderPathControl.getLabel() != null && !m_filePlanFolderPathControl.getLabel().equals("")) {
			if(m_recordTypeDropdownControl.getValue() != null && !m_recordTypeDropdownControl.getValue().equals("")) {
				if(m_formTemplateDropdownControl.getValue() != null && !m_formTemplateDropdownControl.getValue().equals("")){
					return true;
				}
			}
		}
		// Shows the missing-value labels; toggleValidators judges the first-entry fields, not the
		// dropdowns' current values.
		toggleValidators();
		return false;
	} 
 
	/**
	 * Collects the formal record types that have XForms templates available.
	 */  
	private void initTypeMap()
	{
		try {
			// Each possible subtype of dmc_rm_formal_record costs one XForms template lookup here
			// at init.
			List possibleRecordTypes = DataDictionaryUtil.getPossibleObjectTypes(getDfSession(), "dmc_rm_formal_record");
			for(Iterator it=possibleRecordTypes.iterator(); it.hasNext(); ) {
				String recType = (String)it.next();
				if(!(new XFormsUtils()).lookupXFormsTemplateList(getDfSession(), recType).isEmpty()) {   
					m_formAvailableForType.add(recType);
				}
			}
		}catch(DfException e) {
			throw new WrapperRuntimeException(e);	
		}
	}
	
	public void onSelectRecordOption(Radio radioctrl, ArgumentList arglist) throws DfException
	{
		if( radioctrl.getName().equals(DECLARE_SIMPLE_RECORD) )
		{
			m_isCompositeRecord = false;
		}
		else
		{
			m_isCompositeRecord = true;
		}
	}
	
	public void onSelectRecordType(Control control, ArgumentList arglist )
	{
		DataDropDownList recTypes = (DataDropDownList)getControl(RECORD_TYPE_DROPDOWNLIST_NAME, DataDropDownList.class);
		String recordType = recTypes.getValue();
		updateFormTemplateCombo(recordType);
		toggleValidators();
		((DeclareFormalRecordContainer)getContainer()).updateControls();
	}
	
	public void onSelectFilePlan(Control control, ArgumentList arglist)
	{
		// The locator container runs nested, and the framework calls back
		// onReturnFromFilePlanSelection by the given name.
		setComponentNested(FILE_PLAN_LOCATOR_CONTAINER, arglist, getContext(), new FormActionReturnListener(this, ONRETURN_FROM_FILE_PLAN_SELECTION));
	}
	
	public void onReturnFromFilePlanSelection(Form form, Map mReturnValues)
	{
		try {
			if(mReturnValues == null) return;
			
			LocatorItemResultSet lrs = (LocatorItemResultSet)mReturnValues.get("_locator_sel");
			// Only the first selected locator row is used; an empty selection leaves the current
			// file plan unchanged.
			if(lrs != null && lrs.first())
			{
				m_filePlanId = new DfId((String)lrs.getObject("r_object_id"));
				// The path is shown in the label, and the same id is loaded and cast to IDfFolder
				// for the service query.
				String filPlanPath = FolderUtil.getPrimaryFolderPath(m_filePlanId.getId(), true);
				IDfPersistentObject persistentObject = getDfSession().getObject(m_filePlanId);
				m_filePlanFolderPathControl.setLabel(filPlanPath);
				// update the record type
				DfClient client = DfClient.getLocalClient();
			    // The record service module is created from the local client for the current
			    // session's docbase on every return.
			    IFormalRecordService svc = (IFormalRecordService)client.newModule(getDfSession().getDocbaseName(), IFormalRecordService.class.getName(),
			        getDfSession().getSessionManager());

				List<String> list = svc.getValidFormalRecordTypesInFolder((IDfFolder)persistentObject);
				// Replacing the type list also resets the default type and, through it, the
				// template list.
				updateRecordTypeCombo(list);
				toggleValidators();
				((DeclareFormalRecordContainer)getContainer()).updateControls();
			}
		} catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		} 
	}

	public boolean onCommitChanges()
	{
		// Commit succeeds only when toggleValidators passes, and that call also updates label
		// visibility.
		return toggleValidators();
	}
	
	private boolean toggleValidators()
	{
		// The three checks run independently so that every missing value shows its label at once;
		// for example, a path and a type with no template show only the XForms label and return
		// false.
		boolean isValidForm = true;
		Label requiredFilePlanPath = (Label)getControl(FILE_PLAN_VALIDATOR_MUST_SELECT_LABEL_NAME, Label.class);
		Label requiredRecordType = (Label)getControl(RECORD_TYPE_VALIDATOR_LABEL_NAME, Label.class);
		Label requiredXform = (Label)getControl(XFORM_VALIDATOR_LABEL_NAME, Label.class);
		
		// if file plan not specified, force user to select one
		if(getFilePlanPath() != null && getFilePlanPath().length() > 0)
		{
			requiredFilePlanPath.setVisible(false);
		}
		else
		{
			isValidForm = false;
			requiredFilePlanPath.setVisible(true);
		}
		
		// Record type 
		if(m_firstRecordType != null && m_firstRecordType.length() > 0)
		{
			requiredRecordType.setVisible(false);
		}
		else
		{
			isValidForm = false;
			requiredRecordType.setVisible(true);
		}
		
		// xform if available else focus on panel
		if(m_firstFormTemplate != null && m_firstFormTemplate.length() > 0)
		{
			requiredXform.setVisible(false);
		}
		else
		{
			isValidForm = false;
			requiredXform.setVisible(true);
		}
		
		return isValidForm;
	}
	
	public String getRecordType()
	{
		return m_recordTypeDropdownControl.getValue();
	}
	
	public IDfId getFormTemplateId()
	{
		// The template dropdown's value column holds the object id string, so it converts directly
		// to a DfId.
		return new DfId(m_formTemplateDropdownControl.getValue());
	}
	
	public String getFormTemplateValue()
	{
		return m_formTemplateDropdownControl.getValue();
	}
	
	public boolean isCompositeRecord()
	{
		return m_isCompositeRecord;
	}
	
	public String getFilePlanPath()
	{
		return m_filePlanFolderPathControl.getLabel();
	}

	public IDfId getFilePlanPathId()
	{
		return m_filePlanId;
	}
	  
	private void initControls()
	{
		  Radio decRecCtrl = (Radio)getControl(DECLARE_SIMPLE_RECORD, Radio.class);
		  m_filePlanFolderPathControl = (Label)getControl(FILE_PLAN_FOLDER_PATH_LABEL_NAME, Label.class);
		  m_recordTypeDropdownControl = (DataDropDownList)getControl(RECORD_TYPE_DROPDOWNLIST_NAME, DataDropDownList.class);
		  m_formTemplateDropdownControl = (DataDropDownList)getControl(XFORM_DROPDOWNLIST_NAME, DataDropDownList.class);
		  
		  Label label = (Label)getControl(FILE_PLAN_VALIDATOR_MUST_SELECT_LABEL_NAME, Label.class);
		  label.setVisible(false);
		  label = (Label)getControl(RECORD_TYPE_VALIDATOR_LABEL_NAME, Label.class);
		  label.setVisible(false);
		  label = (Label)getControl(XFORM_VALIDATOR_LABEL_NAME, Label.class);
		  label.setVisible(false);
		  
	  
		  DeclareFormalRecordContainer container = (DeclareFormalRecordContainer)getContainer();
		  Panel recordOptionPanel = (Panel)getControl("recordOptionPanel", Panel.class);
		  // The simple/composite choice only appears when two or more documents are selected.
		  if(container.getNumberOfDocumentsSelected() < 2)
		  {
		  	recordOptionPanel.setVisible(false);
		  }
		  else
		  {
		  	recordOptionPanel.setVisible(true);
		  }
		  
		  m_isCompositeRecord = false;
		  decRecCtrl.setValue(true);
		  // An empty type list clears the type dropdown and, through it, the template dropdown
		  // before any file plan is chosen.
		  List list = new ArrayList();
		  updateRecordTypeCombo(list);
	}
	
	  protected void updateRecordTypeCombo(List<String> list)
	  {
	    Panel recordTypePanel = (Panel)this.getControl("recordTypePanel", Panel.class);
		  // The record type panel is shown only when the list has types.
		  recordTypePanel.setVisible(!list.isEmpty());
		  TableResultSet resultSet = getRecordTypesComboResultSet(list);
		  m_recordTypeDropdownControl.getDataProvider().setResultSet(resultSet, null);
		  m_recordTypeDropdownControl.setValue(m_firstRecordType);
		  boolean hidePossibleTypePanel = false;
		  if(m_firstRecordType.equals(""))
		    hidePossibleTypePanel = true;
		  Panel noPossibleTypesPanel = (Panel)this.getControl("noPossibleTypesPanel", Panel.class);
		  boolean isFilePlan = getFilePlanPath() != null && !getFilePlanPath().equals("");
		  noPossibleTypesPanel.setVisible(hidePossibleTypePanel && isFilePlan);
		  // With a file plan chosen but no valid types, the no-types panel shows and the form
		  // panel is hidden; otherwise templates are refreshed for the preselected type.
		  if((isFilePlan && hidePossibleTypePanel))
		  {
		    Panel formPanel = (Panel)this.getControl("formSelectionPanel", Panel.class);
		    formPanel.setVisible(false);
		  } else
		  {
		    updateFormTemplateCombo(m_recordTypeDropdownControl.getValue());
		  }
	  }

	  private void updateFormTemplateCombo(String recordType)
	  {
	    boolean hidePossibleTemplatePanel = false;
	    // Templates load only for types known to have them; for an empty type name the previous
	    // default template is kept.
	    if(m_formAvailableForType.contains(recordType))
	    {
	      TableResultSet formTemplateResultSet = getXFormComboResultSet(recordType);
	      m_formTemplateDropdownControl.getDataProvider().setResultSet(formTemplateResultSet, null);
	    } else
	    {
	      // A non-empty type without templates shows the no-template panel and clears the default.
	      if(!recordType.equals(""))
	      {
	        hidePossibleTemplatePanel = true;
	        m_firstFormTemplate = "";
	      }
	    }
	    m_formTemplateDropdownControl.setValue(m_firstFormTemplate);
	    Panel noPossibleTemplatePanel = (Panel)this.getControl("noPossibleTemplatePanel", Panel.class);
	    noPossibleTemplatePanel.setVisible(hidePossibleTemplatePanel);
	    Panel formPanel = (Panel)this.getControl("formSelectionPanel", Panel.class);
	    // The form panel shows only when a default template exists and the no-template panel is
	    // hidden.
	    formPanel.setVisible(!m_firstFormTemplate.equals("") && !hidePossibleTemplatePanel);
	  }

	  private TableResultSet getRecordTypesComboResultSet(List<String> list)
	  {
	    // Each row is the type's display label and its type name; the name is the value stored as
	    // the default.
	    TableResultSet tableResultSet = new TableResultSet(new String[] {
	        "object_label", "object_name"
	    });
	    m_firstRecordType = "";
	    if(list == null || list.isEmpty())
	      return tableResultSet;
	    try
	    {
	      Map objectTypeLabels = DataDictionaryUtil.getObjectTypeLabels(list, LocaleService.getLocale(), this.getDfSession());
	      boolean isFirst = false;
	      // The default type is the first entry returned by the label map's iterator.
	      for(Iterator it = objectTypeLabels.entrySet().iterator(); it.hasNext();)
	      {
	        java.util.Map.Entry elem = (java.util.Map.Entry)it.next();
	        String objectType = (String)elem.getKey();
	        String label = (String)elem.getValue();
	        tableResultSet.add(new String[] {
	            label, objectType
	        });
	        if(!isFirst)
	        {
	          m_firstRecordType = objectType;
	          isFirst = true;
	        }
	      }
	    }
	    catch(DfException e)
	    {
	      throw new WrapperRuntimeException(getString("MSG_ERROR_CANT_GET_OBJ_TYPE_LABELS"), e);
	    }
	    return tableResultSet;
	  }

	  private TableResultSet getXFormComboResultSet(String recordType)
	  {
	    TableResultSet tableResultSet = new TableResultSet(new String[] {
	        "object_name", "r_object_id"
	    });
	    m_firstFormTemplate = "";
	    IDfSession session = getDfSession();
	    try
	    {
	      List templatelist = (new XFormsUtils()).lookupXFormsTemplateList(session, recordType);
	      boolean isFirst = false;
	      int i = 0;
	      for(int size = templatelist.size(); i < size; i++)
	      {
	        IDfId id = (IDfId)templatelist.get(i);
	        IDfSysObject sysobj = (IDfSysObject)session.getObject(id);
	        IDctmForm xform = (IDctmForm)sysobj;
	        // Templates with any other definition state are skipped and never become the default.
	        if(xform.getDctmFormDefinitionState() != 2)
	          continue;
	        tableResultSet.add(new String[] {
	            sysobj.getObjectName(), id.toString()
	        });
	        if(!isFirst)
	        {
	          // The default is stored as the object id, matching the dropdown's value column.
	          m_firstFormTemplate = id.toString();
	          isFirst = true;
	        }
	      }

	      return tableResultSet;
	    }
	    catch(DfException e)
	    {
	      throw new WrapperRuntimeException(getString("MSG_XFORM_QUERY_FAILED"), e);
	    }
	  }
	  
	  public void onClickShowHideOptions(Link link, ArgumentList arguments){
		   
		    // Each click flips the panel's visibility and switches the link's label and tooltip to
		    // the opposite action.
		    m_bShowOptions = ! m_bShowOptions;
		    
		    Panel optionsPanel = (Panel) getControl("optionspanel", Panel.class);
		    if( m_bShowOptions ){
		        optionsPanel.setVisible(true);
		        link.setLabel( getString("MSG_HIDE_OPTIONS") );
		        link.setToolTip( getString("MSG_HIDE_OPTIONS_TIP") );
		    }
		    else {
		        optionsPanel.setVisible(false);
		        link.setLabel( getString("MSG_SHOW_OPTIONS") );
		        link.setToolTip( getString("MSG_SHOW_OPTIONS_TIP") );
		    }
		  
		}  
	
    public boolean shouldAutomaticallySubscribe()
    {
	    // Casts the control directly, so the "subscribe" checkbox must exist on the form.
	    return ( (Checkbox) getControl("subscribe", Checkbox.class)).getValue();
    }
  	
    public boolean isAllChildrenToBeUnlinkedFromCurrentFolders()
    {
    	// Casts the control directly, so the "unLinkFromAllFolders" checkbox must exist on the
    	// form.
    	return ((Checkbox)getControl("unLinkFromAllFolders", Checkbox.class)).getValue();
    }
}
