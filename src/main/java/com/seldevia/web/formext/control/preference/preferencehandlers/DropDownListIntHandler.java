/*
 * Binds an integer-valued preference to a drop-down list on a form. initialize fills the list from
 * the options under the configuration's constraints element and preselects an option. It picks the
 * stored value first, then the configured default, then the first option. savePreference parses
 * the selected option and writes it back as an integer, and isSelectionValid checks that the
 * selection is still one of the configured options. Save and validation share the private parser
 * of the control's value, and no validators are attached to the control.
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

public class DropDownListIntHandler extends AbstractListTypeHandler {
  public void initialize(Preference p, IConfigElement prefConfElem, EnvironmentConfigScope initScope) {
    IConfigElement defaultValueElem = PreferenceUtil.getValueElement(p.getPreferenceId(), p.getComponentId(), p.getComponentContext(), prefConfElem, initScope);
    IConfigElement constraintsElem = prefConfElem.getChildElement("constraints");
    boolean disabled_ctl = false;
    // The control is disabled only when the disabled attribute is present and true; a missing
    // attribute yields null and leaves it enabled.
    Boolean dis = prefConfElem.getAttributeValueAsBoolean("disabled");
    if (dis != null && dis.booleanValue()) disabled_ctl = true;

    try {
      IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
      ArrayList elements = retrieveElementsFromConstraint(constraintsElem);
      // An empty option list is a configuration error, reported with the preference and component
      // ids before any control is touched.
      if (elements.size() < 1) throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_ELEMENTSMISSING_ERROR",
                                                                                           new String[] {p.getPreferenceId(), p.getComponentId()},
                                                                                           LocaleService.getLocale()));

      // The control is found under the name built from the preference id and the _ctlValue suffix.
      DropDownList ddl = (DropDownList) p.getForm().getControl(Preference.getControlName(p.getPreferenceId(), "_ctlValue"), DropDownList.class);
      if (disabled_ctl) ddl.setEnabled(false);


      Iterator iterator = elements.iterator();
      IConfigElement element = null;
      // The stored integer is read at the preference key within initScope; an
      // EnvironmentPreferenceException from this read lands in the catch below.
      Integer initValue = pref.lookupInteger(p.getPreferenceKey(), initScope);


      // if there was no value in rep then set to default in prefConfig
      // if there was no default in prefConfig either, then opt will be set to it's default value i.e 0th element
      if (initValue == null && defaultValueElem != null) initValue = defaultValueElem.getValueAsInteger();
      // Example: with options 10, 20, 30 and a stored 20, the first pass selects 10 on the
      // still-empty control, the second switches to 20 and the third leaves it; with a stored 99
      // nothing matches and 10 stays selected.
      while (iterator.hasNext()) {
        Option opt = new Option();
        element = (IConfigElement) iterator.next();
        // The option value is re-rendered from the parsed number, so a tag of 007 becomes the
        // option value 7. A non-numeric tag throws NumberFormatException, which this method does
        // not catch.
        Integer iVal = new Integer(getElementTagValue(element));
        opt.setLabel(element.getValue());
        opt.setValue(iVal.toString());
        ddl.addOption(opt);

        // select the matching option, otherwise keep the first one
        if (initValue != null && initValue.intValue() == iVal.intValue()) ddl.setValue(iVal.toString());
        else if (ddl.getValue() == null) ddl.setValue(iVal.toString());
      }
    } catch (EnvironmentPreferenceException e) {
      // Read failures are rethrown unchecked with the preference id, component id and the cause's
      // message.
      throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_PREFREAD_ERROR",
                                                                   new String[] {p.getPreferenceId(), p.getComponentId(), e.getMessage()},
                                                                   LocaleService.getLocale()));
    }
  }


  /**
   * Writes the parsed selection at the preference key in saveScope; a preference without a value
   * control passes null, and write failures propagate to the caller.
   */
  public void savePreference(Preference p, EnvironmentConfigScope saveScope) throws EnvironmentPreferenceException {
    IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
    pref.writeInteger(p.getPreferenceKey(), getValueControlIntegerValue(p), saveScope);
  }


  /**
   * True only when the preference has an id and the control's integer equals one of the configured
   * options; the option list is rebuilt from the constraints on every call rather than read from
   * the control.
   */
  public boolean isSelectionValid(Preference p, IConfigElement prefConfElem) {
    boolean selectionValid = false;
    IConfigElement constraintsElem = prefConfElem.getChildElement("constraints");
    if (p.getPreferenceId() != null) {
      try {
        ArrayList elements = retrieveElementsFromConstraint(constraintsElem);
        Iterator iterator = elements.iterator();
        IConfigElement element = null;
        Integer selIntVal = getValueControlIntegerValue(p);
        if (selIntVal != null) {
          while (iterator.hasNext()) {
            element = (IConfigElement) iterator.next();
            Integer iVal = new Integer(getElementTagValue(element));
            // The loop stops at the first match, so tags after it are never parsed. A non-numeric
            // tag before the match, or a non-numeric control value, ends in the catch and leaves
            // the result false.
            if (selIntVal.intValue() == iVal.intValue()) {
              selectionValid = true;
              break;
            }
          }
        }

      } catch (NumberFormatException e) {
        // if an non-int is encountered the selection is automatically invalid
        // so catch NumberFormatException and ignore here.
      }
    }
    return selectionValid;
  }

  public ControlTag instantiateTag() {
    return new DropDownListTag();
  }

  /**
   * Returns a fresh empty list on each call, so no validators are attached; membership in the
   * option list is checked only by isSelectionValid.
   */
  public ArrayList getValidatorControls(Preference p, IConfigElement prefConfElem) {
    return new ArrayList();
  }

  public ControlTag instantiateValidatorTag(BaseValidator v) {
    // no validators for the input element on this page
    return null;
  }


  /**
   * Returns null when the preference has no value control; otherwise parses the control's string
   * with new Integer, which throws NumberFormatException for null or non-integer text.
   */
  private Integer getValueControlIntegerValue(Preference p) {
    Integer intVal = null;
    Control ctl = p.getValueControl();
    if (ctl != null) {
      DropDownList ddl = (DropDownList) ctl;
      String strVal = ddl.getValue();
      intVal = new Integer(strVal);
    }
    return intVal;
  }

}
