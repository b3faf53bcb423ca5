/*
 * Maps a boolean preference onto a checkbox. initialize sets the checkbox from the stored boolean,
 * or else from the configured default, which must parse as a boolean. It also disables the
 * checkbox when the disabled attribute is true. savePreference writes the checkbox state back
 * under the preference key. isSelectionValid only checks that a checkbox value can be read, and no
 * validators are produced for this type.
 */
package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.CheckboxTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.IPreferenceData;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;

/**
 * Class SimpleBooleanHandler
 * Handles boolean preferences shown as a checkbox.
 */

public class SimpleBooleanHandler implements IPreferenceTypeHandler, IPreferenceData
{

	public SimpleBooleanHandler()
	{
	}

	public void initialize(Preference preference, IConfigElement preferenceConfig, EnvironmentConfigScope configScope)
	{
		// Config default, read only when nothing has been stored under the key.
		IConfigElement valueElement = PreferenceUtil.getValueElement(preference.getPreferenceId(), preference.getComponentId(),
																	 preference.getComponentContext(), preferenceConfig, configScope);

		boolean isDisabled = false;
		Boolean tmpDisabled = preferenceConfig.getAttributeValueAsBoolean("disabled");
		// Only an explicit true disables the checkbox; a missing attribute gives null and leaves
		// it enabled.
		if (tmpDisabled != null && tmpDisabled.booleanValue() == true)
			isDisabled = true;

		try
		{
			IPreference prefctr = EnvironmentService.getEnvironment().getPreferenceContract();

			// The checkbox is found by the preference id followed by _ctlValue.
			Checkbox ctlCheckbox = (Checkbox)preference.getForm().getControl(
				Preference.getControlName(preference.getPreferenceId(), "_ctlValue"), Checkbox.class);
			if (isDisabled)
				ctlCheckbox.setEnabled(false);

			Boolean b_chosen_elem = prefctr.lookupBoolean(preference.getPreferenceKey(), configScope);

			// The stored value takes precedence. If there is neither a stored value nor a default
			// element, the checkbox keeps whatever state it already had.
			if (b_chosen_elem != null)
			{
				ctlCheckbox.setValue(b_chosen_elem);
			}
			else if (valueElement != null)
			{
				Boolean eleBoolean = valueElement.getValueAsBoolean();
				// A default whose text does not parse as a boolean yields null. It is reported as
				// a boolean format error instead of being treated as false.
				if (eleBoolean == null)
				{
					throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_BOOLEANFORMAT_ERROR",
						new String[]{preference.getPreferenceId(), preference.getComponentId(), "boolean"},
						LocaleService.getLocale()));
				}
				ctlCheckbox.setValue(eleBoolean.booleanValue());
			}

		}
		catch (EnvironmentPreferenceException e)
		{
			// Read failures from the preference store are rethrown unchecked with the id, the
			// component and the original message.
			throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_PREFREAD_ERROR",
				new String[]{preference.getPreferenceId(), preference.getComponentId(), e.getMessage()},
				LocaleService.getLocale()));
		}
	}

	/**
	 * @param preference (in) Preference to be written for changes made to its tags.
	 * @param configScope (in) EnvironmentConfigScope after which to save the User Changes. 
	 * @throws EnvironmentPreferenceException Exception thrown in case of saving problems.	 
	 */
	public void savePreference(Preference preference, EnvironmentConfigScope configScope)
	throws EnvironmentPreferenceException
	{	 	
	    IPreference prefctr = EnvironmentService.getEnvironment().getPreferenceContract();	    
	    // Null when the preference has no value control, and it is passed to writeBoolean as is.
	    Boolean value = getValueControlBooleanValue(preference);
	    prefctr.writeBoolean(preference.getPreferenceKey(), value, configScope);
	}

	/**
	 * @param preference
	 * @param cChoice
	 * @return boolean
	 */	
	public boolean isSelectionValid(Preference preference, IConfigElement cChoice)
	{
		boolean isValid = false;

		// Any readable checkbox state, true or false, counts as valid. cChoice is not consulted.
		if (preference.getPreferenceId() != null)
		{
			Boolean value = getValueControlBooleanValue(preference);
			if (value != null)
			{
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Instantiates the control tag.
	 * @return com.seldevia.web.form.ControlTag
	 */
	public ControlTag instantiateTag()
	{
		return new CheckboxTag();
	}

	/**
	 * Gets the associated validator controls.
	 * @param pref
	 * @param pConstraints
	 * @return java.util.ArrayList
	 */
	public ArrayList getValidatorControls(Preference pref, IConfigElement pConstraints)
	{
		// Returns an empty list, so no validators are built for this preference type.
		ArrayList validatorArray = new ArrayList();
		return validatorArray;

	}

	/**
	 * Gets the associated validator tag.
	 * @param bVal
	 * @return com.seldevia.web.form.ControlTag
	 */
	public ControlTag instantiateValidatorTag(BaseValidator bVal)
	{
		// Returns null, matching the empty validator list from getValidatorControls.
		return null;
	}    

	/**
	 * @param preference
	 * @return Boolean
	 */	
	private Boolean getValueControlBooleanValue(Preference preference)
	{
	    Boolean returnValue = null;

	    Control currentControl = preference.getValueControl();

	    if( currentControl != null )
	    {
	        // The cast assumes the value control is a Checkbox; any other control type raises
	        // ClassCastException.
	        returnValue = ((Checkbox)currentControl).getValue();
	    }

	    return returnValue;
	}	
}
