// Stand-in for the process-engine library: what the connected repository server supports.
package com.seldevia.bpm.utils;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public class Configuration
{
    /** Process parameters came with server version 6.5. */
    public static boolean isServerSupportsProcessParameter(IDfSession session) throws DfException
    {
        String version = session.getServerVersion();
        if (version == null)
            return false;
        String[] parts = version.trim().split("[^0-9]+");
        try
        {
            int major = parts.length > 0 && parts[0].length() > 0 ? Integer.parseInt(parts[0]) : 0;
            int minor = parts.length > 1 && parts[1].length() > 0 ? Integer.parseInt(parts[1]) : 0;
            return major > 6 || (major == 6 && minor >= 5);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
