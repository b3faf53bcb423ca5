// Stand-in for the repository server: makes a repository's starting content from its data file (an XML resource,
// stubs/repository-data.xml by default):
//   <repository-data>
//     <type name="dm_folder" super="dm_sysobject" tag="0b" category="0" label="Folder">
//       <attr name="r_folder_path" type="string" repeating="true" length="740" label="Folder Path"/>
//     </type>
//     <object type="dm_cabinet" key="cab_system" folder="/Parent/Path">
//       <attr name="object_name">System</attr>            (a repeating attribute: one element per value)
//       <attr name="i_folder_id" ref="other_key"/>         (the id of another object of the file)
//       <content format="crtext">text</content>
//     </object>
//   </repository-data>
// Every sysobject gets the defaults a new object gets (owner, dates, version 1.0/CURRENT, chronicle id).
// After the file's types come the types and attributes the service stand-ins declare (ServiceRegistry).
package com.seldevia.fc.repository;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.ServiceRegistry;

final class DataLoader
{
    private DataLoader()
    {
    }

    static void load(Repository repo, String resource) throws DfException
    {
        InputStream in = DataLoader.class.getClassLoader().getResourceAsStream(resource);
        if (in == null)
            throw new DfException("DM_SERVER_E_NO_DATA", "Data file " + resource + " of repository " + repo.getName() + " not found on the classpath");
        Document doc;
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            doc = f.newDocumentBuilder().parse(in);
        }
        catch (Exception e)
        {
            throw new DfException("Cannot read data file " + resource + ": " + e.getMessage(), e);
        }
        finally
        {
            try { in.close(); } catch (java.io.IOException e) { }
        }
        repo.setLoading(true);
        Element root = doc.getDocumentElement();
        List typeEls = children(root, "type");
        for (int i = 0; i < typeEls.size(); i++)
        {
            Element t = (Element)typeEls.get(i);
            List attrs = new ArrayList();
            List attrEls = children(t, "attr");
            for (int j = 0; j < attrEls.size(); j++)
            {
                Element a = (Element)attrEls.get(j);
                AttrDef def = new AttrDef(a.getAttribute("name"), AttrDef.typeOf(a.getAttribute("type")),
                    "true".equals(a.getAttribute("repeating")), intAttr(a, "length", 0));
                if (a.getAttribute("label").length() > 0)
                    def.setLabel(a.getAttribute("label"));
                attrs.add(def);
            }
            TypeDef def = repo.defineType(t.getAttribute("name"), t.getAttribute("super"),
                t.getAttribute("tag").length() > 0 ? Integer.parseInt(t.getAttribute("tag"), 16) : 0, attrs);
            if (t.getAttribute("label").length() > 0)
                def.setLabel(t.getAttribute("label"));
            def.setCategory(intAttr(t, "category", 0));
        }
        defineServiceTypes(repo);
        // objects: ids first (so that references can point forward), then values
        List objEls = children(root, "object");
        Map keys = new HashMap();
        List records = new ArrayList();
        for (int i = 0; i < objEls.size(); i++)
        {
            Element o = (Element)objEls.get(i);
            ObjectRecord rec = repo.newRecord(o.getAttribute("type"));
            if (o.getAttribute("key").length() > 0)
                keys.put(o.getAttribute("key"), rec.getId());
            records.add(rec);
        }
        DfTime now = new DfTime();
        for (int i = 0; i < objEls.size(); i++)
        {
            Element o = (Element)objEls.get(i);
            ObjectRecord rec = (ObjectRecord)records.get(i);
            AttrData d = rec.getData();
            List attrEls = children(o, "attr");
            List seen = new ArrayList();
            for (int j = 0; j < attrEls.size(); j++)
            {
                Element a = (Element)attrEls.get(j);
                String name = a.getAttribute("name").toLowerCase();
                if (!d.has(name))
                    throw new DfException("DM_API_E_BADATTRNAME", "Data file: type " + rec.getType().getName() + " has no attribute " + name);
                Object value = a.getTextContent();
                if (a.getAttribute("ref").length() > 0)
                {
                    value = keys.get(a.getAttribute("ref"));
                    if (value == null)
                        throw new DfException("DM_API_E_EXIST", "Data file: no object with key " + a.getAttribute("ref"));
                }
                if (d.getDef(name).isRepeating())
                {
                    if (!seen.contains(name))
                    {
                        d.values(name).clear();
                        seen.add(name);
                    }
                    d.append(name, value);
                }
                else
                {
                    d.set(name, value);
                }
            }
            if (rec.getType().isTypeOf("dm_sysobject"))
                sysobjectDefaults(repo, rec, now);
            if (o.getAttribute("folder").length() > 0)
            {
                // linked by path: the folder must come earlier in the file
                repo.finishLoadingPaths();
                ObjectRecord folder = repo.folderByPath(o.getAttribute("folder"));
                if (folder == null)
                    throw new DfException("DM_API_E_EXIST", "Data file: no folder " + o.getAttribute("folder"));
                d.append("i_folder_id", folder.getId());
            }
            repo.put(rec);
            if (rec.getType().isTypeOf("dm_folder"))
                repo.finishLoadingPaths();
            List contents = children(o, "content");
            for (int j = 0; j < contents.size(); j++)
            {
                Element c = (Element)contents.get(j);
                String format = c.getAttribute("format");
                byte[] bytes;
                try
                {
                    bytes = c.getTextContent().getBytes("UTF-8");
                }
                catch (java.io.UnsupportedEncodingException e)
                {
                    throw new DfException(e);
                }
                java.io.File file = repo.writeContent(new ByteArrayInputStream(bytes));
                repo.putContent(rec.getIdString(), format, 0, file, j > 0);
                if (j == 0)
                {
                    d.set("a_content_type", format);
                    d.set("r_content_size", Integer.valueOf(bytes.length));
                    if (d.has("r_full_content_size"))
                        d.set("r_full_content_size", Double.valueOf(bytes.length));
                    d.set("r_page_cnt", Integer.valueOf(1));
                }
            }
        }
        repo.finishLoading();
    }

    /**
     * The types the service stand-ins use (ServiceRegistry.typeDeclarations: {type, super type, "attr type
     * [repeating]"...}; a type whose super type is missing is skipped, one the data file has gets the attributes it
     * lacks) and the attributes they need on the standard types (ServiceRegistry.standardAttributes).
     */
    static void defineServiceTypes(Repository repo) throws DfException
    {
        List pending = new ArrayList(ServiceRegistry.typeDeclarations());
        boolean progress = true;
        while (progress && !pending.isEmpty())
        {
            progress = false;
            for (java.util.Iterator it = pending.iterator(); it.hasNext();)
            {
                String[] decl = (String[])it.next();
                String superName = decl[1];
                if (repo.getType(decl[0]) == null)
                {
                    if (superName != null && superName.length() > 0 && repo.getType(superName) == null)
                        continue;
                    repo.defineType(decl[0], superName, 0, new ArrayList());
                }
                addAttributes(repo, decl);
                it.remove();
                progress = true;
            }
        }
        List standard = ServiceRegistry.standardAttributes();
        for (int i = 0; i < standard.size(); i++)
            addAttributes(repo, (String[])standard.get(i));
    }

    private static void addAttributes(Repository repo, String[] decl)
    {
        for (int i = 2; i < decl.length; i++)
        {
            String[] parts = decl[i].trim().split("\\s+");
            int type = AttrDef.typeOf(parts.length > 1 ? parts[1] : "string");
            boolean repeating = parts.length > 2 && parts[2].equalsIgnoreCase("repeating");
            repo.addAttribute(decl[0], new AttrDef(parts[0].toLowerCase(), type, repeating,
                type == com.seldevia.fc.common.IDfValue.DF_STRING ? 255 : 0));
        }
    }

    /** the attributes every new sysobject gets, where not set */
    static void sysobjectDefaults(Repository repo, ObjectRecord rec, DfTime now)
    {
        AttrData d = rec.getData();
        IDfId id = rec.getId();
        if (d.has("owner_name") && rec.getString("owner_name").length() == 0)
            d.set("owner_name", repo.ownerName());
        if (d.has("r_creator_name") && rec.getString("r_creator_name").length() == 0)
            d.set("r_creator_name", rec.getString("owner_name"));
        if (d.has("r_modifier") && rec.getString("r_modifier").length() == 0)
            d.set("r_modifier", rec.getString("owner_name"));
        if (d.has("r_creation_date") && ((com.seldevia.fc.common.IDfTime)d.first("r_creation_date")).isNullDate())
            d.set("r_creation_date", now);
        if (d.has("r_modify_date") && ((com.seldevia.fc.common.IDfTime)d.first("r_modify_date")).isNullDate())
            d.set("r_modify_date", now);
        if (d.has("i_chronicle_id") && rec.getIdValue("i_chronicle_id").isNull())
            d.set("i_chronicle_id", id);
        if (d.has("r_version_label") && d.values("r_version_label").isEmpty())
        {
            d.append("r_version_label", "1.0");
            d.append("r_version_label", "CURRENT");
        }
        if (d.has("i_has_folder"))
            d.set("i_has_folder", Boolean.TRUE);
        if (d.has("i_latest_flag"))
            d.set("i_latest_flag", Boolean.TRUE);
    }

    private static List children(Element parent, String name)
    {
        List out = new ArrayList();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if (n instanceof Element && ((Element)n).getTagName().equals(name))
                out.add(n);
        }
        return out;
    }

    private static int intAttr(Element e, String name, int def)
    {
        String v = e.getAttribute(name);
        if (v == null || v.length() == 0)
            return def;
        try
        {
            return Integer.parseInt(v);
        }
        catch (NumberFormatException ex)
        {
            return def;
        }
    }
}
