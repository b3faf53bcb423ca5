/*
 * Creates a parent TaskSpace application with two Presets documents and one Actions document, runs
 * DocAppManager.createDocApp for a uniquely named child, and checks the result by repository
 * lookups and content reads. The @Before method opens the session in m_session that every helper
 * uses, and @After releases it before logging out and dropping the application config. The helpers
 * create a document with text content, list a folder's object names in sorted order, and read
 * content back as UTF-8.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A TaskSpace application made by the DocApp archive below another application: the application
 * folder with its Presets, Actions and Logo folders made by createDocApp itself, the parent's
 * preset and action definitions copied, the application's default alias set.
 */
public class DocAppManagerTest
{
    /**
     * Opened in login and released in logout, so the helpers only work while a test runs.
     */
    private IDfSession m_session;

    @Before
    public void login() throws Exception
    {
        ImagingTestSupport.useApplicationConfig();
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        m_session = ImagingTestSupport.session();
    }

    @After
    public void logout()
    {
        ImagingTestSupport.release(m_session);
        ImagingTestSupport.logout();
        ImagingTestSupport.dropApplicationConfig();
    }

    private IDfSysObject newDocument(String path, String name, String format, String content) throws DfException
    {
        IDfSysObject doc = (IDfSysObject)m_session.newObject("dm_document");
        doc.setObjectName(name);
        doc.link(path);
        doc.setContentType(format);
        // setContent takes a ByteArrayOutputStream, so the text is written into one first.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(content.getBytes(StandardCharsets.UTF_8), 0, content.length());
        doc.setContent(out);
        doc.save();
        return doc;
    }

    private List<String> names(String folderPath) throws DfException
    {
        // Lists only objects directly in the folder, through the DQL folder() predicate. The path
        // is spliced into the quoted query, so it cannot contain a single quote.
        List<String> names = ScreenTestSupport.rows(m_session,
            "select object_name from dm_sysobject where folder('" + folderPath + "')", "object_name");
        // Sorted so the assertions can compare against a fixed list string whatever order the
        // query returns.
        Collections.sort(names);
        return names;
    }

    private static String text(IDfSysObject doc) throws DfException
    {
        ByteArrayInputStream in = doc.getContent();
        // The buffer is sized from available() on the in-memory content stream and filled in one
        // read.
        byte[] bytes = new byte[in.available()];
        in.read(bytes, 0, bytes.length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void newApplicationGetsItsFoldersTheParentsDefinitionsAndAnAliasSet() throws Exception
    {
        String parent = ImagingTestSupport.newApplication("T6Par");
        String parentPath = "/System/Applications/" + parent;
        newDocument(parentPath + "/Presets", "claims.definition", "crtext", "<definition name='claims'/>");
        // Not named .definition, and the Presets check below expects only claims.definition in the
        // child.
        newDocument(parentPath + "/Presets", "notes.txt", "crtext", "not a definition");
        newDocument(parentPath + "/Actions", "approve", "xml", "<action id='approve'/>");
        String child = ImagingTestSupport.unique("T6Kid");

        DocAppManager.getInstance().createDocApp(m_session, child, parent);

        String path = "/System/Applications/" + child;
        assertNotNull(m_session.getObjectByPath(path));
        for (String folder : new String[] {"Presets", "Actions", "Logo"})
            assertTrue(folder, m_session.getObjectByPath(path + "/" + folder) instanceof IDfFolder);
        // The folder's owner is the alias name dmc_wdk_presets_owner, the same name the child's
        // alias set holds first.
        assertEquals("dmc_wdk_presets_owner", ((IDfFolder)m_session.getObjectByPath(path + "/Presets")).getOwnerName());
        assertEquals("[claims.definition]", names(path + "/Presets").toString());
        assertEquals("<definition name='claims'/>", text((IDfSysObject)m_session.getObjectByPath(path + "/Presets/claims.definition")));
        assertEquals("[approve]", names(path + "/Actions").toString());
        assertEquals("<action id='approve'/>", text((IDfSysObject)m_session.getObjectByPath(path + "/Actions/approve")));
        assertEquals("[]", names(path + "/Logo").toString());

        IDfSysObject app = (IDfSysObject)m_session.getObjectByQualification("dm_application where object_name = '" + child + "'");
        // special_app on the child's dm_application holds the parent's name.
        assertEquals(parent, app.getString("special_app"));
        assertFalse(app.isCheckedOut());
        IDfAliasSet aliases = (IDfAliasSet)m_session.getObject(app.getId("def_alias_set_id"));
        assertEquals(child, aliases.getObjectName());
        // findAliasIndex gives the position within the alias set: dmc_wdk_presets_owner at 0,
        // ts_designer at 1.
        assertEquals(0, aliases.findAliasIndex("dmc_wdk_presets_owner"));
        assertEquals(1, aliases.findAliasIndex("ts_designer"));
    }
}
