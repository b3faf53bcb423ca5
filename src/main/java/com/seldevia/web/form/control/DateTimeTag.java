package com.seldevia.web.form.control;

import com.seldevia.fc.common.DfTime;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

/**
 * This tag represents a DateTime control.
 *
 */
public class DateTimeTag extends DateInputTag {

  static protected final int MIN_LIST_WIDTH = 95;
  static protected final int MIN_TEXT_WIDTH = 95;
  static protected final int MIN_FIELD_WIDTH = 65;

  static protected final String HOUR_TOKEN = "XX";
  static protected final String MINUTE_TOKEN = "YY";
  static protected final String SECOND_TOKEN = "ZZ";

  private String m_strHour = null;
  private String m_strMinute = null;
  private String m_strSecond = null;
  private String m_strTimeSelector = null;
  private String m_strTimeFormat = null;
  private String m_strTimeStep = null;
  private String m_strFromTime = null;
  private String m_strToTime = null;

  /**
   * Creates a new DateTime tag.
   */
  public DateTimeTag() {
    super();
  }

   /**
   * Overrides parent's release method.  Here we clear any tag specific property.
    */
  @Override
  public void release() {
    // Tag handlers may be pooled and reused, so every attribute is reset to null here to keep
    // settings from one use out of the next.
    super.release();
    m_strHour = null;
    m_strMinute = null;
    m_strSecond = null;
    m_strTimeSelector = null;
    m_strTimeFormat = null;
    m_strTimeStep = null;
    m_strFromTime = null;
    m_strToTime = null;
  }

  /**
   * Sets the initial hour.
   * @param hour hour.
   */
  public void setHour(String hour) {
    m_strHour = hour;
  }

  /**
   * Sets the initial minute.
   * @param minute minute.
   */
  public void setMinute(String minute) {
    m_strMinute = minute;
  }

  /**
   * Sets the initial second.
   * @param second second.
   */
  public void setSecond(String second) {
    m_strSecond = second;
  }

  /**
   * Sets the time selector type.
   * @param timeSelector timeSelector.
   */
  public void setTimeselector(String timeSelector) {
    m_strTimeSelector = timeSelector;
  }

  /**
   * Sets the time display format.
   * @param timeFormat time format.
   */
  public void setTimeformat(String timeFormat) {
    m_strTimeFormat = timeFormat;
  }

  /**
   * Sets the time step seconds.
   * @param timeStep time step seconds.
   */
  public void setTimestep(String timeStep) {
    m_strTimeStep = timeStep;
  }

  /**
   * Sets the time list range start time.
   * @param fromTime time list range start time.
   */
  public void setFromtime(String fromTime) {
    m_strFromTime = fromTime;
  }

  /**
   * Sets the time list range end time.
   * @param toTime time list range end time.
   */
  public void setTotime(String toTime) {
    m_strToTime = toTime;
  }


  /**
   * Gets control class (DateTime)
   * @return control class (DateTime)
   */
  @Override
  protected Class getControlClass() {
    return DateTime.class;
  }

  /**
   * Determines if this data field tag handler class is applicable.
   * @param clazz handler class.
   * @return true = applicable, false = this tag does not apply.
   */
	@Override
  protected boolean isDatafieldHandlerClass(Class clazz) {
		return clazz.equals(DateTimeTag.class);
	}

  /**
   * Specializes setControlProperties to register the values of custom attributes set on the tag.
   * @param control control
   */
  @Override
  protected void setControlProperties(Control control) {
    super.setControlProperties(control);

    DateTime dateTime = (DateTime)control;

    //
    // time format
    //
    if (m_strTimeFormat != null) {
      if (m_strTimeFormat.equalsIgnoreCase("short")) {
        dateTime.setTimeFormat(DateFormat.SHORT);
      } else if (m_strTimeFormat.equalsIgnoreCase("medium")) {
        dateTime.setTimeFormat(DateFormat.MEDIUM);
      } else if (m_strTimeFormat.equalsIgnoreCase("long")) {
        dateTime.setTimeFormat(DateFormat.LONG);
      } else {
        throw new WrapperRuntimeException(
          "datetime tag 'timeformat' attribute value must be 'short', 'medium' or 'long'");
      }
    }

    //
    // Time selector: 2 = text, 0 = list, 1 = fields
    //
    if (m_strTimeSelector != null) {
      if (m_strTimeSelector.equalsIgnoreCase("text")) {
        dateTime.setTimeSelector(2);
      } else if (m_strTimeSelector.equalsIgnoreCase("list")) {
        dateTime.setTimeSelector(0);
      } else if (m_strTimeSelector.equalsIgnoreCase("fields")) {
        dateTime.setTimeSelector(1);
      } else {
        throw new WrapperRuntimeException(
          "datetime tag 'timeselector' attribute value must be 'text', 'list' or 'field'");
      }
    }

    //
    // Time step
    //
    if (m_strTimeStep != null) {
      // The time step is in seconds. A non-numeric value throws NumberFormatException when the tag
      // is processed.
      dateTime.setTimeStep(Integer.parseInt(m_strTimeStep));
    }

    //
    // From time range
    //
    if (m_strFromTime != null) {
      dateTime.setFromTime(m_strFromTime);
    }

    //
    // To time range
    //
    if (m_strToTime != null) {
      dateTime.setToTime(m_strToTime);
    }

    //
    // Initial Hour, Minute, Second
    //
    if ((m_strHour != null && m_strHour.length() > 0) ||
       (m_strMinute != null && m_strMinute.length() > 0) ||
       (m_strSecond != null && m_strSecond.length() > 0)) {
      int hour = 0;
      int minute = 0;
      int second = 0;

      if (m_strHour != null && m_strHour.length() > 0) {
        hour = Integer.parseInt(m_strHour);
      }
      if (m_strMinute != null && m_strMinute.length() > 0) {
        minute = Integer.parseInt(m_strMinute);
      }
      if (m_strSecond != null && m_strSecond.length() > 0) {
        second = Integer.parseInt(m_strSecond);
      }
      dateTime.setHour(hour);
      dateTime.setMinute(minute);
      dateTime.setSecond(second);
    }

    //
    // The data field value is a time in milliseconds.
    //
    if (getDatafield() != null && isDatafieldHandlerClass(DateTimeTag.class)) {
      String strDate = resolveDatafield(getDatafield());
      if (strDate != null) {
        // The data field holds epoch milliseconds. Its value overrides any hour, minute or second
        // attributes set above.
        Date date = new Date(new Long(strDate).longValue());
        DfTime dfDate = new DfTime(date);
        dateTime.setYear(dfDate.getYear());
        dateTime.setMonth(dfDate.getMonth());
        dateTime.setDay(dfDate.getDay());
        dateTime.setHour(dfDate.getHour());
        dateTime.setMinute(dfDate.getMinutes());
        dateTime.setSecond(dfDate.getSeconds());
      }
    }

    // The control value is always rebuilt here as a short date plus a medium time, regardless of
    // the timeformat attribute.
    String value =
      dateTime.toDateTimeString(DateFormat.SHORT, DateFormat.MEDIUM);
    if (value != null) {
      dateTime.setValue(value);
    }
  }


  /**
   * Need to do special case for time text box here.
   * @param writer the jsp writer
   * @exception java.io.IOException underlying exception
   *
   */
	@Override
	protected void renderEnd(JspWriter writer) throws IOException {
	DateTime datetime = (DateTime)getControl();
    if (!datetime.isVisible()) {
      return;   // If the control is not visible, do not render anything
    }

    // Get DateFormat to use (short format) for date and medium format for time
    Locale locale = LocaleService.getLocale();
    Calendar cal = Calendar.getInstance(locale);
    // Day 1, month January and time 02:02:02 are chosen so that the digits 1 and 2 identify date
    // and time fields in the formatted sample below.
    cal.set(Calendar.YEAR, 1);
    cal.set(Calendar.MONTH, Calendar.JANUARY);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.HOUR_OF_DAY, 2);
    cal.set(Calendar.MINUTE, 2);
    cal.set(Calendar.SECOND, 2);
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
    String formattedDate = dateFormat.format(cal.getTime());

    //
    // Render <span> tag
    //
    writer.print("<span class=\"dateTime\"");

    String toolTip = datetime.getToolTip();
    if (toolTip != null) {
      writer.print(" title=\"");
      writer.print(SafeHTMLString.escapeAttribute(toolTip));
      writer.print("\"");
    }
    writer.print(">");

    //
    // Time and date style
    //
    // The date inputs come first if the locale formats the date before the time.
    //
    int width = datetime.getWidth();
    // The reference time is 1 January, 02:02:02, so every '1' in the formatted text belongs to the
    // date and every '2' to the time (or to a two-digit year). If the first '1' precedes the first
    // '2', the locale writes the date before the time. The hour must not be 1, or the test could
    // not tell the date from the time.
    if (formattedDate.indexOf("1") < formattedDate.indexOf("2")) {
      // Each half receives half the total width. renderTimeAsText and renderTimeAsList then apply
      // their own minimum widths.
      renderDate(writer, datetime, width / 2);
      renderTime(writer, datetime, width / 2);

    } else {
      renderTime(writer, datetime, width / 2);
      renderDate(writer, datetime, width / 2);
    }

    writer.print("</span>");
	}


	@Override
  protected void renderEventArg(StringBuffer buffer, String eventName, String methodName) {
    //
    // If event handler is specified, render appropriate js code
    //
    if (eventName.equals("onchange")) {
      DateTime datetime = (DateTime)getControl();
      boolean haveEventMethod =
        datetime.getEventHandlerMethod(methodName) != null;

        // For onchange, the time-update call is always emitted, and the submit code is added only
        // when the control has a handler method. If the handler is missing, the attribute still
        // keeps the date and time in sync.
        buffer.append(" ");
        buffer.append(eventName);
        buffer.append("=");
        buffer.append("'");

        if (haveEventMethod) {
          buffer.append("setKeys(event);");
        }

        renderTimeUpdateCode(buffer);

        if (haveEventMethod) {
          renderSubmitCode(buffer, methodName);
        }

        buffer.append("' ");

        // The key-press submit is added only when a handler exists and full accessibility is
        // enabled.
        if (haveEventMethod && AccessibilityService.isAllAccessibilitiesEnabled()) {
          buffer.append(" onkeypress=");
          buffer.append("'");
          renderKeyPressSubmitCode(buffer, methodName);
          buffer.append("' ");
        }
    } else {
      super.renderEventArg(buffer, eventName, methodName);
    }
  }

  /**
   * Override rendering in base method and adds code to handle updating of time
   * when date and time is exteranl and the onDateSet function is called.
   * @param writer the jsp writer
   * @param ctrl dateinput
   * @param width width
   * @exception java.io.IOException underlying exception
   */
	@Override
  protected void renderDate(JspWriter writer, DateInput ctrl, int width)
    throws IOException {

    // Ensure time is updated when date is set through external UI.
    StringBuffer buffer = new StringBuffer("<script type='text/javascript'>");
      buffer.append("function __onDateSet");
      buffer.append(ctrl.getElementName());
      buffer.append("() {");

      DateTime datetime = (DateTime)getControl();
      int timeSelectorType = datetime.getTimeSelector();
      if (timeSelectorType == 1) {
        String elementNameDate = datetime.getElementName("date");
        String elementNameHour = datetime.getElementName("hour");
        String elementNameMinute = datetime.getElementName("minute");
        String elementNameSecond = datetime.getElementName("second");

        buffer.append("var dateElements = document.getElementsByName('");
        buffer.append(elementNameDate);
        buffer.append("');\n");
        buffer.append("var hourElements = document.getElementsByName('");
        buffer.append(elementNameHour);
        buffer.append("');\n");
        buffer.append("var minuteElements = document.getElementsByName('");
        buffer.append(elementNameMinute);
        buffer.append("');\n");
        buffer.append("var secondElements = document.getElementsByName('");
        buffer.append(elementNameSecond);
        buffer.append("');\n");

        // If the date has been cleared, every time field is reset to its empty placeholder and the
        // function stops.
        buffer.append(
          "if (dateElements != null && dateElements[0] != null && dateElements[0].value != null && dateElements[0].value.length == 0){ ");
        buffer.append("hourElements[0].selectedIndex = 0;");
        buffer.append("minuteElements[0].selectedIndex = 0;");
        buffer.append("secondElements[0].selectedIndex = 0;");
        buffer.append("return; ");
        buffer.append("}\n");
        // When a date has been chosen but a time field is still on its empty placeholder (index
        // 0), the first real option (index 1) is selected, so a date never submits without a time.
        buffer.append(
          "if (hourElements != null && hourElements[0] != null && hourElements[0].selectedIndex == 0) {");
        buffer.append("hourElements[0].selectedIndex = 1;");
        buffer.append("}\n");
        buffer.append(
          "if (minuteElements != null && minuteElements[0] != null && minuteElements[0].selectedIndex == 0) {");
        buffer.append("minuteElements[0].selectedIndex = 1;");
        buffer.append("}\n");
        buffer.append(
          "if (secondElements != null && secondElements[0] != null && secondElements[0].selectedIndex == 0) {");
        buffer.append("secondElements[0].selectedIndex = 1;");
        buffer.append("}\n");
      }
      else if (timeSelectorType == 0) {
        String elementNameDate = datetime.getElementName("date");
        String elementNameTime = datetime.getElementName("time");

        buffer.append("var dateElements = document.getElementsByName('");
        buffer.append(elementNameDate);
        buffer.append("');\n");
        buffer.append("var timeElements = document.getElementsByName('");
        buffer.append(elementNameTime);
        buffer.append("');\n");

        buffer.append(
          "if (dateElements != null && dateElements[0] != null && dateElements[0].value != null && dateElements[0].value.length == 0) { ");
        buffer.append("timeElements[0].selectedIndex = 0; ");
        buffer.append("return; ");
        buffer.append("}\n");

        buffer.append(
          "if (timeElements[0].selectedIndex == 0) { timeElements[0].selectedIndex = 1;");
        buffer.append("}\n");
      }
      else {
        String time = datetime.toTimeString(datetime.getTimeFormat());
        String elementNameTime = datetime.getElementName("time");

        buffer.append("var timeElements = document.getElementsByName('");
        buffer.append(elementNameTime);
        buffer.append("');\n");

        // Text mode only fills the time box when it is empty, using the control's current time in
        // its configured format.
        buffer.append(
          "if (timeElements != null && timeElements[0] != null && timeElements[0].value != null && timeElements[0].value.length == 0) { timeElements[0].value ='");
        buffer.append(time);
        buffer.append("'; }\n");
      }

      buffer.append("}\n");
    buffer.append("</script>");

    // With dropdown date selectors (type 0), a wrapper fires __onDateSet only once day, month and
    // year all have a non-placeholder selection.
    if (ctrl.getDateSelectorType() == 0) {
      buffer.append("<script type='text/javascript'>");

      String elementNameDay = ctrl.getElementName("day");
      String elementNameMonth = ctrl.getElementName("month");
      String elementNameYear = ctrl.getElementName("year");

      buffer.append("function __updateTimeIfNeeded");
      buffer.append(ctrl.getElementName());
      buffer.append("(){ ");

      buffer.append("var dayElements = document.getElementsByName('");
      buffer.append(elementNameDay);
      buffer.append("');\n");
      buffer.append("var monthElements = document.getElementsByName('");
      buffer.append(elementNameMonth);
      buffer.append("');\n");
      buffer.append("var yearElements = document.getElementsByName('");
      buffer.append(elementNameYear);
      buffer.append("');\n");

      buffer.append(
        "if (dayElements != null && dayElements[0] != null && dayElements[0].selectedIndex != 0 && ");
      buffer.append(
        "monthElements != null && monthElements[0] != null && monthElements[0].selectedIndex != 0 && ");
      buffer.append(
        " yearElements != null && yearElements[0] != null && yearElements[0].selectedIndex != 0) {\n");
      buffer.append("__onDateSet");
      buffer.append(ctrl.getElementName());
      buffer.append("();");
      buffer.append("}\n");
      buffer.append("}\n");
      buffer.append("</script>");
    }
    writer.write(buffer.toString());
    super.renderDate(writer, ctrl, width);
  }

  /**
   * Renders the time.  Depending on the time selector, a text field,
   * a combo box or separate hour, minute and second fields are rendered here.
   * @param writer the jsp writer
   * @param control date
   * @param width default width
   * @exception java.io.IOException underlying exception
   */
  protected void renderTime(JspWriter writer, DateTime control, int width)
                                     throws IOException {
    //
    // Check time style
    //
    if (control.getTimeSelector() == 2) {
      renderTimeAsText(writer, control, width);
    } else if (control.getTimeSelector() == 0) {
      renderTimeAsList(writer, control, width);
    } else if (control.getTimeSelector() == 1) {
      renderTimeAsFields(writer, control, width);
    }
  }

  protected void renderTimeUpdateCode(StringBuffer buffer) {
    DateTime datetime = (DateTime)getControl();
    // This must agree with renderDate, which defines __updateTimeIfNeeded only for date selector
    // type 0. Otherwise, the handler calls __onDateSet directly.
    if (datetime.getDateSelectorType() == 0) {
      buffer.append("__updateTimeIfNeeded");
    }
    else {
      buffer.append("__onDateSet");
    }

    buffer.append(datetime.getElementName());
    buffer.append("();");
  }

  /**
   * Renders the time as a embedded text element .
   * @param writer JspWriter
   * @param control DateTime
   * @param width
   */
  protected void renderTimeAsText(JspWriter writer, DateTime control, int width)
                                    throws IOException {
    StringBuffer buffer = new StringBuffer(128);
    String cssClass = control.getCssClass();
    String cssStyle = control.getCssStyle();

    buffer.append("<input type='text' ").append(renderNameAndId(getControl(), "time"));

    String strToolTip = control.getToolTip();
    if (strToolTip != null) {
      buffer.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip)).append("\"");
    }
    if (cssClass != null) {
      buffer.append(" class='").append(cssClass).append("'");
    }
    if (cssStyle != null) {
      buffer.append(" style='").append(cssStyle).append("'");
    }

    renderTabIndex(buffer);

    String strTime = control.toTimeString(control.getTimeFormat());
    if (strTime == null || strTime.length() == 0) {
      strTime = getString("MSG_TIME");
    }
    buffer.append(" value='").append(formatAttribute(strTime)).append("'");

    // overridden style attribute
    buffer.append(" style='width:").append(Math.max(width, MIN_TEXT_WIDTH)).append(
      "px'");

    if (!control.isEnabled()) {
      buffer.append(" disabled='true'");
    }

    buffer.append("/>");

    writer.print(buffer.toString());
  }


  /**
   * Renders the time as a combo box.
   * @param writer JspWriter
   * @param control DateTime
   * @param width
   */
  protected void renderTimeAsList( JspWriter writer, DateTime control, int width)
                                    throws IOException {
    StringBuffer buffer = new StringBuffer(128);
    String cssClass = control.getCssClass();
    String cssStyle = control.getCssStyle();

    buffer.append("<select ").append(renderNameAndId(getControl(), "time"));

    String strToolTip = control.getToolTip();
    if (strToolTip != null) {
      buffer.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip)).append("\"");
    }

    if (cssClass != null) {
      String cssClassName = convertCssClass(cssClass);
      buffer.append(" class='").append(cssClassName).append("'");
    }
    if (cssStyle != null) {
      buffer.append(" style='").append(cssStyle).append("'");
    }

    renderTabIndex(buffer);
    buffer.append(" size=0");

    if (!control.isEnabled()) {
        buffer.append(" disabled='true'");
    }

    // overridden style attribute
    buffer.append(" style='width:").append( Math.max(width, MIN_LIST_WIDTH)).append( "px'");

    renderEventArg(buffer, "onchange", "onselect");

    buffer.append(">");

    //
    // Parse time range
    //
    Locale locale = LocaleService.getLocale();
    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(new Date());
    // Negative hour, minute or second values from the control are clamped to 0 before choosing the
    // selected option.
    cal.set(Calendar.HOUR_OF_DAY, Math.max(0, control.getHour()));
    cal.set(Calendar.MINUTE, Math.max(0, control.getMinute()));
    cal.set(Calendar.SECOND, Math.max(0, control.getSecond()));
    Date current = cal.getTime();

    // Get short format (hh:mm)
    DateFormat shortFormat =
      DateFormat.getTimeInstance(DateFormat.SHORT, locale);

    //
    // step in seconds
    //
    long nStep = control.getTimeStep();
    // A step of 0 falls back to 30 minutes (1800 seconds), so the default list runs 00:00, 00:30,
    // 01:00 and so on across the range.
    if (nStep == 0) {
      nStep = 30 * 60;
    }

    Calendar from = parseTime(control.getFromTime());
    Calendar to = parseTime(control.getToTime());

    Date fromDate = from.getTime();
    Date toDate = to.getTime();

    // The variable is the same instance as fromDate and is advanced in place by setTime. The
    // do-while always emits at least one option, even when the from time is after the to time.
    Date date = (Date) fromDate;
    String tmpStr;
    boolean selected = false;

      buffer.append("<option value=''>").append(
        getString("MSG_TIME")).append("</option>");  //Add a open time option

      do {
        tmpStr = shortFormat.format(date);
        buffer.append("<option value='").append(tmpStr).append("'");
        // Options are matched on hour and minute only, because seconds are not shown in the short
        // format. Hour 12 also matches a current hour of 0. Only the first matching option is selected.
        if (!selected && ((date.getHours() == current.getHours() &&
             date.getMinutes() == current.getMinutes()) ||
            ((date.getHours() == 12 && current.getHours() == 0) &&
                    (date.getMinutes() == current.getMinutes())))) {
            buffer.append(" SELECTED");
            selected = true;
        }
        buffer.append(">").append(tmpStr).append("</option>");
        // 1000 * nStep is evaluated as long because nStep is long, so large steps do not overflow
        // int milliseconds.
        date.setTime(date.getTime() + 1000 * nStep);
      } while (date.before(toDate) || date.equals(toDate));

    buffer.append("</select>");
    writer.print(buffer.toString());
  }

  /**
   * Renders the time as separate hour, minute and second fields.
   * @param writer JspWriter
   * @param control DateTime
   * @param width
   */
  protected void renderTimeAsFields(
      JspWriter writer,
      DateTime control,
      int width)
    throws IOException
  {
    StringBuffer buffer = new StringBuffer(128);
    //
    // Get time format for LONG for current locale
    //
    String strTimeFormat = getTimeFormat(DateFormat.LONG);
    DateInputTag.DateFormatTokenizer item = new DateInputTag.DateFormatTokenizer(strTimeFormat);

    //
    // Width of each field
    //
    int nFieldWidth = Math.max(width / 3, MIN_FIELD_WIDTH);

    int nTimeStep = control.getTimeStep();
    // A time step of 0 means one-second granularity for the field rendering below.
    if (nTimeStep == 0) {
      nTimeStep = 1;
    }

    boolean hourDisplayed = false;
    String parameter = "";

    while (item.hasMoreTokens()) {
      String strToken = item.nextToken();

      if (strToken.equalsIgnoreCase(HOUR_TOKEN)) {
        // A pending separator is written only just before a following field, so trailing text such
        // as a zone or AM/PM marker after the last field is never emitted.
        buffer.append(parameter);
        parameter = "";
        renderTimeField(
          buffer,
          control,
          "hour",
          0,
          23,
          1,
          "MSG_HOUR",
          nFieldWidth,
          control.getHour());
        hourDisplayed = true;
      } else if (strToken.equalsIgnoreCase(MINUTE_TOKEN)) {
        // When the step is a whole number of hours, for example 3600, the minute field is omitted
        // and the minute is forced to 0. Otherwise, minute options step by the step in minutes, at
        // least 1; a step of 90 gives a 1-minute interval.
        if ((nTimeStep % (60 * 60)) != 0) {
          buffer.append(parameter);
          parameter = "";
          int nMin = Math.max(1, nTimeStep / 60);
          renderTimeField(
            buffer,
            control,
            "minute",
            0,
            59,
            nMin,
            "MSG_MINUTE",
            nFieldWidth,
            control.getMinute());
        } else {
          //
          // If TIME STEP is a whole number of hours, minute is not enabled
          //
          control.setMinute(0);
        }
        // hourDisplayed is set for any time field, so separators are collected only after the
        // first field rendered or skipped.
        hourDisplayed = true;
      } else if (strToken.equalsIgnoreCase(SECOND_TOKEN)) {
        // A step that is a whole number of minutes drops the second field and zeroes the second.
        // Otherwise, the step is used directly as the seconds interval, so 15 gives 0, 15, 30, 45.
        if ((nTimeStep % 60) != 0) {
          buffer.append(parameter);
          parameter = "";
          renderTimeField(
            buffer,
            control,
            "second",
            0,
            59,
            nTimeStep,
            "MSG_SECOND",
            nFieldWidth,
            control.getSecond());
        } else {
          //
          // If TIME STEP is a whole number of minutes, second is not enabled
          //
          control.setSecond(0);
        }
        hourDisplayed = true;
      } else {
        //
        // Separators are only reproduced once a time field has been encountered
        //
        if (hourDisplayed) {
          parameter += strToken;
        }

      }
    }
    writer.write(buffer.toString());
  }


  /**
   * Renders one time field.
   * @param buffer output buffer
   * @param control DateTime
   * @param strFieldType
   * @param nStart
   * @param nEnd
   * @param interval
   * @param strTitleResKey
   * @param fieldWidth
   * @param nSelected
   */
  protected void renderTimeField(
    StringBuffer buffer,
    DateTime control,
    String strFieldType,
    int nStart,
    int nEnd,
    int interval,
    String strTitleResKey,
    int fieldWidth,
    int nSelected) {
    String cssClass = control.getCssClass();
    String cssStyle = control.getCssStyle();

    buffer.append("<select ").append(renderNameAndId(getControl(), strFieldType));

    String strToolTip = control.getToolTip();
    if (strToolTip == null) {
      strToolTip = getString(strTitleResKey);
    } else {
      strToolTip = strToolTip + " " + getString(strTitleResKey);
    }

    buffer.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip)).append("\"");

    if (cssClass != null) {
      String cssClassName = convertCssClass(cssClass);
      buffer.append(" class='").append(cssClassName).append("'");
    }
    if (cssStyle != null) {
      buffer.append(" style='").append(cssStyle).append("'");
    }

    renderTabIndex(buffer);
    buffer.append(" size=0");

    if (!control.isEnabled()) {
        buffer.append(" disabled='true'");
    }

    buffer.append(" style='width:").append(fieldWidth).append("px'");

    renderEventArg(buffer, "onchange", "onselect");

    buffer.append(">");

    // The leading empty option lets the field be cleared. Client script treats selectedIndex 0 as
    // "no value".
    buffer.append("<option value=''>").append(getString(strTitleResKey)).append( "</option>");

    int nValue;
    // Option values run from nStart to nEnd inclusive in steps of interval. A selected value that
    // is not on the step grid leaves only the empty placeholder option selected.
    for (nValue = nStart; nValue <= nEnd; nValue += interval) {
      buffer.append("<option value='").append(nValue).append("'");
      if (nSelected == nValue) {
          buffer.append(" SELECTED");
      }
      buffer.append(">");
      buffer.append(nValue).append("</option>");
    }

    buffer.append("</select>");
  }


  /**
   * Gets the platform specific time format given short |medium|long.
   * <p>
   * Short = hh:mm = hh:mm am/pm
   * <br>Medium = hh:mm:ss = hh:mm:ss am/pm
   * <br>Long = hh:mm:ss zzz
   * @param nFormat time style (short or medium or long)
   * @return the formatted sample time with hour, minute and second replaced by tokens
   */
  protected static String getTimeFormat (int nFormat) {
    Locale locale        = LocaleService.getLocale();
    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(new Date());
    cal.set(Calendar.HOUR_OF_DAY, 14);
    cal.set(Calendar.MINUTE, 13);
    cal.set(Calendar.SECOND, 11);

    //
    // Get DateFormat for the given time format
    //
    DateFormat anytime   = DateFormat.getTimeInstance(nFormat, locale);
    String strTimeFormat = anytime.format(cal.getTime());
    //
    //Search for the tokens
    //
    strTimeFormat = StringUtil.replace(strTimeFormat, "02", HOUR_TOKEN);
    strTimeFormat = StringUtil.replace(strTimeFormat, "2",  HOUR_TOKEN);
    // "14", "13" and "11" must each appear only once in the formatted sample; any other
    // occurrence, such as in a zone name, would also be turned into a token.
    strTimeFormat = StringUtil.replace(strTimeFormat, "14", HOUR_TOKEN);
    strTimeFormat = StringUtil.replace(strTimeFormat, "13", MINUTE_TOKEN);
    strTimeFormat = StringUtil.replace(strTimeFormat, "11", SECOND_TOKEN);

    return strTimeFormat;
  }


  /**
   * Parses a time string into a calendar set to today's date.
   * @param strTime
   * @return the calendar, or null if the time is not valid
   */
  static Calendar parseTime(String strTime) {
    Calendar foo         = null;
    // The hour starts at -1, so a string with no parsable hour fails the range check below and
    // yields null, while minute and second default to 0.
    int nHour            = -1;
    int nMinute          = 0;
    int nSecond          = 0;

    //
    //Get the pattern for the time.
    //
    String strTimeFormat = getTimeFormat(DateFormat.LONG);
    DateInputTag.DateFormatTokenizer fmtTokenizer = new DateInputTag.DateFormatTokenizer(strTimeFormat);

    int nPos = 0;

    while (fmtTokenizer.hasMoreTokens()) {
	      String strToken = fmtTokenizer.nextToken();

	      if (strToken.equalsIgnoreCase(HOUR_TOKEN)) {
	          int i = indexOfDigit(strTime, nPos);
	          if (i != -1) {
	            nHour = parseInt(strTime, i);
	            // The cursor moves past the digits of the parsed value plus one separator
	            // character. A zero-padded field such as "09" yields 9, and the cursor moves by 2
	            // instead of 3, so the next indexOfDigit scan restarts at the padded field's last
	            // digit. The scan tolerates this only because it searches forward for the next
	            // digit.
	            nPos = i + (String.valueOf(nHour).length() + 1);
	          } else {
	            break;
	          }
	      } else if (strToken.equalsIgnoreCase(MINUTE_TOKEN)) {
	          int i = indexOfDigit(strTime, nPos);
	          if (i != -1) {
	            nMinute = parseInt(strTime, i);
	            nPos = i + (String.valueOf(nMinute).length() + 1);
	          } else {
	            break;
	          }
	      } else if (strToken.equalsIgnoreCase(SECOND_TOKEN)) {
	          int i = indexOfDigit(strTime, nPos);
	          if (i != -1) {
	            nSecond = parseInt(strTime, i);
	            nPos = i + (String.valueOf(nSecond).length() + 1);
	          } else {
	            break;
	          }
	      }
    }

    // AM/PM is detected anywhere in the raw string, case-insensitively. "12 pm" stays 12, and "12
    // am" becomes 0. An hour above 12 marked "am" is forced to -1 so the result is null.
    boolean isPM =  strTime.toLowerCase().indexOf("pm") != -1;
    boolean isAM =  strTime.toLowerCase().indexOf("am") != -1;

    if (isPM) {
      if (nHour < 12) nHour += 12;
    }

    if (isAM) {
      if (nHour == 12) {
        nHour = 0;
      }
      else if (nHour > 12) {
        nHour = -1;
      }
    }

    // If time is 24:00:00 (some languages uses this), round to 00:00:00 (equivalent)
    if (nHour == 24)
      nHour = 0;

    //
    //If ok then set time
    //
    if (nHour >= 0 && nHour <= 23
        && nMinute >= 0 && nMinute <= 59
        && nSecond >= 0 && nSecond <= 59) {
      // Only the time of day comes from the input; the date is today's, in the current locale's
      // calendar.
      foo = Calendar.getInstance(LocaleService.getLocale());
      foo.setTime(new Date());	//Use today's date.
      foo.set(Calendar.HOUR_OF_DAY, nHour);
      foo.set(Calendar.MINUTE, nMinute);
      foo.set(Calendar.SECOND, nSecond);
    }

    return foo;

  }


}
