package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.test.TestPlanStorageService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This component will return the variables stored in the Test plan, and make sure 
 * they have properties to allow for viewing/modification of their values.
 */
public class RecorderTestCaseVariables extends TestToolComponent {
    
    private String m_ticket = null;
    private String m_nodeId = null;
    
    private String[] m_columns = {"variable", "value", "description"};
    
    public static final String CONTROL_VARIABLES = "variables";
    public static final String CONTROL_VALUE = "value";
    public static final String CONTROL_NEWVARIABLE = "newvariable";
    public static final String CONTROL_NEWVARIABLEVALUE = "newvariablevalue";
    public static final String CONTROL_NEWVARIABLEDESCRIPTION = "newvariabledescription";
    public static final String CONTROL_DELETE = "delete";
    public static final String CONTROL_VARIABLE = "variable";
    public static final String CONTROL_VARIABLEDESCRIPTION = "variabledescription";
    public static final String CONTROL_CANNOTDELETE_ERRORMESSAGE = "cannotdelete";

    /**
     * initializing the ticket and controls need for this component
     */
    public void onInit(ArgumentList args){
        super.onInit(args);
        m_ticket = args.get("ticket");
        m_nodeId = args.get("nodeId");
        
        TestPlanStorageService service = TestPlanStorageService.getService();
        RecorderParameterStorageService rService = RecorderParameterStorageService.getService();
        //instantiate a variables list if it hasn't been initialized yet
        if(service.getTestBag(m_ticket).getNodeBag(stripTicketsFromAdHocNodeIds(m_nodeId)).getVariables() == null){
            service.getTestBag(m_ticket).getNodeBag(stripTicketsFromAdHocNodeIds(m_nodeId)).setVariables(new Hashtable<String, String>());
        }
        
        // Only registers the variables grid here; its rows are rebuilt from the test bag on every
        // render.
        getControl(CONTROL_VARIABLES, Datagrid.class);
    }
    
    /**
     *  Handles rendering the test case variables dialog.
     */
    public void onRender() {
        super.onRender();
        //get rid of the rows in the grid before populating with values from
        //the test bag in the test plan service
        ((Datagrid)getControl(CONTROL_VARIABLES)).removeDatagridRows();
        //get the information to populate for the variables datagrid from the test plan 
        //and recording parameters
        Map variables = TestPlanStorageService.getService().getTestBag(m_ticket).getNodeBag(stripTicketsFromAdHocNodeIds(m_nodeId)).getVariables();
        
        // Each row holds variable name, value and description, in the order given by m_columns.
        TableResultSet set = new TableResultSet(m_columns);

        //populate the values for the datagrid
        if(variables != null){
            Iterator iterator = variables.entrySet().iterator();
                    
            while(iterator.hasNext()){
                Map.Entry entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                
                ArrayList data = new ArrayList();
                data.add(key);//Key is variable name
                data.add(entry.getValue());//value is variable start value
                // The description comes from the recorder parameter service and not the test bag,
                // so a variable may show a null description.
                data.add(RecorderParameterStorageService.getService().getVariableDescription(key));
                set.add(data);
            }
        }
        ((Datagrid)getControl(CONTROL_VARIABLES)).getDataProvider().setResultSet(set, null);
    }
    
    /**
     *  Persist inputs made in the data grid to the TestBag and the RecorderParameterStorageService 
     *  and get the newly saved values for display.
     */
    private void persistItems() {
        TestPlanStorageService service = TestPlanStorageService.getService();
        RecorderParameterStorageService rService = RecorderParameterStorageService.getService();
        Map variables = service.getTestBag(m_ticket).getNodeBag(stripTicketsFromAdHocNodeIds(m_nodeId)).getVariables();
        // This result set has only name and value filled, but onRender replaces it with full rows
        // before anything is shown.
        TableResultSet set = new TableResultSet(m_columns);
        
        //get the values which were set by the user on the variables page
        if(variables != null){
            // Row i of the value and description controls must match the i-th key of the variables
            // map. This holds only while the map's iteration order is the same here as it was at
            // render time.
            int row = 0;
            for(Iterator iter = variables.keySet().iterator(); iter.hasNext();){
                // This control is read before iter.next(). If the grid has fewer rows than the map
                // has keys, t is null and getValue throws.
                Text t = (Text) getControl(CONTROL_VALUE, row);
                
                String key = (String) iter.next();
                ArrayList data = new ArrayList();
                data.add(key);//variable name
                data.add(t.getValue());//variable value
                set.add(data);
                
                // Putting a value for a key that already exists does not change the key set, so
                // modifying the map while iterating over keySet does not disturb the iterator.
                variables.put(key, t.getValue());
                rService.setVariableStartingValue(key, t.getValue());
                rService.setVariableDescription(key, ((TextArea)getControl(CONTROL_VARIABLEDESCRIPTION, row)).getValue());
                row++;
            }
        }
        ((Datagrid)getControl(CONTROL_VARIABLES)).getDataProvider().setResultSet(set, null);
    }
    
    /**
     * When ok is pressed, save values to the testbag and close the dialog.
     * @param control
     *               The button object which made the event happen
     * @param args
     *               The arguments affected immediately before the event handler
     *               is called.
     */
    public void onOK(Button control, ArgumentList args){
        // Values are saved before the close event is sent, so edits are not lost when the dialog
        // closes.
        persistItems();
        setClientEvent("onClose", null);
    }

    /**
     * This method will save the edits and add a new variable to the test case.
     * @param control
     *           The button object which made the event happen
     * @param args
     *           The arguments affected immediately before the event handler 
     *           is called.
     */
    public void onAdd(Button control, ArgumentList args){
        // Existing edits are saved first, because the re-render after the add rebuilds the grid
        // from the stored values.
        persistItems();
        String addname = ((Text)getControl(CONTROL_NEWVARIABLE)).getValue(); //new variable name
        String addvalue = ((Text)getControl(CONTROL_NEWVARIABLEVALUE)).getValue(); //new variable value
        String addDescription = ((TextArea)getControl(CONTROL_NEWVARIABLEDESCRIPTION)).getValue(); //new variable description
        TestPlanStorageService service = TestPlanStorageService.getService();
        RecorderParameterStorageService recordingParameterService = RecorderParameterStorageService.getService();
        Map variables = service.getTestBag(m_ticket).getNodeBag(stripTicketsFromAdHocNodeIds(m_nodeId)).getVariables();
        
        // An empty or existing name is not checked, so adding a name that is already used
        // overwrites its value and description. The variables map is assumed non-null, which
        // onInit guarantees.
        variables.put(addname, addvalue);
        recordingParameterService.setVariableDescription(addname, addDescription);
    }

    /**
     * This method will delete the selected test case variable from the test 
     * case being displayed
     * @param control
     *               The button object which made the event happen
     * @param args
     *               The arguments affected immediately before the event handler 
     *               is called.
     */
    public void onDelete(Button control, ArgumentList args){
        //persisting items makes sure the current values for the variables
        //(and start values) are preserved
        persistItems();
        // The pressed button is found by comparing references with each indexed delete control
        // until a lookup returns null.
        Button c;
        //find out which button was pressed
        int count = 0;
        c = (Button) getControl(RecorderTestCaseVariables.CONTROL_DELETE, count); //get the first button
        // If no delete control matches, row stays 0 and the first variable is the one considered
        // for deletion.
        int row = 0;
        while(getControl(RecorderTestCaseVariables.CONTROL_DELETE, count) != null){
            if(control == c){//when the right button gets clicked, grab its row for deletion
                row = count;
                break;
            }
            c = (Button) getControl(RecorderTestCaseVariables.CONTROL_DELETE, ++count);
        }
        String variableToDelete = ((Label)getControl(CONTROL_VARIABLE, row)).getLabel(); //the variable name
        // The node bags are checked first. The recorder service is only checked when no node bag
        // refers to the variable.
        boolean variableUsedInNodeBags = isVariableUsedInNodeBags(variableToDelete);
        if(!variableUsedInNodeBags){
            variableUsedInNodeBags = isVariableUsedInRecordingParameterStorageService(variableToDelete);
        }
        
        TestPlanStorageService service = TestPlanStorageService.getService();
        RecorderParameterStorageService rService = RecorderParameterStorageService.getService();
        
        // Removal clears the value, starting value and description together, so the three stores
        // stay in step.
        if(!variableUsedInNodeBags){
            if(service.getTestBag(m_ticket).getNodeBag(stripTicketsFromAdHocNodeIds(m_nodeId)).getVariables() != null){
                service.getTestBag(m_ticket).getNodeBag(stripTicketsFromAdHocNodeIds(m_nodeId)).getVariables().remove(variableToDelete);
                rService.removeVariableStartingValue(variableToDelete);
                rService.removeVariableDescription(variableToDelete);
            }
            ((Label)getControl(CONTROL_CANNOTDELETE_ERRORMESSAGE)).setLabel("");
        }else{
            ((Label)getControl(CONTROL_CANNOTDELETE_ERRORMESSAGE)).setLabel(variableToDelete + " " + getString("MSG_TESTTOOL_ERROR_VARIABLEISUSED"));
        }
    }

    /**
     * This method checks to see if a variable is being used in any of the node bags
     * associated with the current test plan. If a node bag has inputs or
     * outputs that are from this variable then we cannot delete the variable
     * @param variableName
     *      the name of the variable we are dealing with
     * @return
     *      true if it is being used, false otherwise
     */
    private boolean isVariableUsedInNodeBags(String variableName){
        //Check the output variable / component parameter fields in the testbag for references to the variable.
        for(Iterator iter = TestPlanStorageService.getService().getTestBag(m_ticket).getNodeBags().entrySet().iterator(); iter.hasNext();){
            Map.Entry entry = (Map.Entry)iter.next();
            
            Map inputs = ((TestPlanStorageService.NodeBag)entry.getValue()).getInputs();
            Map outputs = ((TestPlanStorageService.NodeBag)entry.getValue()).getOutputs();
            
            if(inputs != null){
                Iterator inputsIter = inputs.entrySet().iterator();
                while(inputsIter.hasNext()){
                    Map.Entry inputsEntry = (Map.Entry)inputsIter.next();
                    if(isInputFromVariable((String)inputsEntry.getValue())){//if the value references a variable, we can't delete it since its being used
                        // Only input values that refer to a variable are resolved to a name before
                        // comparing, so plain literal inputs can never block a delete.
                        if(inputVariableName((String)inputsEntry.getValue()).equals(variableName)){
                            return true;
                        }
                    }
                }
            }
            
            if(outputs != null){
                Iterator outputsIter = outputs.entrySet().iterator();
                while(outputsIter.hasNext()){
                    Map.Entry outputsEntry = (Map.Entry)outputsIter.next();
                    
                    // Output values are compared directly with the variable name. This assumes
                    // outputs store bare variable names.
                    if(outputsEntry.getValue().equals(variableName)){//if the value references a variable, we can't delete it since its being used
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * this method checks to see if the variable which the user wants to delete
     * has been used as a url parameter of the action or component currently
     * held by the recorder parameter storage service
     * @param variableName
     *      the name of the variable we are dealing with
     * @return
     *       true if we cannot delete the variable (dependents exist), otherwise false
     */
    private boolean isVariableUsedInRecordingParameterStorageService(String variableName)
    {
    	RecorderParameterStorageService rService = RecorderParameterStorageService.getService();
    	// An empty parameter map or an empty mode string means nothing is recorded, so the
    	// variable can always be deleted.
    	if ( rService.getRecordingComponentURLParameters().getParameters().size() <= 0
    			|| rService.getActionOrComponentMode().equals("") ) 
    		return false; //rService does not contain info regarding action or component under test
    	else{ //check components and actions which are currently in the recorder service
		    //map of all the params for the action or component being inspected
	    	Map rcParams = rService.getRecordingComponentURLParameters().getParameters();
	    	for(Iterator iter = rcParams.entrySet().iterator(); iter.hasNext(); ){
	            Map.Entry entry = (Map.Entry)iter.next();
	            RecorderParameterStorageService.RecordingComponentOrActionURLParameter param = 
	            	(RecorderParameterStorageService.RecordingComponentOrActionURLParameter)entry.getValue();
	            
	            // The value must equal the name and also be marked as coming from a variable. A
	            // literal value that happens to match the name does not block the delete.
	            if ( param.getValue().equals(variableName) && param.isFromVariable() )
	            	return true; //if variable is used as a parameter, we can't delete it, return true
	        }
    	}
    	
    	return false;//if the code reached this point, we can delete the variable
    }
    
}
