// Stand-in for the forms-engine tool library: the roles of a user (forms show or hide parts by role).
package com.seldevia.tools.docbase;

import com.seldevia.fc.client.IDfSessionManager;

public interface IXFormsRoleService
{
    /** The roles; a repository failure is thrown as DfRuntimeException. */
    String[] getRolesOfUser(IDfSessionManager sessionManager, String docbase, String user);
}
