/*
 * Binds an integer-valued preference to a list box with a configurable visible size. initialize
 * reads the size, builds the options from the constraints element and preselects an option. It
 * picks the stored integer first, then the configured default, then the first option.
 * savePreference parses the selected value and writes it as an integer, and isSelectionValid
 * checks it against the configured option values. Save and validation share the private parser,
 * and no validators are attached.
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

public class ListBoxIntHandler extends AbstractListTypeHandler {
  public void initialize(Preference p, IConfigElement prefConfElem, EnvironmentConfigScope initScope) {
    IConfigElement defaultValueElem = PreferenceUtil.getValueElement(p.getPreferenceId(), p.getComponentId(), p.getComponentContext(), prefConfElem, initScope);

    IConfigElement constraintsElem = prefConfElem.getChildElement("constraints");
    boolean disabled_ctl = false;
    Boolean dis = prefConfElem.getAttributeValueAsBoolean("disabled");
    // Only a present and true disabled attribute disables the list box.
    if (dis != null && dis.booleanValue()) disabled_ctl = true;

    // The list box shows five rows unless a listbox_size element is configured.
    int size = 5;
    IConfigElement configSize = prefConfElem.getChildElement("listbox_size");
    if (configSize != null) {
      try {
        Integer sizeInt = configSize.getValueAsInteger();
        // A null size is turned into a NumberFormatException so it reaches the same handler as any
        // NumberFormatException from the conversion. Both are reported with the preference id,
        // component id and the expected type int.
        if (sizeInt == null) throw new NumberFormatException();
        else {
          size = sizeInt.intValue();
        }

      } catch (NumberFormatException e) {
        throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_LISTBOXSIZE_ERROR",
                                                                     new String[] {p.getPreferenceId(), p.getComponentId(), "int"},
                                                                     LocaleService.getLocale()));
      }
    }

    // The size is settled before the preference store is read, so a bad size fails initialize even
    // when the option list would also be empty.
    try {
      IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
      ArrayList elements = retrieveElementsFromConstraint(constraintsElem);
      // An empty option list is a configuration error reported with the preference and component
      // ids.
      if (elements.size() < 1) throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_ELEMENTSMISSING_ERROR",
                                                                                           new String[] {p.getPreferenceId(), p.getComponentId()},
                                                                                           LocaleService.getLocale()));

      ListBox lb = (ListBox) p.getForm().getControl(Preference.getControlName(p.getPreferenceId(), "_ctlValue"), ListBox.class);
      // The size is passed as its decimal string, so a configured 8 becomes 8, and it is used as
      // configured with no range check here.
      lb.setSize(Integer.valueOf(size).toString());
      if (disabled_ctl) lb.setEnabled(false);


      Iterator iterator = elements.iterator();
      IConfigElement element = null;
      // The stored integer is read at the preference key within initScope; read failures go to the
      // catch below.
      Integer initValue = pref.lookupInteger(p.getPreferenceKey(), initScope);


      // if there was no value in rep then set to default in prefConfig
      // if there was no default in prefConfig either, then opt will be set to it's default value i.e 0th element
      if (initValue == null && defaultValueElem != null) initValue = defaultValueElem.getValueAsInteger();
      // Example: with options 1, 2, 3 and a stored 3, the first pass selects 1 on the still-empty
      // control, the second keeps 1 and the third switches to 3. Only one value is set, so a
      // single option ends up selected.
      while (iterator.hasNext()) {
        Option opt = new Option();
        element = (IConfigElement) iterator.next();
        // Tags are parsed and re-rendered, so 007 becomes the option value 7. A non-numeric tag
        // throws NumberFormatException, which this method does not catch.
        Integer iVal = new Integer(getElementTagValue(element));
        opt.setLabel(element.getValue());
        opt.setValue(iVal.toString());
        lb.addOption(opt);

        // select the matching option, otherwise keep the first one
        if (initValue != null && initValue.intValue() == iVal.intValue()) lb.setValue(iVal.toString());
        else if (lb.getValue() == null) lb.setValue(iVal.toString());
      }
    } catch (EnvironmentPreferenceException e) {
      // Read failures are rethrown unchecked with the preference id, component id and cause
      // message.
      throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_PREFREAD_ERROR",
                                                                   new String[] {p.getPreferenceId(), p.getComponentId(), e.getMessage()},
                                                                   LocaleService.getLocale()));
    }
  }


  /**
   * Writes the parsed selection at the preference key in saveScope; null is passed without a value
   * control, and write failures propagate.
   */
  public void savePreference(Preference p, EnvironmentConfigScope saveScope) throws EnvironmentPreferenceException {
    IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
    pref.writeInteger(p.getPreferenceKey(), getValueControlIntegerValue(p), saveScope);
  }


  /**
   * True only when the preference has an id and the list box's integer equals one of the
   * configured options, which are re-read from the constraints on every call.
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
          // The search stops at the first match. A non-numeric tag before it, or a non-numeric
          // control value, reaches the catch and leaves the result false.
          while (iterator.hasNext()) {
            element = (IConfigElement) iterator.next();
            Integer iVal = new Integer(getElementTagValue(element));
            if (selIntVal.intValue() == iVal.intValue()) {
              selectionValid = true;
              break;
            }
          }
        }
      } catch (NumberFormatException e) {
        // if an non-int is encountered the selection is automatically invalid
        // so catch NumberFormatException and ignore
      }
    }
    return selectionValid;
  }

  /**
   * The control is rendered with a ListBoxTag.
   */
  public ControlTag instantiateTag() {
    return new ListBoxTag();
  }

  /**
   * A new empty list on each call; membership in the options is enforced only by isSelectionValid.
   */
  public ArrayList getValidatorControls(Preference p, IConfigElement prefConfElem) {
    return new ArrayList();
  }

  public ControlTag instantiateValidatorTag(BaseValidator v) {
    // no validators for the input element on this page
    return null;
  }


  /**
   * Returns null without a value control; otherwise parses the list box's string, throwing
   * NumberFormatException for null or non-integer text.
   */
  private Integer getValueControlIntegerValue(Preference p) {
    Integer intVal = null;
    Control ctl = p.getValueControl();
    if (ctl != null) {
      ListBox lb = (ListBox) ctl;
      String strVal = lb.getValue();
      intVal = new Integer(strVal);
    }
    return intVal;
  }
}
