package com.seldevia.webcomponent.admin.adminuserorgrouplocator;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocator;

/**
 * Extends UserOrGroupLocator to disable selection of containers if Docbase is earlier than 5.0.
 */
public class AdminUserOrGroupLocator extends UserOrGroupLocator
{

    /** Sets the selectability of containers based on the repository version. */
    protected void setContainerSelectable(boolean containerSelectable)
    {
        try
        {
            // Take the first three characters of the server version, e.g. "5.3"
            String versionString = getDfSession().getServerVersion().substring(0, 3);
            float version;
            try
            {
                version = Float.parseFloat(versionString);
            }
            catch (NumberFormatException e)
            {
                // Any version text that does not parse as a number stops the locator with a
                // runtime exception rather than picking a default.
                throw new WrapperRuntimeException(e.getLocalizedMessage());
            }

            // Versions 5.0 and later keep the requested setting; earlier versions always force
            // containers to be unselectable.
            if (version >= 5.0)
                super.setContainerSelectable(containerSelectable);
            else
                //If the repository is earlier than 5.0, disable the selection of containers.
                super.setContainerSelectable(false);
        }
        catch(DfException ve)
        {
            throw new WrapperRuntimeException(ve);
        }
    }

}
