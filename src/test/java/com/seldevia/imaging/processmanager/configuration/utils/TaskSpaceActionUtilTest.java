/*
 * Tests TaskSpaceActionUtil's helpers against XML and the repository. An INPUT method gets its
 * input type from a configured value, override XML becomes a name-to-value map, and an object id
 * becomes a stored search-map value that converts back to a path. The input helper parses the
 * method from XML and lets a new TaskSpaceActionParamValue configure it. The repository test logs
 * in as tuser1, creates a document and releases the session before calling the util, and @After
 * logs out.
 */
package com.seldevia.imaging.processmanager.configuration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParamValue;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueInputSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamInputType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.TaskSpaceSelectionMethodDefinitionFactory;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.HashMap;
import java.util.Map;


import org.junit.After;
import org.junit.Test;

/**
 * Helpers of configured actions: how a configured value sets an input selection method, the
 * override values posted with an action, and the stored form of search-map values (folders by
 * "$path$" + path, other objects by name).
 */
public class TaskSpaceActionUtilTest
{
    @After
    public void logout()
    {
        ImagingTestSupport.logout();
    }

    /**
     * The TaskSpaceActionParamValue is built only for its effect on method; the object itself is
     * discarded.
     */
    private static IParameterValueInputSelectionMethod input(String configuredValue) throws Exception
    {
        String xml = "<selection-method id='in'><type>INPUT</type><label>l</label><tooltip>t</tooltip></selection-method>";
        IParameterValueInputSelectionMethod method = (IParameterValueInputSelectionMethod)TaskSpaceSelectionMethodDefinitionFactory
            .getSelectionMethodDefinition(ScreenTestSupport.config(xml), null, null);
        new TaskSpaceActionParamValue(configuredValue, "p", method);
        return method;
    }

    @Test
    public void configuredValueDecidesHowAnInputParameterIsFilled() throws Exception
    {
        // The IGNORE and REQUEST constants map to their input types. Any other non-null text is a
        // supplied value kept as given, and null leaves the type unset.
        assertEquals(ParamInputType.IGNORE, input(TaskSpaceActionUtil.IGNORE_INPUT_PARAM).getInputType());
        assertEquals(ParamInputType.REQUEST, input(TaskSpaceActionUtil.REQUEST_INPUT_PARAM).getInputType());
        IParameterValueInputSelectionMethod supplied = input("Invoice");
        assertEquals(ParamInputType.SUPPLIED, supplied.getInputType());
        assertEquals("Invoice", supplied.getSuppliedInputValue());
        assertNull(input(null).getInputType());
    }

    @Test
    public void overrideValuesAreReadByParameterName() throws Exception
    {
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("folderId", "0b0001");
        expected.put("format", "pdf2");
        // A later parameter with the same name wins, so format ends as pdf2. A parameter with an
        // empty name is dropped.
        assertEquals(expected, TaskSpaceActionUtil.getParamValueOverrides("<overrides>"
            + "<parameter><name>folderId</name><value>0b0001</value></parameter>"
            + "<parameter><name>format</name><value>pdf</value></parameter>"
            + "<parameter><name></name><value>dropped</value></parameter>"
            + "<parameter><name>format</name><value>pdf2</value></parameter></overrides>"));
    }

    @Test
    public void searchMapValuesNameFoldersByPathAndOtherObjectsByName() throws Exception
    {
        ImagingTestSupport.login("tuser1", "password", null);
        IDfSession session = ImagingTestSupport.session();
        String folderId;
        String documentId;
        try
        {
            // The ids are captured while the session is open; the util calls below run after it
            // has been released.
            folderId = session.getFolderByPath("/tuser1").getObjectId().getId();
            IDfSysObject document = (IDfSysObject)session.newObject("dm_document");
            document.setObjectName("claim-form");
            document.link("/tuser1");
            document.save();
            documentId = document.getObjectId().getId();
        }
        finally
        {
            // Released in finally, so a failure while creating the document still returns the
            // session.
            ImagingTestSupport.release(session);
        }

        String folderValue = TaskSpaceActionUtil.getSearchMapParamValue(folderId);
        // A folder id becomes $path$ followed by the folder path. doesValueRepresentFolder
        // recognises that form, and getTruePathFromValue returns the bare path.
        assertEquals("$path$/tuser1", folderValue);
        assertTrue(TaskSpaceActionUtil.doesValueRepresentFolder(folderValue));
        assertEquals("/tuser1", TaskSpaceActionUtil.getTruePathFromValue(folderValue));
        // A non-folder object becomes its object name.
        assertEquals("claim-form", TaskSpaceActionUtil.getSearchMapParamValue(documentId));
        assertFalse(TaskSpaceActionUtil.doesValueRepresentFolder("claim-form"));
        try
        {
            // A plain name is not an object id, so it raises TaskSpaceActionException.
            TaskSpaceActionUtil.getSearchMapParamValue("claim-form");
            fail("a name is no object id");
        }
        catch (TaskSpaceActionException expected)
        {
        }
    }
}
