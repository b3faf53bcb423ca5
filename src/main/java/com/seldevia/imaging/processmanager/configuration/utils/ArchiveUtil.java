package com.seldevia.imaging.processmanager.configuration.utils;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.util.TaskSpaceStringUtil;

import java.util.Vector;

/**
 * Static helpers that locate deployed TaskSpace applications in the repository through DQL
 * qualifications.
 */
public class ArchiveUtil
{
    /**
     * Find the application from a specified Application name.
     * @param session the repository session
     * @param applicationName the application name
     * @return An IDfSysObject for the specified application, or null if no application folder
     *  is found for the specified name.
     */
    public static IDfSysObject findFromApplicationName(
        IDfSession session,
        String applicationName
        ) throws DfException
    {
        // Look for the application folder under the applications folder
        IDfSysObject application = null;
        IDfFolder parentFolder = null;
        IDfFolder folder = null;

        parentFolder = (IDfFolder) session.getObjectByPath("/System/Applications");

        // escape each ' in application name to avoid exception.
        String tmpAppName = TaskSpaceStringUtil.insertEscapeChar(applicationName, '\'');

        // The folder must be a direct child of /System/Applications and carry the application
        // name, so a same-named folder elsewhere is never matched.
        String strQuery = "dm_folder where (any i_folder_id = '" +
                parentFolder.getObjectId() + "') and " +
                "(object_name = '" + tmpAppName + "')";
        folder =
                (IDfFolder) session.getObjectByQualification(strQuery);
        // No folder means the application was never deployed; callers get null rather than an
        // exception.
        if (folder == null)
        {
            return null;
        }

        // The application object lives inside its own folder and shares its name, so the escaped
        // name is reused here; this can still return null if the folder exists but holds no such
        // object.
        String strQuery2 = "dmc_taskspace_app where (any i_folder_id = '" +
                folder.getObjectId() + "') and " +
                "(object_name = '" + tmpAppName + "')";

        application = (IDfSysObject) session.getObjectByQualification(strQuery2);

        return application;
    }

    /**
     * Enumerate all applications that has been deployed.
     * @param session the repository session
     * @return A vector of IDfPersistentObject, representing all deployed applications.
     */
    public static Vector enumerateApplications(IDfSession session) throws DfException
    {
        Vector<IDfPersistentObject> v = new Vector<IDfPersistentObject>();
        IDfQuery dql;

        dql = new DfClientX().getQuery();
        dql.setDQL("select r_object_id from dmc_taskspace_app");
        // Only ids are selected; each full object is then fetched by its own qualification, one
        // repository round trip per application.
        IDfCollection idfC = dql.execute(session, 0);
        while (idfC.next())
        {
            String id = idfC.getId("r_object_id").getId();
            IDfPersistentObject obj = session.getObjectByQualification("dmc_taskspace_app where r_object_id = '" + id + "'" );
            if ( obj != null )
            {
                v.addElement(obj);
            }
        }
        // The collection is closed only on normal exit; an exception inside the loop leaves it
        // open.
        idfC.close();
        return v;
    }
}
