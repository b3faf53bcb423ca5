// Stand-in for the repository client library (search): writes and reads smart lists as XML: the definition and, for saved searches, the results and their status.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.DfQueryFormatException;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSourceStatus;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfValue;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class DfSmartListXml
{
    /** What a smart list XML holds. */
    public static class Content
    {
        private final DfSmartListDefinition m_definition;
        private final DfResultsSet m_results;
        private final DfQueryStatus m_status;

        Content(DfSmartListDefinition definition, DfResultsSet results, DfQueryStatus status)
        {
            m_definition = definition;
            m_results = results;
            m_status = status;
        }

        public DfSmartListDefinition getDefinition()
        {
            return m_definition;
        }

        /** The results kept, or null. */
        public DfResultsSet getResults()
        {
            return m_results;
        }

        /** The status kept, or null. */
        public DfQueryStatus getStatus()
        {
            return m_status;
        }
    }

    private DfSmartListXml()
    {
    }

    public static void write(DfSmartListDefinition definition, IDfResultsSet results, IDfQueryStatus status, OutputStream out)
        throws DfException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("smartlist");
            root.setAttribute("version", "1");
            doc.appendChild(root);
            if (definition != null)
                root.appendChild(writeDefinition(doc, definition));
            if (results != null)
                root.appendChild(writeResults(doc, results));
            if (status != null)
                root.appendChild(writeStatus(doc, status));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (DfException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DfException("The smart list cannot be written: " + e.getMessage());
        }
    }

    public static Content read(DfSearchService service, InputStream in) throws DfException
    {
        Document doc;
        try
        {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        catch (Exception e)
        {
            throw new DfQueryFormatException("The smart list cannot be read: " + e.getMessage());
        }
        Element root = doc.getDocumentElement();
        if (root == null || !"smartlist".equals(root.getTagName()))
            throw new DfQueryFormatException("Not a smart list.");
        Element def = child(root, "definition");
        Element results = child(root, "results");
        Element status = child(root, "status");
        return new Content(def != null ? readDefinition(service, def) : null,
            results != null ? readResults(results) : null,
            status != null ? readStatus(status) : null);
    }

    /* ------------------------------------------------------------ definition */

    private static Element writeDefinition(Document doc, DfSmartListDefinition definition) throws DfException
    {
        Element e = doc.createElement("definition");
        List display = definition.getDisplayAttributeList();
        for (int i = 0; i < display.size(); i++)
            text(doc, e, "display-attribute", (String) display.get(i));
        DfQueryDefinition qd = (DfQueryDefinition) definition.getQueryDefinition();
        if (qd instanceof DfQueryBuilder)
        {
            DfQueryBuilder qb = (DfQueryBuilder) qd;
            Element b = doc.createElement("query-builder");
            b.setAttribute("type", qb.getObjectType());
            b.setAttribute("all-versions", String.valueOf(qb.isIncludeAllVersions()));
            b.setAttribute("hidden", String.valueOf(qb.isIncludeHiddenObjects()));
            b.setAttribute("database", String.valueOf(qb.isDatabaseSearchRequested()));
            writeSources(doc, b, qb);
            List scopes = qb.getScopeList();
            for (int i = 0; i < scopes.size(); i++)
            {
                DfLocationQueryScope scope = (DfLocationQueryScope) scopes.get(i);
                Element s = doc.createElement("scope");
                s.setAttribute("source", scope.getSource());
                s.setAttribute("path", scope.getPath());
                s.setAttribute("descend", String.valueOf(scope.isDescend()));
                b.appendChild(s);
            }
            List attrs = qb.getResultAttributeList();
            for (int i = 0; i < attrs.size(); i++)
                text(doc, b, "result-attribute", (String) attrs.get(i));
            b.appendChild(writeExpression(doc, qb.getRoot()));
            e.appendChild(b);
        }
        else if (qd instanceof DfPassThroughQuery)
        {
            Element p = doc.createElement("pass-through");
            writeSources(doc, p, qd);
            text(doc, p, "query", ((DfPassThroughQuery) qd).getQuery());
            e.appendChild(p);
        }
        return e;
    }

    private static void writeSources(Document doc, Element parent, DfQueryDefinition qd)
    {
        List sources = qd.getSelectedSourceList();
        for (int i = 0; i < sources.size(); i++)
        {
            IDfSearchSource source = (IDfSearchSource) sources.get(i);
            Element s = doc.createElement("source");
            s.setAttribute("name", source.getName());
            s.setAttribute("type", String.valueOf(source.getType()));
            parent.appendChild(s);
        }
    }

    private static Element writeExpression(Document doc, DfExpression expression)
    {
        Element e;
        if (expression instanceof DfExpressionSet)
        {
            DfExpressionSet set = (DfExpressionSet) expression;
            e = doc.createElement("set");
            e.setAttribute("operator", String.valueOf(set.getLogicalOperator()));
            List list = set.getExpressionList();
            for (int i = 0; i < list.size(); i++)
                e.appendChild(writeExpression(doc, (DfExpression) list.get(i)));
            return e;
        }
        if (expression instanceof DfFullTextExpression)
        {
            e = doc.createElement("fulltext");
            e.setAttribute("value", ((DfFullTextExpression) expression).getValue());
            return e;
        }
        DfAttrExpression a = (DfAttrExpression) expression;
        if (a instanceof DfSimpleAttrExpression)
        {
            e = doc.createElement("simple");
            if (((DfSimpleAttrExpression) a).getValue() != null)
                e.setAttribute("value", ((DfSimpleAttrExpression) a).getValue());
        }
        else if (a instanceof DfValueListAttrExpression)
        {
            e = doc.createElement("list");
            List values = ((DfValueListAttrExpression) a).getValueList();
            for (int i = 0; i < values.size(); i++)
                text(doc, e, "value", (String) values.get(i));
        }
        else if (a instanceof DfValueRangeAttrExpression)
        {
            e = doc.createElement("range");
            e.setAttribute("from", ((DfValueRangeAttrExpression) a).getFromValue());
            e.setAttribute("to", ((DfValueRangeAttrExpression) a).getToValue());
        }
        else
        {
            e = doc.createElement("relative-date");
            e.setAttribute("time", String.valueOf(((DfRelativeDateExpression) a).getRelativeTime()));
            e.setAttribute("unit", String.valueOf(((DfRelativeDateExpression) a).getTimeUnit()));
        }
        e.setAttribute("attr", a.getAttrName());
        e.setAttribute("data-type", String.valueOf(a.getValueDataType()));
        e.setAttribute("operation", String.valueOf(a.getSearchOperationCode()));
        e.setAttribute("case-sensitive", String.valueOf(a.isCaseSensitive()));
        e.setAttribute("repeated", String.valueOf(a.isRepeated()));
        e.setAttribute("date-format", a.getDateFormat());
        return e;
    }

    private static DfSmartListDefinition readDefinition(DfSearchService service, Element e) throws DfException
    {
        DfSmartListDefinition definition = new DfSmartListDefinition();
        List display = children(e, "display-attribute");
        for (int i = 0; i < display.size(); i++)
            definition.addDisplayAttribute(((Element) display.get(i)).getTextContent());
        Element b = child(e, "query-builder");
        Element p = child(e, "pass-through");
        if (b != null)
        {
            DfQueryBuilder qb = new DfQueryBuilder(service, b.getAttribute("type"));
            qb.setIncludeAllVersions(bool(b, "all-versions"));
            qb.setIncludeHiddenObjects(bool(b, "hidden"));
            qb.setDatabaseSearchRequested(bool(b, "database"));
            readSources(b, qb);
            List scopes = children(b, "scope");
            for (int i = 0; i < scopes.size(); i++)
            {
                Element s = (Element) scopes.get(i);
                qb.addLocationScope(s.getAttribute("source"), s.getAttribute("path"), bool(s, "descend"));
            }
            List attrs = children(b, "result-attribute");
            for (int i = 0; i < attrs.size(); i++)
                qb.addResultAttribute(((Element) attrs.get(i)).getTextContent());
            Element set = child(b, "set");
            if (set != null)
                qb.setRoot((DfExpressionSet) readExpression(set));
            definition.setQueryDefinition(qb);
        }
        else if (p != null)
        {
            Element q = child(p, "query");
            DfPassThroughQuery pt = new DfPassThroughQuery(service, q != null ? q.getTextContent() : "");
            readSources(p, pt);
            definition.setQueryDefinition(pt);
        }
        else
            throw new DfQueryFormatException("The smart list holds no query.");
        return definition;
    }

    private static void readSources(Element parent, DfQueryDefinition qd) throws DfException
    {
        List sources = children(parent, "source");
        for (int i = 0; i < sources.size(); i++)
        {
            Element s = (Element) sources.get(i);
            qd.addSelectedSource(s.getAttribute("name"), integer(s, "type"));
        }
    }

    private static DfExpression readExpression(Element e) throws DfException
    {
        String tag = e.getTagName();
        if (tag.equals("set"))
        {
            DfExpressionSet set = new DfExpressionSet(integer(e, "operator"));
            NodeList nodes = e.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                if (nodes.item(i) instanceof Element)
                    set.add(readExpression((Element) nodes.item(i)));
            }
            return set;
        }
        if (tag.equals("fulltext"))
            return new DfFullTextExpression(e.getAttribute("value"));
        String attr = e.getAttribute("attr");
        int type = integer(e, "data-type");
        int op = integer(e, "operation");
        boolean cs = bool(e, "case-sensitive");
        boolean rep = bool(e, "repeated");
        DfAttrExpression a;
        if (tag.equals("simple"))
            a = new DfSimpleAttrExpression(attr, type, op, cs, rep, e.hasAttribute("value") ? e.getAttribute("value") : null);
        else if (tag.equals("list"))
        {
            DfValueListAttrExpression l = new DfValueListAttrExpression(attr, type, op, cs, rep);
            List values = children(e, "value");
            for (int i = 0; i < values.size(); i++)
                l.addValue(((Element) values.get(i)).getTextContent());
            a = l;
        }
        else if (tag.equals("range"))
            a = new DfValueRangeAttrExpression(attr, type, op, cs, rep, e.getAttribute("from"), e.getAttribute("to"));
        else if (tag.equals("relative-date"))
            a = new DfRelativeDateExpression(attr, op, rep, integer(e, "time"), integer(e, "unit"));
        else
            throw new DfQueryFormatException("Unknown expression " + tag + ".");
        a.setDateFormat(e.getAttribute("date-format"));
        return a;
    }

    /* ------------------------------------------------------------ results and status */

    private static Element writeResults(Document doc, IDfResultsSet results)
    {
        Element e = doc.createElement("results");
        for (int i = 0; i < results.size(); i++)
        {
            IDfResultEntry entry = results.getResultAt(i);
            Element r = doc.createElement("entry");
            r.setAttribute("source", entry.getSource());
            r.setAttribute("key", entry.getKey());
            r.setAttribute("repository", String.valueOf(entry.isRepositoryObject()));
            for (int a = 0; a < entry.getAttrCount(); a++)
            {
                IDfAttr attr = entry.getAttr(a);
                Element ae = doc.createElement("attr");
                ae.setAttribute("name", attr.getName());
                ae.setAttribute("type", String.valueOf(attr.getDataType()));
                ae.setAttribute("repeating", String.valueOf(attr.isRepeating()));
                ae.setAttribute("length", String.valueOf(attr.getLength()));
                int count = attr.isRepeating() ? entry.getValueCount(attr.getName()) : 1;
                for (int v = 0; v < count; v++)
                {
                    IDfValue value = attr.isRepeating() ? null : entry.getValue(attr.getName());
                    String text;
                    if (attr.getDataType() == IDfValue.DF_TIME)
                    {
                        IDfTime t = attr.isRepeating() ? entry.getRepeatingTime(attr.getName(), v) : entry.getTime(attr.getName());
                        text = (t == null || t.isNullDate() || t.getDate() == null) ? "" : String.valueOf(t.getDate().getTime());
                    }
                    else if (attr.isRepeating())
                        text = entry.getRepeatingString(attr.getName(), v);
                    else
                        text = value != null ? value.asString() : "";
                    text(doc, ae, "v", text);
                }
                r.appendChild(ae);
            }
            List terms = entry instanceof DfResultEntry ? ((DfResultEntry) entry).getMatchingTermList() : new ArrayList();
            for (int t = 0; t < terms.size(); t++)
                text(doc, r, "term", (String) terms.get(t));
            e.appendChild(r);
        }
        return e;
    }

    private static DfResultsSet readResults(Element e)
    {
        List entries = new ArrayList();
        List rows = children(e, "entry");
        for (int i = 0; i < rows.size(); i++)
        {
            Element r = (Element) rows.get(i);
            DfResultEntry entry = new DfResultEntry(r.getAttribute("source"), bool(r, "repository"));
            entry.setKey(r.getAttribute("key"));
            List attrs = children(r, "attr");
            for (int a = 0; a < attrs.size(); a++)
            {
                Element ae = (Element) attrs.get(a);
                int type = integer(ae, "type");
                List values = new ArrayList();
                List vs = children(ae, "v");
                for (int v = 0; v < vs.size(); v++)
                {
                    String text = ((Element) vs.get(v)).getTextContent();
                    if (type == IDfValue.DF_TIME)
                        values.add(new DfValue(text.length() == 0 ? DfTime.DF_NULLDATE : new DfTime(new Date(Long.parseLong(text))), type));
                    else
                        values.add(new DfValue(text, type));
                }
                entry.putAttr(new DfResultAttr(ae.getAttribute("name"), type, bool(ae, "repeating"), integer(ae, "length")), values);
            }
            List terms = children(r, "term");
            for (int t = 0; t < terms.size(); t++)
                entry.getMatchingTermList().add(((Element) terms.get(t)).getTextContent());
            entries.add(entry);
        }
        return new DfResultsSet(entries);
    }

    private static Element writeStatus(Document doc, IDfQueryStatus status) throws DfException
    {
        Element e = doc.createElement("status");
        e.setAttribute("status", String.valueOf(status.getStatus()));
        for (com.seldevia.fc.client.IDfEnumeration en = status.getSources(); en.hasMoreElements();)
        {
            String name = (String) en.nextElement();
            IDfSourceStatus s = status.getSourceStatus(name);
            Element se = doc.createElement("source");
            se.setAttribute("name", name);
            se.setAttribute("status", String.valueOf(s.getStatus()));
            se.setAttribute("info", String.valueOf(s.getStatusInfo()));
            se.setAttribute("hits", String.valueOf(s.getHitCount()));
            se.setAttribute("collected", String.valueOf(s.getCollected()));
            se.setAttribute("valid", String.valueOf(s.getValid()));
            e.appendChild(se);
        }
        return e;
    }

    private static DfQueryStatus readStatus(Element e)
    {
        DfQueryStatus status = new DfQueryStatus();
        status.setStatus(integer(e, "status"));
        List sources = children(e, "source");
        for (int i = 0; i < sources.size(); i++)
        {
            Element se = (Element) sources.get(i);
            DfSourceStatus s = status.addSource(se.getAttribute("name"));
            s.setStatus(integer(se, "status"), integer(se, "info"));
            s.setCounts(integer(se, "hits"), integer(se, "collected"), integer(se, "valid"));
        }
        return status;
    }

    /* ------------------------------------------------------------ DOM helpers */

    private static void text(Document doc, Element parent, String tag, String text)
    {
        Element e = doc.createElement(tag);
        e.setTextContent(text != null ? text : "");
        parent.appendChild(e);
    }

    private static Element child(Element parent, String tag)
    {
        List list = children(parent, tag);
        return list.isEmpty() ? null : (Element) list.get(0);
    }

    private static List children(Element parent, String tag)
    {
        List list = new ArrayList();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                list.add(n);
        }
        return list;
    }

    private static boolean bool(Element e, String attr)
    {
        return Boolean.valueOf(e.getAttribute(attr)).booleanValue();
    }

    private static int integer(Element e, String attr)
    {
        try
        {
            return Integer.parseInt(e.getAttribute(attr));
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }
}
