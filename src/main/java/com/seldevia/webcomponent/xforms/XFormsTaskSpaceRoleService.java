/*
 * Adjusts the roles reported for a user. It starts from the base service's roles, removes every
 * role the TaskSpace application named by the session attribute app defines, and adds back the
 * role stored in the session as selectedrole. The result has no duplicates and no fixed order,
 * since it comes from a HashMap's keys.
 */
package com.seldevia.webcomponent.xforms;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.tools.docbase.IXFormsRoleService;
import com.seldevia.tools.docbase.XFormsRoleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class XFormsTaskSpaceRoleService extends XFormsRoleService
implements IXFormsRoleService
{
    private static Logger LOGGER = Logger.getLogger(XFormsTaskSpaceRoleService.class);

    public String[] getRolesOfUser(IDfSessionManager sessionManager, String docbase, String userName) {
        String[] roles = super.getRolesOfUser(sessionManager, docbase, userName);
        HashMap tmpMap = new HashMap();
        // The map serves only as a set, so duplicate roles from the base service collapse into
        // one.
        for (String role : roles) {
            tmpMap.put(role, null);
        }
        try
        {
            // drop the application roles, only the selected one is added back
            String[] tmp = TaskSpaceConfigService.getInstance((String)SessionState.getAttribute("app"))
                .getApplicationRoles(new Context());
            for (String tmpString : tmp)
                if (tmpMap.containsKey(tmpString))
                    tmpMap.remove(tmpString);
        } catch (ConfigServiceException e) {
            // If the application roles cannot be read, the warning is logged and every base role
            // is kept.
            LOGGER.warn(e);
        }

        // The selected role is added even when it was removed above; a missing attribute becomes a
        // null entry in the result.
        tmpMap.put((String)SessionState.getAttribute("selectedrole"), null);

        List tmpList = new ArrayList();
        tmpList.addAll(tmpMap.keySet());
        return (String[])tmpList.toArray(new String[0]);
    }
}
