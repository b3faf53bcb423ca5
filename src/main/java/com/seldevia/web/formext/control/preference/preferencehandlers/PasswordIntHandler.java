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
import com.seldevia.web.form.control.validator.BaseValidatorTag;
import com.seldevia.web.form.control.validator.CompareValidator;
import com.seldevia.web.form.control.validator.CompareValidatorTag;
import com.seldevia.web.form.control.validator.RegExpValidator;
import com.seldevia.web.form.control.validator.RegExpValidatorTag;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;

/**
 * This class provides the implementation for Password handling for Integer type preference.
 */

public class PasswordIntHandler extends AbstractIntTypeHandler
{

	public PasswordIntHandler()
	{
	}

	/**
	 * Checks the constraint configuration, then fills the field with the stored integer, else the
	 * configured default, else 0.
	 */
	public void initialize(Preference preference, IConfigElement preferenceConfig, EnvironmentConfigScope configScope)
	{
		IConfigElement valueElement = PreferenceUtil.getValueElement(preference.getPreferenceId(), preference.getComponentId(),
																	 preference.getComponentContext(), preferenceConfig, configScope);

		IConfigElement cChoice = preferenceConfig.getChildElement("constraints");

		boolean isDisabled = false;
		Boolean tmpDisabled = preferenceConfig.getAttributeValueAsBoolean("disabled");
		if (tmpDisabled != null && tmpDisabled.booleanValue() == true)
			isDisabled = true;

		// Constraints are optional; when present they are checked before any value is read.
		if (cChoice != null)
		{
			validateConstraints(cChoice, preference);
		}

		try
		{
			IPreference prefctr = EnvironmentService.getEnvironment().getPreferenceContract();

			Password ctlPassword = (Password)preference.getForm().getControl(
				Preference.getControlName(preference.getPreferenceId(), "_ctlValue"), Password.class);
			if (isDisabled)
				ctlPassword.setEnabled(false);
                        
			String strPasswordVal = null;

			Integer chosen_elem = prefctr.lookupInteger(preference.getPreferenceKey(), configScope);

			if (chosen_elem != null)
			{
				strPasswordVal = chosen_elem.toString();
				ctlPassword.setValue(strPasswordVal);
			}
			else if (valueElement != null)
			{
				// A value element that does not parse as an integer makes getValueAsInteger return
				// null here and fails with a NullPointerException rather than a formatted message.
				strPasswordVal = valueElement.getValueAsInteger().toString();
				ctlPassword.setValue(strPasswordVal);
			}
			else
				ctlPassword.setValue("0");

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
	    // Parses the field text; non-numeric text throws NumberFormatException out of this save.
	    Integer value = getValueControlIntegerValue(preference);
	    prefctr.writeInteger(preference.getPreferenceKey(), value, configScope);
	}

	/**
	 * @param preference (inout) The Preference whose state is to be ascertained.
	 * @param cChoice (in) The preference configuration element holding the constraints.
	 * @return false if the value specified is not an integer or is not within the allowed constraints.
	 */
	public boolean isSelectionValid(Preference preference, IConfigElement cChoice)
	{
		boolean bReturn = false;
		IConfigElement cConstraint = cChoice.getChildElement("constraints");
		if (preference.getPreferenceId() != null)
		{
			try
			{
				Integer value = getValueControlIntegerValue(preference);
				if (value != null)
				{
					bReturn = this.isIntInsideConstraints(preference, value, cConstraint);
				}
			}
			catch (NumberFormatException nfe)
			{
				bReturn = false;
			}

		}

		return bReturn;
	}

	/**
	 * Instantiates the control tag.
	 * @return com.seldevia.web.form.ControlTag
	 */
	public ControlTag instantiateTag()
	{
		return new PasswordTag();
	}

	/**
	 * Gets the associated validator controls.
	 * @param pref
	 * @param pConstraints
	 * @return java.util.ArrayList
	 */
	public ArrayList getValidatorControls(Preference pref, IConfigElement pConstraints)
	{
		ArrayList retarray = new ArrayList();
		IConfigElement ichoice = pConstraints.getChildElement("constraints");
		BaseValidator bValidator = getIntValidator(pref);
		retarray.add(bValidator);
		bValidator = getLowerEndValidator(pref, ichoice);
		if (bValidator != null)
			retarray.add(bValidator);
		bValidator = getUpperEndValidator(pref, ichoice);
		if (bValidator != null)
			retarray.add(bValidator);
		return retarray;
	}

	/**
	 * Gets the associated validator tag.
	 * @param bVal
	 * @return com.seldevia.web.form.ControlTag
	 */
	public ControlTag instantiateValidatorTag(BaseValidator bVal)
	{
		BaseValidatorTag baseTag = null;
		if (bVal instanceof RegExpValidator)
		{
			baseTag = new RegExpValidatorTag();
		}
		if (bVal instanceof CompareValidator)
		{
			baseTag = new CompareValidatorTag();
		}
		return baseTag;
	}

	/**
	 * @param preference
	 * @return Integer
	 */
	private Integer getValueControlIntegerValue(Preference preference)
	{
	    Integer reValue = null;

	    Control currentControl = preference.getValueControl();
	    if( currentControl != null )
	    {
	        Password numberField = (Password)currentControl;
		reValue = new Integer(numberField.getValue());
	    }

	    return reValue;
        }

}
