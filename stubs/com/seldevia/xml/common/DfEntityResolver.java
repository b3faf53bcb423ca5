// Stand-in for the XML-application library: resolves external entities of an XML file to files next to it or in
// the folder of its XML application; repository links (dctm:/ DRLs) resolve to empty input.
package com.seldevia.xml.common;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DfEntityResolver implements EntityResolver
{
    protected String m_parentFilePath;
    protected String m_downloadedAppDirPath;

    public DfEntityResolver(String parentFilePath, String appDirPath)
    {
        m_parentFilePath = parentFilePath;
        m_downloadedAppDirPath = appDirPath;
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
    {
        if (isDRL(systemId))
            return getEmptyInputSource();
        File file = resolveEntityUsingAppDirPath(systemId);
        if (file == null)
            file = resolveEntityUsingParentDirPath(systemId);
        return file == null ? null : new InputSource(file.toURI().toString());
    }

    protected boolean isDRL(String systemId)
    {
        return systemId != null && (systemId.startsWith("dctm:") || systemId.startsWith("drl:"));
    }

    protected InputSource getEmptyInputSource()
    {
        return new InputSource(new StringReader(""));
    }

    private static File existing(File dir, String systemId)
    {
        if (systemId == null)
            return null;
        File f = new File(systemId);
        if (!f.isAbsolute())
        {
            if (dir == null)
                return null;
            f = new File(dir, systemId);
        }
        else if (!f.exists() && dir != null)
        {
            f = new File(dir, f.getName());
        }
        return f.isFile() ? f : null;
    }

    protected File resolveEntityUsingAppDirPath(String systemId)
    {
        return m_downloadedAppDirPath == null ? null : existing(new File(m_downloadedAppDirPath), systemId);
    }

    protected File resolveEntityUsingParentDirPath(String systemId)
    {
        File parent = m_parentFilePath == null ? null : new File(m_parentFilePath).getParentFile();
        return existing(parent, systemId);
    }
}
