/*
 * Property container for group or role objects that picks the object type (dm_role or dm_group)
 * and its title and header strings from the group class. The class comes from the top form's
 * contained-component arguments. For an existing object it is read from the typed object that the
 * parent container holds. For "newobject" it is the configured "icontype" string. getObjectType
 * and getString both go through getGroupClass, so they depend on the top form being set up.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.admin.container.AdminPropertyContainer;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;

public class GroupPropertyContainer extends AdminPropertyContainer
{

    public GroupPropertyContainer()
    {
    }

    public String getObjectType()
    {
        if(getGroupClass().equals(ROLE))
            return ROLE_TYPE;
        else
            return GROUP_TYPE;
    }

    public String getString(String name)
    {
        // The plain lookup is kept for every name other than MSG_TITLE and MSG_HEADER.
        String retStr = super.getString(name);
        if(name.equals("MSG_TITLE"))
        {
            // A new object gets the _NEW key whatever its class. An existing one gets the role key
            // when the class is "role" and the generic existing key otherwise.
            if(m_objectId.equals("newobject"))
                retStr = super.getString("MSG_TITLE_NEW");
            else
            if(getGroupClass().equals(ROLE))
                retStr = super.getString("MSG_TITLE_EXISTING_ROLE");
            else
                retStr = super.getString("MSG_TITLE_EXISTING");
        } else
        if(name.equals("MSG_HEADER"))
        {
            if(m_objectId.equals("newobject"))
                retStr = super.getString("MSG_HEADER_NEW");
            else
            if(getGroupClass().equals(ROLE))
                retStr = super.getString("MSG_HEADER_EXISTING_ROLE");
            else
                retStr = super.getString("MSG_TITLE_EXISTING");
        }
        return retStr;
    }

    public String getGroupClass()
    {
        String groupClass = null;
        IDfTypedObject dfTypedObject = null;
        Form form = getTopForm();
        if(form instanceof Container)
        {
            Container parent = (Container)form;
            ArgumentList args = parent.getContainedComponentArgs();
            String objectId = args.get("objectId");
            // The result stays null when objectId is null or empty, when the top form is not a
            // Container, or when the parent supplies no typed object.
            if(objectId != null && !objectId.equals("") && !objectId.equals("newobject"))
            {
                if(parent instanceof ITypedObjectContainer)
                    dfTypedObject = ((ITypedObjectContainer)parent).getDfTypedObject();
                else
                    dfTypedObject = null;
                if(dfTypedObject != null)
                    try
                    {
                        groupClass = ((IDfGroup)dfTypedObject).getGroupClass();
                    }
                    catch(DfException egc)
                    {
                        throw new WrapperRuntimeException(egc);
                    }
            } else
            if(objectId != null && objectId.equals("newobject"))
            {
                // No repository object exists yet for a new object, so the class is taken from the
                // component configuration instead.
                String objectTypeDefault = lookupString("icontype");
                groupClass = objectTypeDefault;
            }
        }
        return groupClass;
    }

    private static String GROUP_TYPE = "dm_group";
    private static String ROLE_TYPE = "dm_role";
    private static String GROUP = "group";
    private static String ROLE = "role";

}
