/*
 * Supplies the shared integer-range logic for integer preference handlers and leaves initializing,
 * saving, tag creation and validator assembly abstract. Limits come from optional "lowerend" and
 * "upperend" children of a config element. The is...Limit methods test whether a limit is present
 * and the get...Limit methods parse it, so callers pair them to tell an absent limit from a limit
 * of zero. isIntInsideConstraints checks a number on the server. getIntValidator and the two end
 * validators set up form validator controls on the value control that check the same rules.
 * validateConstraints rejects a config whose lower limit exceeds its upper limit.
 */
package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.form.control.validator.CompareValidator;
import com.seldevia.web.form.control.validator.RegExpValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.IPreferenceData;
import com.seldevia.web.formext.control.preference.Preference;

import java.util.ArrayList;

public abstract class AbstractIntTypeHandler
implements IPreferenceData, IPreferenceTypeHandler
{

    public AbstractIntTypeHandler()
    {
    }

    public abstract void initialize(Preference preference, IConfigElement iconfigelement, EnvironmentConfigScope environmentconfigscope);

    public abstract void savePreference(Preference preference, EnvironmentConfigScope environmentconfigscope)
    throws EnvironmentPreferenceException;

    public abstract boolean isSelectionValid(Preference preference, IConfigElement iconfigelement);

    public abstract ControlTag instantiateTag();

    public abstract ArrayList getValidatorControls(Preference preference, IConfigElement iconfigelement);

    public abstract ControlTag instantiateValidatorTag(BaseValidator basevalidator);

    /**
     * True only when the element is non-null and has a "lowerend" child; the child's content is
     * not inspected, so an unparsable value still counts as a limit.
     */
    protected boolean isLowerLimit(IConfigElement value)
    {
        boolean result = false;
        if(value != null && value.getChildElement("lowerend") != null)
            result = true;
        return result;
    }

    /**
     * Returns 0 both when no lower limit exists and when the limit is 0, so check isLowerLimit
     * first. A non-integer "lowerend" raises a WrapperRuntimeException with the localized
     * MSG_INTFORMAT_ERROR text naming the preference id, component id and "int"; pref is used only
     * for that message.
     */
    protected int getLowerLimit(Preference pref, IConfigElement value)
    {
        int lowerValue = 0;
        if(value != null)
            try
            {
                IConfigElement limit = value.getChildElement("lowerend");
                if(limit != null)
                    lowerValue = limit.getValueAsInteger();
            }
            catch(NumberFormatException xe)
            {
                throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_INTFORMAT_ERROR", new String[] {
                    pref.getPreferenceId(), pref.getComponentId(), "int"
                }, LocaleService.getLocale()));
            }
        return lowerValue;
    }

    protected boolean isUpperLimit(IConfigElement value)
    {
        boolean result = false;
        if(value != null && value.getChildElement("upperend") != null)
            result = true;
        return result;
    }

    /**
     * Mirrors getLowerLimit for the "upperend" child, with the same 0 default and format error.
     */
    protected int getUpperLimit(Preference pref, IConfigElement value)
    {
        int upperValue = 0;
        if(value != null)
            try
            {
                IConfigElement limit = value.getChildElement("upperend");
                if(limit != null)
                    upperValue = limit.getValueAsInteger();
            }
            catch(NumberFormatException xe)
            {
                throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_INTFORMAT_ERROR", new String[] {
                    pref.getPreferenceId(), pref.getComponentId(), "int"
                }, LocaleService.getLocale()));
            }
        return upperValue;
    }

    /**
     * Both limits are inclusive and an absent limit passes. With lowerend 1 and upperend 10, num 0
     * gives false, 5 and 10 give true, and 11 gives false; with no limits any int gives true.
     */
    protected boolean isIntInsideConstraints(Preference pref, int num, IConfigElement value)
    {
        boolean lowerLimitOK = false;
        boolean upperLimitOK = false;
        boolean result = false;
        if(!isLowerLimit(value) || num >= getLowerLimit(pref, value))
            lowerLimitOK = true;
        // the upper limit is only examined once the lower limit is satisfied
        if(lowerLimitOK && (!isUpperLimit(value) || num <= getUpperLimit(pref, value)))
            upperLimitOK = true;
        if(lowerLimitOK && upperLimitOK)
            result = true;
        return result;
    }

    /**
     * Throws only when both limits exist and lower is strictly greater, so equal limits such as 5
     * and 5 are accepted. A malformed limit surfaces as the format exception from the getters
     * instead.
     */
    protected void validateConstraints(IConfigElement value, Preference pref)
    {
        if(isLowerLimit(value) && isUpperLimit(value) && getLowerLimit(pref, value) > getUpperLimit(pref, value))
            throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_LIMIT_ERROR", new String[] {
                pref.getPreferenceId(), pref.getComponentId()
            }, LocaleService.getLocale()));
        else
            return;
    }

    /**
     * Fetches the control named from the preference id plus "_intvalidator" as a RegExpValidator
     * and binds it to the preference's value control.
     */
    protected RegExpValidator getIntValidator(Preference pref)
    {
        RegExpValidator validator = (RegExpValidator)pref.getForm().getControl(Preference.getControlName(pref.getPreferenceId(), "_intvalidator"), com.seldevia.web.form.control.validator.RegExpValidator.class);
        validator.setControlToValidate(pref.getValueControl());
        validator.setExpression("-?[:digit:]+");
        validator.setErrorMessage(m_resourceBundle.getString("VALIDATOR_INTFORMAT_ERROR", LocaleService.getLocale()));
        return validator;
    }

    /**
     * Returns null when there is no lower limit, so callers must skip null results. Otherwise
     * lowerend 3 gives compare value "3" with greaterthanequal as an integer comparison, and the
     * same "3" goes into the error message.
     */
    protected CompareValidator getLowerEndValidator(Preference pref, IConfigElement value)
    {
        CompareValidator validator = null;
        if(isLowerLimit(value))
        {
            String lowerend = Integer.valueOf(getLowerLimit(pref, value)).toString();
            validator = (CompareValidator)pref.getForm().getControl(Preference.getControlName(pref.getPreferenceId(), "_lowerendvalidator"), com.seldevia.web.form.control.validator.CompareValidator.class);
            validator.setControlToValidate(pref.getValueControl());
            validator.setCompareValue(lowerend);
            validator.setOperator("greaterthanequal");
            validator.setValidationType("integer");
            validator.setErrorMessage(m_resourceBundle.getString("VALIDATOR_INTLOWEREND_ERROR", new String[] {
                lowerend
            }, LocaleService.getLocale()));
        }
        return validator;
    }

    /**
     * Same as getLowerEndValidator for the upper limit, using the "_upperendvalidator" control and
     * lessthanequal; null when no upper limit exists.
     */
    protected CompareValidator getUpperEndValidator(Preference pref, IConfigElement value)
    {
        CompareValidator validator = null;
        if(isUpperLimit(value))
        {
            String upperend = Integer.valueOf(getUpperLimit(pref, value)).toString();
            validator = (CompareValidator)pref.getForm().getControl(Preference.getControlName(pref.getPreferenceId(), "_upperendvalidator"), com.seldevia.web.form.control.validator.CompareValidator.class);
            validator.setControlToValidate(pref.getValueControl());
            validator.setCompareValue(upperend);
            validator.setOperator("lessthanequal");
            validator.setValidationType("integer");
            validator.setErrorMessage(m_resourceBundle.getString("VALIDATOR_INTUPPEREND_ERROR", new String[] {
                upperend
            }, LocaleService.getLocale()));
        }
        return validator;
    }
}
