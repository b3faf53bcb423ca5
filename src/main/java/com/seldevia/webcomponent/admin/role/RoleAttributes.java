package com.seldevia.webcomponent.admin.role;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.webcomponent.admin.group.GroupAttributes;

/**
 * Similar to the GroupAttributes class in the package
 * <i>com.seldevia.webcomponent.admin.group</i>, this class acts as back-end
 * to the role attributes form. It does not do anything significantly
 * different from <i>GroupAttributes</i>; the group class is preset to role.
 *
 * @see com.seldevia.webcomponent.admin.group.GroupAttributes
 */

public class RoleAttributes extends GroupAttributes {

    /**
     * Sets the role subtype before the super class initializes, enables the
     * domain panel for a new object and presets the group class drop down
     * to role.
     */
    public void onInit(ArgumentList args) {
        // Set before super.onInit so the superclass initialization already sees the role subtype.
        m_subType = "role";
        super.onInit(args);
        String value = args.get("objectId");
        // The domain panel is shown only when a new role is created.
        if ((value != null) && (value.equals("newobject"))) {
            enablePanel("domainpanel");
        }
        DropDownList groupClassList = (DropDownList) getControl("groupclasslist", DropDownList.class);
        groupClassList.setValue("role");
        // The context type stays dm_group, because a role is stored as a group whose class is
        // role.
        getContext().set("type", "dm_group");
    }
}
