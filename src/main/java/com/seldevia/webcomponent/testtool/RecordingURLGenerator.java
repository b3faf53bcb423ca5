package com.seldevia.webcomponent.testtool;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.ArrayResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestPlanStorageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This component will return as a result set the list of proposed components and
 * actions specified in the mapping file, and  make sure that user can select 
 * the components they want to add to the test bag.
 */
public class RecordingURLGenerator extends TestToolComponent {
    /**
     * Mode, chosen item and chosen scope start out empty and are set in onInit from the recorder
     * service.
     */
    private String m_ticket = null;
    private String m_target = null;
    private String m_chosenItem = "";
    private String m_chosenScope = "";

    /**
     * Grid columns are name, value, whether the value is a variable, whether the parameter is
     * used, and whether it is required. The rows built in onRender add values in this order.
     */
    private String[] m_columns = { "param", "value", "isvariable","use","isrequired"};

    private String m_mode = "";

    //components from mapping file
    public static String CONTROL_COMPONENT_DROPDOWN = "componentdropdown";
    public static String CONTROL_COMPONENT_SCOPE_DROPDOWN = "componentscopedropdown";
    public static String CONTROL_CHOSEN = "chosen";
    public static String CONTROL_PARAMGRID = "parametergrid";

    //other controls in files
    public static String CONTROL_PARAMETER = "parameter";
    public static String CONTROL_PARAMETER_NAME = "parametername";
    public static String CONTROL_PARAMETER_INPUT = "parameterinput";
    public static String CONTROL_PARAMETER_ISINPUTVARIABLE = "parameterinputvariable";
    public static String CONTROL_PARAMETER_USE = "parameteruse";
    public static String CONTROL_PARAMETER_ISREQUIRED = "parameterrequired";
    public static String CONTROL_PARAMETER_ERRORMSG = "errormessage";
    public static String CONTROL_EXTRA_URL_PARAMETERS = "extraParameters";
    
    public static String CONTROL_RADIO_ACTION = "action";
    public static String CONTROL_RADIO_COMPONENT = "component";
    

    /**
     * Intializing the ticket and controls needed for this component
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);

        RecorderParameterStorageService service = RecorderParameterStorageService.getService();
        m_ticket = args.get("ticket");
        m_target = args.get("target");
        
        //get the mode for the currently recording action or component
        m_mode = service.getActionOrComponentMode();
        // The order matters here. onSetMode resets the chosen item to null, and that in turn
        // resets the scope. So the stored item and scope have to be applied after the mode,
        // otherwise they would be overwritten.
        onSetMode(m_mode);
        //get the chosen component or action
        m_chosenItem = service.getRecordingComponentURLParameters().getChosen();
        onSetChosenItem(m_chosenItem);
        m_chosenScope = service.getRecordingComponentURLParameters().getChosenScope();
        onSetScope(m_chosenScope);
    }

    /**
     * This method handles the dialog rendering for the recorder URL generation
     */
    public void onRender() {
    	super.onRender();

        // The grid is removed from its container before every render so it is rebuilt fresh. The
        // indexed row controls are then created again against index j.
        if(getControl(CONTROL_PARAMGRID, Datagrid.class).getContainer() != null){
            getControl(CONTROL_PARAMGRID, Datagrid.class).getContainer().remove(getControl(CONTROL_PARAMGRID, Datagrid.class));
        }

        ((Label)getControl(CONTROL_CHOSEN)).setLabel(m_chosenItem);
        
        //get the component parameters from the mapping file
        IConfigElement primaryElements[] = ConfigService.getPrimaryElements(m_mode+"[id=" + m_chosenItem + "]");
        IConfigElement element = null;
        TableResultSet set = new TableResultSet(m_columns);

        int j = 0;  //offset for list boxes

        //now parse! 
        if (primaryElements.length > 0 && primaryElements[0] != null) {
            int i=0; //the index of the first eligable element
            // Scope matching is done on the part of the element's toString after "scope". When
            // several scopes end with the chosen one, the last match wins. If there is no match,
            // the first element is used.
            if(primaryElements.length != 1 && !m_chosenScope.equals("")){//if within multiple scoped elements, choose the correct one
                for(int h = 0; h < primaryElements.length; ++h){
                    String scope[] = primaryElements[h].toString().split("scope");
                    // This assumes every element's string contains "scope". Otherwise scope[1] is
                    // out of range.
                    if(scope[1].endsWith(m_chosenScope)){
                        i = h;
                    }
                }
            }

            element = primaryElements[i];
            boolean isAParamsElement = false;
            // Follows the chain of extended elements until one declares a params child, so
            // inherited parameter lists are found.
            while (element != null && !isAParamsElement) {//look up through the extended elements
                
                IConfigElement paramsElement = element.getChildElement("params");

                //goodto go with this one
                if (paramsElement != null) {
                	isAParamsElement = true;
                    RecorderParameterStorageService rService = RecorderParameterStorageService.getService();
                    RecorderParameterStorageService.RecordingComponentOrActionURLParameters rParams = rService.getRecordingComponentURLParameters();
                    
                    ArrayResultSet resVariable = new ArrayResultSet(getValidVariables(), "inputvarvalue");
                    // Starts with every stored parameter marked false. Parameters that appear in
                    // the mapping file are marked true below, which leaves only extra stored
                    // parameters marked false.
                    HashMap paramsMappedAlready = new HashMap();
                    
                    //keep track of any parameter names in this grid which have been used already
                    for(Iterator iter = rParams.getParameters().entrySet().iterator(); iter.hasNext();){
                    	Map.Entry entry = (Map.Entry)iter.next();
                    	paramsMappedAlready.put((String)entry.getKey(), false);
                    }
                    
                    Iterator children = paramsElement.getChildElements();
                    while(children.hasNext()) {
                        //get name and required status
                        ConfigElement param = (ConfigElement)children.next();
                        String pName = "";
                        String pReq = "";
                        Iterator params = param.getAttributeNames();
                        while(params.hasNext()) {
                            String key = (String)params.next();
                            String value = param.getAttributeValue(key);
                            if(key.equals("name"))
                                pName = value;
                            if(key.equals("required"))
                                pReq = value;
                        }
                        //if this one was already mapped in storage service, put it down so that
                        //no duplicate parameter will be mapped
                        paramsMappedAlready.put(pName, true);
                        
                        //populate the drop down list to use the list of variables
                        ((DataDropDownList) getControl(CONTROL_PARAMETER_INPUT, j, DataDropDownList.class)).getDataProvider().setScrollableResultSet(resVariable);

                        //here is where we declare whether or not we populate the view
                        //if this current component is populated in the storage service
                        //use its values instead of the default ones

                        //if the current chosen item equals the last chosen compoenent (the one in the RParamStorageService)
                        //then notice this parameter then we asume that the value of this parameter is the one from the rService
                        //otherwise not.
                        ArrayList dataList = new ArrayList();
                        // Stored values are shown only if the stored item and scope both equal the
                        // current selection. Switching to another item shows empty defaults.
                        if(rParams.getChosen().equals(m_chosenItem) && rParams.getChosenScope().equals(m_chosenScope) && rParams.getParameter(pName) != null){
                            dataList.add(pName);
                            RecorderParameterStorageService.RecordingComponentOrActionURLParameter currentParam = rParams.getParameter(pName);
                            boolean isValueFromVariable = currentParam.isFromVariable();
                            if(isValueFromVariable){
                                ((DataDropDownList) getControl(CONTROL_PARAMETER_INPUT, j)).setValue(currentParam.getValue());
                                dataList.add("");
                            } else{
                                dataList.add(currentParam.getValue());
                            }
                            // When the value comes from a variable, the text column is left empty
                            // and the dropdown at row j shows the variable instead.
                            dataList.add(new Boolean(isValueFromVariable).toString());
                            dataList.add("true");

                        } else{

                            dataList.add(pName);
                            dataList.add("");
                            dataList.add("");
                            dataList.add("");
                        }
                        dataList.add(pReq);
                        set.add(dataList);
                        // j is the row index for the indexed dropdown controls. It must go up
                        // exactly once for each row added to the set, or the dropdowns and rows
                        // get out of step.
                        j++;
                    }
                    
                    //parameters in the RParamsStorageService that weren't mapped from the mapping file
                    //we add them here below the ones that are in the grid
                    for(Iterator iter = paramsMappedAlready.entrySet().iterator(); iter.hasNext();){
                        Map.Entry entry = (Map.Entry)iter.next();
                        String currentParamName = (String)entry.getKey();
                        
                        //if it was mapped already, make sure it is not mapped twice in the grid
                        if(((Boolean)entry.getValue()).booleanValue() == true){
                            continue;
                        }

                        //otherwise its a parameter that was added through the "add new parameter" control
                        //so we populate it with default data, then move onto the next parameter in the storage service
                        ((DataDropDownList) getControl(CONTROL_PARAMETER_INPUT, j, DataDropDownList.class)).getDataProvider().setScrollableResultSet(resVariable);
                        ArrayList dataList = new ArrayList();
                        dataList.add(currentParamName);
                        // This assumes every key that is still false exists in the stored
                        // parameters. That holds because the keys were taken from that same map.
                        RecorderParameterStorageService.RecordingComponentOrActionURLParameter currentParam = rParams.getParameter(currentParamName);
                        boolean isValueFromVariable = currentParam.isFromVariable();
                        if(isValueFromVariable){
                            ((DataDropDownList) getControl(CONTROL_PARAMETER_INPUT, j)).setValue(currentParam.getValue());
                            dataList.add("");
                        } else{
                            dataList.add(currentParam.getValue());
                        }
                        dataList.add(new Boolean(isValueFromVariable).toString());
                        dataList.add("true");//use it
                        dataList.add("false");//required
                        set.add(dataList);
                        j++;
                    }
                }
                element = ConfigService.getExtendedElement(element);
            }
        }
        
        //populate the results into the table
        ((Datagrid)getControl(CONTROL_PARAMGRID, Datagrid.class)).getDataProvider().setResultSet(set, null);

        //have the client onRender event triggered after onRender, so that
        //js saving of parameters can be done.
        ArgumentList clArgs = new ArgumentList();
        // The number of variables is passed to the client-side render event so the script knows
        // how many choices the dropdowns have.
        clArgs.add("validVars", getValidVariables().length+"");
        setClientEvent("clientOnRender", clArgs);
    }
    

    /**
     * Action handler for selecting a component or action
     * @param id
     *  The dropdown list in use
     * @param args
     *  The list of arguments (unused here)
     * @dfc.event method="onSelect"
     *  type="DataDropDownList"
     *  id="componentdropdown"
     *  sentence="The user selects the component in question"
     */
    public void onSelect(DataDropDownList id, ArgumentList args) {
        String chosen = id.getValue();
        onSetChosenItem(chosen);
    }

    /**
     * Action handler for selecting a scope elements
     * @param id
     *  The dropdown list in use
     * @param args
     *  The list of arguments (unused here)
     * @dfc.event method="onSelectScope"
     *  type="DataDropDownList"
     *  id="componentscopedropdown"
     *  sentence="The user selects the scope of the component in question"
     */
    public void onSelectScope(DataDropDownList id, ArgumentList args) {
        String chosen = id.getValue();
        onSetScope(chosen);
    }

    /**
     * Action handler for clicking the 'OK' button
     * @param id
     *  The button in use
     * @param args
     *  The list of arguments (unused here)
     * @dfc.event method="onOK"
     *  type="Button"
     *  sentence="The user saves the parameter settings for the component"
     */
    public void onOK(Button id, ArgumentList args) {
        String errorMessage = "";
        RecorderParameterStorageService rService = RecorderParameterStorageService.getService(); //get our service singleton
        // The checked rows are read back first, and the stored parameters are cleared only when the
        // dialog closes. Any row that is not checked is then dropped from the service.
        ArrayList checkedParams = new ArrayList();
        String requiredMissing = "";

    	//if the missing required parameter error is already shown, a second OK closes the dialog anyway
    	boolean WASMISSINGREQUIREDPARAM = ((Label)getControl(CONTROL_PARAMETER_ERRORMSG)).getLabel().endsWith(getString("MSG_TESTTOOL_ERROR_REQUIREDPARAMETERNOTSET"));
    	
        //parse params
        for(int i = 0; getControl(CONTROL_PARAMETER_USE, i) != null; i++){
            if (((Checkbox)getControl(CONTROL_PARAMETER_USE, i)).getValue() == true){//if set in use
                RecorderParameterStorageService.RecordingComponentOrActionURLParameter param = new RecorderParameterStorageService.RecordingComponentOrActionURLParameter();
                param.setParameter(((Label)getControl(CONTROL_PARAMETER_NAME, i)).getLabel());
                if(((Checkbox)getControl(CONTROL_PARAMETER_ISINPUTVARIABLE, i)).getValue() == true)
                    param.setValue(((DataDropDownList)getControl(CONTROL_PARAMETER_INPUT, i)).getValue());//value is chosen from the variable
                else
                    param.setValue(((Text)getControl(CONTROL_PARAMETER, i)).getValue() );//value is directly set in the parameter
                param.setFromVariable(((Checkbox)getControl(CONTROL_PARAMETER_ISINPUTVARIABLE, i)).getValue());
                checkedParams.add(param);
            }
            else{
                if(((Checkbox)getControl(CONTROL_PARAMETER_ISREQUIRED, i)).getValue() == true){
                    // Names are joined with a trailing ", ", for example "a, b, " followed by the
                    // message text.
                    requiredMissing += ((Label)getControl(CONTROL_PARAMETER_NAME, i)).getLabel() + ", ";
                    
                }
            }
        }
        if ((!requiredMissing.equals("")) && (!WASMISSINGREQUIREDPARAM)){                           
        		errorMessage = requiredMissing + getString("MSG_TESTTOOL_ERROR_REQUIREDPARAMETERNOTSET");
        		((Label)getControl(CONTROL_PARAMETER_ERRORMSG)).setLabel(errorMessage);
        }
        else{
        	// The mode and parameters are saved only on a successful close. A failed validation
        	// leaves the previous mode and parameters stored.
        	rService.getRecordingComponentURLParameters().clear();//clear existing data
        	rService.getRecordingComponentURLParameters().setChosen(m_chosenItem);
        	rService.getRecordingComponentURLParameters().setChosenScope(m_chosenScope);
        	for(Iterator iter = checkedParams.iterator(); iter.hasNext();){
        	    rService.getRecordingComponentURLParameters().setParameter((RecorderParameterStorageService.RecordingComponentOrActionURLParameter)iter.next());
        	}
        	RecorderParameterStorageService.getService().setActionOrComponentMode(m_mode);
                setClientEvent("onClose", null);
            }
    }

    /**
     * Action handler for clicking the 'Add Parameter' button
     * @param id
     *  The button in use
     * @param args
     *  The list of arguments (unused here)
     * @dfc.event method="onAddParam"
     *  type="Button"
     *  sentence="The user is adding a parameter which is not defaultly included"
     */
    public void onAddParam(Button id, ArgumentList args) {
        String newParamName = ((Text)getControl(CONTROL_EXTRA_URL_PARAMETERS)).getValue();
        RecorderParameterStorageService rService = RecorderParameterStorageService.getService();

        RecorderParameterStorageService.RecordingComponentOrActionURLParameter rParam = new RecorderParameterStorageService.RecordingComponentOrActionURLParameter();

        //make sure its not already a parameter
        if(rService.getRecordingComponentURLParameters().getParameter(newParamName) == null){
            rParam.setFromVariable(false);
            rParam.setParameter(newParamName);
            rParam.setValue("");
            //put the new parameter in the service
            rService.getRecordingComponentURLParameters().setParameter(rParam);
        }
    }

    /**
     * Change in chosen item
     * @param chosen
     *  The new chosen action or component
     */
    private void onSetChosenItem(String chosen){
        m_chosenItem = chosen;
        String[] avail = ConfigService.getPrimaryElementIds(m_mode);
        Arrays.sort(avail);
        ArrayResultSet res = new ArrayResultSet(avail, CONTROL_COMPONENT_DROPDOWN);
        ((DataDropDownList)getControl(CONTROL_COMPONENT_DROPDOWN, DataDropDownList.class)).getDataProvider().setScrollableResultSet(res);
        ((Label)getControl(CONTROL_CHOSEN, Label.class)).setLabel("chosen");
        // An empty or null choice falls back to the first id in sorted order. If the mode has no
        // elements, avail[0] throws.
        if (m_chosenItem == null || m_chosenItem.equals("")){
            m_chosenItem = avail[0];
        }
        ((DataDropDownList)getControl(CONTROL_COMPONENT_DROPDOWN, DataDropDownList.class)).setValue(m_chosenItem);
        // Changing the item always resets the scope to the first one available for the new item.
        onSetScope(null);
    }
    
    /**
     * Change in chosen scope 
     */
    private void onSetScope(String chosen){
        m_chosenScope = chosen;
        IConfigElement primaryElements[] = ConfigService.getPrimaryElements(m_mode+"[id=" + m_chosenItem + "]");
        String[] availScope = new String[primaryElements.length];
        for(int i = 0; i < availScope.length; i++){
            availScope[i] = primaryElements[i].toString();
            String[] scopeSplit = availScope[i].split("scope");
            // Only the text after "scope" is listed. onRender matches against the same text with
            // endsWith.
            availScope[i] = scopeSplit[1];
        }
        ArrayResultSet res = new ArrayResultSet(availScope, CONTROL_COMPONENT_SCOPE_DROPDOWN);
        ((DataDropDownList)getControl(CONTROL_COMPONENT_SCOPE_DROPDOWN, DataDropDownList.class)).getDataProvider().setScrollableResultSet(res);
        if ((m_chosenScope == null) || (m_chosenScope.equals(""))){
            // An empty scope defaults to the first element's scope. This needs at least one
            // primary element for the chosen item.
            m_chosenScope = availScope[0];
        }
        ((DataDropDownList)getControl(CONTROL_COMPONENT_SCOPE_DROPDOWN, DataDropDownList.class)).setValue(m_chosenScope);

        //clear the error message on this page, since the user could possibly save it 
        //with a selected scope.
        ((Label)getControl(CONTROL_PARAMETER_ERRORMSG, Label.class)).setLabel("");
    }
    
    /**
     * Change in mode
     * @param newMode
     * 			The new mode , "action" or "component"
     */
    private void onSetMode(String newMode){
    	m_mode = newMode;
    	// Any mode other than "component" or "action" sets no radio button, but the chosen item is
    	// still reset.
    	if( m_mode.equals("component") )
    		((Radio)getControl(CONTROL_RADIO_COMPONENT, Radio.class)).setValue(true);
    	else if (m_mode.equals("action"))
    		((Radio)getControl(CONTROL_RADIO_ACTION, Radio.class)).setValue(true);
    	
    	onSetChosenItem(null);
    }
    
    /**
     * Change of mode to component
     * @param id
     * @param args
     */
    public void onSetModeAsComponent(Radio id, ArgumentList args)
    {
    	onSetMode("component");
    }
    
    /**
     * Change of mode to action 
     * @param id
     * @param args
     */
    public void onSetModeAsAction(Radio id, ArgumentList args)
    {
    	onSetMode ("action");
    }
    
    /**
     * Returns the variable names of the target node bag, or an empty array when there is no target
     * or no variables. The order is the map's iteration order.
     */
    private String[] getValidVariables(){
        if(m_target != null){
            Map variables = TestPlanStorageService.getService().getTestBag(m_ticket).getNodeBag(stripTicketsFromAdHocNodeIds(m_target)).getVariables();
            String newArr[] = null;
            if(variables != null){
                int j = 0;
                newArr = new String[variables.size()];
                for(Iterator iter = variables.keySet().iterator(); iter.hasNext();){
                    newArr[j] = (String)iter.next();
                    j++;
                }
            }
            else{newArr = new String[0];}
            return newArr;
        }else return new String[0];
    
    }
}
