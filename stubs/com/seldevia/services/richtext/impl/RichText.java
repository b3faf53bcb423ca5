// Stand-in for the rich text service library: a rich text value kept as a dmc_richtext object (HTML and images).
package com.seldevia.services.richtext.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTML is the object's content (format richtext, page 0); each image is a further page n of the same format,
 * its extension kept at position n-1 of rt_image_ext. An image is referred to in the HTML as
 * "documentum:richtext?pageNumber=n&amp;ext=e". Links to objects point to /drl/objectId/id; their ids are also kept
 * in rt_anchor_ids. A filter given to getContent/setContent sees every tag and every text between tags.
 */
public class RichText implements IRichText
{
    static final String FORMAT = "richtext";
    private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][A-Za-z0-9]*)([^>]*?)(/?)>", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("([A-Za-z_:][-A-Za-z0-9_:.]*)\\s*(?:=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+))?");
    private static final Pattern SRC = Pattern.compile("pageNumber=(\\d+)(?:&(?:amp;)?ext=([A-Za-z0-9]+))?");

    private final IDfSysObject m_obj;

    RichText(IDfSysObject obj)
    {
        m_obj = obj;
    }

    IDfSysObject getObject()
    {
        return m_obj;
    }

    private String raw() throws DfException
    {
        if (m_obj.isNew() || m_obj.getContentSize() <= 0)
            return "";
        ByteArrayInputStream in = m_obj.getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0)
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void store(String html) throws DfException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = html.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        m_obj.setContentType(FORMAT);
        m_obj.setContent(out);
        m_obj.save();
    }

    public String getContent(IRichTextFilter filter) throws DfException
    {
        return filter(raw(), filter);
    }

    public void setContent(String content, IRichTextFilter filter) throws DfException
    {
        store(filter(content == null ? "" : content, filter));
    }

    public String getContentAsText() throws DfException
    {
        return toText(raw());
    }

    public void setContentAsText(String text) throws DfException
    {
        String t = (text == null) ? "" : text;
        t = t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        store(t);
    }

    static String toText(String html)
    {
        String t = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</p>", "\n").replaceAll("<[^>]*>", "");
        return t.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** Runs a filter over the tags and texts of HTML; null keeps it as it is. */
    private String filter(String html, IRichTextFilter filter) throws DfException
    {
        if (filter == null)
            return html;
        StringBuilder out = new StringBuilder(html.length());
        Matcher m = TAG.matcher(html);
        int last = 0;
        String current = "";
        while (m.find())
        {
            String body = html.substring(last, m.start());
            if (body.length() > 0)
            {
                String b = filter.onBodyTag(this, current, body);
                if (b != null)
                    out.append(b);
            }
            last = m.end();
            String name = m.group(2);
            if (m.group(1).length() > 0)
            {
                out.append(m.group());
                continue;
            }
            current = name;
            IDfProperties props = new DfProperties();
            Matcher a = ATTR.matcher(m.group(3));
            while (a.find())
            {
                String v = a.group(2);
                if (v != null && v.length() >= 2 && (v.charAt(0) == '"' || v.charAt(0) == '\''))
                    v = v.substring(1, v.length() - 1);
                props.putString(a.group(1), v == null ? "" : v);
            }
            IDfProperties kept = filter.onTag(this, name, props);
            if (kept == null)
                continue;
            out.append('<').append(name);
            IDfList names = kept.getProperties();
            for (int i = 0; i < names.getCount(); i++)
            {
                String n = names.getString(i);
                Object v = kept.get(n);
                out.append(' ').append(n).append("=\"").append(v == null ? "" : v.toString().replace("\"", "&quot;")).append('"');
            }
            out.append(m.group(4)).append('>');
        }
        String tail = html.substring(last);
        if (tail.length() > 0)
        {
            String b = filter.onBodyTag(this, current, tail);
            if (b != null)
                out.append(b);
        }
        return out.toString();
    }

    /* ------------------------------------------------------------------ images */

    private int imageCount() throws DfException
    {
        return m_obj.getValueCount("rt_image_ext");
    }

    private String addImage(File file, String ext) throws DfException
    {
        if (m_obj.isNew())
            store("");
        int page = imageCount() + 1;
        m_obj.addRenditionEx2(file.getAbsolutePath(), FORMAT, page, null, null, false, false, false);
        m_obj.appendString("rt_image_ext", ext == null ? "" : ext);
        m_obj.save();
        return generateImgSrc(page, ext);
    }

    public String appendImage(String tempFilePath) throws DfException
    {
        File f = new File(tempFilePath);
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return addImage(f, dot < 0 ? "" : name.substring(dot + 1));
    }

    public String appendImage(ByteArrayOutputStream image, String extension) throws DfException
    {
        File f;
        try
        {
            f = File.createTempFile("richtext", "." + extension);
            FileOutputStream out = new FileOutputStream(f);
            try
            {
                image.writeTo(out);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new DfException("Cannot keep the image: " + e.getMessage(), e);
        }
        try
        {
            return addImage(f, extension);
        }
        finally
        {
            f.delete();
        }
    }

    public String generateImgSrc(int pageNumber, String extension)
    {
        return "documentum:richtext?pageNumber=" + pageNumber + "&ext=" + (extension == null ? "" : extension);
    }

    public IDfId getImageObjectId(int pageNumber) throws DfException
    {
        return m_obj.getObjectId();
    }

    public int getImageId(String src) throws DfException
    {
        Matcher m = SRC.matcher(src == null ? "" : src);
        if (!m.find())
            throw new DfException("Not an image of the rich text: " + src);
        return Integer.parseInt(m.group(1));
    }

    public String getImageFormat(String src) throws DfException
    {
        int page = getImageId(src);
        Matcher m = SRC.matcher(src);
        if (m.find() && m.group(2) != null)
            return m.group(2);
        return (page >= 1 && page <= imageCount()) ? m_obj.getRepeatingString("rt_image_ext", page - 1) : "";
    }

    /** The content of an image page. */
    InputStream getImage(int pageNumber) throws DfException
    {
        return m_obj.getContentEx(FORMAT, pageNumber);
    }

    /* ------------------------------------------------------------------ links */

    public String appendAnchorId(IDfId objectId) throws DfException
    {
        if (m_obj.findId("rt_anchor_ids", objectId) < 0)
            m_obj.appendId("rt_anchor_ids", objectId);
        return "/drl/objectId/" + objectId.getId();
    }

    /** The object of an anchor: given by its position among the anchors, or by its id. */
    public IDfId getAnchorId(String href) throws DfException
    {
        if (href != null && href.matches("\\d+") && Integer.parseInt(href) < m_obj.getValueCount("rt_anchor_ids"))
            return m_obj.getRepeatingId("rt_anchor_ids", Integer.parseInt(href));
        return new DfId(href);
    }
}
