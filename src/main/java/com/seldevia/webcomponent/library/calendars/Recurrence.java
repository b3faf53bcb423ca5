/*
 * Backs a form section that edits the recurrence rule of a calendar event object identified by the
 * objectId argument. On init it fills the frequency list and copies the stored rule into
 * checkboxes, radios and inputs. On render it re-reads the start date, from a
 * PropertiesCalendarEvent container or else the event, and reloads the controls only when that
 * date changed. On commit it reads the controls back, writes frequency, interval, days and end
 * condition into the event's rule, then saves the event. Frequency codes 6, 3, 2 and 1 back the
 * daily, weekly, monthly and annual options, and 0 means no recurrence.
 */
package com.seldevia.webcomponent.library.calendars;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.services.collaboration.ICalendarEventObject;
import com.seldevia.services.collaboration.IRecurrenceRule;
import com.seldevia.services.collaboration.IRecurrenceSet;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Recurrence extends Component
{
  public static final String EVERY_OTHER_DAY = "every_other_day";
  public static final String EVERY_OTHER_WEEK = "every_other_week";
  public static final String EVERY_OTHER_MONTH = "every_other_month";
  public static final String FREQUENCY = "frequency";
  public static final String OCCURRENCE_RADIO = "occurrence_radio";
  public static final String OCCURRENCE_INPUT = "occurrence_input";
  public static final String END_DATE_RADIO = "enddate_radio";
  public static final String END_DATE_INPUT = "enddate_input";
  public static final String FOREVER_RADIO = "forever";
  /**
   * Weekday checkbox names end in the java.util.Calendar DAY_OF_WEEK value, 1 for Sunday through 7
   * for Saturday, which lets setWeeklyChoices build a name straight from the start date's weekday.
   */
  public static final String MONDAY = "day_2";
  public static final String TUESDAY = "day_3";
  public static final String WEDNESDAY = "day_4";
  public static final String THURSDAY = "day_5";
  public static final String FRIDAY = "day_6";
  public static final String SATURDAY = "day_7";
  public static final String SUNDAY = "day_1";
  public static final String MONTH_DATE = "month_date";
  public static final String MONTH_DAY = "month_day";
  public static final String MONTH_LAST_DAY = "month_last_day";
  /**
   * Id of the calendar event, taken from the init arguments and used by every fetch of the event
   * object.
   */
  private String m_objectId;
  /**
   * Start date the controls were last built from; onRender compares against it to decide whether
   * to reload.
   */
  private Date m_startDate;
  /**
   * Day of month of m_startDate, set by setMonthlyChoices and saved as the single day of month for
   * the month_date choice.
   */
  private int m_month_date;
  /**
   * Interval written when an every-other box is checked. On load a box is checked only when the
   * stored interval equals exactly 2, so a stored interval of 3 shows unchecked and is saved back
   * as 1 unless the box is then checked.
   */
  private int m_interval = 2;
  /**
   * Occurrence count shown for a new rule and used when the count input is left empty.
   */
  private int m_defaultQty = 5;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    this.m_objectId = args.get("objectId");
    try
    {
      // The options must exist before initalizeRecurrenceRules runs, so that setFrequency can
      // select the stored code among them.
      setFrequencyOptions();
      initalizeRecurrenceRules();
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Error with recurrence", e);
    }
  }

  public void onRender()
  {
    try
    {
      Container cont = (Container)getContainer();
      // Keeps the previous date so that a change can be detected below.
      Date startDate = this.m_startDate;
      // A PropertiesCalendarEvent container supplies the start date the user may be editing; when
      // it yields null, the event's stored start date is used instead.
      if ((cont instanceof PropertiesCalendarEvent))
      {
        this.m_startDate = ((PropertiesCalendarEvent)cont).getStartDate();
      }
      if (this.m_startDate == null)
      {
        this.m_startDate = getCalendarEventObject().getStartDate().getDate();
      }

      // Runs again only when the start date changed, so labels and defaults track it; this also
      // reloads the controls from the stored rule, so other renders keep the user's unsaved edits.
      if (!this.m_startDate.equals(startDate))
      {
        initalizeRecurrenceRules();
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Error with recurrence", e);
    }
  }

  /**
   * Returns false, leaving the event unsaved, when the rule is refused or the count is not a
   * number; other repository failures become a WrapperRuntimeException.
   */
  public boolean onCommitChanges()
  {
    try
    {
      int freqCode = getFrequency();
      ICalendarEventObject eventObj = getCalendarEventObject();
      // Code 0, the none option, clears the rule instead of editing it.
      if (freqCode > 0)
      {
        IRecurrenceSet rset = eventObj.getRecurrenceSet();
        IRecurrenceRule rule = rset.getRule();
        saveFrequncy(rule, freqCode);
        saveOccurrences(rule);
        try
        {
          rset.setRule(rule);
        }
        catch (DfException e)
        {
          // A DfException from setRule is reported as an invalid pattern, and the method returns
          // before the event is saved.
          WebComponentErrorService.getService().setNonFatalError(this, "MSG_INVALID_RECURRENCE_PATTERN", e);

          return false;
        }
      }
      else {
        eventObj.getRecurrenceSet().setRule(null);
      }
      eventObj.save();
    } catch (DfException e) {
      throw new WrapperRuntimeException("Recurrence not found", e);
    } catch (NumberFormatException e) {
      // A count that is not a number is refused as a rejected pattern is.
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_INVALID_RECURRENCE_PATTERN", e);
      return false;
    }

    return true;
  }

  /**
   * Sets the frequency, then for each code the interval (m_interval when the matching every-other
   * box is checked, otherwise 1) and the day pattern; code 1 sets only the frequency.
   */
  private void saveFrequncy(IRecurrenceRule rule, int freq)
    throws DfException
  {
    rule.setFrequency(freq);
    int[] dates;
    switch (freq)
    {
    case 6:
      if (getDailyInterval())
      {
        rule.setInterval(this.m_interval);
      }
      else
      {
        rule.setInterval(1);
      }
      break;
    case 3:
      if (getWeeklyInterval())
      {
        rule.setInterval(this.m_interval);
      }
      else
      {
        rule.setInterval(1);
      }
      dates = getWeeklyChoices();
      // With no weekday checked, getWeeklyChoices returns null and the days of week already in the
      // rule stay as they were.
      if ((dates != null) && (dates.length != 0))
      {
        rule.setDaysOfWeek(dates);
      }

      break;
    case 2:
      if (getMonthlyInterval())
      {
        rule.setInterval(this.m_interval);
      }
      else
      {
        rule.setInterval(1);
      }
      // An empty string, returned when no monthly radio is selected, matches no branch below and
      // leaves the day fields unchanged.
      String monthlyChoice = getMonthlyChoices();
      Calendar calendar = Calendar.getInstance();
      // Weekday and position come from the event's stored start date, while m_month_date came from
      // m_startDate when the controls were built.
      calendar.setTime(getCalendarEventObject().getStartDate().getDate());

      // Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday.
      int currentDayname = calendar.get(7);

      if (monthlyChoice.equals("month_date"))
      {
        rule.setDaysOfWeek(null);
        int[] date = { this.m_month_date };
        rule.setDaysOfMonth(date);
      }
      else if (monthlyChoice.equals("month_day"))
      {
        rule.setDaysOfMonth(null);

        // Calendar.DAY_OF_WEEK_IN_MONTH of the start date. Occurrences 1 and 3 map to positions
        // {1,3}, 2 and 4 to {2,4}, and 5 to {1,3,5}; other values leave days of week unset.
        int dayNum = calendar.get(8);

        // For example, a Tuesday the 10th is the second Tuesday (days 8 to 14), so the rule gets
        // weekday 3 with positions {2, 4}.
        if (dayNum == 5)
        {
          rule.setDaysOfWeek(new int[] { currentDayname }, new int[] { 1, 3, 5 });
        }
        else if ((dayNum == 1) || (dayNum == 3))
        {
          rule.setDaysOfWeek(new int[] { currentDayname }, new int[] { 1, 3 });
        }
        else if ((dayNum == 2) || (dayNum == 4))
        {
          rule.setDaysOfWeek(new int[] { currentDayname }, new int[] { 2, 4 });
        }
      }
      else if (monthlyChoice.equals("month_last_day"))
      {
        rule.setDaysOfMonth(null);
        // Position -1 marks the last such weekday of the month; setMonthlyChoices reads a first
        // position of -1 back as the month_last_day choice.
        int[] weeks = { -1 };
        rule.setDaysOfWeek(new int[] { currentDayname }, weeks);
      }
      break;
    case 1:
    }
  }

  /**
   * Writes the end condition chosen by the duration radios; an empty choice, with no radio
   * selected, changes nothing.
   */
  private void saveOccurrences(IRecurrenceRule rule)
  {
    String duration = getDuration();
    if (duration.equals("occurrence_radio"))
    {
      // Count mode leaves any stored end date in place; a non-numeric entry throws
      // NumberFormatException, which onCommitChanges handles.
      rule.setCount(getOccurrences());
    }
    else if (duration.equals("enddate_radio"))
    {
      rule.setEndDate(new DfTime(getEndDate()));
      // Count 0 is what setDuration reads as no count, so the end date then decides the mode on
      // reload.
      rule.setCount(0);
    }
    else if (duration.equals("forever"))
    {
      rule.setEndDate(DfTime.DF_NULLDATE);
      rule.setCount(0);
    }
  }

  private void setFrequencyOptions()
  {
    // Option values are the frequency codes as strings, which getFrequency parses back and
    // setFrequency selects; the order of addOption calls is the display order.
    DropDownList interval = (DropDownList)getControl("frequency", DropDownList.class);

    Option none = new Option();
    none.setValue("0");
    none.setLabel(getString("MSG_NONE"));

    Option daily = new Option();
    daily.setValue(String.valueOf(6));
    daily.setLabel(getString("MSG_DAILY"));

    Option weekly = new Option();
    weekly.setValue(String.valueOf(3));
    weekly.setLabel(getString("MSG_WEEKLY"));

    Option monthly = new Option();
    monthly.setValue(String.valueOf(2));
    monthly.setLabel(getString("MSG_MONTHLY"));

    Option annually = new Option();
    annually.setValue(String.valueOf(1));
    annually.setLabel(getString("MSG_ANNUALLY"));

    interval.addOption(none);
    interval.addOption(daily);
    interval.addOption(weekly);
    interval.addOption(monthly);
    interval.addOption(annually);
  }

  /**
   * For the stored frequency it sets the matching every-other box from the interval and loads that
   * section's choices, and resets the other sections. Passing null sets defaults: the start date's
   * weekday checked and the day-of-month choice selected.
   */
  private void initalizeRecurrenceRules() throws DfException
  {
    ICalendarEventObject eventObj = getCalendarEventObject();
    // m_startDate may already be set by onRender; only a missing date is filled from the event.
    if (this.m_startDate == null)
    {
      this.m_startDate = eventObj.getStartDate().getDate();
    }

    // Stays null for a non-recurring event, which makes setDuration fall back to the default
    // count.
    IRecurrenceRule rule = null;

    if (eventObj.isRecurringEvent())
    {
      IRecurrenceSet rset = eventObj.getRecurrenceSet();
      rule = rset.getRule();
      int freq = rule.getFrequency();
      setFrequency(freq);
      if (freq == 6)
      {
        setDailyInterval(rule.getInterval() == this.m_interval);
        setWeeklyInterval(false);
        setMonthlyInterval(false);
        setWeeklyChoices(null);
        setMonthlyChoices(null);
      }
      else if (freq == 3)
      {
        setWeeklyInterval(rule.getInterval() == this.m_interval);
        setDailyInterval(false);
        setMonthlyInterval(false);
        setWeeklyChoices(rule);
        setMonthlyChoices(null);
      }
      else if (freq == 2)
      {
        setMonthlyInterval(rule.getInterval() == this.m_interval);
        setDailyInterval(false);
        setWeeklyInterval(false);
        setMonthlyChoices(rule);
        setWeeklyChoices(null);
      }
      else
      {
        setDailyInterval(false);
        setWeeklyInterval(false);
        setMonthlyInterval(false);
        setWeeklyChoices(null);
        setMonthlyChoices(null);
      }
    }
    else
    {
      setDailyInterval(false);
      setWeeklyInterval(false);
      setMonthlyInterval(false);
      setWeeklyChoices(null);
      setMonthlyChoices(null);
    }
    setDuration(rule);
  }

  private int getFrequency()
  {
    DropDownList interval = (DropDownList)getControl("frequency", DropDownList.class);

    // A value that does not parse as an int throws NumberFormatException.
    return Integer.parseInt(interval.getValue());
  }

  private void setFrequency(int freqCode)
  {
    DropDownList interval = (DropDownList)getControl("frequency", DropDownList.class);

    interval.setValue(String.valueOf(freqCode));
  }

  private boolean getDailyInterval()
  {
    Checkbox checkbox = (Checkbox)getControl("every_other_day", Checkbox.class);

    return checkbox.getValue();
  }

  private void setDailyInterval(boolean b)
  {
    Checkbox checkbox = (Checkbox)getControl("every_other_day", Checkbox.class);

    checkbox.setValue(b);
  }

  private boolean getWeeklyInterval()
  {
    Checkbox checkbox = (Checkbox)getControl("every_other_week", Checkbox.class);

    return checkbox.getValue();
  }

  private void setWeeklyInterval(boolean b)
  {
    Checkbox checkbox = (Checkbox)getControl("every_other_week", Checkbox.class);

    checkbox.setValue(b);
  }

  private boolean getMonthlyInterval()
  {
    Checkbox checkbox = (Checkbox)getControl("every_other_month", Checkbox.class);

    return checkbox.getValue();
  }

  private void setMonthlyInterval(boolean b)
  {
    Checkbox checkbox = (Checkbox)getControl("every_other_month", Checkbox.class);

    checkbox.setValue(b);
  }

  /**
   * Collects the Calendar weekday numbers of the checked boxes, Monday first and Sunday last;
   * Monday and Sunday checked gives {2, 1}. Returns null, not an empty array, when nothing is
   * checked.
   */
  private int[] getWeeklyChoices()
  {
    List valueList = new ArrayList();

    Checkbox checkbox = (Checkbox)getControl("day_2", Checkbox.class);

    if (checkbox.getValue())
    {
      valueList.add(new Integer(2));
    }
    checkbox = (Checkbox)getControl("day_3", Checkbox.class);

    if (checkbox.getValue())
    {
      valueList.add(new Integer(3));
    }
    checkbox = (Checkbox)getControl("day_4", Checkbox.class);

    if (checkbox.getValue())
    {
      valueList.add(new Integer(4));
    }
    checkbox = (Checkbox)getControl("day_5", Checkbox.class);

    if (checkbox.getValue())
    {
      valueList.add(new Integer(5));
    }
    checkbox = (Checkbox)getControl("day_6", Checkbox.class);

    if (checkbox.getValue())
    {
      valueList.add(new Integer(6));
    }
    checkbox = (Checkbox)getControl("day_7", Checkbox.class);

    if (checkbox.getValue())
    {
      valueList.add(new Integer(7));
    }
    checkbox = (Checkbox)getControl("day_1", Checkbox.class);

    if (checkbox.getValue())
    {
      valueList.add(new Integer(1));
    }

    int[] dates = (int[])null;
    if (!valueList.isEmpty())
    {
      dates = new int[valueList.size()];
      int i = 0;

      for (Iterator iter = valueList.iterator(); iter.hasNext(); i++)
      {
        Integer selection = (Integer)iter.next();

        dates[i] = selection.intValue();
      }
    }

    return dates;
  }

  /**
   * With a rule, checks the box for each weekday number it lists and skips numbers outside 1 to 7;
   * it only turns boxes on. Without a rule, checks the box of m_startDate's weekday, named day_
   * plus that number.
   */
  private void setWeeklyChoices(IRecurrenceRule rule)
  {
    if (rule != null)
    {
      int[] dates = rule.getDaysOfWeek();
      int len = dates.length;

      for (int i = 0; i < len; i++)
      {
        Checkbox checkbox = null;
        switch (dates[i])
        {
        case 2:
          checkbox = (Checkbox)getControl("day_2", Checkbox.class);

          break;
        case 3:
          checkbox = (Checkbox)getControl("day_3", Checkbox.class);

          break;
        case 4:
          checkbox = (Checkbox)getControl("day_4", Checkbox.class);

          break;
        case 5:
          checkbox = (Checkbox)getControl("day_5", Checkbox.class);

          break;
        case 6:
          checkbox = (Checkbox)getControl("day_6", Checkbox.class);

          break;
        case 7:
          checkbox = (Checkbox)getControl("day_7", Checkbox.class);

          break;
        case 1:
          checkbox = (Checkbox)getControl("day_1", Checkbox.class);
        }

        if (checkbox != null)
        {
          checkbox.setValue(true);
        }
      }
    }
    else
    {
      Date date = this.m_startDate;

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      int dateNum = calendar.get(7);
      Checkbox checkbox = (Checkbox)getControl("day_" + dateNum, Checkbox.class);

      checkbox.setValue(true);
    }
  }

  /**
   * Returns the name of the first selected radio, tested in a fixed order, or an empty string when
   * none is selected.
   */
  private String getMonthlyChoices()
  {
    Radio monthDate = (Radio)getControl("month_date", Radio.class);
    Radio monthDay = (Radio)getControl("month_day", Radio.class);
    Radio monthLastDay = (Radio)getControl("month_last_day", Radio.class);
    String dateChoice = "";

    if (monthDate.getValue())
    {
      dateChoice = "month_date";
    }
    else if (monthDay.getValue())
    {
      dateChoice = "month_day";
    }
    else if (monthLastDay.getValue())
    {
      dateChoice = "month_last_day";
    }

    return dateChoice;
  }

  /**
   * Builds the three monthly labels from m_startDate, shows only the choices that fit that date,
   * and selects one from the rule or defaults to the day-of-month choice.
   */
  private void setMonthlyChoices(IRecurrenceRule rule)
  {
    String labelMonthDate = "";
    String labelMonthDay = "";
    String labelLastDay = "";

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(this.m_startDate);

    // Calendar.DAY_OF_MONTH, also kept for saveFrequncy.
    int dateNum = calendar.get(5);

    this.m_month_date = dateNum;

    // Dates 29 to 31 get a different label message from dates 1 to 28.
    if (dateNum >= 29)
    {
      Object[] arguments = { new Integer(dateNum) };

      labelMonthDate = getString("MSG_DATE_2", arguments);
    }
    else
    {
      Object[] arguments = { new Integer(dateNum) };

      labelMonthDate = getString("MSG_DATE_1", arguments);
    }

    int dayName = calendar.get(7);
    boolean showMonthPosition = false;

    Object[] arguments = { getDayText(dayName) };
    int position = calendar.get(8);
    // The weekday-position choice is offered only for dates up to 28. For the 10th,
    // DAY_OF_WEEK_IN_MONTH is 2, which gives the second/fourth label.
    if (dateNum <= 28)
    {
      showMonthPosition = true;
      if ((position == 1) || (position == 3))
      {
        labelMonthDay = getString("MSG_FIRST_THIRD", arguments);
      }
      else if ((position == 2) || (position == 4))
      {
        labelMonthDay = getString("MSG_SECOND_FOURTH", arguments);
      }
      else if (position == 5)
      {
        labelMonthDay = getString("MSG_FIRST_THIRD_FIFTH", arguments);
      }

    }

    boolean showLastDay = false;
    // The last-weekday choice appears when the date is within 7 days of the month's end; the 25th
    // of a 31-day month gives 6. Its label reuses the weekday argument.
    int dateDiff = calendar.getActualMaximum(5) - dateNum;
    if (dateDiff <= 7)
    {
      showLastDay = true;
      labelLastDay = getString("MSG_LAST_DAY", arguments);
    }

    Radio monthDate = (Radio)getControl("month_date", Radio.class);
    monthDate.setLabel(labelMonthDate);
    Radio monthDay = (Radio)getControl("month_day", Radio.class);
    monthDay.setLabel(labelMonthDay);
    monthDay.setVisible(showMonthPosition);
    Radio monthLastDay = (Radio)getControl("month_last_day", Radio.class);
    monthLastDay.setVisible(showLastDay);
    monthLastDay.setLabel(labelLastDay);

    if (rule == null)
    {
      monthDate.setValue(true);
    }
    else
    {
      // Each radio is set from the rule: days of month present selects the date choice, and the
      // first day position tells the weekday-position choice (not -1) from the last-weekday choice
      // (-1).
      monthDate.setValue(rule.getDaysOfMonth() != null);
      monthDay.setValue((rule.getDaysOfWeek() != null) && (rule.getDayPositions() != null) && (rule.getDayPositions()[0] != -1));

      monthLastDay.setValue((rule.getDaysOfWeek() != null) && (rule.getDayPositions() != null) && (rule.getDayPositions()[0] == -1));
    }
  }

  private int getOccurrences()
  {
    Text input = (Text)getControl("occurrence_input", Text.class);
    String occurrences = input.getValue();
    if ((occurrences == null) || (occurrences.length() <= 0)) {
      // An empty or null input falls back to m_defaultQty, 5; any other text must parse as an int.
      return this.m_defaultQty;
    }
    return Integer.parseInt(occurrences);
  }

  private String getEndDate()
  {
    DateInput input = (DateInput)getControl("enddate_input", DateInput.class);
    return input.getValue();
  }

  private String getDuration()
  {
    Radio occurrence_radio = (Radio)getControl(OCCURRENCE_RADIO, Radio.class);

    Radio endDate_radio = (Radio)getControl(END_DATE_RADIO, Radio.class);

    Radio forever_radio = (Radio)getControl(FOREVER_RADIO, Radio.class);

    // Uses the same first-selected order as getMonthlyChoices and returns an empty string when no
    // radio is selected.
    String durationChoice = "";
    if (occurrence_radio.getValue())
      durationChoice = "occurrence_radio";
    else if (endDate_radio.getValue())
      durationChoice = "enddate_radio";
    else if (forever_radio.getValue()) {
      durationChoice = "forever";
    }

    return durationChoice;
  }

  /**
   * Picks the mode in priority order. No rule gives the count radio with m_defaultQty, a nonzero
   * count gives the count radio with that count, a non-null end date gives the end date radio, and
   * anything else gives forever. This mirrors saveOccurrences, which zeroes the count in the other
   * two modes.
   */
  private void setDuration(IRecurrenceRule rule)
  {
    if (rule == null)
    {
      Radio occurrence_radio = (Radio)getControl(OCCURRENCE_RADIO, Radio.class);

      occurrence_radio.setValue(true);
      Text inputOcc = (Text)getControl("occurrence_input", Text.class);

      inputOcc.setValue(String.valueOf(this.m_defaultQty));
    }
    else if (rule.getCount() != 0)
    {
      Radio occurrence_radio = (Radio)getControl(OCCURRENCE_RADIO, Radio.class);

      occurrence_radio.setValue(true);
      Text inputOcc = (Text)getControl("occurrence_input", Text.class);

      inputOcc.setValue(String.valueOf(rule.getCount()));
    }
    else if (!rule.getEndDate(new DfTime()).isNullDate())
    {
      Radio endDate_radio = (Radio)getControl(END_DATE_RADIO, Radio.class);

      endDate_radio.setValue(true);
      DateInput endDate_input = (DateInput)getControl("enddate_input", DateInput.class);

      endDate_input.setValue(rule.getEndDate(new DfTime()).getDate());
    }
    else
    {
      Radio forever_radio = (Radio)getControl(FOREVER_RADIO, Radio.class);

      forever_radio.setValue(true);
    }
  }

  /**
   * Fetches the event anew from the session on each call, using m_objectId; a DfException becomes
   * a WrapperRuntimeException.
   */
  private ICalendarEventObject getCalendarEventObject()
  {
    try
    {
      IDfSession dfSession = getDfSession();
      DfId eventId = new DfId(this.m_objectId);
      ICalendarEventObject eventObj = (ICalendarEventObject)dfSession.getObject(eventId);

      return eventObj;
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Calendar Event Not found", e);
    }
  }

  /**
   * Maps a Calendar DAY_OF_WEEK value to its localized name; any other value yields an empty
   * string.
   */
  private String getDayText(int dayName)
  {
    String dayText = "";
    switch (dayName)
    {
    case 2:
      dayText = getString("MSG_MONDAY");
      break;
    case 3:
      dayText = getString("MSG_TUESDAY");
      break;
    case 4:
      dayText = getString("MSG_WEDNESDAY");
      break;
    case 5:
      dayText = getString("MSG_THURSDAY");
      break;
    case 6:
      dayText = getString("MSG_FRIDAY");
      break;
    case 7:
      dayText = getString("MSG_SATURDAY");
      break;
    case 1:
      dayText = getString("MSG_SUNDAY");
    }

    return dayText;
  }
}
