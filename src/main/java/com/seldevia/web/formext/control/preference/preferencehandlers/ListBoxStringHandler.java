/*
 * Builds, validates and saves a single-choice list box preference. initialize reads the preference
 * configuration: a disabled flag, an optional listbox_size (default 5) and the constraint elements
 * that become the options. It then preselects the stored value, else the configured default, else
 * the first option. savePreference writes the list box's current value back as a string under the
 * preference key. isSelectionValid accepts that value only if it equals the tag value of one of
 * the constraint elements. Both read the control through getValueControlStringValue.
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
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.ListBoxTag;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class: ListBoxStringHandler Implements Listbox Preference type handling.
 */
public class ListBoxStringHandler extends AbstractListTypeHandler
{
	public ListBoxStringHandler()
	{
	}

	public void initialize(Preference preference, IConfigElement preferenceConfig, EnvironmentConfigScope configScope)
	{
		// Config default for the value; it is used only when nothing has been stored under the
		// preference key.
		IConfigElement valueElement = PreferenceUtil.getValueElement(preference.getPreferenceId(), preference.getComponentId(),
																	 preference.getComponentContext(), preferenceConfig, configScope);

		IConfigElement cChoice = preferenceConfig.getChildElement("constraints");

		boolean isDisabled = false;
		// A missing attribute gives null and leaves the control enabled; only an explicit true
		// disables it.
		Boolean tmpDisabled = preferenceConfig.getAttributeValueAsBoolean("disabled");
		if (tmpDisabled != null && tmpDisabled.booleanValue() == true)
			isDisabled = true;

		//Size of Listbox.
		int desiredSize = 5;
		IConfigElement lbSizeConfig = null;
		lbSizeConfig = preferenceConfig.getChildElement("listbox_size");
		try
		{
			Integer lbSize = null;
			// Without a listbox_size element the size stays at 5.
			if (lbSizeConfig != null)
			{
				lbSize = lbSizeConfig.getValueAsInteger();
				// A listbox_size value that does not read as an integer comes back null here.
				// Throwing NumberFormatException sends it to the catch below, which reports it as
				// an int format error for this preference.
				if (lbSize == null)
				{
					throw new NumberFormatException();
				}
				desiredSize = lbSize.intValue();
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_LISTBOXSIZE_ERROR",
				new String[]{preference.getPreferenceId(), preference.getComponentId(), "int"},
				LocaleService.getLocale()));
		}

		try
		{
			IPreference prefctr = EnvironmentService.getEnvironment().getPreferenceContract();
			ArrayList allElements = retrieveElementsFromConstraint(cChoice);
			// A list box with no choices is a configuration error, and it is reported before the
			// control is touched.
			if (allElements.size() < 1)
			{
				throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_ELEMENTSMISSING_ERROR",
					new String[]{preference.getPreferenceId(), preference.getComponentId()},
					LocaleService.getLocale()));
			}

			// The control is looked up by name: the preference id followed by _ctlValue.
			ListBox ctlListbox = (ListBox)preference.getForm().getControl(
				Preference.getControlName(preference.getPreferenceId(), "_ctlValue"), ListBox.class);
			// The control takes its size as a string, so 5 becomes "5".
			ctlListbox.setSize(Integer.valueOf(desiredSize).toString());
			if (isDisabled)
			{
				ctlListbox.setEnabled(false);
			}
			Iterator iter = allElements.iterator();
			IConfigElement currentEle = null;
			String chosen_child = null;
			// A stored value wins over the config default; the default is read only when the
			// lookup returns null.
			chosen_child = prefctr.lookupString(preference.getPreferenceKey(), configScope);
			if (chosen_child == null && valueElement != null)
			{
				chosen_child = valueElement.getValue();
			}

			Option option;
			while (iter.hasNext())
			{
				currentEle = (IConfigElement)iter.next();
				// The option label is the element's text, while the value that is compared and
				// later stored is the tag value from the inherited helper.
				String value = getElementTagValue(currentEle);
				option = new Option();
				option.setLabel(currentEle.getValue());
				option.setValue(value);
				ctlListbox.addOption(option);
				// A matching value overrides any earlier selection; otherwise the first option is
				// selected as a fallback. With options a, b, c and chosen b, a is set first and
				// then replaced by b. With chosen x, a stays selected.
				if (chosen_child != null && chosen_child.equals(value))
				{
					ctlListbox.setValue(value);
				}
				else if (ctlListbox.getValue() == null)
				{
					ctlListbox.setValue(value);
				}

			}
		}
		catch (EnvironmentPreferenceException e)
		{
			// Failures reading the stored preference are rethrown unchecked with the id, the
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
		// Null when the preference has no value control, and it is passed to writeString as is.
		String count = getValueControlStringValue(preference);
	    prefctr.writeString(preference.getPreferenceKey(), count, configScope);
	}

	/**
	 * @param preference (inout) The Preference whose state is to be ascertained.
	 * @param cChoice (in) The preference configuration element holding the constraints.
	 * @return false if the element specified is not maintained in the list of allowed elements. 
	 *    		   true otherwise, if the element is present.
	 */	
	public boolean isSelectionValid(Preference preference, IConfigElement cChoice)
	{
		boolean isValid = false;
		// Unlike in initialize, cChoice here is the preference configuration, so its constraints
		// child is taken first.
		IConfigElement cConstraint = cChoice.getChildElement("constraints");
		if (preference.getPreferenceId() != null)
		{
			ArrayList allConstraints = retrieveElementsFromConstraint(cConstraint);
			Iterator i_allElems = allConstraints.iterator();

			IConfigElement cConstElem = null;
			// A null value (no control) leaves the result false without scanning the constraints.
			String this_elem = getValueControlStringValue(preference);
			if (this_elem != null)
			{
				while (i_allElems.hasNext())
				{
					cConstElem = (IConfigElement)i_allElems.next();
					// Compares against tag values, the same values initialize uses as option
					// values.
					if (this_elem.equals(getElementTagValue(cConstElem)))
					{
						isValid = true;
						break;
					}
				}
			}

		}
		return isValid;
	}

	/**
	 * Instantiates the control tag.
	 * @return ControlTag
	 */
	public ControlTag instantiateTag()
	{
		return new ListBoxTag();
	}

	/**
	 * Gets the associated validator controls.
	 * @param pref
	 * @param pConstraints
	 * @return ArrayList
	 */
	public ArrayList getValidatorControls(Preference pref, IConfigElement pConstraints)
	{
		// Returns an empty list, so no validators are built for this preference type.
		ArrayList validatorArray = (ArrayList)new ArrayList();
		return validatorArray;
	}

	/**
	 * Gets the associated validator tag.
	 * @param bVal
	 * @return ControlTag
	 */
	public ControlTag instantiateValidatorTag(BaseValidator bVal)
	{
		// Returns null, matching the empty validator list from getValidatorControls.
		return null;
	}

	/**
	 * Gets the ListBox value.
	 * @param preference
	 * @return String
	 */	
	private String getValueControlStringValue(Preference preference)
	{
	    String returnValue = null;

	    Control currentControl = preference.getValueControl();

	    if( currentControl != null )
	    {
	        // The cast assumes the value control is a ListBox; any other control type raises
	        // ClassCastException.
	        returnValue = ((ListBox)currentControl).getValue();
	    }

	    return returnValue;
	}
}
