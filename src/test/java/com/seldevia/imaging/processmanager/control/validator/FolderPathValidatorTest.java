package com.seldevia.imaging.processmanager.control.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.ImagingTestSupport;

import org.junit.After;
import org.junit.Test;

/** The folder path fields of the TaskSpace designer accept existing folders, by path or by id. */
public class FolderPathValidatorTest
{
    /**
     * Runs after every test, so the login made in the test never outlives it, even when an
     * assertion fails.
     */
    @After
    public void logout()
    {
        ImagingTestSupport.logout();
    }

    @Test
    public void onlyFoldersTheRepositoryKnowsAreValid() throws Exception
    {
        ImagingTestSupport.login("tuser1", "password", null);
        IDfSession session = ImagingTestSupport.session();
        // The cabinet id is read in a session of its own and released before validating, so the id
        // case checks lookup by id on its own.
        String cabinetId;
        try
        {
            cabinetId = session.getFolderByPath("/tuser1").getObjectId().getId();
        }
        finally
        {
            ImagingTestSupport.release(session);
        }
        FolderPathValidator validator = new FolderPathValidator();

        assertTrue(validator.doValidateValue("/tuser1"));
        assertTrue(validator.doValidateValue("/System/Applications"));
        // An object id passes as well as a path; this one is the /tuser1 cabinet's, so it names a
        // folder that exists.
        assertTrue(validator.doValidateValue(cabinetId));
        // A path under an existing cabinet still fails when its last folder is missing.
        assertFalse(validator.doValidateValue("/tuser1/no such folder"));
    }
}
