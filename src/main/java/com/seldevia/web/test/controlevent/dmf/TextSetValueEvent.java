/*
 * Produces the script that sets a value into a text control, which it locates by element name.
 * When the control has auto-complete enabled, the ControlSetValueEvent assignment is wrapped
 * between a focus event and a blur event. These are fired through fireEvent on MSIE, and on other
 * browsers through non-bubbling HTMLEvents dispatched on the wdk.events.getEventTarget target.
 * Otherwise the script holds only the declaration and the assignment. PromptedTextSetValueEvent
 * embeds this output between its own click and blur. The no-argument instance is a generator that
 * selects Text controls and builds configured instances.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

public class TextSetValueEvent extends ClientEvent implements
                                               ISetValueEventGenerator
{
  private Text m_text = null;
  private String m_value = null;

  /**
   * empty constructor
   */
  public TextSetValueEvent()
  {
  }

  /**
   * constructor
   * 
   * @param text
   *          the text
   * @param value
   *          the value
   */
  public TextSetValueEvent(Text text, String value)
  {
    this.m_text = text;
    this.m_value = value;
  }

  /**
   * create setvalue event for a text control
   * 
   * @param component
   *          the component to search the control
   * @param name
   *          the text name
   * @param value
   *          the value that is set to the text
   */
  public TextSetValueEvent(Component component, String name, String value)
  {
    m_text = (Text)ControlHelper.getControl(component, name);
    // A failed lookup raises TestCaseError naming the component. The value itself is not checked
    // and is passed on unchanged, null included.
    if (m_text == null)
      throw new TestCaseError("fail to retrieve text control " + name
              + " from "
              + ComponentHelper.getTraceIdentity(component));
    this.m_value = value;
  }

  /*
   * @see com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator#isApplicable(com.seldevia.web.form.Control)
   */
  public boolean isApplicable(Control control)
  {
    return control instanceof Text;
  }

  /*
   * @see com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator#generateEvent(com.seldevia.web.form.Control,
   *      java.lang.String)
   */
  public ClientEvent generateEvent(Control control, String initialValue)
  {
    // The cast expects a control that isApplicable accepted.
    return new TextSetValueEvent((Text)control, initialValue);
  }

  /*
   * @see com.seldevia.web.test.controlevent.IJavaScriptGenerator#getJavaScript()
   */
  public String getJavaScript()
  {
    // The declaration script is appended first so that every later line can refer to the control
    // through controlVar.getName().
    IControlVar controlVar = new ControlByName(m_text.getElementName());
    StringBuffer sb = new StringBuffer();
    sb.append(controlVar.getDeclareScript());
    // The focus step runs only for auto-complete controls, so a plain text control gets just the
    // declaration followed by the assignment.
    if (m_text.isAutoCompleteEnabled())
    {
      if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
        sb.append(controlVar.getName()).append(".fireEvent('onfocus');\n");
      else
      {
        // other browsers: dispatch a synthetic focus event
        sb.append("var eventToFireAConFocus = document.createEvent(\"HTMLEvents\");\n");
        sb.append("eventToFireAConFocus.initEvent(\"focus\",false,false);\n");
        sb
                .append("var target = wdk.events.getEventTarget(").append(
                        controlVar.getName()).append(");\n");
        sb.append("target.dispatchEvent(eventToFireAConFocus);\n");
      }
    }
    // The same controlVar is passed on, so the assignment targets the variable that was declared
    // above.
    sb.append(new ControlSetValueEvent(controlVar, m_value).getJavaScript());

    // This if has no braces, and the whole if-else below is its only body, so the blur is emitted
    // only when auto-complete is enabled, matching the focus step.
    if (m_text.isAutoCompleteEnabled())
      if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
        sb.append(controlVar.getName()).append(".fireEvent('onblur');\n");
      else
      {
        // other browsers: dispatch a synthetic blur event
        sb
                .append("var eventToFireAConBlur = document.createEvent(\"HTMLEvents\");\n");
        sb.append("eventToFireAConBlur.initEvent(\"blur\",false,false);\n");
        sb
                .append("var target = wdk.events.getEventTarget(").append(
                        controlVar.getName()).append(");\n");
        sb.append("target.dispatchEvent(eventToFireAConBlur);\n");
      }

    return sb.toString();

  }
}
