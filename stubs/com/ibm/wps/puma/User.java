// Stand-in for the portal server's user management API: a portal user (supplied by the portal at run time).
package com.ibm.wps.puma;

import com.ibm.portal.puma.InvalidMemberIdException;
import com.ibm.portal.puma.MemberNotFoundException;
import com.ibm.portal.puma.SchemaViolationException;
import com.ibm.wps.util.DataBackendException;

/**
 * A user known to the portal.
 */
public interface User
{
    /**
     * @return the user id of the portal user
     */
    public String getUid()
        throws MemberNotFoundException, SchemaViolationException, DataBackendException, InvalidMemberIdException;
}
