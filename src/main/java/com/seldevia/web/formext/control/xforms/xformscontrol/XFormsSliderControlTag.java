/*
 * Renders a slider form control as a script widget and keeps its settings in tag fields that start
 * with defaults. When the XForms element id resolves to a Chiba slider element,
 * setControlTagProperties overwrites those fields with the element's settings.
 * setControlProperties then copies them onto the XFormsSliderControl. renderEnd writes a
 * placeholder div and a script that, on page load, destroys any widget registered under the same
 * id and builds a new slider from a JavaScript object literal whose maximum, tick count and
 * discrete-value count are derived from the tick counts, leftmost value and increment. While
 * TestStepRecorder is recording, recordClientEvent calls are added to the change handler.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.xforms.engine.chiba.SliderControl;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.ui.AbstractFormControl;

/** tag representation of XFormsSliderControl
 */
public class XFormsSliderControlTag extends XFormsControlTag
{
  // MISC PROPERTIES
  private int     m_controlWidth   = 400;

  private int     m_controlHeight  = 60;

  /**
   * Rendered as showEnabler in the widget properties.
   */
  private boolean m_naShown        = true;

  private boolean m_ticksAbove     = true;

  private boolean m_snapToTicks    = true;

  private String[] m_labelStrings  = null;

  /**
   * Rendered as enablerLabel, escaped for a double-quoted script string.
   */
  private String  m_naString       = null;

  /**
   * Rendered as enablerValue through toJsNumber, so non-numeric text becomes null.
   */
  private String  m_naValue        = null;

  /**
   * Rendered as minValue and used as the base of the computed maximum.
   */
  private String  m_leftmostValue  = null;

  /**
   * Number of major ticks, including both ends of the scale; with the default 4 there are 3 gaps
   * between major ticks.
   */
  private int     m_majorTicks     = 4;

  /**
   * Minor ticks inside each gap between major ticks; it feeds getNumberOfTicks and is not rendered
   * directly.
   */
  private int     m_minorTicks     = 3;

  /**
   * Step between adjacent ticks, parsed as a float when the maximum is computed.
   */
  private String  m_increment      = null;

  private String  m_value          = null;

  protected Class getControlClass()
  {
    return XFormsSliderControl.class;
  }


  /**
   * Clears only the reference fields; the int and boolean settings keep the values of the last use
   * of this tag instance.
   */
  public void release()
  {
    super.release();
    m_labelStrings = null;
    m_naString = null;
    m_naValue = null;
    m_leftmostValue = null;
    m_increment = null;
    m_value = null;

  }

  /**
   * Copies the tag fields onto the control; a null string field is skipped, so the control keeps
   * whatever value it already had for it.
   */
  protected void setControlProperties(
                                       Control control)
  {
    super.setControlProperties(control);
    XFormsSliderControl sliderControl = (XFormsSliderControl) control;
    sliderControl.setControlWidth(m_controlWidth);
    sliderControl.setControlHeight(m_controlHeight);
    sliderControl.setNaShown(m_naShown);
    sliderControl.setTicksAbove(m_ticksAbove);
    sliderControl.setSnapToTicks(m_snapToTicks);
    if (m_labelStrings != null)
      sliderControl.setLabelStrings(m_labelStrings);
    if (m_naString != null)
      sliderControl.setNaString(m_naString);
    if (m_naValue != null)
      sliderControl.setNaValue(m_naValue);
    if (m_leftmostValue != null)
      sliderControl.setLeftmostValue(m_leftmostValue);
    sliderControl.setMajorTicks(m_majorTicks);
    sliderControl.setMinorTicks(m_minorTicks);
    if (m_increment != null)
      sliderControl.setIncrement(m_increment);
    if (m_value != null)
      sliderControl.setValue(m_value);
  }

  /**
   * Returns at once for a null tag. When the element id resolves, every field is replaced from the
   * slider element, nulls included. Otherwise the defaults or earlier values stay.
   */
  protected void setControlTagProperties(
                                          ControlTag tag)
  {
    if (tag == null)
      return;
    super.setControlTagProperties(tag);
    AbstractFormControl formControl = null;
    XForms xforms = (XForms) getForm().getControl(getXFormsId());
    if (getXFormsElementId() != null)
    {
      formControl = xforms.getXFormsElementById(getXFormsElementId());
    }

    if (formControl != null) // get our own, else inherit
    {
      SliderControl sliderElement = (SliderControl) formControl;
      m_controlWidth = sliderElement.getControlWidth();
      m_controlHeight = sliderElement.getControlHeight();
      m_naShown = sliderElement.isNaShown();
      m_ticksAbove = sliderElement.isTicksAbove();
      m_snapToTicks = sliderElement.isSnapToTicks();
      m_labelStrings = sliderElement.getLabelStrings();
      m_naString = sliderElement.getNaString();
      m_naValue = sliderElement.getNaValue();
      m_leftmostValue = sliderElement.getLeftmostValue();
      m_majorTicks = sliderElement.getMajorTicks();
      m_minorTicks = sliderElement.getMinorTicks();
      m_increment = sliderElement.getIncrement();
      m_value = sliderElement.getValue();
    }

    XFormsSliderControl sliderControl = (XFormsSliderControl) getControl();
    // Without a resolved element there is no action, so no value-change wiring is added.
    String action = formControl != null ? formControl.getAction() : null;
    if (action != null && action.equals("xforms-value-changed"))
    {
      // this is a sync-back of the input value
      sliderControl.setEventHandler("onvaluechange", "onInputChange", getControl());
      sliderControl.setRunAtClient(true); // always run filter funcs at client side
      // A second onvaluechange handler posts the change to the server inline; the event args below
      // tell it the form, the source control and the handler method to call.
      sliderControl.setEventHandler("onvaluechange", "xformsPostInlineServerEvent", getControl());
      tag.addEventArg("strFormId", getControl().getForm().getTopForm().getElementName());
      tag.addEventArg("strSrcCtrl", sliderControl.getElementName());
      tag.addEventArg("strHandlerCtrl", getControl().getElementName());
      tag.addEventArg("strHandlerMethod", "onInputChange");
    }
  }

  protected void renderEnd(
                            JspWriter jspWriter) throws IOException,
                                                JspTagException
  {
    super.renderEnd(jspWriter);
    // The parent's end output comes first, then the widget markup.
    renderControl(jspWriter);
  }

  /**
   * Writes nothing when the control is not visible; otherwise it prints the div and the widget
   * script in one go.
   */
  private void renderControl(
                              JspWriter jspWriter) throws IOException
  {
    XFormsSliderControl sliderControl = (XFormsSliderControl) getControl();
    StringBuffer renderBuffer = new StringBuffer(128);
    if (sliderControl.isVisible())
    {
      String sliderId = getControl().getElementName();

      // create our dynamic div
      renderBuffer.append("<div id=\"").append(sliderId).append("\" class=\"sliderController\"></div>");

      // setup all properties
      StringBuffer properties = new StringBuffer(128);
      // Only the width is given in pixels; height is always sent as auto.
      properties.append("{width:\"").append(m_controlWidth).append("px\",");
      properties.append("height:\"auto\",");
      properties.append("showEnabler:").append(m_naShown).append(",");
      properties.append("sliderLabelOnTop:").append(m_ticksAbove).append(",");
      properties.append("enablerLabel:\"").append(escapeJsString(m_naString)).append("\",");
      properties.append("enablerValue:").append(toJsNumber(m_naValue)).append(",");
      properties.append("minValue:").append(toJsNumber(m_leftmostValue)).append(",");
      // The maximum is derived, not stored; see getMaximumValue.
      properties.append("maxValue:").append(getMaximumValue()).append(",");
      properties.append("numLargeTicks:").append(m_majorTicks).append(",");
      // numSmallTicks receives the total tick count, not m_minorTicks.
      properties.append("numSmallTicks:").append(getNumberOfTicks()).append(",");
      properties.append("discreteValues:").append(getNumberOfDiscreteValues()).append(",");

      // A value is sent only when the control's value is non-empty; otherwise the widget picks its
      // own start value.
      if (!sliderControl.getValue().equals(""))
        properties.append("value:").append(toJsNumber(sliderControl.getValue())).append(",");
      // Sent as the inverse of the control's enabled flag.
      properties.append("disabled:").append(!sliderControl.isEnabled()).append(",");

      // add labels
      properties.append("sliderLabels: [");
      if (m_labelStrings != null)
        for (String labelString : m_labelStrings)
        {
          properties.append("\"").append(escapeJsString(labelString)).append("\",");
        }
      // Drops the trailing comma after the last label. A null or empty label array gives an
      // empty list.
      if (properties.charAt(properties.length() - 1) == ',')
        properties.deleteCharAt(properties.length() - 1); // remove trailing comma
      properties.append("]");

      // Stays empty unless recording. When recording, it reports the value of the element whose id
      // is the slider id plus "_output".
      String recorderScript = "";
      if (TestStepRecorder.isRecording())
      {
        StringBuffer recordingEvent = new StringBuffer();
        recordingEvent.append(" recordClientEvent(\"").append(sliderControl.getTestId());
        recordingEvent.append("\", \"").append("onselect").append("\", document.getElementById(\"").append(sliderId)
          .append("_output").append("\").value").append(")").append(";");

        recorderScript = recordingEvent.toString();
      }

      StringBuffer script = new StringBuffer();
      // Fills script with the onchange handler markup that the control's registered onvaluechange
      // handlers produce; it stays empty when there are none.
      renderEventArg(script, "onchange", "onvaluechange");

      if (script.length() > 0)
      {
        // Double quotes are backslash-escaped, then the handler body is taken from after the
        // setKeys prefix, and its final two characters are dropped. This relies on the rendered
        // markup starting with that exact prefix.
        String scriptStr = escapeQuotes(script);
        String onChangeStartTag = "onchange='setKeys(event);";
        int onChangeEventPos = scriptStr.indexOf(onChangeStartTag);
        String onChangeEvent = scriptStr.substring(onChangeEventPos + onChangeStartTag.length());
        onChangeEvent = onChangeEvent.substring(0, onChangeEvent.length() - 2);

        // The handler code runs through dojo.eval inside a function, after any recorder call, each
        // time the slider value changes.
        onChangeEvent = "function() {" + recorderScript
          + " dojo.eval('" + onChangeEvent + "');}";

        // Begins with a comma because the sliderLabels entry was closed without one.
        properties.append(", onChangeEvent: " + onChangeEvent);

      }
      else if (TestStepRecorder.isRecording())
      {
        // With no handlers but recording on, the function only records the event.
        String onChangeEvent = "function() {" + recorderScript + "}";
        properties.append(", onChangeEvent: " + onChangeEvent);
      }

      properties.append("}");

      // create dojo widget
      renderBuffer.append("<script type=\"text/javascript\">");

      // first dettach old control
      renderBuffer.append("dojo.addOnLoad(function(){var control=dijit.byId(\"");
      renderBuffer.append(sliderId).append("\");");
      renderBuffer.append("if(control){control.destroy();}");

      // render control
      renderBuffer.append("new dctmDojo.dctmSlider(");
      // The slider constructor receives the property literal and the div id, and render() is
      // called on the result.
      renderBuffer.append(properties.toString()).append(",\"").append(sliderId).append("\").render();");
      renderBuffer.append("});"); // end of dojo.addOnload
      renderBuffer.append("</script>");

      jspWriter.print(renderBuffer.toString());
    }
  }

  // Escape double quote character
  private String escapeQuotes(
                               StringBuffer buffer)
  {
    String script = buffer.toString();
    // The replacement string yields a literal backslash before each quote, so a"b becomes a\"b.
    return script.replaceAll("\"", "\\\\\"");
  }

  // Render a numeric value for a script literal, or null when it is not a number
  private static String toJsNumber(String value)
  {
    // Returns the trimmed text unchanged when Double.parseDouble accepts it, so " 2.5 " gives 2.5,
    // while null or "abc" gives the script literal null.
    if (value == null)
      return "null";
    String trimmed = value.trim();
    try
    {
      Double.parseDouble(trimmed);
      return trimmed;
    }
    catch (NumberFormatException e)
    {
      return "null";
    }
  }

  // Escape text for use inside a double quoted script string
  private static String escapeJsString(String value)
  {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
            sb.append(String.format("\\u%04x", (int) c));
          else
            sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Computes leftmost + increment × (ticks − 1), falling back to 0 and 1 when
   * StringUtility.toFloat gives its defaults. With the default 13 ticks this is 0 + 1 × 12,
   * printed as 12.0.
   */
  private String getMaximumValue()
  {
    float leftMostVal = StringUtility.toFloat(m_leftmostValue, 0.0f);
    float increment = StringUtility.toFloat(m_increment, 1.0f);
    int numberOfTicks = getNumberOfTicks();
    StringBuffer maximumValue = new StringBuffer();
    maximumValue.append(leftMostVal + (increment * (numberOfTicks - 1)));
    return maximumValue.toString();
  }

  /**
   * When snapping is off the widget gets the unquoted Infinity; otherwise the tick count, such as
   * 13.
   */
  private String getNumberOfDiscreteValues()
  {
    if (!m_snapToTicks)
      return "Infinity";
    else
    {
      StringBuffer result = new StringBuffer();
      result.append(getNumberOfTicks());
      return result.toString();
    }
  }

  /**
   * Each gap between major ticks holds m_minorTicks minor ticks plus the major tick that starts
   * it, and one is added for the final major tick. With the defaults, 3 gaps × 4 + 1 = 13.
   */
  private int getNumberOfTicks()
  {
    int internalMajorTicks = m_majorTicks - 1;
    int internalMinorTicks = m_minorTicks + 1;
    return (internalMajorTicks * internalMinorTicks) + 1;
  }
  
  /**
   * Adds nothing unless recording; otherwise it appends a recordClientEvent call with the
   * control's test id, the event name and the value, each in double quotes.
   */
  protected void renderClientEventTestRecordingCall(StringBuffer sb, String eventName, String changedValue)
  {
    if (TestStepRecorder.isRecording())
    {
      Control c = getControl();
      sb.append("recordClientEvent(\"").append(c.getTestId()).append("\", \"").append(eventName).
        append("\", \"").append(changedValue).append("\");");
    }
  }
}
