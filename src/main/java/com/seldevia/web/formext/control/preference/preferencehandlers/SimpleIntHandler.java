package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextTag;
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
 * This class provides the implementation for Text  handling for Integer type preference.
 */

public class SimpleIntHandler extends AbstractIntTypeHandler
{

	public SimpleIntHandler()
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

		if (cChoice != null)
		{
			validateConstraints(cChoice, preference);
		}

		try
		{
			IPreference prefctr = EnvironmentService.getEnvironment().getPreferenceContract();

			Text ctlText = (Text)preference.getForm().getControl(
				Preference.getControlName(preference.getPreferenceId(), "_ctlValue"), Text.class);
			if (isDisabled)
				ctlText.setEnabled(false);
                        
			String strTextVal = null;

			Integer chosen_elem = prefctr.lookupInteger(preference.getPreferenceKey(), configScope);

			if (chosen_elem != null)
			{
				strTextVal = chosen_elem.toString();
				ctlText.setValue(strTextVal);
			}
			else if (valueElement != null)
			{
				// A default that is not an integer makes getValueAsInteger return null here and
				// fails with a NullPointerException.
				strTextVal = valueElement.getValueAsInteger().toString();
				ctlText.setValue(strTextVal);
			}
			else
				ctlText.setValue("0");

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
	    // Non-numeric text throws NumberFormatException out of this save; isSelectionValid is
	    // where such text is caught.
	    Integer intvalue = getValueControlIntegerValue(preference);
	    prefctr.writeInteger(preference.getPreferenceKey(), intvalue, configScope);
	}

	/**
	 * @param preference (inout) The Preference whose state is to be ascertained.
	 * @param cChoice (in) The preference configuration element holding the constraints.
	 * @return false if the text specified is not an integer or is not within the allowed constraints.
	 */
	public boolean isSelectionValid(Preference preference, IConfigElement cChoice)
	{
		boolean bReturn = false;
		IConfigElement cConstraint = cChoice.getChildElement("constraints");
		if (preference.getPreferenceId() != null)
		{
			try
			{
			    Integer intvalue = getValueControlIntegerValue(preference);                
			    if (intvalue != null)
			    {
			        bReturn = this.isIntInsideConstraints(preference, intvalue, cConstraint);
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
		return new TextTag();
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
        private Integer getValueControlIntegerValue(Preference  preference)
	{
	    Integer reValue = null;

	    Control currentControl = preference.getValueControl();
	    if( currentControl != null )
	    {
	        Text numberField = (Text)currentControl;
		reValue = new Integer(numberField.getValue());
	    }
	    
	    return reValue;
	}	
}
