// Stand-in for the process-engine library: builds and reads the XML instance documents of process data that forms
// are bound to:
//   <Activity><ProcessData><Packages><pkg><DocumentId>..</DocumentId></pkg>..<Attachments><Attachment>..</Attachment>
//   </Attachments></Packages><variable>value</variable>..</ProcessData></Activity>
// and the parameters document <ProcessData><Parameters><name>value</name>..</Parameters></ProcessData>.
// The instance document of a workflow is kept as its process data (see DfWorkflowExtension); packages and
// attachments are filled in from the repository when the document is read.
package com.seldevia.bpm.utils;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.IDfProcessVariableMetaData;
import com.seldevia.bpm.IDfWorkflowEx;
import com.seldevia.bpm.IDfWorkitemEx;
import com.seldevia.bpm.impl.DfWorkflowExtension;
import com.seldevia.bpm.sdt.DfPrimitiveType;
import com.seldevia.bpm.sdt.IDfPrimitiveType;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.util.XMLUtility;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProcessDataHelper
{
    private static final String ROOT = "Activity";
    private static final String PROCESS_DATA = "ProcessData";
    private static final String PACKAGES = "Packages";
    private static final String ATTACHMENTS = "Attachments";
    private static final String ATTACHMENT = "Attachment";
    private static final String DOCUMENT_ID = "DocumentId";
    private static final String PARAMETERS = "Parameters";

    public static Document getXMLInstanceDocument(IDfWorkitemEx workitem) throws DfException, ParserConfigurationException
    {
        IDfSession session = workitem.getSession();
        IDfId workflowId = workitem.getId("r_workflow_id");
        IDfWorkflowEx workflow = (IDfWorkflowEx) session.getObject(workflowId);
        IDfProcessEx process = (IDfProcessEx) session.getObject(workflow.getId("process_id"));
        Document doc = new DfWorkflowExtension(workflow).loadProcessData();
        Element processData = DfWorkflowExtension.processDataElement(doc);
        Element old = firstChild(processData, PACKAGES);
        if (old != null)
            processData.removeChild(old);
        Element packages = doc.createElement(PACKAGES);
        processData.insertBefore(packages, processData.getFirstChild());
        addPackages(session, workflowId, packages);
        Element attachments = child(packages, ATTACHMENTS);
        addAttachments(session, workflowId, attachments);
        for (String name : process.getVariableNames())
            child(processData, name);
        return doc;
    }

    public static void setXMLInstanceDocument(IDfWorkitemEx workitem, Document doc)
        throws DfException, TransformerException, ParserConfigurationException, XPathExpressionException
    {
        IDfWorkflowEx workflow = (IDfWorkflowEx) workitem.getSession().getObject(workitem.getId("r_workflow_id"));
        setXMLInstanceDocumentForManualInitiate(workflow, doc);
    }

    /** The instance document a start form of the process is filled in from: packages and empty variables. */
    public static Document getXMLInstanceDocumentForManualInitiate(IDfProcessEx process) throws DfException, ParserConfigurationException
    {
        Document doc = newDocument();
        Element processData = createProcessData(doc);
        Element packages = child(processData, PACKAGES);
        child(packages, ATTACHMENTS);
        addVariables(process, processData, null);
        return doc;
    }

    /** Keeps an instance document as the process data of the workflow. */
    public static void setXMLInstanceDocumentForManualInitiate(IDfWorkflowEx workflow, Document doc)
        throws DfException, TransformerException, ParserConfigurationException, XPathExpressionException
    {
        if (XMLUtils.getElement(doc.getDocumentElement(), "/" + ROOT + "/" + PROCESS_DATA) == null
            && XMLUtils.getElement(doc.getDocumentElement(), "/" + PROCESS_DATA) == null)
            throw new DfException("The instance document has no " + PROCESS_DATA + " element");
        new DfWorkflowExtension(workflow).storeProcessData(doc);
        workflow.save();
    }

    public static Document getXMLProcessParametersDocument(IDfProcessEx process) throws DfException, ParserConfigurationException
    {
        Document doc = newDocument();
        Element processData = doc.createElement(PROCESS_DATA);
        doc.appendChild(processData);
        Element parameters = child(processData, PARAMETERS);
        for (String name : process.getParameterNames())
        {
            DfPrimitiveType type = (DfPrimitiveType) process.getParameterMetaData(name).getPrimitiveType();
            child(parameters, name).setTextContent(type.toText(process.getPrimitiveParameterValue(name)));
        }
        return doc;
    }

    public static void setXMLProcessParametersDocument(IDfProcessEx process, Document doc)
        throws DfException, TransformerException, ParserConfigurationException, XPathExpressionException
    {
        Element parameters = XMLUtils.getElement(doc.getDocumentElement(), "/" + PROCESS_DATA + "/" + PARAMETERS);
        if (parameters == null)
            throw new DfException("The parameters document has no " + PARAMETERS + " element");
        for (String name : process.getParameterNames())
        {
            Element element = firstChild(parameters, name);
            if (element == null)
                continue;
            DfPrimitiveType type = (DfPrimitiveType) process.getParameterMetaData(name).getPrimitiveType();
            String text = element.getTextContent();
            process.setPrimitiveParameterValue(name, text == null || text.length() == 0 ? null : type.fromText(text));
        }
        process.save();
    }

    private static void addVariables(IDfProcessEx process, Element processData, IDfWorkitemEx workitem) throws DfException
    {
        for (String name : process.getVariableNames())
            child(processData, name);
    }

    private static void addPackages(IDfSession session, IDfId workflowId, Element packages) throws DfException
    {
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id, r_workflow_id, r_package_name from dmi_package");
        IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
        java.util.List<IDfId> ids = new java.util.ArrayList<IDfId>();
        try
        {
            while (coll.next())
            {
                if (workflowId.getId().equals(coll.getId("r_workflow_id").getId()))
                    ids.add(coll.getId("r_object_id"));
            }
        }
        finally
        {
            coll.close();
        }
        for (IDfId id : ids)
        {
            IDfPersistentObject pkg = session.getObject(id);
            Element element = child(packages, pkg.getString("r_package_name"));
            if (pkg.getValueCount("r_component_id") > 0)
                child(element, DOCUMENT_ID).setTextContent(pkg.getRepeatingString("r_component_id", 0));
        }
    }

    private static void addAttachments(IDfSession session, IDfId workflowId, Element attachments) throws DfException
    {
        IDfQuery query = new DfQuery();
        query.setDQL("select r_workflow_id, r_component_id from dmi_wf_attachment");
        IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
        try
        {
            while (coll.next())
            {
                if (workflowId.getId().equals(coll.getId("r_workflow_id").getId()))
                    appendElement(attachments, ATTACHMENT).setTextContent(coll.getId("r_component_id").getId());
            }
        }
        finally
        {
            coll.close();
        }
    }

    private static Document newDocument() throws ParserConfigurationException
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    private static Element createProcessData(Document doc)
    {
        Element root = doc.createElement(ROOT);
        doc.appendChild(root);
        return child(root, PROCESS_DATA);
    }

    /** The first child element of the name, created when missing. */
    private static Element child(Element parent, String name)
    {
        Element existing = firstChild(parent, name);
        return existing != null ? existing : appendElement(parent, name);
    }

    private static Element appendElement(Element parent, String name)
    {
        Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        return element;
    }

    private static Element firstChild(Element parent, String name)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && ((Element) node).getTagName().equals(name))
                return (Element) node;
        }
        return null;
    }

    private static Element firstElement(Element parent)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element)
                return (Element) node;
        }
        return null;
    }
}
