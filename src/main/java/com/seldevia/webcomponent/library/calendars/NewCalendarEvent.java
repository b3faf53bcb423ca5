package com.seldevia.webcomponent.library.calendars;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.webcomponent.library.create.NewDocbaseObject;

/**
 * this component creates a calendar event and records
 * whether a notification email should be sent for it.
 */
public class NewCalendarEvent extends NewDocbaseObject
{
    /**
     * Starts true, but onCommitChanges overwrites it from the checkbox before it is read.
     */
    private boolean m_sendEmail = true;

    /**
     * this method checks the send mail checkbox by default.
     */

    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        ((Checkbox)getControl("sendmail", Checkbox.class)).setValue(true);
    }

    /**
     * this method records whether an email should be sent when a new event is created.
     */

    public boolean onCommitChanges()
    {
        boolean committed = super.onCommitChanges();
        if(committed)
        {
            // Only a committed creation keeps the checkbox choice; otherwise no email is sent.
            m_sendEmail = ((Checkbox)getControl("sendmail", Checkbox.class)).getValue();
        }
        else
        {
            m_sendEmail = false;
        }
        return committed;
    }

    /**
     * this is used to decide whether an email should be sent or not.
     */

    public boolean getSendEmail()
    {
        return m_sendEmail;
    }
}
