/*
 * Supplies the name of the ACL being edited under the "MSG_OBJECT" string key and defers every
 * other key to the base component's strings. The name is read from the typed object held by the
 * enclosing container, so it is available only once an existing ACL is open rather than a
 * "newobject". In every other case the key falls back to the base string.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;

/**
 * This is the base component for acls, provides a place where we can initialize
 * anything common for acl.  All the ACL components should extend this class.
 *
 *
 */
public class AclComponent extends Component
{
    public String getString(String key)
    {
        String strValue = null;

        if(key.equals("MSG_OBJECT"))
        {
            String objID = null;
            Form f = getTopForm();
            if(f instanceof Container)
            {
                Container c = (Container) f;
                // Blank ids and the "newobject" marker mean no stored ACL exists yet, so no name
                // can be read.
                objID = c.getContainedComponentArgs().get("objectId");
                if ((objID != null) && (!objID.equals("")) && (!objID.equals("newobject")))
                {
                    IDfACL dfACL = null;
                    Control con = this.getContainer();
                    if (con instanceof ITypedObjectContainer)
                    {
                        ITypedObjectContainer aclCon;
                        aclCon = (ITypedObjectContainer) con;
                        dfACL = (IDfACL) aclCon.getDfTypedObject();
                    }
                    // dfACL stays null when the container does not hold a typed object, which
                    // leaves strValue null for the fallback below.
                    if (dfACL != null)
                    {
                        try
                        {
                            strValue = dfACL.getObjectName();
                        }
                        catch (DfException e)
                        {
                            throw new WrapperRuntimeException(e);
                        }
                    }
                }
            }
        }

        // An empty object name also falls back, so an unnamed ACL shows the base text instead of a
        // blank.
        if ((strValue == null) || (strValue.length() == 0))
        {
            strValue = super.getString(key);
        }

        return strValue;

    }

    public boolean stringExists(String key)
    {
        // Always true because getString can resolve this key from the ACL itself, even where the
        // base strings might lack it.
        if (key.equals("MSG_OBJECT"))
            return true;
        else
            return super.stringExists(key);
    }
}
