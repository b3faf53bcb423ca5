// Stand-in for the collaboration service library: the calendar module (tells attendees about events).
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.ICalendarManager;
import com.seldevia.services.impl.AbstractService;

import java.util.ArrayList;
import java.util.List;

public class CalendarManager extends AbstractService implements ICalendarManager
{
    /**
     * Puts the message into the inbox of the event's attendees and owner (no mail server is behind the stand-in).
     */
    public void sendEmail(IDfId eventId, String message) throws DfException
    {
        IDfSession session = session(eventId);
        IDfSysObject event = (IDfSysObject) session.getObject(eventId);
        List<String> users = new ArrayList<String>();
        for (int i = 0; event.hasAttr("attendees") && i < event.getValueCount("attendees"); i++)
            users.add(event.getRepeatingString("attendees", i));
        if (!users.contains(event.getOwnerName()))
            users.add(event.getOwnerName());
        for (String u : users)
            event.queue(u, "dm_calendar_event", 0, true, null, message);
    }
}
