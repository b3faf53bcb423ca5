package com.seldevia.webcomponent.library.calendars;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.RichTextService;
import com.seldevia.webcomponent.library.create.NewFolder;

/**
 * This component adds the calendar URL to the calendar description.
 */
public class NewCalendar extends NewFolder
{
    /**
     * Creates the new calendar from its superclass and adds the content URL to the calendar's description.
     * @return boolean - true if the calendar is created successfully, false otherwise
     */
    public boolean createNewFolder()
    {
        // The description is only changed after the superclass created the folder.
        boolean success = super.createNewFolder();
        if (success)
        {
            IRichTextManager rm = RichTextService.getInstance().getRichTextManager();
            IDfSysObject folder = null;
            IRichText rt;
            try
            {
                // Get folder object
                folder = (IDfSysObject) getDfSession().getObject(
                        new DfId(getNewObjectId()));
                // Grab the description on the folder
                rt = rm.getRichText("folder_description", new DfId(
                        getNewObjectId()));
                // If, for some reason that description is null, make a new rt
                // object
                if (rt == null)
                {
                    // The rich text may not exist yet, so it is created on the folder before use.
                    rt = rm.createRichText("folder_description", folder);
                }
                // Grab the current content of the description
                String content = rt.getContent(null);
                // Build the full URL that returns the calendar in icalendar format
                String calendarAddress = Form.makeFullUrl(getPageContext()
                        .getRequest(), Form.makeUrl(getPageContext()
                        .getRequest(), "/component/getcontent?objectId="
                        + getNewObjectId() + "&format=icalendar"));
                // Set the content of the description to include the calendar
                // address.
                rt.setContent(getString("MSG_CALENDAR_ADDRESS",
                        new Object[] { calendarAddress }) + content, null);

                // Save the folder
                folder.save();
            }
            catch (DfException dfe)
            {
                // Repository errors are rethrown unchecked because this method can only return a
                // boolean.
                throw new WrapperRuntimeException(
                        "Unable to retrieve RichText Object", dfe);
            }
        }
        return success;
    }

}
