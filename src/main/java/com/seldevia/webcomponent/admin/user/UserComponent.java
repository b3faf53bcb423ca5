/*
 * Base for the user admin components; it makes the MSG_OBJECT string resolve to the name of the
 * object being edited and falls back to the normal string lookup otherwise.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

public class UserComponent extends Component
{

	    public UserComponent()
	    {
	    }

	    public String getString(String strName)
	    {
	        String strValue = null;
	        if(strName.equals("MSG_OBJECT"))
	        {
	            String strObjectName = null;
	            Form topForm = getTopForm();
	            if(topForm instanceof Container)
	            {
	                Container container = (Container)topForm;
	                String strObjectId = container.getContainedComponentArgs().get("objectId");
	                // Example: an objectId of newobject, or an empty or missing one, gives no
	                // name, so MSG_OBJECT falls through to super.getString.
	                if(strObjectId != null && strObjectId.length() > 0 && !strObjectId.equals("newobject"))
	                    strObjectName = container.getContainedComponentArgs().get("objectname");
	            }
	            if(strObjectName != null && strObjectName.length() > 0)
	                strValue = strObjectName;
	        }
	        if(strValue == null || strValue.length() == 0)
	            strValue = super.getString(strName);
	        return strValue;
	    }

	    public boolean stringExists(String strName)
	    {
	        // MSG_OBJECT always reports as existing because getString can build it from the
	        // container arguments.
	        if(strName.equals("MSG_OBJECT"))
	            return true;
	        else
	            return super.stringExists(strName);
	    }
}
