// Stand-in for the collaboration service library: the recurrence of a calendar event.
package com.seldevia.services.collaboration;

import com.seldevia.fc.common.DfException;

public interface IRecurrenceSet
{
    IRecurrenceRule getRule() throws DfException;

    void setRule(IRecurrenceRule rule) throws DfException;
}
