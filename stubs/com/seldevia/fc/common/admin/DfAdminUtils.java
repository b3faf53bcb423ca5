// Stand-in for the repository client library: administration helpers. The stand-in repositories stand alone:
// none is part of a federation.
package com.seldevia.fc.common.admin;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;

public final class DfAdminUtils
{
    private DfAdminUtils()
    {
    }

    /** true if the repository's configuration names a federation */
    public static boolean isDocbaseFederated(IDfSession session) throws DfException
    {
        IDfTypedObject config = session.getDocbaseConfig();
        return config.hasAttr("federation_name") && config.getString("federation_name").length() > 0;
    }

    /** true if the repository governs its federation */
    public static boolean isDocbaseGoverning(IDfSession session) throws DfException
    {
        IDfTypedObject config = session.getDocbaseConfig();
        return isDocbaseFederated(session) && config.hasAttr("governing_docbase")
            && config.getString("governing_docbase").equals(session.getDocbaseName());
    }
}
