package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.PasswordTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.IPreferenceData;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;

/**
 * This class supports the Password Preference handling.
 */
public class PasswordStringHandler implements IPreferenceTypeHandler, IPreferenceData
{

	public PasswordStringHandler()
	{
	}

	/**
	 * Fills the field with the stored string, else the configured default, else an empty string.
	 */
	public void initialize(Preference preference, IConfigElement preferenceConfig, EnvironmentConfigScope configScope)
	{
		IConfigElement valueElement = PreferenceUtil.getValueElement(preference.getPreferenceId(), preference.getComponentId(),
																	 preference.getComponentContext(), preferenceConfig, configScope);

		boolean isDisabled = false;
		Boolean tmpDisabled = preferenceConfig.getAttributeValueAsBoolean("disabled");
		if (tmpDisabled != null && tmpDisabled.booleanValue() == true)
			isDisabled = true;

		try
		{
			IPreference prefctr = EnvironmentService.getEnvironment().getPreferenceContract();

			Password ctlPassword = (Password)preference.getForm().getControl(
				Preference.getControlName(preference.getPreferenceId(), "_ctlValue"), Password.class);
			if (isDisabled)
				ctlPassword.setEnabled(false);
                        
			String strPasswordVal = null;

			strPasswordVal = prefctr.lookupString(preference.getPreferenceKey(), configScope);

			if (strPasswordVal != null)
			{
				ctlPassword.setValue(strPasswordVal);
			}
			else if (valueElement != null)
			{
				strPasswordVal = valueElement.getValue();
				ctlPassword.setValue(strPasswordVal);
			}
			else
				ctlPassword.setValue("");
		}
		catch (EnvironmentPreferenceException e)
		{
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
	    String value = getValueControlStringValue(preference);
	    // The field text is written unchecked; any non-null value is accepted by isSelectionValid.
	    prefctr.writeString(preference.getPreferenceKey(), value, configScope);
	}

	/**
	 * Checks the preference if its valid or not.
	 * @param preference
	 * @param cChoice
	 * @return boolean
	 */
	public boolean isSelectionValid(Preference preference, IConfigElement cChoice)
	{
		boolean bReturn = false;
		if (preference.getPreferenceId() != null)
		{
			String strValue = getValueControlStringValue(preference);
			if (strValue != null)
			{
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Instantiates the control tag.
	 * @return ControlTag
	 */
	public ControlTag instantiateTag()
	{
		return new PasswordTag();
	}

	/**
	 * Gets the associated validator controls.
	 * @param pref
	 * @param pConstraints
	 * @return ArrayList
	 */
	public ArrayList getValidatorControls(Preference pref, IConfigElement pConstraints)
	{
		ArrayList retarray = new ArrayList();
		return retarray;
	}

	/**
	 * Gets the associated validator tag.
	 * @param bVal
	 * @return ControlTag
	 */
	public ControlTag instantiateValidatorTag(BaseValidator bVal)
	{
		return null;
	}    

	/**
	 * @param preference
	 * @return String
	 */	
	private String getValueControlStringValue(Preference preference)
	{
	    String returnValue = null;

	    Control currentControl = preference.getValueControl();
	    
	    if( currentControl != null )
	    {
	        returnValue = ((Password)currentControl).getValue();
	    }
	    
	    return returnValue;
	}	
}
