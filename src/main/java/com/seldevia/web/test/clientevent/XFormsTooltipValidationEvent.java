package com.seldevia.web.test.clientevent;

import com.seldevia.tools.datamodel.IDataControl;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.util.SafeHTMLString;

import java.io.PrintWriter;

import org.chiba.xml.xforms.BindingResolver;

/**
 * Generates client script that checks an XForms control's error icon is visible and its error
 * message tooltip text equals the expected value.
 */
public class XFormsTooltipValidationEvent extends ClientEvent implements IClientUserEventProducer
{
  /**
   * Each name is looked up as an event handler on the control; the first one that is an
   * XFormsControl identifies the XForms element.
   */
  private static String VALUE_CHANGED_EVENT = "onvaluechange"; // XForms event fired when xforms control's value changes
  private static String VALUE_CHANGED_EVENT2 = "onchange"; // XForms event fired when select box's value changes
  private static String VALUE_SELECTED_EVENT = "onselect"; // XForms event fired when calendar control's date selected
  
  /**
   * XFormsControl which we're verifying.
   */
  private Control m_control = null;
    
  /**
   * With this constructor m_control stays null, so getJavaScript fails with a NullPointerException
   * unless the event is initialised elsewhere.
   */
  public XFormsTooltipValidationEvent()
  {
  }

  /** Event constructor
   * @param component is a reference to the target component.
   * @param controlName is the name of the control the applying tooltip to.
   * @param value is the new value the onchange happen.
   */
  public XFormsTooltipValidationEvent(Component component, String controlName, String value)
  {
    initializePopupValidationEvent(component, controlName, value);
  }

  /**
   * Get java script for this event.
   * @return String
   * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
   */
  public String getJavaScript()
  {
    StringBuffer script = new StringBuffer();
    
    Control valueChangedEventHandler = m_control.getEventHandler(VALUE_CHANGED_EVENT);
    Control valueChangedEventHandler2 = m_control.getEventHandler(VALUE_CHANGED_EVENT2);
    Control valueSelectedEventHandler = m_control.getEventHandler(VALUE_SELECTED_EVENT);
    
    Control eventHandler = null;
    
    // The checks run in sequence without else, so if several match, onselect wins over onchange,
    // and onchange wins over onvaluechange.
    if (valueChangedEventHandler instanceof XFormsControl)
    {
      eventHandler = valueChangedEventHandler;
    }
    if(valueChangedEventHandler2 instanceof XFormsControl)
    {
      eventHandler = valueChangedEventHandler2;
    }
    if(valueSelectedEventHandler instanceof XFormsControl)
    {
      eventHandler = valueSelectedEventHandler;
    }
    
    if (eventHandler != null)
    {
      XFormsControl xfc = (XFormsControl)eventHandler;
      String strXFormsControlID = xfc.getXFormsId();
      String strtargetId = xfc.getXFormsElementId();
      XForms xforms = (XForms)xfc.getForm().getControl(strXFormsControlID);
      // Resolves the element's binding path so the bound data control, and with it the attribute
      // name used as an element id, can be found.
      String expressionPath = BindingResolver.getExpressionPath(xforms.getXFormsElementById(strtargetId),null);
      IDataControl idc = xforms.getDataModel().findDataControlByXPath(expressionPath);
      String idName = xfc.getXFormsElementId();
      String attributeName = idc.getName();
      
      script.append(validateErrorIconScript(attributeName, idName));
      script.append(validateErrorMessageScript(attributeName, idName));
      
      return script.toString();
      
    }
    else
    {
      // A control with none of the three handlers as an XFormsControl cannot be checked, so the
      // test case fails here.
      throw new TestCaseError("Failed to generate tool tip validation event for  " + m_control.getName());
    }   
  }
  
  private String validateErrorMessageScript(String attributeName, String idName)
  {
    StringBuffer missBox = new StringBuffer();
    StringBuffer diffValue = new StringBuffer();
    StringBuffer script = new StringBuffer();
    attributeName = SafeHTMLString.escapeScriptLiteral(attributeName);
    String expected = SafeHTMLString.escapeScriptLiteral(m_value);

    // m_value and attributeName are escaped before being inserted into single- and double-quoted
    // script strings.
    missBox.append("\twdkTestAutomationClientSideFailureHandler('Validation failed for the error message tooltip for control[\"").append(attributeName).append("\"]. Expected = \"").append(expected).append("\".");
    missBox.append(" However, message box was not found.',");
    missBox.append("window.location, '???');\n");

    // the actual value expression is appended per element at the point of use
    diffValue.append("\twdkTestAutomationClientSideFailureHandler('Validation failed for the error message tooltip for control[\"").append(attributeName).append("\"]. Expected = \"").append(expected).append("\".");
    // This text is left open; the caller appends the actual innerHTML expression and closes the
    // failure call.
    diffValue.append(" Actual = \"'+ ");

    script.append("var errorMessageByType = document.getElementById(\"").append(idName)
        .append("\" + XFormsValidator.idSuffix_ErrorMsg);\n");
    script.append("var errorMessageById = document.getElementById(\"").append(attributeName)
        .append("\" + XFormsValidator.idSuffix_ErrorMsg);\n");
    // The message element is looked up under two ids, the XForms element id and the attribute
    // name. Validation fails only when neither exists.
    script.append("if (!errorMessageById && !errorMessageByType) {").append(missBox.toString()).append("}\n");
    // When both elements exist, only the attribute-name element is compared, because of the
    // else-if.
    script.append("if (errorMessageById && (new String(errorMessageById.innerHTML) != \"").append(expected).append("\"))").append(" {").append(diffValue.toString())
        .append("new String(errorMessageById.innerHTML) + '\".',").append("window.location, '???');\n").append("}\n");
    script.append("else if (errorMessageByType && (new String(errorMessageByType.innerHTML) != \"").append(expected).append("\"))").append(" {").append(diffValue.toString())
        .append("new String(errorMessageByType.innerHTML) + '\".',").append("window.location, '???');\n").append("}\n");

    return script.toString();
  }

  private String validateErrorIconScript(String attributeName, String idName)
  {
    attributeName = SafeHTMLString.escapeScriptLiteral(attributeName);
    StringBuffer notVisibleBox = new StringBuffer();
    StringBuffer notFoundBox = new StringBuffer();
    StringBuffer script = new StringBuffer();
    
    notVisibleBox.append("\twdkTestAutomationClientSideFailureHandler('Validation failed for the error message icon for control[\"").append(attributeName).append("\"]. It is not visible.',");
    notVisibleBox.append("window.location, '???');\n");
    
    notFoundBox.append("\twdkTestAutomationClientSideFailureHandler('Unable to find the error message icon for control[\"").append(attributeName).append("\"].',");
    notFoundBox.append("window.location, '???');\n");

    script.append("var errorIconByType = document.getElementById(\"").append(idName).append("\" + XFormsValidator.idSuffix_ErrorMsg_Icon);\n");
    script.append("var errorIconById = document.getElementById(\"").append(attributeName).append("\" + XFormsValidator.idSuffix_ErrorMsg_Icon);\n");
    
    // A missing icon is reported once. Otherwise the first element found with display "none" is
    // reported as not visible.
    script.append("if (!errorIconById && !errorIconByType) {").append(notFoundBox.toString()).append("}\n");
    script.append("else if (errorIconById && (errorIconById.style.display == \"none\")) {").append(notVisibleBox.toString()).append("}\n");
    script.append("else if (errorIconByType && (errorIconByType.style.display == \"none\")) {").append(notVisibleBox.toString()).append("}\n");

    return script.toString();
  }

  /**
   * Find the control pointer and extract the value passed in, which will be used to do the validation.
   * @param component is a reference to the scope to search the control in.
   * @param strControlName is the name of the control to find
   * @param value is the value to be validate
   */
  private void initializePopupValidationEvent(Component component, String strControlName, String value)
  {
    m_control = ControlHelper.getControl(component, strControlName);
    m_value = value;
  }

  /**
   * Inherited method returns an empty string array. Never will be java-script registration.
   * @return String[] an empty array
   * @see com.seldevia.web.test.recorder.IClientUserEventProducer#produce(java.lang.String, java.io.PrintWriter, com.seldevia.web.test.recorder.IEventStore, java.lang.String)
   */
  public String[] produce(String containerName, PrintWriter writer, IEventStore eventStore, String testcaseName)
  {
    // no listener registration for this type of tooltip validation
    return new String[0];
  }

  /**
   * Value used to perform the verification on
   */
  private String m_value;
}
