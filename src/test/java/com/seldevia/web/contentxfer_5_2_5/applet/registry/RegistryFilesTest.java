package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The client registry's file forms: values written and read back. */
public class RegistryFilesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An integer not yet set is no such value, so an integer array is started at index 0 and read back. */
    @Test
    public void anUnsetIntegerIsNoSuchValue() throws Exception
    {
        RegistryXMLFile registry = new RegistryXMLFile(folder.getRoot().getAbsolutePath(), null);
        registry.openKey("Common\\Test");
        try
        {
            registry.getIntValue("count");
            fail("an unset integer was read");
        }
        catch (RegKeyNoSuchValueException expected)
        {
        }
        registry.setIntValueAt("sizes", 0, 42);
        assertEquals(42, registry.getIntValueAt("sizes", 0));
    }

    /** Binary data with a newline, control bytes, surrounding blanks and bytes of no charset comes back whole. */
    @Test
    public void binaryDataComesBackWhole() throws Exception
    {
        File file = folder.newFile("registry.ini");
        Files.write(file.toPath(), "[Software]\n".getBytes(StandardCharsets.US_ASCII));
        byte[] data = {' ', 'a', '\n', 0, 7, (byte) 0xff, (byte) 0xc3, ' '};
        RegistryIniFile registry = new RegistryIniFile(file.getAbsolutePath(), "Software");
        registry.openKey("Test");
        registry.setBinValue("data", data);
        registry.setStringValue("next", "kept");
        registry.closeFile();

        registry = new RegistryIniFile(file.getAbsolutePath(), "Software");
        registry.openKey("Test");
        assertArrayEquals(data, registry.getBinValue("data"));
        assertEquals("kept", registry.getStringValue("next"));
    }
}
