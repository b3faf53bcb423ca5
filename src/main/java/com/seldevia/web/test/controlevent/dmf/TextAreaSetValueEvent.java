package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * Test client event that sets a text area's value through its element name.
 */
public class TextAreaSetValueEvent extends ClientEvent implements
                                               ISetValueEventGenerator
{

  private TextArea m_textArea = null;
  private String m_value = null;

  public TextAreaSetValueEvent()
  {
  }

  /**
   * @param textArea
   *          text area for setting value to
   * @param value
   *          the value which will be set to the textArea
   */
  public TextAreaSetValueEvent(TextArea textArea, String value)
  {
    this.m_textArea = textArea;
    this.m_value = value;
  }

  /**
   * create setvalue event for a text area control
   * 
   * @param component
   *          the component to search the control
   * @param name
   *          the textArea name
   * @param value
   *          the value that is set to the text area
   */
  public TextAreaSetValueEvent(Component component, String name, String value)
  {
    // The cast happens before the null check, so a control of another type fails with a
    // ClassCastException rather than TestCaseError.
    m_textArea = (TextArea)ControlHelper.getControl(component, name);
    if (m_textArea == null)
      throw new TestCaseError("Failed to retrieve text area control " + name
              + " from "
              + ComponentHelper.getTraceIdentity(component));
    this.m_value = value;
  }

  /**
   * @see com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator#isApplicable(com.seldevia.web.form.Control)
   */
  public boolean isApplicable(Control control)
  {
    // Generators are chosen by control type, so a subclass of TextArea also matches here.
    return control instanceof TextArea;
  }

  /**
   * @see com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator#generateEvent(com.seldevia.web.form.Control,
   *      java.lang.String)
   */
  public ClientEvent generateEvent(Control control, String initialValue)
  {
    return new TextAreaSetValueEvent((TextArea)control, initialValue);
  }

  /**
   * @see com.seldevia.web.test.controlevent.IJavaScriptGenerator#getJavaScript()
   */
  public String getJavaScript()
  {
    // m_value must not be null here; replaceAll would throw on a null value.
    ControlByName area = new ControlByName(m_textArea.getElementName());
    // turn escaped "\n" and "\r" sequences into real line breaks
    String value = m_value.replaceAll("\\\\n", "\n").replaceAll("\\\\r", "\r");
    // The converted value is passed on, so, for example, "a\\nb" becomes a value with a real line
    // break between "a" and "b".
    return new ControlSetValueEvent(area, value).getJavaScript();
  }
}
