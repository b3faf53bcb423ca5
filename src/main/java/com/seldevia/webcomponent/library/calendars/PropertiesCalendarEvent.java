/*
 * Extends the properties dialog of a calendar event so that, after its commit succeeds, the
 * attributes sub-component is looked up and, if its send-mail flag is set, a notification email
 * about the event is composed and sent through a calendar manager module. The email text is built
 * from the saved event: its name, a short date or a localized recurrence description, start and
 * end values, location and an absolute DRL link. getRecurrencePattern and its two helpers build
 * that description by concatenating resource-key pieces and collecting matching arguments.
 * getStartDate separately reads a start date value held in the form's changed attribute values.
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
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.FindDirtyAttributeValue;
import com.seldevia.web.formext.drl.DRLComponent;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.properties.Properties;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * this component shows the properties of a calendar event.
 * after the changes are committed, it sends a notification email when requested.
 */
public class PropertiesCalendarEvent extends Properties
{
    /**
     * The superclass commit must run first, because AttributesCalendarEvent captures its send-mail
     * checkbox only when its own commit succeeds and clears the flag otherwise. Only the first
     * contained AttributesCalendarEvent is consulted; when none is present the commit result is
     * returned untouched and no email is sent.
     */
    public boolean onCommitChanges()
    {
        boolean committed = super.onCommitChanges();
        if(committed)
        {
            ArrayList list = getContainedComponents();
            AttributesCalendarEvent attrscalevent = null;
            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                Object component = iterator.next();
                if(component instanceof AttributesCalendarEvent)
                {
                    attrscalevent = (AttributesCalendarEvent)component;
                    break;
                }
            }

            if(attrscalevent != null)
            {
                boolean sendEmail = attrscalevent.getSendEmail();
                if(sendEmail)
                {
                    // The id is the one the attributes component received as its objectId argument
                    // when it was initialized.
                    String objectId = attrscalevent.getObjectId();
                    sendEmail(objectId);
                    committed = true;
                }
            }
            else
            {
                return committed;
            }
        }
        return committed;
    }

    /**
     * this method is used to send e-mail when the appropriate checkbox is checked.
     *
     */

    private void sendEmail(String objectId)
    {
        String message = null;
        try
        {
            // The event is loaded again by id, so the message reflects the values the commit has
            // just saved.
            ICalendarEventObject event = (ICalendarEventObject)getDfSession().getObject(new DfId(objectId));
            String name = event.getObjectName();
            DateFormat dateformat = DateFormat.getDateInstance(DateFormat.SHORT, LocaleService.getLocale());
            String date = dateformat.format(event.getStartDate().getDate());
            // A recurring event replaces the single short date with its recurrence text, so the
            // date slot of the message carries that text instead.
            if(event.isRecurringEvent())
                date = getRecurrencePattern(event);
            // The formatter is swapped only for timed events; for date-only events the start and
            // end are formatted as short dates.
            if(!event.getDateOnly())
                dateformat = DateFormat.getTimeInstance(DateFormat.SHORT, LocaleService.getLocale());
            String starttime = dateformat.format(event.getStartDate().getDate());
            String endtime = dateformat.format(event.getEndDate().getDate());
            String location = event.getLocation();
            // Turns the event's DRL into an absolute link against the current request so it can be
            // followed from the email.
            String drl = DRLComponent.constructDRL(objectId, null, null, this);
            String url = Form.makeFullUrl(getPageContext().getRequest(), drl);
            // Arguments are positional: name, date, start, end, location and link.
            message = getString("MSG_EMAIL_MESSAGE", new Object[] {name, date, starttime, endtime, location, url});
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Unable to get Calendar Event Object", e);
        }
        // Send failures stay non-fatal: the error is recorded on this component and
        // onCommitChanges still returns true, whereas a failure loading the event above propagates
        // as a runtime exception.
        try
        {
            getCalendarManager().sendEmail(new DfId(objectId), message);
        }
        catch(DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_SENDING_EMAIL_FAILED", e);
        }
    }

    /**
     * Returns the start date of the event.
     *
     * <p>May return null.
     */
    public Date getStartDate()
    {
        // Finds the first contained AttributesCalendarEvent, whose obj control holds the event
        // being edited.
        ArrayList list = getContainedComponents();
        AttributesCalendarEvent attrscalevent = null;
        Object component;
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            component = iterator.next();
            if(component instanceof AttributesCalendarEvent)
            {
                attrscalevent = (AttributesCalendarEvent)component;
                break;
            }
        }

        DocbaseObject docbaseobject = (DocbaseObject)attrscalevent.getControl("obj");
        // Walks the whole form depth-first and collects the attribute values that
        // FindDirtyAttributeValue gathers for the obj control; only those collected values are
        // checked for the start date.
        FindDirtyAttributeValue finddirtyattrvalue = new FindDirtyAttributeValue("obj");
        docbaseobject.getForm().visitDepthFirst(finddirtyattrvalue);
        for(Iterator attributes = finddirtyattrvalue.getAttributeValues(); attributes.hasNext();)
        {
            DocbaseAttributeValue dirtyattr = (DocbaseAttributeValue)attributes.next();
            if(dirtyattr.getAttribute().equals("start_date"))
            {
                // The value control is looked up by the element name derived from the start_date
                // attribute; a date is returned only when that control is a DateInput, otherwise
                // the search continues and may end in null.
                Control control = docbaseobject.getForm().getControl(dirtyattr.getElementName("value"));
                if(control instanceof DateInput)
                    return ((DateInput)control).toDate();
            }
        }

        return null;
    }

    /**
     * Obtains a calendar manager module from the local client for the docbase of the current HTTP
     * session, creating a new one on each call; a DfException is rethrown wrapped in a runtime
     * exception.
     */
    private ICalendarManager getCalendarManager()
    {
        ICalendarManager manager;
        try
        {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfClient localClient = DfClient.getLocalClient();
            manager = (ICalendarManager)localClient.newModule(SessionManagerHttpBinding.getCurrentDocbase(), ICalendarManager.class.getName(), sessionManager);
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Failed to get Calendar Manager", e);
        }
        return manager;
    }

    /**
     * Returns the localized recurrence text by growing a key from MSG_ and collecting arguments in
     * the same order. Example: frequency 2, interval 2, days of month {15}, count 0 and a non-null
     * end date give the key MSG_EVERY_OTHER_MONTH_ON_DAY_UNTIL with the arguments 15 and the end
     * date text.
     */
    private String getRecurrencePattern(ICalendarEventObject event)
    {
        String msgbase = "MSG_";
        List msgparams = new ArrayList();
        try
        {
            IRecurrenceRule rule = event.getRecurrenceSet().getRule();
            switch(rule.getFrequency())
            {
                // Frequency values 0, 1, 4, 5 and any unlisted value leave the key at MSG_, so
                // only the count or end-date tail is appended.
                default:
                case 0:
                case 1:
                case 4:
                case 5:
                    break;

                case 6:
                    // Interval 1 selects the EVERY_ key and every other interval value selects the
                    // EVERY_OTHER_ key; the weekly and monthly branches use the same test.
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
                    // Weekly rules add a single argument, the joined weekday names, after the ON_
                    // piece.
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
                    // When the rule has days of month only the first one becomes the argument;
                    // otherwise day positions and weekdays supply two arguments, position text
                    // first.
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
            int count = rule.getCount();
            // A non-zero occurrence count takes precedence; the end date is derived from the
            // event's start date only when the count is 0.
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
                    msgparams.add(enddate.asString("mm/dd/yyyy"));
                } else
                {
                    // A count of 0 with a null end date gives the FOREVER tail and adds no
                    // argument.
                    msgbase = (new StringBuilder()).append(msgbase).append("FOREVER").toString();
                }
            }
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Unable to retrieve calendar event information", e);
        }
        // getString fills the assembled key with the collected arguments, so their order has to
        // match the key's placeholders.
        String msgbuf = getString(msgbase, msgparams.toArray(new Object[msgparams.size()]));
        return msgbuf;
    }

    /**
     * Joins weekday names, mapping 1 to MSG_SUNDAY up to 7 to MSG_SATURDAY and placing MSG_COMMA
     * text before each entry after the first; values outside 1 to 7 add no name but still receive
     * the separator. {2, 6} gives the Monday name, the comma text and the Friday name, and an
     * empty array gives an empty string.
     */
    private String getDayText(int daysofweek[])
    {
        String daystext = "";
        for(int i = 0; i < daysofweek.length; i++)
        {
            if(i != 0)
                daystext = (new StringBuilder()).append(daystext).append(getString("MSG_COMMA")).toString();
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
     * Maps a day-position array to one of three fixed phrases: length 3 ending in 5 gives
     * MSG_FIRST_THIRD_FIFTH, length 2 ending in 3 gives MSG_FIRST_THIRD, length 2 ending in 4
     * gives MSG_SECOND_FOURTH; anything else, such as {1}, gives an empty string.
     */
    private String getDayPositionText(int daysofweek[])
    {
        String daysofweekonbuf = "";
        int len = daysofweek.length;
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
