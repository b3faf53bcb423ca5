/*
 * Resets a date on a CH2 record form when one of its reset buttons fires: execute maps the pressed
 * button's control id to the matching date attribute, then resets that date only if the object is
 * a subtype of the CH2 record type.
 */
package com.seldevia.webcomponent.library.records.declarerecord;

import com.seldevia.fc.common.DfException;

/**
 * This class provides event handling for the Dod5015 CH2 record object.
 */
public class DoD5015Ch2EventChangeHandler extends FormalRecordEventChangeHandler
{

	protected static final String CH2_OBJECT_TYPE = "rm_dod5015ch2record";

	protected static final String CH2_RECEIVED_DATE = "received_date";

	protected static final String CH2_PUBLICATION_DATE = "publication_date";

	protected static final String CH2_RECEIVED_DATE_RESET_BUTTON = "reset_received_date_trigger";

	protected static final String CH2_PUBLICATION_DATE_RESET_BUTTON = "reset_publication_date_trigger";

	@Override
	protected void execute() throws DfException
	{
		String eventControlName = null;

		if (CH2_RECEIVED_DATE_RESET_BUTTON.equals(m_buttonControlId))
		{
			eventControlName = CH2_RECEIVED_DATE;
		}
		else if (CH2_PUBLICATION_DATE_RESET_BUTTON.equals(m_buttonControlId))
		{
			eventControlName = CH2_PUBLICATION_DATE;
		}

		// A button id matching neither reset button leaves the name null, so nothing is reset.
		if (eventControlName != null && isSubTypeOf(CH2_OBJECT_TYPE))
		{
			resetDate(eventControlName);
		}

	}

}
