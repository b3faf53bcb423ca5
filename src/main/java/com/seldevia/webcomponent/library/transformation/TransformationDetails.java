/*
 * Renders and validates the parameter page of a media transformation. It loads a profile's label,
 * description and reachable target formats, shows one parameter control per profile parameter, and
 * copies the user's entries into the transform requests held by the surrounding
 * TransformationContainer. onInit stores configured size strings. onRender rebuilds the grid and
 * format drop-down only when the container's refresh flag is set, after showing or hiding
 * parameters by source-format dependency. validateControls and onRelatedControlChange pair
 * parameter i with control transformparam<i> and a per-type input control, and m_validControls
 * keeps per-row results. onContentObject opens a nested locator whose selection setContentObject
 * attaches to an object parameter.
 */
package com.seldevia.webcomponent.library.transformation;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IParameterContent;
import com.seldevia.services.dam.df.transform.IParameterContentAttribute;
import com.seldevia.services.dam.df.transform.IParameterDependency;
import com.seldevia.services.dam.df.transform.IProfileFormat;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.df.transform.ITransformRequest;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.ColorPicker;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.transformation.TransformationParameter;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * Displays information on a specific transformation selection.
 */
public class TransformationDetails extends Component
{
    public static final String PROFILE_NAME_TEXT_CONTROL_NAME = "profileNameText";
    public static final String PROFILE_NAME_DATA_CONTROL_NAME = "profileNameData";
    public static final String PROFILE_DESCRIPTION_TEXT_CONTROL_NAME = "profileDescriptionText";
    public static final String PROFILE_DESCRIPTION_DATA_CONTROL_NAME = "profileDescriptionData";
    public static final String FORMAT_OUTPUT_TEXT_CONTROL_NAME = "formatOutputText";
    public static final String FORMAT_OUTPUT_CONTROL_NAME = "formatOutput";
    public static final String FORMAT_OUTPUT_ERR_CONTROL_NAME = "formatOutputErrorMessageLabel";
    // Control property names start
    public static final String TEXT_AREA_NUM_COLS = "controlproperties.textareanumcols";
    public static final String TEXT_AREA_NUM_ROWS = "controlproperties.textareanumrows";
    public static final String THUMBNAIL_HEIGHT = "controlproperties.thumbnailheight";
    public static final String THUMBNAIL_WIDTH = "controlproperties.thumbnailwidth";
    public static final String LISTBOX_SIZE = "controlproperties.listboxsize";
    public static final String COLOR_PICKER_NUM_ROWS = "controlproperties.colorpickernumrows";
    public static final String COLOR_PICKER_WIDTH = "controlproperties.colorpickerwidth";
    public static final String COLOR_PICKER_HEIGHT = "controlproperties.colorpickerheight";
    public static final String VALUE_ATTR = "value";
    // Control property names end
    public static final String SEMICOLON_TOKEN = ";";
    /**
     * Name of the grid (table) holding the parameter UI controls.
     */
    public static final String PARAMETERS_GRID_NAME = "parameters_grid";
    /**
     * Options for the format output drop-down. setControls rebuilds them and onRender copies them
     * into the drop-down. When more than one target format exists, index 0 holds a prompt option
     * with an empty value.
     */
    private ArrayList m_formatOutputs = new ArrayList();
    /**
     * Index of the object parameter whose content link was clicked. onContentObject stores it as a
     * string, and setContentObject parses it after the nested locator returns, so it must hold an
     * integer by then.
     */
    private String m_contentObjectIndex = null;
    private String m_textAreaNumCols = null;
    private String m_textAreaNumRows = null;
    private String m_thumbHeight = null;
    private String m_thumbWidth = null;
    private String m_listBoxSize = null;
    private String m_colorPickerNumRows = null;
    private String m_colorPickerWidth = null;
    private String m_colorPickerHeight = null;
    /**
     * Per-parameter validity flags, written by validateControls and read by isValidControl. Null
     * means no validation result is current; onRender and onRelatedControlChange restore null so
     * that every row reads as valid.
     */
    private boolean[] m_validControls = null;
    /**
     * Action value of a format dependency that shows a parameter when the source format matches;
     * any other action hides it.
     */
    private static final String SHOW = "show";
    public static final String INBOX_NOTIFICATIONPANEL = "inboxNotificationpanel";

    /**
     * Reads the control properties from the configuration.
     */
    public void onInit(ArgumentList args)
    {
        // Each lookupElement result is used directly, so every listed configuration element must
        // exist. The values stay unparsed strings and are passed unchanged to every parameter
        // control in createResultSetTable.
        super.onInit(args);
        // controls properties and their XML attributes.
        // "value" attribute name is the same for all the controls as of now.
        m_textAreaNumCols = lookupElement(TEXT_AREA_NUM_COLS).getAttributeValue(VALUE_ATTR);
        m_textAreaNumRows = lookupElement(TEXT_AREA_NUM_ROWS).getAttributeValue(VALUE_ATTR);
        m_thumbHeight = lookupElement(THUMBNAIL_HEIGHT).getAttributeValue(VALUE_ATTR);
        m_thumbWidth = lookupElement(THUMBNAIL_WIDTH).getAttributeValue(VALUE_ATTR);
        m_listBoxSize = lookupElement(LISTBOX_SIZE).getAttributeValue(VALUE_ATTR);
        m_colorPickerNumRows = lookupElement(COLOR_PICKER_NUM_ROWS).getAttributeValue(VALUE_ATTR);
        m_colorPickerWidth = lookupElement(COLOR_PICKER_WIDTH).getAttributeValue(VALUE_ATTR);
        m_colorPickerHeight = lookupElement(COLOR_PICKER_HEIGHT).getAttributeValue(VALUE_ATTR);
        //hide the inbox notification panel
        ((Panel)getControl(INBOX_NOTIFICATIONPANEL,Panel.class)).setVisible(false);
         
    }
     
    /**
     * Re-renders the contents of the parameter grid.
     * Updates the list of output formats.
     */
    public void onRender()
    {
        super.onRender();
        // The rebuild runs only when the container marks the configuration as stale. The flag is
        // cleared at the end, so later renders keep the grid, the drop-down and the user's entries
        // until the container sets it again.
        if(((TransformationContainer)getContainer()).getDoesConfigurationNeedRefreshed())
        {
            // Visibility is decided before the result set is built, because createResultSetTable
            // adds a grid row only for controls that are visible at that point.
            Datagrid parametersGrid = (Datagrid)getControl(PARAMETERS_GRID_NAME, Datagrid.class);
            //Set the parameter format dependencies for visibility.
            setParameterFormatDependencies();
            //Create parameter details table result set for parameters grid.
            TableResultSet rs = createResultSetTable();
            //Set the result set for parameters grid.
            parametersGrid.getDataProvider().setScrollableResultSet(rs);
            // Clearing the flags makes isValidControl report every row valid, so highlights from
            // an earlier validation do not carry over to the rebuilt page.
            m_validControls = null;
            //Initialize the format output error message label to hidden state.
            getControl(FORMAT_OUTPUT_ERR_CONTROL_NAME, Label.class).setVisible(false);
            //Re-render controls.
            setControls(((TransformationContainer)getContainer()).getProfileId());
            // setControls has just refilled m_formatOutputs, so the drop-down's options are
            // replaced as a whole rather than merged.
            DropDownList formatOutputList = (DropDownList)getControl(FORMAT_OUTPUT_CONTROL_NAME, DropDownList.class);
            formatOutputList.setMutable(true);
            formatOutputList.clearOptions();
            Option option;
            for(int k = 0; k < m_formatOutputs.size(); k++)
            {
                option = (Option)m_formatOutputs.get(k);
                // The first option becomes the selection. With one target format, that format is
                // preselected. With several, the selection is the empty-valued prompt, which
                // validateFormatOutput rejects until the user picks a format.
                if(k == 0)
                    formatOutputList.setValue(option.getValue());
                formatOutputList.addOption(option);
            }
            ((TransformationContainer)getContainer()).setDoesConfigurationNeedRefreshed(false);   
        }
    }
    
    /**
     * Control i is shared by parameter i of every request, and sourceFormats is indexed in step
     * with the requests, so it needs one entry per request. Once a parameter name has been made
     * visible, later requests skip that name, so a non-matching source cannot hide it again.
     * Example: requests with sources "png" and "tiff" and a parameter shown only for "png":
     * request 0 shows it, request 1 skips it, and it stays visible.
     */
    protected void setParameterFormatDependencies()
    {
    	try
    	{
    		TransformationContainer container = (TransformationContainer)getContainer();
    		ITransformRequest[] requests = container.getTransformRequest();
        	String[] sourceFormats = container.getSourceFormats();
        	Vector paramNames = new Vector();
        	for(int x=0;x<requests.length;x++)
        	{
        		String sourceFormat = sourceFormats[x];
        		IProfileParameter[] profileParameters = ((TransformationContainer)getContainer()).getTransformRequest()[x].getParameters();
            	for(int i=0; i<profileParameters.length; i++)
            	{
            	  	IProfileParameter param = profileParameters[i];
            	  	String fieldName = "transformparam" + i;
                 	TransformationParameter paramControl = (TransformationParameter)getControl(fieldName,TransformationParameter.class);
                 	boolean isVisible = false;
            		//Make this parameter invisible if at least one ITransformRequest for which this will be applied
            		//is not of same source format. If at least one ITransformRequest applied on the same source format
            		//then make it visible.
                 	if(!paramNames.contains(param.getParameterName()))
            		{
                 		isVisible = setParameterFormatDependencyVisibility(param,paramControl,sourceFormat);
            		}
                 	if(isVisible)
            		{
            			paramNames.add(param.getParameterName());
            		}
            	}
        	}
    	}
    	catch (DfException e)
    	{
    		 throw new WrapperRuntimeException("Error while setting source format dependency",e);
    	}
    }
    
    /**
     * Returns true only when a FORMAT_DEPENDENCY with the show action lists the source format. For
     * that type, a show action sets the control visible or hidden by the match, and any other
     * action hides it. A missing dependency, a null type or another type leaves visibility
     * untouched. Example: values {"tiff","png"} with source "png" give true and a visible control;
     * with source "bmp" they give false and a hidden control.
     */
    private boolean setParameterFormatDependencyVisibility(IProfileParameter param,TransformationParameter paramControl,String sourceFormat)
    {
    	IParameterDependency pDependency = null;
    	if(param.getParameterFormatDependency() != null)
    	{	
    		pDependency = param.getParameterFormatDependency();
    	}
    	boolean isVisible = false;
    	if(pDependency != null)
    	{
    		String type = pDependency.getType();
    		if(type != null)
            {
    			if(type.equals("FORMAT_DEPENDENCY"))
                {
        			String pAction = pDependency.getAction();
    				if(SHOW.equals(pAction))
    				{
    					String[] values = pDependency.getValues();
    					// A null values array leaves isVisible false, so the control ends up
    					// hidden.
    					if(values != null)
        				{
        					for(int i=0;i<values.length;++i)
        					{
        						String format = values[i];
        						if(format != null && sourceFormat != null && format.equals(sourceFormat))
        						{
        							isVisible = true;
        						}
        					}
        				}
                    	paramControl.setVisible(isVisible);
    				}
            		else
                	{
                    	paramControl.setVisible(false);
                	}
                }
            }
    	}
    	return isVisible;
    }

    /** Puts information for the profile selected into the data table.
      */
    protected TableResultSet createResultSetTable()
    {
        try
        {
            // Each row holds the profile id and the parameter's index as a string, the same row
            // layout that onRelatedControlChange builds.
            String[] parNames = {"profileId", "parameterIndex"};
            TableResultSet rs = new TableResultSet(parNames);
            String profileId = ((TransformationContainer)getContainer()).getProfileId();
            // Only the first transform request's parameters drive the grid, so at least one
            // request must exist. The other methods address the same transformparam<i> controls by
            // index for every request.
            IProfileParameter[] profileParameters = ((TransformationContainer)getContainer()).getTransformRequest()[0].getParameters();

            // for each profile parameter check if visible
            // if visible then add with all values to resultSet else skip it
	    	 for(int i=0; i<profileParameters.length; i++)
	    	 {
	    		 String pValues[] = new String[2];
	    		 TransformationParameter paramControl = (TransformationParameter)getControl("transformparam" + i,TransformationParameter.class);
	    	 
	    		 // Every control gets the same configured size strings from onInit, and they are
	    		 // set before populateControl runs.
	    		 paramControl.setListBoxSize(m_listBoxSize);
	    		 paramControl.setTextAreaNumCols(m_textAreaNumCols);
	    		 paramControl.setColorPickerNumRows(m_colorPickerNumRows);
	    		 paramControl.setTextAreaNumRows(m_textAreaNumRows);
	    		 paramControl.setThumbHeight(m_thumbHeight);
	    		 paramControl.setThumbWidth(m_thumbWidth);
	    		 paramControl.setColorPickerWidth(m_colorPickerWidth);
	    		 paramControl.setColorPickerHeight(m_colorPickerHeight);
	    		 paramControl.setValidated(true);
                
	    		 paramControl.setProfileParameters(profileParameters);
	             paramControl.populateControl(i);
	             // After populateControl, the parameter held by the control has its value cleared
	             // to null. Values are written back to parameters only when validateControls or
	             // onRelatedControlChange copies them from the controls.
	             paramControl.getProfileParameter().setParameterValue(null);
                
                 // Hidden parameters get no row, so a row's position can differ from its parameter
                 // index; the second column keeps the real index. Example: with parameters 0 to 2
                 // and parameter 1 hidden, the rows hold "0" and "2".
                 if(paramControl.isVisible())
                 {
	                	 pValues[0] = profileId;
	                	 pValues[1] = new Integer(i).toString();
	                	 rs.add(pValues);
                 }
	    	 }
	         
	        return rs;
        }
        catch(DfException df)
        {
            throw new WrapperRuntimeException("Error creating the table result set", df);
        }
    }


    /** Populates the controls with data from the profile selected
      * @param profileId the id of the profile
      */
    protected void setControls(String profileId)
    {

        try
        {
            // The object loaded for this id is cast to IMediaProfile, so the id must name a media
            // profile.
            DfId objId = new DfId(profileId);
            IMediaProfile mediaProfile = (IMediaProfile)getDfSession().getObject(objId);
            ((Label)getControl(PROFILE_NAME_DATA_CONTROL_NAME, Label.class)).setLabel(mediaProfile.getProfileLabel());
            ((Label)getControl(PROFILE_DESCRIPTION_DATA_CONTROL_NAME, Label.class)).setLabel(mediaProfile.getProfileDescription());
            // The options are rebuilt from scratch on each call, so they never mix formats from a
            // previously shown profile.
            m_formatOutputs.clear();
            
            IProfileFormat[] pFormats = mediaProfile.getFormats();
            String[] container_SourceFormats = ((TransformationContainer)getContainer()).getSourceFormats();
            // v collects the profile formats whose source format matches any of the container's
            // source formats. Targets named "jpeg_lres" are left out, and formatExists keeps only
            // the first format for each target name. Example: formats png→gif, tiff→gif and
            // png→pdf with sources {png, tiff} give gif and pdf.
            Vector v = new Vector();
            for(int k=0; k < pFormats.length; k++)
            {
                String sourceProfileFormat = pFormats[k].getSourceFormat();
                if(sourceProfileFormat != null)
                {
                	// for a given profile format get the source format.
                	// If source format equals the container source format then display target format as a possible option.
                    for(int j=0; j < container_SourceFormats.length; j++)
                    {
                        if(sourceProfileFormat.equals(container_SourceFormats[j]))
                        {
                            String tFormat = pFormats[k].getTargetFormat();
                            if(tFormat != null && !tFormat.equals("jpeg_lres") && !formatExists(v,tFormat))
                            {
                            	v.add(pFormats[k]);
                            }
                        }
                    }
                }
            }
            for(int k=0; k<v.size(); k++)
            {
                Option newOption = new Option();
                // display the target extension, falling back to the target format name.
                String extnToDisplay = null;
                IProfileFormat format = (IProfileFormat)v.get(k);
                
                try
                {
                    // Any exception from the DOS-extension lookup, including one from a null
                    // extension, falls back to the upper-cased target format name. The option
                    // value is always the target format itself, which validateControls later sets
                    // on each request.
                    extnToDisplay = format.getTargetDosExtension(getDfSession()).toUpperCase();
                }
                catch(Exception e)
                {
                	extnToDisplay = format.getTargetFormat().toUpperCase();
                }
                
                newOption.setLabel(extnToDisplay);
                newOption.setValue(format.getTargetFormat());
                m_formatOutputs.add(newOption);
            }
          
            // The empty-valued prompt is put first only when there is a real choice. With exactly
            // one format, no prompt is added and onRender selects that format.
            if(m_formatOutputs.size() > 1)
            {
                Option option = new Option();
                option.setLabel(getString("MSG_SELECT_FORMAT_OUTPUT"));
                option.setValue("");
                m_formatOutputs.add(0, option);
            }
        }
        catch(DfException df)
        {
            // The message for the wrapped exception is looked up through the container's strings.
            throw new WrapperRuntimeException(((TransformationContainer)getContainer()).getString("MSG_TRANSFORM_EXCEPTION"), df);
        }
    }

    /** Validates both UI header controls and UI parameter controls.
     * Returns true if valid.
     * 
     * This method retrieves values from the controls and place it into the given
     * TransformRequest instances, which are inputs for subsequent transformations.
     * The information from both header and parameter controls are added.
     * 
     * Updates ITransformRequest objects with information from the current UI controls.
     * Returns true if all mandatory UI parameter controls contain valid data.
     * 
     * @return true if all controls are valid
     */
    public boolean validateControls(ITransformRequest[] newTransformRequests)
            throws DfException
    {
    	//validate format output control
        boolean valid = validateFormatOutput();
        // The drop-down value is read even when validateFormatOutput failed. In that case the
        // empty target format is still set on every request, and the method returns false.
        String formatOutputValue = ((DropDownList)getControl(FORMAT_OUTPUT_CONTROL_NAME, DropDownList.class)).getValue();
        
		// Set the source formats, target format and page modifiers.
		TransformationContainer container = (TransformationContainer) getContainer();
		// Source formats and page modifiers are indexed by request, so each array needs at least
		// as many entries as newTransformRequests.
		String[] container_SourceFormats = container.getSourceFormats();
		String[] container_pageModifiers = container.getSourcePageModifiers();

		for(int x = 0; x < newTransformRequests.length; x++)
		{	
			//for each transform request
			//update content format of the request. 
			newTransformRequests[x].setSourceFormat(container_SourceFormats[x]);
	        newTransformRequests[x].setTargetFormat(formatOutputValue);
	        newTransformRequests[x].setSourcePageModifier(container_pageModifiers[x]);
	        //update parameters of this transform
	        //each individual parameter 
	        IProfileParameter[] profileParameters = newTransformRequests[x].getParameters();
	        // Separate counters map parameter i to the n-th input control of its own type, because
	        // input controls are numbered per type. Example: parameters [text, range, text] read
	        // profileTextInput0, profileRangeInput0 and profileTextInput1, while their wrappers
	        // are transformparam0 to transformparam2.
	        int iText = 0;
	        int iList = 0;
	        int iRange = 0;
	        int iColor = 0;
	        int iTextBlock = 0;
	        int iListbox = 0;
	        //for this time initialize the array of validated controls.
	        m_validControls = new boolean [profileParameters.length];
	        // The validity array is reallocated for each request, so after the loop it reflects
	        // the last request's parameters. A failing row does not stop the loop, so every row
	        // still gets its flag.
	        for(int i=0; i<profileParameters.length; i++)
	        {
          	  	IProfileParameter param = profileParameters[i];
          	 	String pType = param.getParameterType();
          	 	//For each parameter get the value based on its type and update the parameter
          	 	// with content entered by the user.
          	 	if (pType.equals("list"))
	    	 	{
	    			// List, listbox and object parameters are always marked valid, and list values
	    			// are copied without checks.
	    			String value = (((DropDownList)getControl("profileDropdown" + iList, DropDownList.class))).getValue();
	    			param.setParameterValue(value);
	    			iList++;
	    			m_validControls[i] = true;
	    			((TransformationParameter)getControl("transformparam" + i,TransformationParameter.class)).setValidated(true);
	    	 	}
          	 	else if(pType.equals("listbox"))
          	 	{
          	 		ListBox control = (ListBox)getControl("profileListbox" + iListbox, ListBox.class) ;
          	 		String nonRenderElementName = control.getNonRenderElementName();
          	 		// The selection is read from the raw request parameters under the listbox's
          	 		// non-render element name. Items are trimmed and joined with ";", so [" a", "b
          	 		// "] becomes "a;b", and no selection stores null.
          	 		String[] selectedItems = control.getPageContext().getRequest().getParameterValues(nonRenderElementName);
          	 		String value = null; 
          	 		if(selectedItems != null)
          	 		{
          	 			StringBuffer selectedItemsBuffer = new StringBuffer();
          	 			for (int j=0; j<selectedItems.length; j++)
						{
          	 				String item = selectedItems[j].trim();
          	 				selectedItemsBuffer.append(item);
          	 				if(j<selectedItems.length-1)
          	 				{
          	 					selectedItemsBuffer.append(SEMICOLON_TOKEN);
          	 				}
						}
          	 			value = selectedItemsBuffer.toString();
          	 		}
          	 		param.setParameterValue(value); 
          	 		iListbox++;
          	 		m_validControls[i] = true;
        			((TransformationParameter)getControl("transformparam" + i,TransformationParameter.class)).setValidated(true);
          	 	}
          	 	else if(pType.equals("object"))
          	 	{
            		// Object parameters keep whatever content setContentObject attached; nothing
            		// is read from a control.
            		m_validControls[i] = true;
            		((TransformationParameter)getControl("transformparam" + i,TransformationParameter.class)).setValidated(true);
          	 	}
	    		else if (pType.equals("text-block"))
	    		{
	    			String value = ((TextArea)getControl("profileTextBlockInput" + iTextBlock, TextArea.class)).getValue();
	    			//Control and profile parameter of this text area.
	    			TransformationParameter paramControl = (TransformationParameter)getControl("transformparam" + i,TransformationParameter.class);
                
	    			// A required value counts as missing only when its control is visible and the
	    			// text is null or blank. A missing value is not written, so the parameter
	    			// keeps its earlier value.
	    			if (param.isRequired() && paramControl.isVisible() && (value == null || value.trim().length() == 0))
	    	     	{
	    				valid = false;
	    				m_validControls[i] = false;
	    				paramControl.setValidated(false);
	    	     	}
	    	     	else
	    	     	{   
	    	        	param.setParameterValue(value);
	    	        	paramControl.setValidated(true);
	    	        	m_validControls[i] = true;
	    	     	}
	    	     	iTextBlock++;
	    	 	}
	    	 	else if (pType.equals("color-picker"))
	    	 	{
	    	    
	    	 		// validateTextInput runs only for required, visible parameters. It receives
	    	 		// the per-type counter so that it reads the same profileColorInput control.
	    	 		// Optional or hidden values are copied without a range check. On success, the
	    	 		// control value is read again and overwrites whatever validateTextInput
	    	 		// stored.
	    	 		if (param.isRequired() && getControl("transformparam" + i,TransformationParameter.class).isVisible() && !validateTextInput(param, iColor) )
	    	    	{
	    	        	valid = false;
	    	        	m_validControls[i] = false;
	    	        	((TransformationParameter)getControl("transformparam" + i,TransformationParameter.class)).setValidated(false);
	    	    	}
	    	    	else
	    	    	{
	    	        	String value = ((ColorPicker)getControl("profileColorInput" + iColor, ColorPicker.class)).getColorValue();
	    	        	param.setParameterValue(value);
	    	        	m_validControls[i] = true;
	    	        	((TransformationParameter)getControl("transformparam" + i,TransformationParameter.class)).setValidated(true);
	    	    	}
	    	    	iColor++;
	    	 	}
	    		else if (pType.equals("range"))
	    		{
	    			// Ranges follow the color-picker flow, with iRange selecting the
	    			// profileRangeInput control that validateTextInput also reads.
	    			if (param.isRequired() && getControl("transformparam" + i,TransformationParameter.class).isVisible() && !validateTextInput(param, iRange) )
	    			{
	    				valid = false;
	    				m_validControls[i] = false;
	    				((TransformationParameter)getControl("transformparam" + i,TransformationParameter.class)).setValidated(false);
	    			}
	    			else
	    			{
	    				String value = ((Text)getControl("profileRangeInput" + iRange, Text.class)).getValue();
	    				param.setParameterValue(value);
	    				m_validControls[i] = true;
	    				((TransformationParameter)getControl("transformparam" + i,TransformationParameter.class)).setValidated(true);
	    			}
	    			iRange++;
	    		}
	    		else // PARAMETER_TYPE_TEXT
	    		{
	    			// Every type not matched above is treated as plain text.
	    			String value = ((Text)getControl("profileTextInput" + iText, Text.class)).getValue();
	                TransformationParameter paramControl = (TransformationParameter)getControl("transformparam" + i,TransformationParameter.class);
                
	    			if (param.isRequired() && paramControl.isVisible() && (value == null || value.trim().length() == 0))
	    	     	{
	    				valid = false;
	    				m_validControls[i] = false;
	    				paramControl.setValidated(false);
	    	     	}
	    	     	else
	    	     	{
	    	        	param.setParameterValue(value);
	    	        	m_validControls[i] = true;
	    	        	paramControl.setValidated(true);
	    	     	}
	    	     	iText++;
	    		}
	        }
		}
    	// False if the format output or any required, visible parameter of any request failed.
    	return valid;
    }

    
    /**
     * Get transform requests with updated parameters and other attributes
     */
    public ITransformRequest[] getTransformRequest() {
    	// Delegates to the container; this component keeps no request array of its own.
    	return (((TransformationContainer)getContainer()).getTransformRequest());
    }
    
    /** Validates the format output drop down list control (format output selection).
     */
    protected boolean validateFormatOutput()
    {
        // Only the empty string counts as no selection, which is the value of the prompt option
        // added by setControls. The error label is shown or hidden to match the result of each
        // call.
        boolean valid = true;
        
    	if (((DropDownList)getControl(FORMAT_OUTPUT_CONTROL_NAME, DropDownList.class)).getValue().equals(""))
    	{
    		valid = false;
    		getControl(FORMAT_OUTPUT_ERR_CONTROL_NAME, Label.class).setVisible(true);
    	} else
    	{
    		getControl(FORMAT_OUTPUT_ERR_CONTROL_NAME, Label.class).setVisible(false);
    	}
    	
        return valid;
    }
    
     
    
    /**
     * 
     * @param param
     * @param nameCount - the number of this parameter to the page. For example:
     *                    if the parameter is the fourth range parameter, nameCount is 3;
     *                    if the parameter is the ninth range parameter, nameCount is 8.
     * @return true if the entered value is within the parameter range
     * @throws DfException
     */
    protected boolean validateTextInput(IProfileParameter param, int nameCount)
        throws DfException
    {
        // A null or empty type raises an exception rather than failing the check, and "text"
        // always passes.
        String paramType = param.getParameterType();
        boolean valid = true;
        if (paramType == null || paramType.length() == 0){
            throw new DfException("Parameter type can't be empty");        
        }
        if (paramType.equals("text"))
        {
            return true;
        }

        String controlName;
        
        // Any type other than "range" is treated as a color picker and reads
        // profileColorInput<nameCount>.
        if (paramType.equals("range"))
        {
            controlName = "profileRangeInput";
        } else
        {
            controlName = "profileColorInput";
        }
        
        Text  input = null;
        ColorPicker inputC = null;

        if (paramType.equals("range"))
        {
            input = (Text)getControl(controlName   + nameCount, Text.class);
        } else
        {
            inputC = (ColorPicker)getControl(controlName   + nameCount, ColorPicker.class);
        }

        String value;
        
        // input stays null exactly when the color-picker branch ran.
        if (input == null)
        {
            value = inputC.getColorValue();
        } else
        {
            value = input.getValue();
        }

        // The raw value is stored before checking, so an invalid entry stays on the parameter
        // unless a later branch replaces it.
        param.setParameterValue(value);
        if (value == null || value.equals(""))
        {
            valid = false;
        } else {
            // Both bounds are inclusive. A data type not listed below leaves valid true.
            String dataType = param.getParameterDataType();
            String minIndicator = param.getRange().getMinValue();
            String maxIndicator = param.getRange().getMaxValue();
            int value1, value2, value3;
            float value1F, value2F, value3F;
            
            if (dataType.equals("string"))
            {
                // Strings are compared lexicographically by compareTo. With bounds "a" and "m",
                // "hello" passes and "z" fails.
                int compareResult1 = value.compareTo(minIndicator);
                int compareResult2 = value.compareTo(maxIndicator);
                valid = (compareResult1 >= 0) && (compareResult2<=0); 
            } else if (dataType.equals("integer"))
            {
                try
                {
                    // A leading "+" is stripped from the value and from both bounds before
                    // parsing, and any parse failure makes the value invalid. Example: "+5" with
                    // bounds "1" and "10" passes.
                    if (value.startsWith("+"))
                    {
                        value = value.substring(1);
                    }
                    value1 = Integer.parseInt(value);
                    if (minIndicator.startsWith("+"))
                    {
                        minIndicator = minIndicator.substring(1);
                    }
                    if (maxIndicator.startsWith("+"))
                    {
                        maxIndicator = maxIndicator.substring(1);
                    }
                    value2 = Integer.parseInt(minIndicator);
                    value3 = Integer.parseInt(maxIndicator);
                    valid = (value1 >= value2) && (value1 <= value3);
                }catch (Exception e)
                {
                    valid = false;
                }
            }
            else if (dataType.equals("float"))
            {
                try
                {
                    if (minIndicator.startsWith("+"))
                    {
                        minIndicator = minIndicator.substring(1);
                    }
                    if (maxIndicator.startsWith("+"))
                    {
                        maxIndicator = maxIndicator.substring(1);
                    }
                    //Replace blanks with unbreakable spaces to make them inseparable for the parser
                    minIndicator = minIndicator.trim().replace(' ', (char)160);
                    // Spaces become char 160 so they can match a locale whose grouping separator
                    // is that character. With a German locale, "1,5" parses as 1.5 and passes
                    // bounds "0,5" and "2".
                    maxIndicator = maxIndicator.trim().replace(' ', (char)160);
                    value = value.trim().replace(' ', (char)160);
                    //Get locale-specific number format
                    NumberFormat floatFormat = NumberFormat.getInstance(LocaleService.getLocale());
                    
                    value1F = floatFormat.parse(value).floatValue();
                    value2F = floatFormat.parse(minIndicator).floatValue();
                    value3F = floatFormat.parse(maxIndicator).floatValue();
                    valid = (value1F >= value2F) && (value1F <= value3F);
                }catch (Exception e)
                {
                    // On a parse failure the stored value is cleared to "" and the check fails.
                    param.setParameterValue("");
                    valid = false;
                }
            }
            else if (dataType.equals("hex"))
            {
                // Hex values need a leading "#". The first character of each bound is dropped
                // without being checked, and the rest is compared as a base-16 integer. Example:
                // "#FF0000" is 16711680, which lies within bounds "#000000" to "#FFFFFF" (0 to
                // 16777215).
                if (!value.startsWith("#"))
                {
                    valid = false;
                } else
                {
                    try
                    {
                        String red = value.substring(1);
                        int redCMin = Integer.parseInt(minIndicator.substring(1), 16);
                        int redCMax = Integer.parseInt(maxIndicator.substring(1), 16);
                        int redCValue = Integer.parseInt(red, 16);
                        valid = (redCValue >= redCMin) && (redCValue <= redCMax);
                    }catch (Exception e)
                    {
                        valid = false;
                    }
                }
                
            }
        }
        // Only a null or empty entry can be rescued: a non-null default is stored and counts as
        // valid. An out-of-range entry stays invalid.
        if (!valid)
        {
            if (value == null || value.equals(""))
            {
                String defaultValue = param.getParameterDefaultValue();
                if (defaultValue != null)
                {
                    param.setParameterValue(defaultValue);
                    valid = true;
                }
                
            }
        }
        return valid;
    }

    /**
    *
    * @return boolean value.
    */
    public boolean isValidControl(int row)
    {
    	//By default it is valid.
    	if((m_validControls == null)||(row >= m_validControls.length))
    		return true;
    	else
    		return(m_validControls[row]);
    }

    /**
     *
     * @param control
     * @param e
     * @throws DfException
     */
    public void onTextControlChange(Control control, ArgumentList e) throws DfException
    {
        // All control values are synced first, then a numeric change scales the related parameter.
        // Non-numeric input or a non-numeric index leaves the related parameter alone. The
        // defaults are parsed outside the try, so both must be integers.
        onRelatedControlChange(control, e);
        String stringPIndex = e.get("profileParamIndex");
        String inputText =  ((Text)control).getValue();
        int newValue, pIndex;
        
        try{
            newValue = Integer.parseInt(inputText);
            pIndex = Integer.parseInt(stringPIndex);
        }catch (java.lang.NumberFormatException nfe)
        {
            //Do not change the related parameter.
            return;
        }
        // The parameter and its related parameter come from the first request only.
        IProfileParameter param = ((TransformationContainer)getContainer()).getTransformRequest()[0].getParameters()[pIndex];
        IProfileParameter relatedParam = param.getRelatedProfileParameter();
        int value1 = Integer.parseInt(param.getParameterDefaultValue());
        int value2 = Integer.parseInt(relatedParam.getParameterDefaultValue());
        // Integer arithmetic multiplies before dividing and truncates. Example: defaults 800 and
        // 600 with a new value of 401 give 401*600/800 = 300.
        int result = newValue * value2/value1;
        String newValueStr = new Integer(result).toString();
        relatedParam.setParameterValue(newValueStr);
    }

    /**
     *
     * @param control
     * @param e
     * @throws DfException
     */
    public void onRelatedControlChange(Control control, ArgumentList e) throws DfException
    {
    	// The flags are cleared because the values below are copied without validation, so no row
    	// should show a stale failure.
    	m_validControls = null;
        //Initialize the format output error message label to hidden state.
    	getControl(FORMAT_OUTPUT_ERR_CONTROL_NAME, Label.class).setVisible(false);
        ITransformRequest[] requests = ((TransformationContainer)getContainer()).getTransformRequest();
        for(int x=0;x<requests.length;x++)
        {
	    	IProfileParameter[] profileParameters = requests[x].getParameters();
	        int iText = 0;
	        int iList = 0;
	        int iRange = 0;
	        int iColor = 0;
	        int iTextBlock = 0;
	        int iListbox = 0;
	    	 // The per-type counters advance exactly as in validateControls, so the same input
	    	 // controls line up with the same parameters.
	    	 for(int i=0; i<profileParameters.length; i++)
	    	 {
	    		IProfileParameter param = profileParameters[i];
	    	 	String pType = param.getParameterType();
	    	 	if (pType.equals("list"))
		    	{
		    		String value = (((DropDownList)getControl("profileDropdown" + iList, DropDownList.class))).getValue();
		    		param.setParameterValue(value);
		    		iList++;
		    	}
	    		else if(pType.equals("listbox"))
         	 	{
         	 		ListBox listBoxControl = (ListBox)getControl("profileListbox" + iListbox, ListBox.class) ;
         	 		String nonRenderElementName = listBoxControl.getNonRenderElementName();
         	 		String[] selectedItems = listBoxControl.getPageContext().getRequest().getParameterValues(nonRenderElementName);
         	 		String value = null; 
         	 		if(selectedItems != null)
         	 		{
         	 			StringBuffer selectedItemsBuffer = new StringBuffer();
         	 			for (int j=0; j<selectedItems.length; j++)
						{
         	 				String item = selectedItems[j].trim();
         	 				selectedItemsBuffer.append(item);
         	 				if(j<selectedItems.length-1)
         	 				{
         	 					selectedItemsBuffer.append(SEMICOLON_TOKEN);
         	 				}
						}
         	 			value = selectedItemsBuffer.toString();
         	 		}
         	 		param.setParameterValue(value); 
         	 		iListbox++;
         	 	}
	    	 	else if (pType.equals("object"))
          	 {
	    	 		// Object parameters have no input control, so none of the counters advance for
	    	 		// them.
	    	 		continue;
          	 }
		    	 else if (pType.equals("text-block"))
		    	 {
		    		 	String value = ((TextArea)getControl("profileTextBlockInput" + iTextBlock, TextArea.class)).getValue();
		    		 	param.setParameterValue(value);
		    		 	iTextBlock++;
		    	 }
		    	 else if (pType.equals("color-picker"))
		    	 {
	    	    
		    	        String value = ((ColorPicker)getControl("profileColorInput" + iColor, ColorPicker.class)).getColorValue();
		    	        param.setParameterValue(value);
		        		iColor++;
		    	 }
		    	 else if (pType.equals("range"))
		    	 {
		    		 	String value = ((Text)getControl("profileRangeInput" + iRange, Text.class)).getValue();
		    		 	param.setParameterValue(value);
		    		 	iRange++;
		    	 }
		    	 else // PARAMETER_TYPE_TEXT
		    	 {
		    		 	String value = ((Text)getControl("profileTextInput" + iText, Text.class)).getValue();
		    		 	param.setParameterValue(value);
		    		 	iText++;
		    	 }
	             
	    		}
	    	 	// The result set is rebuilt inside the request loop, and each pass replaces the
	    	 	// grid's data, so the last request decides the rows.
	    	 	String[] parNames = {"profileId", "parameterIndex"};
	            TableResultSet rs = new TableResultSet(parNames);
	            String profileId = ((TransformationContainer)getContainer()).getProfileId();
	        	 for(int i=0; i<profileParameters.length; i++)
	        	 {
	        		 String pValues[] = new String[2];
	        		 TransformationParameter paramControl = (TransformationParameter)getControl("transformparam" + i,TransformationParameter.class);
	        	 
	        		 // Related controls get setRelatedControl before the visibility check decides
	        		 // their row.
	        		 if (paramControl.isRelatedControl())
	        		 {
		                paramControl.setRelatedControl();
	        		 }
	                 if(paramControl.isVisible())
                     {
		                	 pValues[0] = profileId;
		                	 pValues[1] = new Integer(i).toString();
		                	 rs.add(pValues);
                     }
	        	 }
	        	 Datagrid parametersGrid = (Datagrid)getControl(PARAMETERS_GRID_NAME, Datagrid.class);
	             parametersGrid.getDataProvider().setScrollableResultSet(rs);
	    	 }
     }
     public void onContentObject(Link control, ArgumentList e)
     {
         // The index is kept in a field because the return listener runs later, and
         // setContentObject reads it then.
         m_contentObjectIndex = e.get("contentObjectIndex");
         ArgumentList args = new ArgumentList();
         args.add("component", "dmr_contentlocator");
         args.add("flatlist", "false");
         args.add("contentObjectIndex",m_contentObjectIndex);
         setComponentNested("dmr_contentlocatorcontainer", args, getContext(), new IReturnListener() {
             // Applies the content selected in the locator to the object parameter.
             public void onReturn(Form fo, Map context)
             {
                 if (context != null)
                 {
                     // Only the first selected locator row is used.
                     LocatorItemResultSet rs = (LocatorItemResultSet)context.get("_locator_sel");
                     if (rs != null && rs.first())
                     {
                         String pageModifier = null;
                         String pageId = null;
                         String objectId = null;
                        String selectedNodeFormat = null;
                        objectId = (String)rs.getObject("r_object_id");
                        boolean isDmrContentSelected = false;
                        // If the type lookup throws, the exception is dropped and the object is
                        // treated like a folder, so the format, page and modifier stay null.
                        try{
                        	//Check if selected node is dmr_content or a folder object
                        	IDfPersistentObject persistentObject = getDfSession().getObject(new DfId(objectId));
                        	if(persistentObject.getType().getName().equals("dmr_content"))
                        	{
                        		isDmrContentSelected = true;
                        	}
                        }
                        catch(DfException e)
                        {
                        }
                        // Format, page and page modifier columns are read only for content rows.
                        if(isDmrContentSelected)
                        {
                        	selectedNodeFormat = (String)rs.getObject("full_format");
                        	pageId = (String)rs.getObject("page");
                        	pageModifier = (String)rs.getObject("page_modifier");
                        }
                     
                         if (objectId != null)
                         {
                             try
                             {
								setContentObject(objectId,selectedNodeFormat,pageId,pageModifier,isDmrContentSelected);
							}
							catch (DfException e)
							{
								// The checked exception is wrapped because onReturn declares none.
								throw new WrapperRuntimeException(e);
							}
                         }
                     }
                 }
             }
         });
     }
    
    //Getters for controls properties.
    public String getTextAreaNumRows()
    {
        // These getters return the raw configured strings stored by onInit, which are null before
        // it runs.
        return m_textAreaNumRows;
    }

    public String getColorPickerNumRows()
    {
        return m_colorPickerNumRows;
    }

    public String getTextAreaNumCols()
    {
        return m_textAreaNumCols;
    }

    public String getThumbHeight()
    {
        return m_thumbHeight;
    }

    public String getThumbWidth()
    {
        return m_thumbWidth;
    }

    public String getListBoxSize()
    {
        return m_listBoxSize;
    }

    /**
     * Sets the Image Content, Page, PageModifier in the parameter
     * of type object 'content_object' for profiles that need
     * the content object to actually do the transformation.
     */
    protected void setContentObject(String objectId,String selectedNodeFormat,String pageId,String pageModifier,boolean isDmrContentSelected)
    	throws DfException
    {
    	ITransformRequest[] requests = ((TransformationContainer)getContainer()).getTransformRequest();
    	String contentObjectId = objectId;
    	IDfCollection collection = null;
    	// A non-integer index throws NumberFormatException before any query runs.
    	int contentObjectIndex = Integer.parseInt(m_contentObjectIndex);
    	try
    	{
    		//Selected node is a folder object and not dmr_content
    		//Set default values.
    		if(!isDmrContentSelected)
    		{
    			//For a folder node, even though the folder id will be selected,
    			//set the other attributes as empty.
    			selectedNodeFormat = "";
    			pageModifier = "";
    			pageId = "";
    			//fall through to setting the parameters.
    		}
    		else
    		{
            int pageNumber;
            try
            {
                // A non-numeric page becomes a DfException, which the outer catch rethrows with
                // its message.
                pageNumber = Integer.parseInt(pageId);
            }
            catch (NumberFormatException nfe)
            {
                throw new DfException("Invalid content page: " + pageId);
            }
            // Values are quoted with quoteDqlString inside single quotes, and the page goes in as
            // the parsed integer. The query finds the parent of the selected content in the chosen
            // format, page and modifier, excluding "jpeg_story".
            String DQL = "select distinct parent_id from dmr_content where r_object_id='" + quoteDqlString(objectId);
            DQL = DQL + "' and any i_full_format='" + quoteDqlString(selectedNodeFormat);
            DQL = DQL + "' and any page=" + pageNumber;
            DQL = DQL + " and any page_modifier='" + quoteDqlString(pageModifier);
            DQL = DQL + "' AND NOT full_format = 'jpeg_story'";
            IDfQuery query = new DfQuery();
            query.setDQL(DQL);
            collection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            // The first non-null parent_id replaces the selected id. With no match, the selected
            // id itself is used.
            while(collection.next())
            {
                objectId = collection.getString("parent_id");
                if(objectId != null)
                {
                    contentObjectId = objectId;
                    break;
                }
            }
    		}
    	}catch (DfException ex)
    	{
    		// Only the message is carried over; the caught exception is not attached as a cause.
    		throw new DfException(ex.getMessage());
    	}
    	finally
    	{
    		try
    		{
    			if (collection != null)
    			{
    				// The collection is closed on every path, and a failure while closing is
    				// ignored so that it does not replace the outcome above.
    				collection.close();
    			}
    		}
    		catch (DfException e)
    		{
    		}
    	}
    	// currentParamIndex counts object parameters across all requests in order and is compared
    	// with the clicked link's index.
    	int currentParamIndex = 0;
    	ICTSService ctsService = (ICTSService) DfClient.getLocalClient().newService(
                ICTSService.class.getName(), SessionManagerHttpBinding.getSessionManager());
    	for(int x=0;x<requests.length;x++)
        { 
    		IProfileParameter[] profileParameters = requests[x].getParameters();
    		for(int j=0; j<profileParameters.length; j++)
    		{
    			IProfileParameter param = profileParameters[j];
    			String pType = param.getParameterType();
    			if(pType.equals("object"))
    			{
    				// break skips the increment, so after a match each later request also matches
    				// its next object parameter. Example: three requests, each with one object
    				// parameter, and index 1: request 0 moves the counter to 1, then requests 1
    				// and 2 both match.
    				if(contentObjectId != null && contentObjectIndex == currentParamIndex)
    				{
    					// Five named attributes describe the content. The file path is always
    					// empty, and for a folder selection the format, modifier and page are
    					// empty strings.
    					IParameterContentAttribute[] attributesArray = new IParameterContentAttribute[5];
    					attributesArray[0] = ctsService.getNewParameterContentAttribute("ContentObjectId","doc_token_contentObjectId",contentObjectId);
    					attributesArray[1] = ctsService.getNewParameterContentAttribute("ContentFormat","doc_token_contentFormat",selectedNodeFormat);
    					attributesArray[2] = ctsService.getNewParameterContentAttribute("ContentPageModifier","doc_token_contentPageModifier",pageModifier);
    					attributesArray[3] = ctsService.getNewParameterContentAttribute("ContentPage","doc_token_contentPage",pageId);
    					attributesArray[4] = ctsService.getNewParameterContentAttribute("ContentFilePath","doc_token_contentFilePath","");
    					IParameterContent[] paramContentArray = new IParameterContent[1];
    					paramContentArray[0] = ctsService.getNewParameterContent(attributesArray);
    					param.setContentObjects(paramContentArray);
    					break;
    				}
    				currentParamIndex++;
    			}
    		}
    	}
    }
    private static String quoteDqlString(String value)
    {
        // String.valueOf turns null into "null". Each apostrophe is doubled, so it's becomes it''s
        // inside a quoted DQL literal.
        String str = String.valueOf(value);
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            buf.append(c);
            if (c == '\'')
            {
                buf.append('\'');
            }
        }
        return buf.toString();
    }

    private boolean formatExists(Vector v, String format)
    {
    	// A null or empty vector has no match. Otherwise the scan is linear, and null target
    	// formats are skipped.
    	if(v == null || v.size() == 0)
    	{
    		return false;
    	}
    	IProfileFormat f;
    	for(int i=0;i<v.size();++i)
    	{
    		f = (IProfileFormat)v.get(i);
    		String fStr = f.getTargetFormat();
    		if(fStr != null)
    		{
    			if(fStr.equals(format))
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }
}
