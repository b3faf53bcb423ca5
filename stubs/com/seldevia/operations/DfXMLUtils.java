// Stand-in for the repository client library (operations): XML helpers; the XML applications are the folders under /System/Applications of the repository.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DfXMLUtils implements IDfXMLUtils
{
    /** Folder holding one sub-folder per XML application. */
    public static final String APPLICATIONS_FOLDER = "/System/Applications";

    /** File extensions of the local files that are parsed as XML. */
    private static final String PARSEABLE_FILE_EXT = "xml,xsd,xsl,xslt,dtd,ent,mod,svg,xhtml,dita,ditamap";

    private static final Pattern DOCTYPE_SYSTEM =
        Pattern.compile("<!DOCTYPE\\s+[^\\s>\\[]+\\s+(?:SYSTEM\\s+|PUBLIC\\s+(?:\"[^\"]*\"|'[^']*')\\s+)(?:\"([^\"]*)\"|'([^']*)')");

    private IDfSession m_session;

    public DfXMLUtils()
    {
    }

    public static String getParseableFileExt()
    {
        return PARSEABLE_FILE_EXT;
    }

    public void setSession(IDfSession session) throws DfException
    {
        m_session = session;
    }

    public boolean isXML(String format) throws DfException
    {
        if (format == null || format.length() == 0)
            return false;
        if (format.toLowerCase().indexOf("xml") >= 0)
            return true;
        if (m_session != null)
        {
            IDfFormat dfFormat = m_session.getFormat(format);
            if (dfFormat != null)
                return isXML(dfFormat);
        }
        return false;
    }

    public boolean isXML(IDfFormat format) throws DfException
    {
        if (format == null)
            return false;
        String name = format.getName();
        String mime = format.getMIMEType();
        return (name != null && name.toLowerCase().indexOf("xml") >= 0)
            || (mime != null && mime.toLowerCase().indexOf("xml") >= 0);
    }

    public String getApplication(String name, boolean single) throws DfException
    {
        StringBuffer ids = new StringBuffer();
        List apps = getApplicationFolders(m_session);
        for (int i = 0; i < apps.size(); i++)
        {
            IDfFolder app = (IDfFolder) apps.get(i);
            if (name == null || name.equals(app.getObjectName()))
            {
                if (ids.length() > 0)
                    ids.append(',');
                ids.append(app.getObjectId().getId());
                if (single)
                    break;
            }
        }
        return ids.toString();
    }

    public IDfList getApplicationList(IDfXMLDocType docType) throws DfException
    {
        IDfList result = new DfList();
        List apps = getApplicationFolders(m_session);
        for (int i = 0; i < apps.size(); i++)
        {
            IDfFolder app = (IDfFolder) apps.get(i);
            String config = getConfigText(m_session, app);
            if (config != null && matches(config, docType))
                result.appendString(app.getObjectId().getId() + "," + app.getObjectName());
        }
        return result;
    }

    /** The system id of the DTD that the configuration file of the XML application declares, or null. */
    public static String getConfigDTDUsedByXMLApplication(IDfSession session, IDfId applicationId) throws DfException
    {
        IDfPersistentObject app = session.getObject(applicationId);
        if (!(app instanceof IDfFolder))
            return null;
        String config = getConfigText(session, (IDfFolder) app);
        if (config == null)
            return null;
        Matcher m = DOCTYPE_SYSTEM.matcher(config);
        if (!m.find())
            return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** The content of the DTD with the given system id kept among the XML applications, or null. */
    public static InputStream getConfigurationDTDAsStream(IDfSession session, String systemId) throws DfException
    {
        if (systemId == null)
            return null;
        String name = systemId.substring(systemId.lastIndexOf('/') + 1);
        List apps = getApplicationFolders(session);
        for (int i = 0; i < apps.size(); i++)
        {
            IDfSysObject found = findByName(session, (IDfFolder) apps.get(i), name);
            if (found != null)
                return found.getContent();
        }
        return null;
    }

    private static boolean matches(String config, IDfXMLDocType docType)
    {
        if (!(docType instanceof DfXMLDocType))
            return false;
        DfXMLDocType type = (DfXMLDocType) docType;
        return contains(config, type.getDTDSystemId()) || contains(config, type.getDTDPublicId())
            || contains(config, type.getSchema())
            || (type.getRootElement() != null && type.getRootElement().length() > 0
                && config.indexOf(">" + type.getRootElement() + "<") >= 0);
    }

    private static boolean contains(String text, String value)
    {
        return value != null && value.length() > 0 && text.indexOf(value) >= 0;
    }

    private static List getApplicationFolders(IDfSession session) throws DfException
    {
        List result = new ArrayList();
        if (session == null)
            return result;
        IDfFolder root = session.getFolderByPath(APPLICATIONS_FOLDER);
        if (root == null)
            return result;
        List children = getChildren(session, root);
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i) instanceof IDfFolder)
                result.add(children.get(i));
        }
        return result;
    }

    private static List getChildren(IDfSession session, IDfFolder folder) throws DfException
    {
        List result = new ArrayList();
        IDfCollection coll = folder.getContents(null);
        try
        {
            while (coll.next())
            {
                IDfPersistentObject obj = session.getObject(new DfId(coll.getString("r_object_id")));
                if (obj != null)
                    result.add(obj);
            }
        }
        finally
        {
            coll.close();
        }
        return result;
    }

    /** The text of the first XML file of the application folder (its configuration file). */
    private static String getConfigText(IDfSession session, IDfFolder app) throws DfException
    {
        List children = getChildren(session, app);
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            if (!(child instanceof IDfFolder) && child instanceof IDfSysObject)
            {
                IDfSysObject obj = (IDfSysObject) child;
                String format = obj.getContentType();
                if (format != null && format.toLowerCase().indexOf("xml") >= 0)
                    return readText(obj.getContent());
            }
        }
        return null;
    }

    private static IDfSysObject findByName(IDfSession session, IDfFolder folder, String name) throws DfException
    {
        List children = getChildren(session, folder);
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            if (child instanceof IDfFolder)
            {
                IDfSysObject found = findByName(session, (IDfFolder) child, name);
                if (found != null)
                    return found;
            }
            else if (child instanceof IDfSysObject && name.equals(((IDfSysObject) child).getObjectName()))
                return (IDfSysObject) child;
        }
        return null;
    }

    private static String readText(InputStream in) throws DfException
    {
        if (in == null)
            return null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            throw new DfException(e.getMessage());
        }
    }
}
