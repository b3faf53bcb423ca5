/*
 * Runs a dialog that lets the user pick which fields of one form control become UI validation
 * entries in a recorded test step. On init it reads the test id, the form id and the optional
 * arguments from the request, then looks up the control under test. It fills an identity grid and
 * a control grid from the "definition" configuration, which maps control class names to ordered
 * identity and validation field entries, falling back to superclasses and then to "*". For each
 * validation field it creates an InputAssistanceInspector and keeps it in a map keyed by field.
 * The OK handler reads that map to add or remove state on a DefaultUIValidationProducer registered
 * with UIValidationManager under the test id, and that producer later writes the chosen entries as
 * a nested configuration block.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.recorder.IndentedPrintWriter;
import com.seldevia.web.test.recorder.UIValidationManager;
import com.seldevia.web.test.util.ClassInstantiator;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;
import com.seldevia.web.test.validation.ui.ITestStepUIValidationProducer;
import com.seldevia.web.test.validation.ui.UIValidationHelper;
import com.seldevia.web.test.validation.ui.UIValidationProducerHelper;
import com.seldevia.web.test.validation.ui.fieldhandler.IUIValidationFieldHandler;
import com.seldevia.web.test.validation.ui.inputassistance.Dropdown;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.util.SafeHTMLString;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;

/**
 * The component is also the IInputAssistanceContainer that every inspector it creates is
 * initialised against. It hands out control names through generateName and the JSP fragment
 * configured for each inspector class.
 */
public class Inspector extends Component implements IInputAssistanceContainer {

	/**
	 * Names of page controls looked up with getControl: identityGrid shows the class and identity
	 * values, controlGrid lists validation candidates, and checkAll is set from the step counts in
	 * initializeValidationSection.
	 */
	public static final String IDENTITY_GRID_CONTROLNAME = "identityGrid";
	public static final String CONTROL_IDENTITY_CONTROLNAME = "identityControl";
	public static final String CONTROL_IDENTITY_DATAFIELD = "identityField";
	public static final String CONTROL_GRID_CONTROLNAME = "controlGrid";
	public static final String CONTROL_CHECKALL = "checkAll";

	/**
	 * Per-row controls of the control grid; onClickOk reads the validate checkbox and the hidden
	 * field name at each row index.
	 */
	public static final String VALIDATE_TOGGLE_CONTROLNAME = "validateToggleControl";
	public static final String CONTROL_STATE_TEXT_VALUE_CONTROLNAME = "textValueControl";
	public static final String CONTROL_STATE_TEXT_FIELD_CONTROLNAME =  "textFieldControl";
	public static final String CONTROL_STATE_TEXT_LABEL_CONTROLNAME = "textLabelControl";
	/**
	 * Datafield names of the control grid; each row built in initializeValidationSection adds its
	 * values in the order of s_columns.
	 */
	public static final String CONTROL_STATE_VALIDATE_DATAFIELD = "controlStateValidate";
	public static final String CONTROL_STATE_NAME_DATAFIELD = "controlStateName";
	public static final String CONTROL_STATE_FIELD_DATAFIELD = "controlStateField";
	public static final String CONTROL_STATE_VALUE_DATAFIELD = "controlStateValue";
	/**
	 * Request parameter names read in onInit; both the test id and the form id are needed to
	 * locate the control under test.
	 */
	public static final String CONTROL_TEST_ID_ARG = "controlTestId";

	public static final String UNIQUE_FORM_ID_ARG = "uniqueFormId";
	public static final String PARENT_CLIENT_ID_ARG = "parentClientId";
	/**
	 * Single column of the identity grid: the first row holds the control class name and each
	 * later row holds "field : value" text.
	 */
	public static final String[] s_IDcolumns = {CONTROL_IDENTITY_DATAFIELD};
	/**
	 * Rows are filled in this same order: validate flag as "true" or "false", label, field id,
	 * current value.
	 */
	public static final String[] s_columns =
	{
		CONTROL_STATE_VALIDATE_DATAFIELD ,
		CONTROL_STATE_NAME_DATAFIELD ,
		CONTROL_STATE_FIELD_DATAFIELD ,
		CONTROL_STATE_VALUE_DATAFIELD
  	};

  	/**
  	 * One configured validation field: its field id, its display label, and an optional comment
  	 * that is written before each produced entry for that field.
  	 */
  	private static class ValidationEntry {
		private String m_field = null;
		private String m_label = null;
		private String m_comment = null;
	    
	    private ValidationEntry(String field, String label, String comment) {
	        m_field = field;
	        m_label = label;
	        m_comment = comment;
		}
	        
		public String getField() {
		    return m_field;
		}
		
		public String getLabel() {
		    return m_label;
		}
		
		public String getComment() {
		    return m_comment;
		}
	}
		
  	/**
  	 * One configured identity field, whose current value is written to the identity block of the
  	 * produced configuration.
  	 */
  	private static class IdentityEntry {
		private String m_field = null;
	    
	    private IdentityEntry(String field) {
	        m_field = field;
		}
	        
		public String getField() {
		    return m_field;
		}

	}

  	public Inspector()
    {
    }

    /**
     * Request values are read only when both the test id and the form id are present; otherwise
     * those fields stay null and getControlToValidate is called with nulls. Both sections are
     * rebuilt on every init.
     */
    public void onInit(ArgumentList args)
    {
    	super.onInit(args);

        if (getRequestParameter(CONTROL_TEST_ID_ARG) != null && getRequestParameter(UNIQUE_FORM_ID_ARG) != null) {

		// When sent, optArgs is decoded into m_argList, which is passed to every field value and
		// parameter lookup; without it m_argList stays null.
		if (getRequestParameter(OPTIONALARGS) != null) {
	            m_argList = ArgumentList.decode(getRequestParameter(OPTIONALARGS));
	        }


    	    m_controlTestId = getRequestParameter(CONTROL_TEST_ID_ARG);
            m_uniqueFormId = getRequestParameter(UNIQUE_FORM_ID_ARG);

            // The parent client id is optional and is passed only to inspectors created through a
            // field handler.
            if (getRequestParameter(PARENT_CLIENT_ID_ARG) != null)
                m_parentClientId = getRequestParameter(PARENT_CLIENT_ID_ARG);
        }

      	initializeIdentitySection();
      	initializeValidationSection();
    }

    public void onRender()
    {
        super.onRender();

      	// Queues the onClientRender client event on every render.
      	setClientEvent( "onClientRender", null);
    }

    /**
     * Applies the checkbox choices. It reuses the producer already registered for this test id, or
     * creates one for the inspected control and registers it, so that later dialogs for the same
     * test id see the same entries.
     */
    public void onClickOk(Button btn, ArgumentList args)
    {
    	DefaultUIValidationProducer valProducer = (DefaultUIValidationProducer)UIValidationManager.getTestStepUIValidationProducer(m_controlTestId);

    	if (valProducer == null) {
	        valProducer = new DefaultUIValidationProducer(getControlToValidate());
			UIValidationManager.setTestStepUIValidationProducer(m_controlTestId, valProducer);
		}

    	// Walks the rows by index until no validate toggle exists at that index, so the loop stops
    	// after the last grid row.
    	for (int row=0;getControl(VALIDATE_TOGGLE_CONTROLNAME , row) != null; row ++)
	    {
    		String fieldName = ((Hidden)getControl(CONTROL_STATE_TEXT_FIELD_CONTROLNAME , row)).getValue();
    		// The hidden field value is the field id, which is the same key under which
    		// initializeValidationSection stored this row's inspector.
    		InputAssistanceInspector inspector = (InputAssistanceInspector)m_fieldToInputAssistanceInspectorMap.get(fieldName);

    		// A checked row adds or updates state using the parameters of a matching stored entry
    		// if there is one; an unchecked row removes state using the raw m_argList.
    		if (((Checkbox)getControl(VALIDATE_TOGGLE_CONTROLNAME , row)).getValue()) {
        		inspector.updateState(this, fieldName, valProducer, valProducer.getApplicableArgumentListForField(fieldName, m_argList));
    		}
    		else {
    			inspector.removeState(this, fieldName, valProducer, m_argList);
    		}
    	}

		// The dialog closes through the onClose client event; Cancel fires the same event without
		// touching the producer.
		setClientEvent("onClose", null);
    }

    public void onClickCancel(Button btn, ArgumentList args)
    {
		setClientEvent("onClose", null);
    }

	public Map<String, InputAssistanceInspector> getFieldToInputAssistanceInspectorMap() {
		return m_fieldToInputAssistanceInspectorMap;
	}

	/**
	 * Returns "Control0", "Control1" and so on; the counter belongs to this Inspector instance, so
	 * the names are distinct only within this dialog.
	 */
	public String generateName()
	{
	    return "Control" + m_controlCounter ++;
	}

	/**
	 * Returns null for a field that got no row in initializeValidationSection.
	 */
	public InputAssistanceInspector getInputAssistanceInspector(String field) {
		return (InputAssistanceInspector)getFieldToInputAssistanceInspectorMap().get(field);
	}

	/**
	 * Looks up the JSP fragment for an inspector class name, which is the "class" child of an
	 * inspector element, and builds the config list on first use. The scan is linear, the first
	 * match wins, and the result is null when nothing matches.
	 */
	public final String getInputAssistanceInspectorFragment(String inputAssistanceInspectorType) {
		if (m_inputAssistanceInspectorConfig  == null)
			initializeInputAssistanceInspectorMapping();

		Iterator iData = m_inputAssistanceInspectorConfig.iterator();
		InputAssistanceInspectorConfig config;

		while (iData.hasNext())
		{
			config = (InputAssistanceInspectorConfig)iData.next();

			if (config.getInputAssistanceInspectorType().equals(inputAssistanceInspectorType))
				return config.getFragment();
		}

		return null;
	}

	/**
	 * Resolves the control under test from the session using the form id and test id taken from
	 * the request in onInit.
	 */
	private Control getControlToValidate()
	{
		return UIValidationHelper.getControl(getPageContext().getSession(), m_uniqueFormId, m_controlTestId);
	}

	/**
	 * Fills the identity grid: one row holding the control's runtime class name, then one "field :
	 * value" row for each configured identity field that has a value.
	 */
	private void initializeIdentitySection() {
		((Datagrid)getControl(IDENTITY_GRID_CONTROLNAME, Datagrid.class)).removeDatagridRows();

    	Control controlToValidate = getControlToValidate();
	    IConfigElement definition = lookupElement("definition");

        // The runtime class name selects which configuration entries apply; see getIdentityEntries
        // for the fallback chain.
        String controlClassName = controlToValidate.getClass().getName();

        TableResultSet rs  = new TableResultSet(s_IDcolumns);

        List row = new ArrayList();
        row.add(controlClassName);
        rs.add(row);

        Iterator iIdentityData= getIdentityEntries(controlClassName, definition).iterator();
        IdentityEntry identityData;

        while (iIdentityData.hasNext()) {
        	identityData = (IdentityEntry)iIdentityData.next();

            String fieldValue = UIValidationHelper.getFieldValue(controlToValidate, identityData.getField(), m_argList);
  			// ignore null fields
            if (fieldValue == null || fieldValue.equals("null")) {
			continue;
            }
			row = new ArrayList();
    		String tmp = identityData.getField() + " : " + UIValidationHelper.getFieldValue(controlToValidate, identityData.getField(), m_argList);
    		row.add(tmp);
    		rs.add(row);
        }

		((Datagrid)getControl(IDENTITY_GRID_CONTROLNAME, Datagrid.class)).getDataProvider().setResultSet(rs, null);
	}

	/**
	 * Builds one control-grid row for each configured validation field whose parameters m_argList
	 * can satisfy, and creates the inspector that edits the expected value of that field.
	 */
	private void initializeValidationSection() {
		((Datagrid)getControl(IDENTITY_GRID_CONTROLNAME, Datagrid.class)).removeDatagridRows();

	    Control controlToValidate = getControlToValidate();
	    IConfigElement definition = lookupElement("definition");
	    String controlClassName   = controlToValidate.getClass().getName();
        TableResultSet rs  = new TableResultSet(s_columns);

        // Null on the first visit for this test id; in that case fieldArgs stays null and
        // inspectors are asked about state with a null producer.
        DefaultUIValidationProducer valProducer = (DefaultUIValidationProducer)UIValidationManager.getTestStepUIValidationProducer(m_controlTestId);

        // testStepCount counts every configured entry, including entries skipped below, while
        // activeTestSteps counts rows whose inspector reports stored state. checkAll is checked
        // only when the two counts match, for example 3 of 3, or 0 of 0.
        int testStepCount   = 0;
        int activeTestSteps = 0;

        Iterator iValidationData = getValidationEntries(controlClassName, definition).iterator();
    	ValidationEntry validationData;

	    while (iValidationData.hasNext())
        {
        	testStepCount ++;
        	validationData = (ValidationEntry)iValidationData.next();

        	List row = new ArrayList();

        	// each row must match the columns of the control grid
        	if (UIValidationHelper.isArglistSufficientForFieldParameters(controlToValidate, validationData.getField() , m_argList)) {
	        	// The value is read from the live control and becomes the row's value column and
	        	// the starting value given to the inspector.
	        	String fieldValue 		= UIValidationHelper.getFieldValue(controlToValidate , validationData.getField() , m_argList);
		    	String fieldLabel 		= validationData.getLabel();
		    	String fieldId    		= validationData.getField();
				InputAssistanceInspector inspector = null;
		    	
				IUIValidationFieldHandler fieldHandler = UIValidationHelper.getFieldHandler(controlClassName, fieldId);

				// Without a field handler the value picks the editor: exactly "true" or "false"
				// gives a dropdown with those two choices, and any other value, including null,
				// gives an edit box.
				if (fieldHandler == null) {
					// use some kind of default behaviour.
					if (fieldValue != null && (fieldValue.equals("true") || fieldValue.equals("false"))) {
						Dropdown dropdownAssistance = new Dropdown();
						dropdownAssistance.addChoice("true");
						dropdownAssistance.addChoice("false");

						DropdownInspector dropdownInspector = new DropdownInspector();
						dropdownInspector.initInspector(dropdownAssistance, this);
						inspector = dropdownInspector;

						inspector.setInputAssistance(dropdownAssistance);
					}
					else {
						Editbox editboxAssistance = new Editbox();

						EditboxInspector editInspector = new EditboxInspector();
						editInspector.initInspector(editboxAssistance, this);
						inspector = editInspector;
						
						inspector.setInputAssistance(editboxAssistance);
					}
				}
				else {
					// With a handler, the class name of its InputAssistance is mapped through the
					// inputassistanceinspectors config to an inspector class, which is then
					// instantiated by reflection.
					InputAssistance inputAssistance = fieldHandler.getInputAssistance(controlToValidate, fieldId, m_argList);
					
					String className = getInputAssistanceInspectorClass(inputAssistance.getClass().getName());
					inspector = (InputAssistanceInspector)new ClassInstantiator(className, InputAssistanceInspector.class).instantiate();
					inspector.initInspector(inputAssistance, this);
					
					inspector.setInputAssistance(inputAssistance);					

					inspector.setParentClientId(m_parentClientId);
				}

		    	// A later entry with the same field id replaces the earlier inspector in this map,
		    	// and onClickOk then uses the replacement for both rows.
		    	m_fieldToInputAssistanceInspectorMap.put(fieldId, inspector);

				// fieldArgs narrows m_argList to the parameters of a stored entry for this field
				// when one matches; it stays null when there is no producer.
				ArgumentList fieldArgs = null;
		        if (valProducer != null)
		        	fieldArgs = valProducer.getApplicableArgumentListForField(fieldId, m_argList);

		        // The inspector receives the live value and fieldArgs before hasState is asked,
		        // and its answer becomes the row's initial checkbox value.
		        inspector.initControl(this, fieldId, valProducer, fieldArgs, fieldValue);

				if (inspector.hasState(fieldId , valProducer, m_argList)) {
					row.add("true");
			    	activeTestSteps ++;
			    }
			    else {
			    	row.add("false");
				}

		        row.add(fieldLabel);
				row.add(fieldId);
				row.add(fieldValue);
			    rs.add(row);
        	}
        }

        ((Datagrid)getControl(CONTROL_GRID_CONTROLNAME, Datagrid.class)).getDataProvider().setResultSet(rs, null);
		((Checkbox)getControl(CONTROL_CHECKALL, Checkbox.class)).setValue(activeTestSteps == testStepCount);
	}

	/**
	 * Returns the ordered validation entries for a class: the exact class name first, then the
	 * nearest superclass that has entries, then the "*" entry, otherwise an empty list. For
	 * example, class C extending B, with only B configured, gets B's list.
	 */
	private List<ValidationEntry> getValidationEntries(String controlClassName, IConfigElement definition) {
		initializeControlClassToValidationEntryListMap(definition);

		List entries = (List)m_controlClassToValidationEntryListMap.get(controlClassName);

		if (entries == null) {
			try {
			    // Loads the class by its runtime name to walk the superclass chain; a
			    // ClassNotFoundException is rethrown as IllegalStateException.
			    Class controlClass = Class.forName(controlClassName);
			    Class controlSuperClass = controlClass.getSuperclass();

			    // go along the super classes till we get an entry
			    // if none exists, just ignore it
			    while (controlSuperClass != null) {
       				entries = (List)m_controlClassToValidationEntryListMap.get(controlSuperClass.getName());

					if (entries != null)
						break;

                    controlSuperClass = controlSuperClass.getSuperclass();
				}
			}
			catch(ClassNotFoundException e) {
				throw new IllegalStateException("Control class or control class ancestor could not be found!", e);
			}
		}

		if (entries == null)
			entries = (List)m_controlClassToValidationEntryListMap.get("*");

		if (entries == null)
			entries = Collections.emptyList();

		return entries;
	}

	/**
	 * Uses the same lookup chain as getValidationEntries (exact class, superclasses, "*", empty
	 * list), applied to the identity map.
	 */
	private List<IdentityEntry> getIdentityEntries(String controlClassName, IConfigElement definition) {
		initializeControlClassToIdentityEntryListMap(definition);

		List entries = (List)m_controlClassToIdentityEntryListMap.get(controlClassName);

		if (entries == null) {
			try {
			    Class controlClass = Class.forName(controlClassName);
			    Class controlSuperClass = controlClass.getSuperclass();

			    // go along the super classes till we get an entry
			    // if none exists, just ignore it
			    while (controlSuperClass != null) {
       				entries = (List)m_controlClassToIdentityEntryListMap.get(controlSuperClass.getName());

					if (entries != null)
						break;

                    controlSuperClass = controlSuperClass.getSuperclass();
				}
			}
			catch(ClassNotFoundException e) {
				throw new IllegalStateException("Control class or control class ancestor could not be found!", e);
			}
		}

		if (entries == null)
			entries = (List)m_controlClassToIdentityEntryListMap.get("*");

		if (entries == null)
			entries = Collections.emptyList();

		return entries;
	}
	/**
	 * Appends the entries of a named child of the definition element to entries. Each reference
	 * name is parsed once and cached, so every control that refers to it shares the same entry
	 * objects; a missing child caches and appends an empty list.
	 */
	private void addReferencedValidationEntries(String referencedValidationEntries, IConfigElement definition, List entries) {
		List referencedEntries = (List)m_referenceToReferencedControlValidationEntriesList.get(referencedValidationEntries);
		if (referencedEntries == null) {
		    referencedEntries = new ArrayList();

			IConfigElement referenceElement = definition.getChildElement(referencedValidationEntries);

        	if (referenceElement != null) {
        		Iterator iValidationEntryElements = referenceElement.getChildElements("entry");

		        while (iValidationEntryElements.hasNext())
				{
    				referencedEntries.add(createValidationEntry((IConfigElement)iValidationEntryElements.next()));
				}
			}
			m_referenceToReferencedControlValidationEntriesList.put(referencedValidationEntries, referencedEntries);
		}

		entries.addAll(referencedEntries);
	}

	/**
	 * Identity counterpart of addReferencedValidationEntries, with the same per-name caching and
	 * the same empty result for a missing child.
	 */
	private void addReferencedIdentityEntries(String referencedIdentityEntries, IConfigElement definition, List entries) {
		List referencedEntries = (List)m_referenceToReferencedControlIdentityEntriesList.get(referencedIdentityEntries);
		if (referencedEntries == null) {
		    referencedEntries = new ArrayList();

			IConfigElement referenceElement = definition.getChildElement(referencedIdentityEntries);

        	if (referenceElement != null) {
        		Iterator iIdentityEntryElements = referenceElement.getChildElements("entry");

		        while (iIdentityEntryElements.hasNext())
				{
    				referencedEntries.add(createIdentityEntry((IConfigElement)iIdentityEntryElements.next()));
				}
			}
			m_referenceToReferencedControlIdentityEntriesList.put(referencedIdentityEntries, referencedEntries);
		}

		entries.addAll(referencedEntries);
	}

    /**
     * Builds an entry from the field, label and optional comment children. The label and the
     * comment each use the localized string for an nlsid child when there is one, otherwise the
     * element text. Each entry element is read as having a label child.
     */
    private ValidationEntry createValidationEntry(IConfigElement element) {
        String field = element.getChildValue("field");
        String label = null;
        String comment = null;
        IConfigElement labelElement = element.getChildElement("label");
        IConfigElement nlsidElement = labelElement.getChildElement("nlsid");

        if (nlsidElement != null) {
            label = getString(nlsidElement.getValue());
        }
        else {
            label = labelElement.getValue();
        }
        
        IConfigElement commentElement = element.getChildElement("comment");
        if (commentElement != null) {
            nlsidElement = commentElement.getChildElement("nlsid");
            if (nlsidElement != null) {
                comment = getString(nlsidElement.getValue());
            }
            else {
                comment = commentElement.getValue();
            }
        }
        
        return new ValidationEntry(field, label, comment);
    }

    /**
     * An identity entry carries only the field child's value.
     */
    private IdentityEntry createIdentityEntry(IConfigElement element) {
        String field = element.getChildValue("field");
        return new IdentityEntry(field);
    }

    /**
     * Parses the controls section once per Inspector, guarded by the null map, into a map from
     * class name to an ordered entry list. An entry with a reference child is replaced in place by
     * the referenced entries, so entries A, ref R holding X and Y, then B give A, X, Y, B.
     */
    private void initializeControlClassToValidationEntryListMap(IConfigElement definition)
    {
		if (m_controlClassToValidationEntryListMap == null) {
	  		m_controlClassToValidationEntryListMap = new HashMap();

	        IConfigElement controlMappings = definition.getChildElement("controls");
	        if (controlMappings != null) {
		        Iterator iControlElements = controlMappings.getChildElements("control");

        		while (iControlElements.hasNext())
		        {
			        IConfigElement controlElement = (IConfigElement)iControlElements.next();
					String classname = controlElement.getChildValue("class");

					// Each control element is read as having a validation child; a control whose
					// class repeats an earlier one replaces that earlier list.
					IConfigElement validationElement = controlElement.getChildElement("validation");
					Iterator iValidationEntryElements = validationElement.getChildElements("entry");

	        		// stored in a List rather than a MultiHashMap to preserve the order of the entries.
	        		List valueList = new ArrayList();

        			IConfigElement valueValidationEntryElement;
        			Iterator iter;

					while (iValidationEntryElements.hasNext()) {
                        valueValidationEntryElement = (IConfigElement)iValidationEntryElements.next();
                        
	                	String refName = valueValidationEntryElement.getChildValue("reference");
                        
                        if (refName != null)
                            addReferencedValidationEntries(refName, definition, valueList);
                        else                        
						valueList.add(createValidationEntry(valueValidationEntryElement));
					}

				    // Copies the collected entries into a new ArrayList, and that new list is the
				    // one stored for the class.
				    iter = valueList.iterator();
        			valueList = new ArrayList();

					while (iter.hasNext())
			        {
	        			valueList.add(iter.next());
					}

					m_controlClassToValidationEntryListMap.put(classname, valueList);
				}
        	}
   	    }
	}

	/**
	 * Identity counterpart of the validation map builder, with the same once-only parsing and
	 * reference expansion; each control element is read as having an identity child.
	 */
	private void initializeControlClassToIdentityEntryListMap(IConfigElement definition)
    {
		if (m_controlClassToIdentityEntryListMap == null) {
	  		m_controlClassToIdentityEntryListMap = new HashMap();

	        IConfigElement controlMappings = definition.getChildElement("controls");
	        if (controlMappings != null) {
		        Iterator iControlElements = controlMappings.getChildElements("control");

        		while (iControlElements.hasNext())
		        {
			        IConfigElement controlElement = (IConfigElement)iControlElements.next();
					String classname = controlElement.getChildValue("class");

					IConfigElement identityElement = controlElement.getChildElement("identity");
					Iterator iIdEntryElements = identityElement.getChildElements("entry");

	        		// stored in a List rather than a MultiHashMap to preserve the order of the entries.
	        		List valueList = new ArrayList();

        			IConfigElement idEntryElement;

					while (iIdEntryElements.hasNext()) {
                        idEntryElement = (IConfigElement)iIdEntryElements.next();
                        
	                	String refName = idEntryElement.getChildValue("reference");
                        
                        if (refName != null)
                            addReferencedIdentityEntries(refName, definition, valueList);
                        else                        
						valueList.add(createIdentityEntry(idEntryElement));
					}

					m_controlClassToIdentityEntryListMap.put(classname, valueList);
				}
        	}
   	    }
	}

	/**
	 * Reads the inputassistanceinspectors section once into a list of mappings, each holding an
	 * input assistance class, an inspector class and a JSP. The list keeps configuration order, so
	 * the first match wins in both lookups.
	 */
	private void initializeInputAssistanceInspectorMapping() {
		if (m_inputAssistanceInspectorConfig  == null) {
	  		m_inputAssistanceInspectorConfig = new ArrayList();

	        IConfigElement inputAssistanceInspectorMappings = lookupElement("definition").getChildElement("inputassistanceinspectors");
	        if (inputAssistanceInspectorMappings != null) {
		        Iterator iControlElements = inputAssistanceInspectorMappings.getChildElements("inspector");

        		while (iControlElements.hasNext())
		        {
			        IConfigElement controlElement = (IConfigElement)iControlElements.next();
					String inputType       = controlElement.getChildValue("inputassistanceclass");
					String jspFragment     = controlElement.getChildValue("jsp");
					String controlClass    = controlElement.getChildValue("class");

					// Arguments go in constructor order: the input assistance class, the inspector
					// class, then the JSP.
					m_inputAssistanceInspectorConfig.add(new InputAssistanceInspectorConfig(inputType, controlClass, jspFragment));
				}
        	}
   	    }
	}

	/**
	 * Maps an InputAssistance implementation class name to the inspector class configured for it,
	 * building the config list on first use; the result is null when none is configured.
	 */
	private String getInputAssistanceInspectorClass(String inputType) {
		if (m_inputAssistanceInspectorConfig  == null)
			initializeInputAssistanceInspectorMapping();

		Iterator iData = m_inputAssistanceInspectorConfig.iterator();
		InputAssistanceInspectorConfig config;

		while (iData.hasNext())
		{
			config = (InputAssistanceInspectorConfig)iData.next();

			if (config.getInputAssistanceType().equals(inputType))
				return config.getInputAssistanceInspectorType();
		}

		return null;
	}

	/**
	 * One inspector mapping from configuration; in this class the "inspector type" is the
	 * inspector class name.
	 */
	private static class InputAssistanceInspectorConfig {
		private String m_inputAssistanceType;
		private String m_inputAssitanceInspectorType;
		private String m_jsp;

		private InputAssistanceInspectorConfig(String inputAssistanceType, String inputAssistanceInspectorType, String jsp) {
			m_inputAssistanceType = inputAssistanceType;
			m_inputAssitanceInspectorType = inputAssistanceInspectorType;
			m_jsp = jsp;
		}

		public String getInputAssistanceType(){
			return m_inputAssistanceType;
		}

		public String getInputAssistanceInspectorType()
		{
			return m_inputAssitanceInspectorType;
		}

		public String getFragment() {
			return m_jsp;
		}
	}

    /**
     * Holds the chosen validation values for one control, keyed by field, and writes them as
     * configuration. As an inner class it uses the enclosing dialog's m_argList, lookupElement and
     * entry lookups, so its output depends on the Inspector that created it.
     */
    private class DefaultUIValidationProducer implements ITestStepUIValidationProducer, IValidationManager {
        private Control                     m_control             = null;
		private Map          				m_produceValidationMap = null;

        DefaultUIValidationProducer(Control control) {
		    m_control  = control;
			// MultiHashMap collects every value put under a key, so a field can hold several
			// entries that differ in parameters; get returns that collection and remove drops all
			// of them.
			m_produceValidationMap = new MultiHashMap();
        }

        /**
         * Writes nested blocks in this order: control start, form id, class, identity block,
         * validation block, control end. Each incrementTab is matched by a decrementTab after its
         * inner block, so the indentation ends where it started.
         */
        public void produceUIValidationConfiguration(PrintWriter writer)
        {
			IndentedPrintWriter out = new IndentedPrintWriter(writer);

		    UIValidationProducerHelper.produceControlStartBlock(out);
		    out.incrementTab();

		    String controlClassName = m_control.getClass().getName();

		    UIValidationProducerHelper.produceFormIdBlock(out, m_control.getForm());
		    UIValidationProducerHelper.produceControlClassBlock(out, controlClassName);

		    UIValidationProducerHelper.produceIdentityStartBlock(out);
		    out.incrementTab();

		    IConfigElement definition = lookupElement("definition");
		    Iterator iIdentityEntries = getIdentityEntries(controlClassName, definition).iterator();
		    IdentityEntry identityEntry;
            while(iIdentityEntries.hasNext()) {
                identityEntry = (IdentityEntry)iIdentityEntries.next();
                String field = identityEntry.getField();
                // Identity values are read from the live control with the dialog's m_argList, and
                // null or empty values are left out.
                String value = UIValidationHelper.getFieldValue(m_control, field, m_argList);
                
                if (value == null || value.equals("")) {
                    continue; // from while
                }
                
                UIValidationProducerHelper.produceFieldEntry(out, field, value, null);
            }

		    out.decrementTab();
		    UIValidationProducerHelper.produceIdentityEndBlock(out);

		    UIValidationProducerHelper.produceValidationStartBlock(out);
		    out.incrementTab();

			// Fields come out in the map's iteration order, while the entries under one field keep
			// the order in which they were added.
			Iterator iter  = m_produceValidationMap.entrySet().iterator();

        	while (iter.hasNext())
	        {
				Map.Entry e = (Map.Entry)iter.next();
				String field = (String)e.getKey();
				Iterator valuesIter = ((List)e.getValue()).iterator();
				while (valuesIter.hasNext()) {
					IValidationEntry entry = (IValidationEntry)valuesIter.next();
					String val = entry.getValue();
					// escape chars for html
					val = SafeHTMLString.escapeAttribute(val);
                    val = EventProducerHelper.escapeReturnCharacters(val);
					
					// Every configured comment for this field is written before each of its
					// entries, so a field with two entries gets its comment twice.
					Iterator iValidationEntries= getValidationEntries(controlClassName, definition).iterator();
				    ValidationEntry validationEntry;
				    while (iValidationEntries.hasNext()) {
				        validationEntry = (ValidationEntry)iValidationEntries.next();
				        if (field.equals(validationEntry.getField()) && validationEntry.getComment() != null) {
						    UIValidationProducerHelper.produceComments(out, validationEntry.getComment());
				        }
				    }
					UIValidationProducerHelper.produceFieldEntry(out, field, val, entry.getParameters());
				}
			}

		    out.decrementTab();
		    UIValidationProducerHelper.produceValidationEndBlock(out);

		    out.decrementTab();
		    UIValidationProducerHelper.produceControlEndBlock(out);
		}

        /**
         * Appends rather than replaces, because the backing map is a MultiHashMap.
         */
        public void addEntry(String field, String value, ArgumentList parameterList) {
			DefaultValidationEntry entry = new DefaultValidationEntry(value, parameterList);
		    m_produceValidationMap.put(field, entry);
        }

		/**
		 * Returns the field's list of entries, or null when none was added.
		 */
		public List getEntries(String field) {
			return (List)m_produceValidationMap.get(field);
		}

		public void removeEntries(String field) {
			m_produceValidationMap.remove(field);
		}

		/**
		 * A null parameter list removes every entry of the field. Otherwise only the first
		 * matching entry is removed, where an entry matches if its parameters and the field
		 * parameters derived from parameterList are both empty, or if its parameters are a subset
		 * of the derived ones. iCount holds the index of that entry.
		 */
		public void removeEntry(String field, ArgumentList parameterList) {
			List list = (List)m_produceValidationMap.get(field);

			if (parameterList == null) {
				removeEntries(field);
			}
			else if (list != null){
				boolean removeEntry = false;
				int iCount = 0;
				Iterator iter = list.iterator();

				while (iter.hasNext()) {
					IValidationEntry entry = (IValidationEntry)iter.next();

					// in some cases the list empty for the entry and the parameters coming in ( for a field that doesn't have parameters)
					if (entry.getParameters().isEmpty() && UIValidationHelper.getFieldParameters(m_control, field, parameterList).isEmpty()) {
						removeEntry = true;
						break;
					}

					// otherwise the entry's parameters must be a subset of the field parameters coming in
					if (ControlHelper.isSubsetArgumentList(entry.getParameters(), UIValidationHelper.getFieldParameters(m_control, field, parameterList))) {
						removeEntry = true;
						break;
					}
					iCount ++;
				}

				if (removeEntry)
					list.remove(iCount);
			}
		}

		/**
		 * Uses the same matching as removeEntry but returns the first match; with a null parameter
		 * list it returns the field's first entry, and it returns null when the field has no list
		 * or nothing matches.
		 */
		public IValidationManager.IValidationEntry getEntry(String field, ArgumentList parameterList) {
			List list = (List)m_produceValidationMap.get(field);

			if (list != null) {
				if (parameterList == null) {
					return (IValidationEntry)list.get(0);
				}

				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					IValidationEntry entry = (IValidationEntry)iter.next();

					// in some cases the list empty for the entry and the parameters coming in ( for a field that doesn't have parameters)
					if (entry.getParameters().isEmpty() && UIValidationHelper.getFieldParameters(m_control, field, parameterList).isEmpty())
						return entry;

					// otherwise the entry's parameters must be a subset of the field parameters coming in
					if (ControlHelper.isSubsetArgumentList(entry.getParameters(), UIValidationHelper.getFieldParameters(m_control, field, parameterList)))
						return entry;
				}
			}

			return null;
		}

        /**
         * Derives the field's parameters from the control and the given list, then returns the
         * parameters of the first stored entry that are a subset of them, so that an update
         * targets that entry. For example, stored {row=2} and derived {row=2, col=1} give {row=2};
         * with no such subset the derived list is returned.
         */
        public ArgumentList getApplicableArgumentListForField(String field, ArgumentList fieldParameterList) {
            ArgumentList params = UIValidationHelper.getFieldParameters(m_control, field, fieldParameterList);
                
            if ( m_produceValidationMap.containsKey(field) )
            {
                List values = (List)m_produceValidationMap.get(field);
                Iterator iterValues = values.iterator();

                while ( iterValues.hasNext() )
                {
                    IValidationEntry validationEntry = (IValidationEntry)iterValues.next();
                    ArgumentList temp = validationEntry.getParameters();
                    
                    if (ControlHelper.isSubsetArgumentList(temp, params))
                        return temp;
                }
            }
                
            return params;
        }

		/**
		 * One stored value together with the parameter list that getEntry, removeEntry and
		 * getApplicableArgumentListForField match against.
		 */
		private class DefaultValidationEntry implements IValidationManager.IValidationEntry {
			String m_value;
			ArgumentList m_parameterList = null;

			public DefaultValidationEntry(String value, ArgumentList parameterList) {
				m_value = value;
				m_parameterList = parameterList;
			}

			public String getValue() {
				return m_value;
			}

			public ArgumentList getParameters() {
				return m_parameterList;
			}
		}
    }

    /**
     * Caches: the class-name maps stay null until their first lookup and are then built once,
     * while the reference maps hold the parsed entries of each referenced definition child.
     */
    private Map m_controlClassToValidationEntryListMap                 = null;
    private Map m_referenceToReferencedControlValidationEntriesList    = new HashMap();
    private Map m_controlClassToIdentityEntryListMap                   = null;
    private Map m_referenceToReferencedControlIdentityEntriesList      = new HashMap();
    /**
     * Maps a field id to its inspector; filled in initializeValidationSection and read in
     * onClickOk.
     */
    private Map m_fieldToInputAssistanceInspectorMap                   = new HashMap();

    /**
     * Request state set in onInit; m_argList stays null when no optArgs parameter was sent.
     */
    private String        m_controlTestId     = null;
    private ArgumentList  m_argList           = null;
    private String        m_uniqueFormId      = null;
    private String        m_parentClientId    = null;
    private List          m_inputAssistanceInspectorConfig = null;
    /**
     * Source of the names returned by generateName.
     */
    private int           m_controlCounter    = 0;

    /**
     * Name of the configuration element that holds the controls and inspectors sections.
     */
    public static final String DEFINITION_TAG_PATTERN = "definition";
    /**
     * Request parameter that carries the encoded optional ArgumentList decoded in onInit.
     */
    private static final String OPTIONALARGS = "optArgs";
}
