// Stand-in for the repository client library: administration commands by number (3: import users).
package com.seldevia.fc.commands.admin;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public abstract class DfAdminCommand
{
    public static final int IMPORT_USER = 3;

    public static DfAdminCommand getCommand(int command) throws DfException
    {
        if (command == IMPORT_USER)
            return new DfImportUser();
        throw new DfException("DM_API_E_BADARG", "No administration command " + command);
    }

    public abstract IDfCollection execute(IDfSession session) throws DfException;
}
