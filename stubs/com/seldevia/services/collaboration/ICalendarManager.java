// Stand-in for the collaboration service library: the calendar module of a repository.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface ICalendarManager extends IDfService
{
    /**
     * Mails a message about a calendar event to the event's attendees.
     */
    void sendEmail(IDfId eventId, String message) throws DfException;
}
