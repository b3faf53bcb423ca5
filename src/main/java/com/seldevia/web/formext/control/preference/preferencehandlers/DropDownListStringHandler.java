/*
 * Binds a string-valued preference to a drop-down list whose options come from the constraints
 * element of the preference configuration. initialize builds the options and preselects the stored
 * string, then the configured default, then the first option. savePreference stores the selected
 * option's value unchanged. isSelectionValid requires that value to equal one of the configured
 * tag values exactly. Save and validation share the private reader of the control's value, and no
 * validators are attached.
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
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class DropDownListStringHandler extends AbstractListTypeHandler {

  public void initialize(Preference p, IConfigElement prefConfElem, EnvironmentConfigScope initScope) {
    IConfigElement defaultValueElem = PreferenceUtil.getValueElement(p.getPreferenceId(), p.getComponentId(), p.getComponentContext(), prefConfElem, initScope);
    IConfigElement constraintsElem = prefConfElem.getChildElement("constraints");
    boolean disabled_ctl = false;
    // Only a present and true disabled attribute disables the control; null or false leaves it
    // enabled.
    Boolean dis = prefConfElem.getAttributeValueAsBoolean("disabled");
    if (dis != null && dis.booleanValue()) disabled_ctl = true;

    try {
      IPreference prefWriter = EnvironmentService.getEnvironment().getPreferenceContract();
      ArrayList elements = retrieveElementsFromConstraint(constraintsElem);
      // An empty option list stops initialization with a localized error naming the preference and
      // component.
      if (elements.size() < 1) throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_ELEMENTSMISSING_ERROR",
                                                                                           new String[] {p.getPreferenceId(), p.getComponentId()},
                                                                                           LocaleService.getLocale()));


      DropDownList ddl = (DropDownList) p.getForm().getControl(Preference.getControlName(p.getPreferenceId(), "_ctlValue"), DropDownList.class);
      if (disabled_ctl) ddl.setEnabled(false);


      Iterator iterator = elements.iterator();
      IConfigElement element = null;
      // The stored string is read at the preference key in initScope. Only null falls back to the
      // default element's text, so an empty stored string counts as present.
      String initValue = prefWriter.lookupString(p.getPreferenceKey(), initScope);


      // if there was no value in rep then set to default in prefConfig
      // if there was no default in prefConfig either, then opt will be set to it's default value i.e 0th element
      if (initValue == null && defaultValueElem != null) initValue = defaultValueElem.getValue();
      // Example: with options a, b, c and a stored b, the first pass selects a on the still-empty
      // control, the second switches to b and the third keeps b. Comparison is case-sensitive, so
      // a stored B leaves a selected.
      while (iterator.hasNext()) {
        Option opt = new Option();
        element = (IConfigElement) iterator.next();
        // The tag value becomes the option value verbatim and the element's text its label, so no
        // parsing takes place and any tag string is accepted.
        String sVal = getElementTagValue(element);
        opt.setLabel(element.getValue());
        opt.setValue(sVal);
        ddl.addOption(opt);

        // select the matching option, otherwise keep the first one
        if (initValue != null && initValue.equals(sVal)) ddl.setValue(sVal);
        else if (ddl.getValue() == null) ddl.setValue(sVal);
      }
    } catch (EnvironmentPreferenceException e) {
      // Read failures become an unchecked exception carrying the preference id, component id and
      // cause message.
      throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_PREFREAD_ERROR",
                                                                   new String[] {p.getPreferenceId(), p.getComponentId(), e.getMessage()},
                                                                   LocaleService.getLocale()));

    }
  }


  /**
   * Writes the control's current string at the preference key in saveScope; null is written when
   * the preference has no value control, and write failures propagate.
   */
  public void savePreference(Preference p, EnvironmentConfigScope saveScope) throws EnvironmentPreferenceException {
    IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
    pref.writeString(p.getPreferenceKey(), getValueControlStringValue(p), saveScope);
  }


  /**
   * True only when the preference has an id, the control holds a non-null value and that value
   * equals one of the configured tag values. Options are re-read from the constraints on each
   * call, and the loop stops at the first match.
   */
  public boolean isSelectionValid(Preference p, IConfigElement prefConfElem) {
    boolean selectionValid = false;
    IConfigElement constraintsElem = prefConfElem.getChildElement("constraints");
    if (p.getPreferenceId() != null) {
      ArrayList elements = retrieveElementsFromConstraint(constraintsElem);
      Iterator iterator = elements.iterator();
      IConfigElement element = null;
      String selStrVal = getValueControlStringValue(p);
      if (selStrVal != null) {
        while (iterator.hasNext()) {
          element = (IConfigElement) iterator.next();
          String sVal = getElementTagValue(element);
          if (selStrVal.equals(sVal)) {
            selectionValid = true;
            break;
          }
        }
      }
    }
    return selectionValid;
  }

  public ControlTag instantiateTag() {
    return new DropDownListTag();
  }

  /**
   * A new empty list each time: the fixed option set is the only restriction on this control.
   */
  public ArrayList getValidatorControls(Preference p, IConfigElement prefConfElem) {
    return new ArrayList();
  }

  public ControlTag instantiateValidatorTag(BaseValidator v) {
    // no validators for the input element on this page
    return null;
  }

  /**
   * Returns the control's value, or null without a value control; a control of another type fails
   * the cast with ClassCastException.
   */
  private String getValueControlStringValue(Preference p) {
    String strVal = null;
    Control ctl = p.getValueControl();
    if (ctl != null) strVal = ((DropDownList) ctl).getValue();
    return strVal;
  }

}
