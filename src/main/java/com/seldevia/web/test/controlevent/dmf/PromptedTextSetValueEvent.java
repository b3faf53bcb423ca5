/*
 * Builds a client-side script that sets a value into a prompted text control the way a user would:
 * it first fires a click on the control, then appends the script of a TextSetValueEvent for the
 * same control and value, then fires a blur. MSIE gets fireEvent calls, while other browsers get
 * an HTMLEvents event that is created, initialised without bubbling or cancelling, and dispatched
 * to the target that wdk.events.getEventTarget resolves. The no-argument instance acts as a
 * generator: isApplicable selects PromptedText controls, and generateEvent builds a configured
 * instance whose getJavaScript is then called.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.IControlVar;

public class PromptedTextSetValueEvent extends ClientEvent implements
                                                   ISetValueEventGenerator
{
  /** the promptedText object which wants to set value to */
  private PromptedText m_promptedText = null;

  /** the value which will be set to the promptedText */
  private String m_value = null;

  /**
   * default constructor
   */
  public PromptedTextSetValueEvent()
  {
  }

  /**
   * @see com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator#isApplicable(com.seldevia.web.form.Control)
   */
  public boolean isApplicable(Control control)
  {
    return control instanceof PromptedText;
  }

  /**
   * constructor
   * 
   * @param promptedText
   *          the promptedText which wants to set value to
   * @param value
   *          the value which will be set to the promptedText
   */
  public PromptedTextSetValueEvent(PromptedText promptedText, String value)
  {
    this.m_promptedText = promptedText;
    this.m_value = value;
  }

  /**
   * @see com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator#generateEvent(com.seldevia.web.form.Control,
   *      java.lang.String)
   */
  public ClientEvent generateEvent(Control control, String initialValue)
  {
    // The cast expects a control for which isApplicable returned true; any other control type
    // fails here with a ClassCastException.
    return new PromptedTextSetValueEvent((PromptedText)control, initialValue);
  }

  /**
   * @see com.seldevia.web.test.controlevent.IJavaScriptGenerator#getJavaScript()
   */
  public String getJavaScript()
  {
    TextSetValueEvent textSetValueEvent = new TextSetValueEvent(
            m_promptedText, m_value);
    StringBuffer sb = new StringBuffer();
    IControlVar controlVar = new ControlByName(m_promptedText.getElementName());

    // The declaration must come first, because the click and blur lines below refer to the control
    // through controlVar.getName().
    sb.append(controlVar.getDeclareScript());
    if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
      sb.append(controlVar.getName()).append(".fireEvent('onclick');\n");
    else
    {
      sb
              .append("var eventToFireOnClick = document.createEvent(\"HTMLEvents\");\n");
      sb.append("eventToFireOnClick.initEvent(\"click\",false,false);\n");
      sb
              .append("var target = wdk.events.getEventTarget(").append(
                      controlVar.getName()).append(");\n");
      sb.append("target.dispatchEvent(eventToFireOnClick);\n");
    }
    // The embedded text script builds its own name-based variable from the same element name, and
    // it adds focus and blur only when the control has auto-complete enabled. Both non-MSIE
    // branches use "var target", which is legal in JavaScript because var may be declared again.
    sb.append(textSetValueEvent.getJavaScript());

    if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
      sb.append(controlVar.getName()).append(".fireEvent('onblur');\n");
    else
    {
      sb.append("var eventToFireOnBlur = document.createEvent(\"HTMLEvents\");\n");
      sb.append("eventToFireOnBlur.initEvent(\"blur\",false,false);\n");
      sb
              .append("var target = wdk.events.getEventTarget(").append(
                      controlVar.getName()).append(");\n");
      sb.append("target.dispatchEvent(eventToFireOnBlur);\n");
    }

    return sb.toString();
  }
}
