/*
 * Binds an integer-valued preference to a hidden form field, relying on the inherited integer
 * support for constraint checks and validators. initialize hands any constraints element to
 * validateConstraints. It then fills the field from the stored value, then the configured default,
 * then 0. savePreference parses the field and writes it as an integer, and isSelectionValid
 * accepts the value only if it parses and passes isIntInsideConstraints. getValidatorControls and
 * instantiateValidatorTag work as a pair: the first builds the validator objects and the second
 * supplies a tag for each.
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
import com.seldevia.web.form.control.validator.BaseValidatorTag;
import com.seldevia.web.form.control.validator.CompareValidator;
import com.seldevia.web.form.control.validator.CompareValidatorTag;
import com.seldevia.web.form.control.validator.RegExpValidator;
import com.seldevia.web.form.control.validator.RegExpValidatorTag;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;

public class HiddenIntHandler extends AbstractIntTypeHandler {
  public void initialize(Preference p, IConfigElement prefConfElem, EnvironmentConfigScope initScope) {
    IConfigElement defaultValueElem = PreferenceUtil.getValueElement(p.getPreferenceId(), p.getComponentId(), p.getComponentContext(), prefConfElem, initScope);

    IConfigElement constraintsElem = prefConfElem.getChildElement("constraints");
    // Constraints are optional here: without a constraints element, validateConstraints is not
    // called.
    if (constraintsElem != null) validateConstraints(constraintsElem, p);
    try {
      IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
      Hidden h = (Hidden) p.getForm().getControl(Preference.getControlName(p.getPreferenceId(), "_ctlValue"), Hidden.class);
      Integer initValue = pref.lookupInteger(p.getPreferenceKey(), initScope);
      // Example: a stored 42 sets the field to 42 whatever the default; with nothing stored and no
      // default element, the field gets 0.
      if (initValue != null) h.setValue(initValue.toString());
      else if (defaultValueElem != null) h.setValue(defaultValueElem.getValueAsInteger().toString());
      else h.setValue("0");
    } catch (EnvironmentPreferenceException e) {
      // Read failures are rethrown unchecked with the preference id, component id and cause
      // message.
      throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_PREFREAD_ERROR",
                                                                   new String[] {p.getPreferenceId(), p.getComponentId(), e.getMessage()},
                                                                   LocaleService.getLocale()));
    }
  }


  /**
   * Writes the parsed field value at the preference key in saveScope; null is passed when there is
   * no value control, and write failures propagate.
   */
  public void savePreference(Preference p, EnvironmentConfigScope saveScope) throws EnvironmentPreferenceException {
    IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
    pref.writeInteger(p.getPreferenceKey(), getValueControlIntegerValue(p), saveScope);
  }


  /**
   * False when the preference has no id, no value control, or a field value that does not parse.
   * Otherwise the range decision is left to isIntInsideConstraints, which receives the constraints
   * element even when it is null.
   */
  public boolean isSelectionValid(Preference p, IConfigElement prefConfElem) {
    boolean selectionValid = false;
    IConfigElement constraintsElem = prefConfElem.getChildElement("constraints");

    if (p.getPreferenceId() != null) {
      try {
        Integer selIntVal = getValueControlIntegerValue(p);
        if (selIntVal != null) {
          selectionValid = isIntInsideConstraints(p, selIntVal, constraintsElem);
        }
      } catch (NumberFormatException e) {
        // if an non-int is encountered the selection is automatically invalid
        // so catch NumberFormatException and ignore here.
      }
    }
    return selectionValid;
  }

  /**
   * The value is carried in a HiddenTag.
   */
  public ControlTag instantiateTag() {
    return new HiddenTag();
  }

  /**
   * Builds the validators in a fixed order. The integer validator always comes first, followed by
   * the lower-bound and upper-bound compare validators only when the constraints yield them.
   */
  public ArrayList getValidatorControls(Preference p, IConfigElement prefConfElem) {
    ArrayList v = new ArrayList();
    IConfigElement constraintsElem = prefConfElem.getChildElement("constraints");
    v.add(getIntValidator(p));
    CompareValidator cVLower = getLowerEndValidator(p, constraintsElem);
    if (cVLower != null) v.add(cVLower);
    CompareValidator cVUpper = getUpperEndValidator(p, constraintsElem);
    if (cVUpper != null) v.add(cVUpper);
    return v;
  }

  public ControlTag instantiateValidatorTag(BaseValidator v) {
    BaseValidatorTag vTag = null;

    // only regexp and compare validators get a tag
    if (v instanceof RegExpValidator) vTag = new RegExpValidatorTag();
    // Any validator of another type gets null.
    if (v instanceof CompareValidator) vTag = new CompareValidatorTag();
    return vTag;
  }


  /**
   * Returns null without a value control; otherwise parses the field's string, throwing
   * NumberFormatException for null or non-integer text.
   */
  private Integer getValueControlIntegerValue(Preference p) {
    Integer intVal = null;
    Control ctl = p.getValueControl();
    if (ctl != null) {
      Hidden h = (Hidden) ctl;
      String strVal = h.getValue();
      intVal = new Integer(strVal);
    }
    return intVal;
  }

}
