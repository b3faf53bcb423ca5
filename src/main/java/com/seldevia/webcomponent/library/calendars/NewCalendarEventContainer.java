/*
 * Extends the new-object container so that, once the contained new-event component has committed,
 * a notification email about the created event is composed and sent through a calendar manager
 * module. onCommitChanges reads the send-mail flag that the first contained component records
 * during its own commit, so the superclass commit has to run before it. sendEmail loads the saved
 * event and fills MSG_EMAIL_MESSAGE with its name, date or recurrence text, start and end values,
 * location and an absolute DRL link. getRecurrencePattern, getDayText and getDayPositionText turn
 * the event's recurrence rule into localized text by assembling a resource key piece by piece and
 * collecting matching arguments.
 */
package com.seldevia.webcomponent.library.calendars;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.collaboration.ICalendarEventObject;
import com.seldevia.services.collaboration.ICalendarManager;
import com.seldevia.services.collaboration.IRecurrenceRule;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.drl.DRLComponent;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.NewDocbaseObjectContainer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * this container creates a calendar event and sends a notification email
 * for it when requested.
 */
public class NewCalendarEventContainer extends NewDocbaseObjectContainer
{
    /**
     * Commits the contained components first and reads the send-mail flag only when that succeeds,
     * because the child sets the flag during its own commit and forces it to false on failure. The
     * cast assumes the component at index 0 is a NewCalendarEvent. A failed send does not change
     * the returned value.
     */
    public boolean onCommitChanges()
    {
        boolean committed = super.onCommitChanges();
        if(committed)
        {
            NewCalendarEvent newCalendarEvent = (NewCalendarEvent) getContainedComponents().get(0);
            boolean sendEmail = newCalendarEvent.getSendEmail();
            if(sendEmail)
            {
                // The id of the newly created object is taken from the child component that
                // created it.
                String objectId = newCalendarEvent.getNewObjectId();
                sendEmail(objectId);
                committed = true;
            }
        }
        return committed;
    }

    /**
     * this method sends a notification email about the event.
     */

    private void sendEmail(String objectId)
    {
        String message = null;

        try
        {
            // The event is reloaded by id from the current session, so the message uses the values
            // just stored by the commit.
            ICalendarEventObject event = (ICalendarEventObject)getDfSession().getObject(new DfId(objectId));

            String name = event.getObjectName();
            DateFormat dateformat = DateFormat.getDateInstance(DateFormat.SHORT, LocaleService.getLocale());
            String date = dateformat.format(event.getStartDate().getDate());
            // For a recurring event the single short date is replaced by the recurrence
            // description, so the date slot of the message holds that text instead.
            if(event.isRecurringEvent())
            {
                date = getRecurrencePattern(event);
            }
            // Date-only events keep the short date formatter, so the start and end slots show
            // dates; timed events show short times in the user's locale.
            if (!event.getDateOnly())
            {
                dateformat = DateFormat.getTimeInstance(DateFormat.SHORT, LocaleService.getLocale());
            }

            String starttime = dateformat.format(event.getStartDate().getDate());

            String endtime = dateformat.format(event.getEndDate().getDate());
            String location = event.getLocation();

            // Builds a DRL for the event and makes it absolute against the current request, so the
            // link in the email can be opened outside this page.
            String drl = DRLComponent.constructDRL(objectId, null, null, this);
            String url = Form.makeFullUrl(getPageContext().getRequest(), drl);

            // The arguments are positional: name, date, start, end, location and link, in the
            // order the MSG_EMAIL_MESSAGE resource expects them.
            message = getString("MSG_EMAIL_MESSAGE", new Object[] {name, date, starttime, endtime, location, url});
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Unable to get Calendar Event Object", e);
        }

        // A failure while reading the event above aborts with a runtime exception, whereas a
        // failure while sending is only recorded as a non-fatal error and the commit still reports
        // success.
        try
        {
            getCalendarManager().sendEmail(new DfId(objectId), message);
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_SENDING_EMAIL_FAILED", e);
        }
    }

    /**
     * this service method is used to get access to the calendar manager.
     */

    private ICalendarManager getCalendarManager()
    {
        // A new manager module is requested from the local client for the current docbase on every
        // call, bound to the HTTP session's session manager; any DfException is rethrown wrapped
        // in a runtime exception.
        ICalendarManager manager;
        try
        {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfClient localClient = DfClient.getLocalClient();
            manager = (ICalendarManager)localClient.newModule(SessionManagerHttpBinding.getCurrentDocbase(), ICalendarManager.class.getName(), sessionManager);
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Failed to get Calendar Manager", e);
        }
        return manager;
    }

    /**
     * this method is passed the event so it can get its recurrence pattern.
     * it then returns it as a string.
     */

    private String getRecurrencePattern(ICalendarEventObject event)
    {
        // The key grows from MSG_ in fixed pieces: an optional frequency part, an optional ON_
        // part for days, then a FOR, UNTIL or FOREVER tail; msgparams collects the arguments in
        // the same order the pieces are added.
        String msgbase = "MSG_";
        List msgparams = new ArrayList();
        try
        {
            IRecurrenceRule rule = event.getRecurrenceSet().getRule();
            switch(rule.getFrequency())
            {
                // Frequencies 0, 1, 4, 5 and any unlisted value add no frequency part, so the key
                // ends up as just MSG_FOR, MSG_UNTIL or MSG_FOREVER.
                default:
                case 0:
                case 1:
                case 4:
                case 5:
                    break;

                case 6:
                    // Only an interval of exactly 1 selects EVERY_DAY_; every other interval value
                    // selects EVERY_OTHER_DAY_, and the weekly and monthly branches test the
                    // interval the same way.
                    if(rule.getInterval() == 1)
                        msgbase = (new StringBuilder()).append(msgbase).append("EVERY_DAY_").toString();
                    else
                        msgbase = (new StringBuilder()).append(msgbase).append("EVERY_OTHER_DAY_").toString();
                    break;

                case 3:
                    String patterns = "";
                    if(rule.getInterval() == 1)
                        patterns = (new StringBuilder()).append(msgbase).append("EVERY_WEEK_").toString();
                    else
                        patterns = (new StringBuilder()).append(msgbase).append("EVERY_OTHER_WEEK_").toString();
                    // Example: interval 1, days {2, 4} and count 5 give the key
                    // MSG_EVERY_WEEK_ON_FOR with two arguments, the Monday and Wednesday names
                    // joined by the separator text and then 5.
                    int daysofweek[] = rule.getDaysOfWeek();
                    String daysofweekbuf = getDayText(daysofweek);
                    msgbase = (new StringBuilder()).append(patterns).append("ON_").toString();
                    msgparams.add(daysofweekbuf);
                    break;

                case 2:
                    patterns = "";
                    if(rule.getInterval() == 1)
                        patterns = (new StringBuilder()).append(msgbase).append("EVERY_MONTH_").toString();
                    else
                        patterns = (new StringBuilder()).append(msgbase).append("EVERY_OTHER_MONTH_").toString();
                    int daysofmonth[] = rule.getDaysOfMonth();
                    // A days-of-month list takes precedence and only its first entry becomes the
                    // argument; without one, the day positions and weekdays supply two arguments,
                    // position text first.
                    if(daysofmonth != null)
                    {
                        msgbase = (new StringBuilder()).append(patterns).append("ON_DAY_").toString();
                        msgparams.add(Integer.valueOf(daysofmonth[0]));
                    }
                    else
                    {
                        int daysofweek1[] = rule.getDaysOfWeek();
                        int daysofweekno[] = rule.getDayPositions();
                        String daysofweekonbuf = getDayPositionText(daysofweekno);
                        String daysofweekbuf1 = getDayText(daysofweek1);
                        msgbase = (new StringBuilder()).append(patterns).append("ON_").toString();
                        msgparams.add(daysofweekonbuf);
                        msgparams.add(daysofweekbuf1);
                    }
                    break;
            }
            // A non-zero count wins over an end date; the end date is computed from the event's
            // start date only when the count is 0, and when it is a null date the FOREVER tail is
            // added with no argument.
            int count = rule.getCount();
            if(count != 0)
            {
                msgbase = (new StringBuilder()).append(msgbase).append("FOR").toString();
                msgparams.add(Integer.valueOf(count));
            } else
            {
                IDfTime enddate = rule.getEndDate(event.getStartDate());
                if(!enddate.isNullDate())
                {
                    msgbase = (new StringBuilder()).append(msgbase).append("UNTIL").toString();
                    // The end date is formatted with the fixed mm/dd/yyyy pattern rather than the
                    // locale formatter used for the other dates in the message.
                    msgparams.add(enddate.asString("mm/dd/yyyy"));
                } else
                {
                    msgbase = (new StringBuilder()).append(msgbase).append("FOREVER").toString();
                }
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Unable to retrieve calendar event information", e);
        }
        // The collected arguments are passed as an array, so their order must match the
        // placeholders of the assembled key.
        String msgbuf = getString(msgbase, msgparams.toArray(new Object[msgparams.size()]));
        return msgbuf;
    }

    /**
     * this method is called to extract the day portion of the recurrence pattern
     * and return in a readable textual form.
     */

    private String getDayText(int daysofweek[])
    {
        String daystext = "";
        // Weekday numbers 1 to 7 map to MSG_SUNDAY through MSG_SATURDAY; other values add no name,
        // but MSG_SEPARATOR text still goes before every entry after the first, so {0, 2} yields a
        // separator followed by the Monday name. An empty array gives an empty string.
        for(int i = 0; i < daysofweek.length; i++)
        {
            if(i != 0)
                daystext = (new StringBuilder()).append(daystext).append(getString("MSG_SEPARATOR")).toString();

            switch(daysofweek[i])
            {
                case 1:
                    daystext = (new StringBuilder()).append(daystext).append(getString("MSG_SUNDAY")).toString();
                    break;

                case 2:
                    daystext = (new StringBuilder()).append(daystext).append(getString("MSG_MONDAY")).toString();
                    break;

                case 3:
                    daystext = (new StringBuilder()).append(daystext).append(getString("MSG_TUESDAY")).toString();
                    break;

                case 4:
                    daystext = (new StringBuilder()).append(daystext).append(getString("MSG_WEDNESDAY")).toString();
                    break;

                case 5:
                    daystext = (new StringBuilder()).append(daystext).append(getString("MSG_THURSDAY")).toString();
                    break;

                case 6:
                    daystext = (new StringBuilder()).append(daystext).append(getString("MSG_FRIDAY")).toString();
                    break;

                case 7:
                    daystext = (new StringBuilder()).append(daystext).append(getString("MSG_SATURDAY")).toString();
                    break;

                case 0:
                default:
                    break;
            }
        }

        return daystext;
    }

    /**
     * this method is called to extract the day position portion of the recurrence pattern
     * and return in a readable textual form.
     */
    private String getDayPositionText(int daysofweek[])
    {
        String daysofweekonbuf = "";
        int len = daysofweek.length;
        // Only three position patterns are recognized: three entries ending in 5, or two entries
        // whose second is 3 or 4; for example {2, 4} gives MSG_SECOND_FOURTH, and any other array,
        // such as {1}, yields an empty string.
        if(len == 3 && daysofweek[2] == 5)
            daysofweekonbuf = getString("MSG_FIRST_THIRD_FIFTH");
        else
        if(len == 2)
            if(daysofweek[1] == 3)
                daysofweekonbuf = getString("MSG_FIRST_THIRD");
            else
            if(daysofweek[1] == 4)
                daysofweekonbuf = getString("MSG_SECOND_FOURTH");
        return daysofweekonbuf;
    }
}
