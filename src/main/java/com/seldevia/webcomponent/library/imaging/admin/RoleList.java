package com.seldevia.webcomponent.library.imaging.admin;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;

import java.text.MessageFormat;

/**
 * Subclass of the admin role list that also puts the viewed role's name into the list header.
 */
public class RoleList extends com.seldevia.webcomponent.admin.role.RoleList
{
    /**
     * Just like the super class's version, but also add the process role name
     * to the headings.
     */
    protected void updateGuiForGroupName(ArgumentList oArgs)
    {
        /*
         * Call the supertype method to update the GUI with information for the
         * named group.
         */
        super.updateGuiForGroupName(oArgs);

        /*
         * Update heading to show the name of the group whose users we are
         * viewing.
         */
        String strContextName = oArgs.get("objectname");
        // Runs after the supertype update so the header set here is the last one written.
        updateHeader(strContextName);
    }

    /**
     * Updates the header to show the role name
     * 
     */
    protected void updateHeader(String strRoleName)
    {
        Label oHeaderLabel = (Label) getControl("listheader", Label.class);
        String strLabel = getString("MSG_LIST_HEADER_NAME");
        // The localized string supplies the pattern; the role name fills placeholder {0}, and a
        // null name formats as the text "null".
        String strListHeader = MessageFormat.format(strLabel, strRoleName);
        oHeaderLabel.setLabel(strListHeader);
    }
}
