// Stand-in for the message archive service library: imports mail messages as archive objects and exports them.
package com.seldevia.services.message.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.message.IMessageExportConfig;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IMessageService;
import com.seldevia.services.message.IMessagingFactory;
import com.seldevia.services.message.MessageArchiveException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * A message (a MIME file) is imported as one archive object holding the message as content (format eml); its
 * header fields go into attributes. An export writes the archived message back as a .eml file (no conversion to
 * other mail formats is done).
 */
public class MessageService extends AbstractService implements IMessageService
{
    static final String TYPE = "dm_message_archive";
    static final String FORMAT = "eml";

    public IMessagingFactory getMessagingFactory()
    {
        return new Factory();
    }

    public IDfSysObject importMessageURL(URL message, IMessageImportConfig config) throws DfException
    {
        ImportConfig c = (ImportConfig) config;
        byte[] bytes;
        MimeMessage m;
        try
        {
            InputStream in = message.openStream();
            bytes = Mime.read(in);
            m = Mime.parse(bytes);
        }
        catch (IOException e)
        {
            throw new MessageArchiveException("Cannot read the message " + message, e);
        }
        IDfSession session = session();
        IDfSysObject o = (IDfSysObject) session.newObject(c.m_type == null || c.m_type.length() == 0 ? TYPE : c.m_type);
        try
        {
            String subject = m.getSubject() == null ? "" : m.getSubject();
            o.setObjectName(subject);
            o.setString("message_id", m.getMessageID() == null ? "" : m.getMessageID());
            o.setString("message_subject", subject);
            for (String a : Mime.addresses(m.getFrom()))
                o.appendString("from_addr", a);
            for (String a : Mime.addresses(m, Message.RecipientType.TO))
                o.appendString("to_addr", a);
            for (String a : Mime.addresses(m, Message.RecipientType.CC))
                o.appendString("cc_addr", a);
            if (m.getSentDate() != null)
                o.setTime("sent_date", new DfTime(m.getSentDate()));
            o.setTime("receive_date", new DfTime(m.getReceivedDate() != null ? m.getReceivedDate() : new java.util.Date()));
            o.setString("importance", String.valueOf(Mime.importance(m)));
            List<Part> parts = Mime.attachments(m);
            o.setInt("attachment_count", parts.size());
            for (Part p : parts)
            {
                String name = p.getFileName() == null ? "attachment" : p.getFileName();
                o.appendString("attachment_names", name);
                o.appendString("attachment_formats", format(session, name));
            }
        }
        catch (MessagingException e)
        {
            throw new MessageArchiveException("Cannot read the message " + message, e);
        }
        catch (IOException e)
        {
            throw new MessageArchiveException("Cannot read the message " + message, e);
        }
        for (String name : c.m_properties.keys())
            if (o.hasAttr(name))
                o.setString(name, c.m_properties.getString(name));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(bytes, 0, bytes.length);
        o.setContentType(FORMAT);
        o.setContent(content);
        if (c.m_folderPath != null && c.m_folderPath.length() > 0)
            o.link(c.m_folderPath);
        if (c.m_aclName != null && c.m_aclName.length() > 0)
        {
            o.setACLName(c.m_aclName);
            if (c.m_aclDomain != null && c.m_aclDomain.length() > 0)
                o.setACLDomain(c.m_aclDomain);
        }
        o.save();
        return o;
    }

    /** The repository format of a file name's extension, or "binary". */
    private static String format(IDfSession session, String fileName) throws DfException
    {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0)
            return "binary";
        String ext = fileName.substring(dot + 1).toLowerCase();
        List<String> names = Dql.strings(session, "name", "select name from dm_format where dos_extension = ?", ext);
        return names.isEmpty() ? "binary" : names.get(0);
    }

    public URL exportMessageURL(IMessageIdentities identities, IMessageExportConfig config) throws DfException
    {
        Identities ids = (Identities) identities;
        if (ids.m_resolved == null)
            throw new MessageArchiveException("The message to export was not resolved");
        String dir = config.getOutputDirectory();
        if (dir == null || dir.length() == 0)
            throw new MessageArchiveException("No output directory for the export");
        File out = new File(dir, "message.eml");
        try
        {
            out.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(out);
            try
            {
                fos.write(Mime.read(ids.m_resolved.getContent()));
            }
            finally
            {
                fos.close();
            }
            return out.toURI().toURL();
        }
        catch (IOException e)
        {
            throw new MessageArchiveException("Cannot write the message", e);
        }
    }

    static class Factory implements IMessagingFactory
    {
        public IMessageImportConfig createMessageImportConfig()
        {
            return new ImportConfig();
        }

        public IMessageExportConfig createMessageExportConfig()
        {
            return new ExportConfig();
        }

        public IMessageIdentities createMessageIdentities(IDfId objectId, String messageId)
        {
            return new Identities(objectId, messageId);
        }
    }

    static class ImportConfig implements IMessageImportConfig
    {
        String m_type;
        String m_folderPath;
        String m_aclName;
        String m_aclDomain;
        IDfList m_aspects = new DfList();
        String m_attachmentDirectory;
        boolean m_materialize;
        boolean m_archive;
        final Props m_properties = new Props();

        public void setObjectType(String type)
        {
            m_type = type;
        }

        public void setFolderPath(String path)
        {
            m_folderPath = path;
        }

        public void setAclName(String name)
        {
            m_aclName = name;
        }

        public void setAclDomain(String domain)
        {
            m_aclDomain = domain;
        }

        public void setAspectNames(IDfList names)
        {
            m_aspects = names;
        }

        public void setAttachmentDirectory(String directory)
        {
            m_attachmentDirectory = directory;
        }

        public void setMaterialize(boolean materialize)
        {
            m_materialize = materialize;
        }

        public void setArchiveMode(boolean archive)
        {
            m_archive = archive;
        }

        public IDfProperties getProperties()
        {
            return m_properties;
        }
    }

    /** Attribute values for the new object (other properties, such as the caller's packages, are not attributes), readable by name. */
    static class Props extends DfProperties
    {
        java.util.List<String> keys() throws DfException
        {
            java.util.List<String> out = new java.util.ArrayList<String>();
            IDfList names = getProperties();
            for (int i = 0; i < names.getCount(); i++)
                out.add(names.getString(i));
            return out;
        }
    }

    static class ExportConfig implements IMessageExportConfig
    {
        private String m_dir;

        public void setOutputDirectory(String directory)
        {
            m_dir = directory;
        }

        public String getOutputDirectory()
        {
            return m_dir;
        }
    }

    static class Identities implements IMessageIdentities
    {
        private final IDfId m_objectId;
        private final String m_messageId;
        IDfSysObject m_resolved;
        private IDfId m_resolvedId;

        Identities(IDfId objectId, String messageId)
        {
            m_objectId = objectId;
            m_messageId = messageId;
        }

        /** Finds the archive object (by id, else by message id). */
        public void resolve(IDfSession session) throws DfException
        {
            if (m_objectId != null && !m_objectId.isNull())
                m_resolved = (IDfSysObject) session.getObject(m_objectId);
            else
                m_resolved = (IDfSysObject) Dql.first(session, TYPE + " where message_id = ?", m_messageId);
            if (m_resolved == null)
                throw new MessageArchiveException("No archived message " + m_messageId);
            m_resolvedId = m_resolved.getObjectId();
        }

        public IDfId getObjectId()
        {
            return (m_resolvedId == null) ? m_objectId : m_resolvedId;
        }

        public String getMessageId()
        {
            return m_messageId;
        }
    }
}
