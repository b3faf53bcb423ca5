package com.seldevia.webcomponent.library.calendars;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.webcomponent.library.attributes.Attributes;

/**
 * Attributes component for a calendar event that remembers the object id and whether the edit
 * should trigger a notification email.
 */
public class AttributesCalendarEvent extends Attributes
{
    private boolean m_sendEmail = false;
    private String m_objectId;

	/**
	 * this method is called when this component is created.
	 * it reads the object id argument and clears the send mail checkbox.
	 */

    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);

        m_objectId = arguments.get("objectId");
        ((Checkbox)getControl("sendmail", Checkbox.class)).setValue(false);
    }

   /**
    * this method records whether an email should be sent once the changes are committed.
    */

    public boolean onCommitChanges()
    {
        boolean committed = super.onCommitChanges();
        if(committed)
        {
            // The checkbox is read only after a successful commit, so a failed save never leaves a
            // pending email request.
            m_sendEmail = ((Checkbox)getControl("sendmail", Checkbox.class)).getValue();
        }
        else
        {
            // Reset on failure so an earlier successful commit cannot cause an email for this
            // failed one.
            m_sendEmail = false;
        }
        return committed;
    }

    /**
     * this method returns a boolean indicating whether an email should be sent.
     */

    public boolean getSendEmail()
    {
        return m_sendEmail;
    }

    /**
     * returns the ObjectId.
     */

    public String getObjectId()
    {
        return m_objectId;
    }
}
