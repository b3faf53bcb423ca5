// Stand-in for the forms service library: form instances (dm_xfm_instance documents holding the form data as XML)
// and their template (relation dm_xfm_instance_form, the instance the parent, the template the child).
package com.seldevia.services.xforms.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The repository side shared by the form services.
 */
final class FormInstances
{
    static final String INSTANCE_TYPE = "dm_xfm_instance";
    static final String RELATION = "dm_xfm_instance_form";
    static final String XML = "xml";
    /** the format of a web form instance's data (the application knows web form documents by it) */
    static final String WEB_FORM = "form";

    private FormInstances()
    {
    }

    /** The template of an instance (child of its first dm_xfm_instance_form relation), or null. */
    static IDfId templateOf(IDfSession session, IDfId instanceId) throws DfException
    {
        IDfCollection c = session.getObject(instanceId).getChildRelatives(RELATION);
        try
        {
            return c.next() ? c.getId("child_id") : null;
        }
        finally
        {
            c.close();
        }
    }

    /**
     * The default data of a template: the content of its default instance object (default_instance_id) when it has
     * one, else the first element inside the first instance element of the form definition.
     */
    static byte[] defaultInstance(IDfSession session, IDfId templateId) throws DfException
    {
        IDfSysObject template = (IDfSysObject) session.getObject(templateId);
        if (template.hasAttr("default_instance_id"))
        {
            IDfId def = template.getId("default_instance_id");
            if (def != null && def.isObjectId())
                return bytes(((IDfSysObject) session.getObject(def)).getContent());
        }
        Document form = parse(bytes(template.getContent()));
        NodeList all = form.getElementsByTagNameNS("*", "instance");
        for (int i = 0; i < all.getLength(); i++)
        {
            for (Node n = all.item(i).getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element)
                    return serialize((Element) n);
            }
        }
        throw new DfException("The form template " + templateId + " has no instance data");
    }

    static byte[] bytes(ByteArrayInputStream in)
    {
        if (in == null)
            return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Document parse(byte[] xml) throws DfException
    {
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        }
        catch (Exception e)
        {
            DfException x = new DfException("The form template cannot be read: " + e.getMessage());
            x.initCause(e);
            throw x;
        }
    }

    private static byte[] serialize(Element e) throws DfException
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(e), new StreamResult(out));
            return out.toByteArray();
        }
        catch (Exception ex)
        {
            DfException x = new DfException("The form instance data cannot be written: " + ex.getMessage());
            x.initCause(ex);
            throw x;
        }
    }

    static void setContent(IDfSysObject o, byte[] data, String format) throws DfException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        out.write(data, 0, data.length);
        o.setContentType(format);
        o.setContent(out);
    }

    /**
     * Stores content of a format: as the primary content when the object has none or has that format, else as a
     * rendition of that format.
     */
    static void store(IDfSysObject o, ByteArrayOutputStream content, String format) throws DfException
    {
        String current = o.getContentType();
        if (o.getContentSize() == 0 || current == null || current.length() == 0 || current.equals(format))
        {
            o.setContentType(format);
            o.setContent(content);
            o.save();
            return;
        }
        File tmp = null;
        try
        {
            tmp = File.createTempFile("form", "." + format);
            FileOutputStream f = new FileOutputStream(tmp);
            try
            {
                content.writeTo(f);
            }
            finally
            {
                f.close();
            }
            o.removeRendition(format);
            o.addRendition(tmp.getAbsolutePath(), format);
            o.save();
        }
        catch (IOException e)
        {
            DfException x = new DfException("The " + format + " content cannot be stored: " + e.getMessage());
            x.initCause(e);
            throw x;
        }
        finally
        {
            if (tmp != null)
                tmp.delete();
        }
    }

    static boolean hasRendition(IDfSysObject o, String format) throws DfException
    {
        IDfCollection c = o.getRenditions("full_format");
        try
        {
            while (c.next())
            {
                if (format.equals(c.getString("full_format")))
                    return true;
            }
            return false;
        }
        finally
        {
            c.close();
        }
    }
}
