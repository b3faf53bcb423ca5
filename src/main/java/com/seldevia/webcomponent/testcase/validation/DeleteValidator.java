/*
 * Checks that objects handed to a delete action are gone from the repository, or at least unlinked
 * from a given folder. saveInitialState may be called several times; each call appends its
 * "objectId" argument to a list and replaces the stored "folderId", so only the latest folder id
 * is used. validateDocbaseAction then looks up each recorded id in the session. When the return
 * values carry a "success" entry, it must read true and any object that still exists must no
 * longer be linked to that folder. Without that entry, each object must still exist.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Used to validate a Delete action.
*
*/
public class DeleteValidator extends AbstractDocbaseActionValidator
{
    /**
     * Ids gathered from every saveInitialState call, checked in the order they were added.
     */
    private List    m_objectIds;
    /**
     * Folder id from the most recent saveInitialState call; an empty or null value turns off the
     * folder-link query.
     */
    private String  m_strFolderId;

    public DeleteValidator()
    {
        m_objectIds  = new ArrayList();
        m_strFolderId = null;
    }

    public void saveInitialState(String actionName, ArgumentList arguments,
                        Context context, Form form)
    {
        String objectId = arguments.get("objectId");
        m_strFolderId = arguments.get("folderId");
        m_objectIds.add(objectId);
    }

    public void validateDocbaseAction(IDfSession session, String actionName,
                                                   boolean successful, Map returnValues)
    {
        // This runs before the null check on returnValues, so with null return values this
        // assertion is the only check made.
        TestCase.assertTrue("The " + actionName + " action failed!", successful);

        if (returnValues != null)
        {
            String strSuccess = (String) returnValues.get("success");

            try
            {
                IDfClientX clientx = DfcUtils.getClientX();

                // One query object is reused for every id; setDQL replaces its text on each pass.
                Iterator i = m_objectIds.iterator();
                IDfQuery qry = clientx.getQuery();
                while (i.hasNext())
                {
                    String objectId = (String) i.next();
                    IDfId object_id = new DfId(objectId);
                
                    IDfPersistentObject persistentObject = null;
                
                    // Ids that are not valid object ids are skipped without any check.
                    if (object_id.isObjectId())
                    {
                        try
                        {
                            // A not-found exception is treated as "object deleted", leaving
                            // persistentObject null rather than ending validation.
                            persistentObject = session.getObject(object_id);
                        }
                        catch (DfObjectNotFoundException onef)
                        {
                            persistentObject = null;
                        }

                        if (strSuccess != null)
                        {
                            // Boolean.valueOf accepts only "true", ignoring case, so a value such
                            // as "yes" or "1" fails this assertion.
                            TestCase.assertTrue("The " + actionName + " action did not have a successful return!", Boolean.valueOf(strSuccess).booleanValue());
                            // If the object is gone it is fully deleted and nothing more is
                            // checked; if it still exists, only its link to the recorded folder
                            // must have been removed.
                            if (null != persistentObject)
                            {
                                IDfType type = persistentObject.getType();
                                // The folder query runs only for sysobject subtypes, because the
                                // query filters on i_folder_id.
                                if ((m_strFolderId != null) && 
                                    (m_strFolderId.length() > 0) &&
                                    (type.isSubTypeOf("dm_sysobject")))

                                {
                                    // quotes in the folder id are doubled so they stay inside the DQL literal
                                    qry.setDQL("select r_object_id from " + type.getName() + 
                                               "(ALL) where ANY i_folder_id IN ('" + m_strFolderId.replace("'", "''") + 
                                               "') AND r_object_id='" + objectId + "'");
                                    IDfCollection col = qry.execute(session, IDfQuery.DF_READ_QUERY);
                                    try
                                    {
                                        // Any returned row means the object is still filed in the
                                        // recorded folder, so the removal of the link did not
                                        // happen.
                                        if (col.next())
                                            throw new TestCaseError("The link to document with object id '"+objectId+"' was not deleted");
                                    }
                                    finally
                                    {
                                        // Closing in finally releases the collection even when the
                                        // TestCaseError above is thrown.
                                        col.close();
                                    }
                                }
                            }
                        }
                        else
                        {
                            // With no "success" entry in the return values, the object must still
                            // exist; a null lookup fails here.
                            TestCase.assertNotNull("The document with object id '"+objectId+"' is deleted.",persistentObject);
                        }
                    }
                }
            }
            catch (DfException ex)
            {
                // Errors from the id lookup, type check or query all end validation with this
                // single wrapped error.
                throw new TestCaseError("Could not determine if the object is deleted.", ex);
            }
        }
    }
}
