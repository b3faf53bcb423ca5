/*
 * Declares what a preference type must supply: setting up a Preference from a config element and
 * scope, storing it back to a scope, checking its selection, and creating the control and
 * validator tags that show it.
 */
package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.Preference;

import java.util.ArrayList;

public interface IPreferenceTypeHandler
{

    public abstract void initialize(Preference preference, IConfigElement iconfigelement, EnvironmentConfigScope environmentconfigscope);

    /**
     * Failures while storing come out as EnvironmentPreferenceException, the only checked
     * exception in this interface.
     */
    public abstract void savePreference(Preference preference, EnvironmentConfigScope environmentconfigscope)
    throws EnvironmentPreferenceException;

    public abstract boolean isSelectionValid(Preference preference, IConfigElement iconfigelement);

    public abstract ControlTag instantiateTag();

    /**
     * Returns a raw ArrayList, so callers must cast its elements themselves.
     */
    public abstract ArrayList getValidatorControls(Preference preference, IConfigElement iconfigelement);

    /**
     * Takes a single validator and returns the tag that shows it.
     */
    public abstract ControlTag instantiateValidatorTag(BaseValidator basevalidator);
}
