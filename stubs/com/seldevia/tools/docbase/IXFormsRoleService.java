// Stand-in for the forms-engine tool library: the roles of a user (forms show or hide parts by role).
package com.seldevia.tools.docbase;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

public interface IXFormsRoleService
{
    String[] getRolesOfUser(IDfSessionManager sessionManager, String docbase, String user) throws DfException;
}
