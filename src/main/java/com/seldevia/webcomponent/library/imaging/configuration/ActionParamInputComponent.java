package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamInputType;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;

/**   
 * <b>Title:</b> com.seldevia.webcomponent.library.imaging.configuration.ActionParamInputComponent.java<br>
 * <b>Description:</b><br>
 * This class implements the parameter input component.  This component is 
 * used to supply, ignore, or request selection of parameter values during
 * imaging runtime.
 * 
 *
 */
public class ActionParamInputComponent extends SelectionMethodComponent 
{
	/** Whether we are editing an existing mapping or creating a new one. */
	protected boolean 			m_edit;
	
	/** The input type of this mapping. */
	protected ParamInputType 	m_inputType = ParamInputType.IGNORE;
	
	/** The supplied value. */
	protected String 			m_suppliedValue;
	
	/** The supplied radio button. */
	public static final String CTRL_RADIO_SUPPLIED       = "btnSupplied";
	
	/** The supplied text control. */
	public static final String CTRL_TEXT_SUPPLIED_VALUE  = "txtSupplied";
		
	/** The request radio button. */
	public static final String CTRL_RADIO_REQUEST        = "btnRequest";
		
	/** The ignore radio button. */
	public static final String CTRL_RADIO_IGNORE         = "btnIgnore";
		
	/** The message for the suppplied value radio button. */
	public static final String MSG_SUPPLY_VALUE          = "MSG_SUPPLY_VALUE";
			
	/** The message for the request value radio button. */
	public static final String MSG_REQUEST_VALUE         = "MSG_REQUEST_VALUE";
			
	/** The message for the ignore value radio button. */
	public static final String MSG_IGNORE_VALUE          = "MSG_IGNORE_VALUE";
			
	/** The supplied value return value. */
	public static final String SUPPLIED_VALUE_ARG_NAME   = "__suppliedValue";
			
	/** The parameter input type return value. */
	public static final String PARAM_INPUT_TYPE_ARG_NAME = "__paramInputType";
			
	/** The ignore value. */
	private static final String IGNORE_VALUE		     = "$IGNORE$";
	
	/** The request value. */
	private static final String REQUEST_VALUE		     = "$REQUEST$";
	
	/**
	 * Constructor.
	 */
	public ActionParamInputComponent()
	{
		super();
	}

	/**
	 * This function is called during the initialization of this component.
	 * 
	 * @param args
	 *            The arguments passed to this component.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		// A non-empty incoming value means an existing mapping is being edited; null or empty
		// starts a new one with the IGNORE default.
		if ( m_value != null && m_value.length() > 0 )
			m_edit = true;
		
		initControls();
	}
	
	/**
	 * Initializes the control state in the parameter input component.
	 */
	protected void initControls()
	{
		if ( m_edit )
		{
			// The stored value encodes the input type: the REQUEST and IGNORE markers map to their
			// types, and any other text is treated as a supplied literal value.
			if ( m_value.equals(REQUEST_VALUE) )
				m_inputType = ParamInputType.REQUEST;
			else if ( m_value.equals(IGNORE_VALUE) )
				m_inputType = ParamInputType.IGNORE;
			else
			{
				m_inputType    = ParamInputType.SUPPLIED;
				m_suppliedValue = m_value;
			}
		}
		
		Radio               btn = null;
		// The text box is enabled only for SUPPLIED, so it can't be edited while request or ignore
		// is chosen.
		Text                txt = (Text)getControl(CTRL_TEXT_SUPPLIED_VALUE,Text.class);
		
		switch ( m_inputType )
		{
			case SUPPLIED:
				btn = (Radio)getControl(CTRL_RADIO_SUPPLIED,Radio.class);
				btn.setValue(true);
				txt.setEnabled(true);
				txt.setValue(m_suppliedValue);
				break;
			case REQUEST:
				btn = (Radio)getControl(CTRL_RADIO_REQUEST,Radio.class);
				btn.setValue(true);
				txt.setEnabled(false);
				break;
			// IGNORE and any other input type fall through to the ignore radio button.
			default:
				btn = (Radio)getControl(CTRL_RADIO_IGNORE,Radio.class);
				btn.setValue(true);
				txt.setEnabled(false);
				break;
		}
	}
	
	/**
	 * Commits the changes in this component by verifying that a supplied value
	 * is set if that type is selected.
	 */
	public boolean onCommitChanges()
	{
		boolean valid = true;
		
		// The input type is read again from the radio buttons, so the choice made on the page wins
		// over the one loaded in initControls.
		m_inputType = getInputType();
		
		if ( m_inputType == ParamInputType.SUPPLIED )
		{
			Text txt = (Text)getControl(CTRL_TEXT_SUPPLIED_VALUE,Text.class);
			
			m_suppliedValue = txt.getValue();
			
			// A SUPPLIED type with a null or empty text fails the commit, but the return values
			// are still set.
			if ( m_suppliedValue == null || m_suppliedValue.length() == 0 )
				valid = false;
			
			// The supplied value is returned only for the SUPPLIED type; other types return just
			// the type and the names.
			setReturnValue(SUPPLIED_VALUE_ARG_NAME,m_suppliedValue);
		}
		
		setReturnValue(PARAM_INPUT_TYPE_ARG_NAME,m_inputType);
		setReturnValue("paramName",m_paramName);
		setReturnValue("mapName",m_mapName);
		
		return valid;
	}
	
	/**
	 * Gets the parameter input type of this component.
	 * 
	 * @return The parameter input type. 
	 */
	protected ParamInputType getInputType()
	{
		// Radio buttons are checked in order, and IGNORE is the result when neither supplied nor
		// request is selected.
		if ( getRadioControlValue(CTRL_RADIO_SUPPLIED) )
			return ParamInputType.SUPPLIED;
		if ( getRadioControlValue(CTRL_RADIO_REQUEST) )
			return ParamInputType.REQUEST;
		
		return ParamInputType.IGNORE;
	}
	
	/**
     * Gets the state of the specified radio control.
     * 
     * @param controlName
     *            The name of the radio control.
     * @return True if the radio control is selected, false otherwise.
     */
    protected boolean getRadioControlValue(String controlName)
    {
        Radio btn = (Radio) getControl(controlName, Radio.class);
        boolean value = btn.getValue();
        return value;
    }	
}
