/*
 * Binds a string-valued preference to a hidden form field with no constraints and no validators.
 * initialize fills the field from the stored string, then the configured default text, then an
 * empty string. savePreference writes the field's current value back. isSelectionValid accepts any
 * non-null value. It implements the handler interface directly rather than through a shared base,
 * so it carries its own control reader.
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
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.HiddenTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.IPreferenceData;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;

public class HiddenStringHandler implements IPreferenceTypeHandler, IPreferenceData {

  public void initialize(Preference p, IConfigElement prefConfElem, EnvironmentConfigScope initScope) {
    IConfigElement defaultValueElem = PreferenceUtil.getValueElement(p.getPreferenceId(), p.getComponentId(), p.getComponentContext(), prefConfElem, initScope);

    try {
      IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
      Hidden h = (Hidden) p.getForm().getControl(Preference.getControlName(p.getPreferenceId(), "_ctlValue"), Hidden.class);
      String initValue = pref.lookupString(p.getPreferenceKey(), initScope);
      // An empty stored string counts as present and wins over the default. Only a missing value
      // falls through to the default element and then to the empty string.
      if (initValue != null) h.setValue(initValue);
      else if (defaultValueElem != null) h.setValue(defaultValueElem.getValue());
      else h.setValue("");
    } catch (EnvironmentPreferenceException e) {
      // Read failures become an unchecked exception with the preference id, component id and cause
      // message.
      throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_PREFREAD_ERROR",
                                                                   new String[] {p.getPreferenceId(), p.getComponentId(), e.getMessage()},
                                                                   LocaleService.getLocale()));
    }
  }

  /**
   * Writes the field's string at the preference key in saveScope; null is written without a value
   * control, and write failures propagate.
   */
  public void savePreference(Preference p, EnvironmentConfigScope saveScope) throws EnvironmentPreferenceException {
    IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
    pref.writeString(p.getPreferenceKey(), getValueControlStringValue(p), saveScope);
  }


  /**
   * Any non-null field value is valid, including the empty string; only a missing preference id or
   * a missing value control makes the result false.
   */
  public boolean isSelectionValid(Preference p, IConfigElement prefConfElem) {
    boolean selectionValid = false;
    if (p.getPreferenceId() != null && getValueControlStringValue(p) != null) selectionValid = true;
    return selectionValid;
  }

  public ControlTag instantiateTag() {
    return new HiddenTag();
  }

  /**
   * Always a new empty list, so no validators are attached to the field.
   */
  public ArrayList getValidatorControls(Preference p, IConfigElement prefConfElem) {
    return new ArrayList();
  }

  public ControlTag instantiateValidatorTag(BaseValidator v) {
    // no validators for the input element on this page
    return null;
  }

  /**
   * Returns the hidden field's value, or null when the preference has no value control.
   */
  private String getValueControlStringValue(Preference p) {
    String strVal = null;
    Control ctl = p.getValueControl();
    if (ctl != null) strVal = ((Hidden) ctl).getValue();
    return strVal;
  }

}
