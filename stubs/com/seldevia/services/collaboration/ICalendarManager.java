// Stand-in for the collaboration service library: the calendar module of a repository.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfService;

public interface ICalendarManager extends IDfService
{
}
