package com.seldevia.webcomponent.admin.admindelete;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

/**
 * This is a common component class to support toplevel and embedded component deletion.
 */
public class AdminDeleteComponent extends Component
{

    /** Gets the localized string for the given key. */
    public String getString(String key)
    {
        String text = null;
        // Only MSG_OBJECT is overridden; every other key goes straight to the inherited lookup.
        if (key.equals("MSG_OBJECT"))
        {
            // Use the object name passed to the top-level container
            String objectName = null;
            Form form = getTopForm();
            // The name is read from the top-level container's arguments, so an embedded component
            // can show the name given to its container.
            if (form instanceof Container)
            {
                objectName = ((Container) form).getContainedComponentArgs().get("objectname");
            }
            if (objectName != null && objectName.length() > 0)
            {
                text = objectName;
            }
        }
        // Covers a non-container top form and an empty or missing "objectname".
        if (text == null || text.length() == 0)
        {
            text = super.getString(key);
        }
        return text;
    }

}
