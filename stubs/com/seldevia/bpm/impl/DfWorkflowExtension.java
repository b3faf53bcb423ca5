// Stand-in for the process-engine library: the IDfWorkflowEx members of a dm_workflow object. The process data of a
// workflow is the XML document kept in its a_process_data attribute (as the start-workflow service stores it):
// <Activity><ProcessData><variable>value</variable>..</ProcessData></Activity>; variables are typed by the
// variable definitions of the workflow's process.
package com.seldevia.bpm.impl;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.IDfProcessVariableMetaData;
import com.seldevia.bpm.sdt.DfPrimitiveType;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.tools.util.DOMUtility;
import com.seldevia.tools.util.XMLUtility;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DfWorkflowExtension
{
    public static final String PROCESS_DATA_ATTR = "a_process_data";

    private final IDfPersistentObject m_workflow;

    public DfWorkflowExtension(IDfPersistentObject workflow)
    {
        m_workflow = workflow;
    }

    IDfProcessEx getProcessEx() throws DfException
    {
        return (IDfProcessEx) BpmObjects.wrap(m_workflow.getSession().getObject(m_workflow.getId("process_id")));
    }

    private DfPrimitiveType primitiveType(String name) throws DfException
    {
        IDfProcessVariableMetaData meta = getProcessEx().getVariableMetaData(name);
        if (!meta.isPrimitiveType())
            throw new DfException("Process variable " + name + " is of a structured data type");
        return (DfPrimitiveType) meta.getPrimitiveType();
    }

    public Object getPrimitiveVariableValue(String name) throws DfException
    {
        Element variable = variableElement(loadProcessData(), name, false);
        return primitiveType(name).fromText(variable == null ? null : variable.getTextContent());
    }

    public void setPrimitiveObjectValue(String name, Object value) throws DfException
    {
        String text = primitiveType(name).toText(value);
        Document doc = loadProcessData();
        variableElement(doc, name, true).setTextContent(text);
        storeProcessData(doc);
        m_workflow.save();
    }

    /** The value element of a structured variable (the first child element of the variable), or null. */
    public Element getStructuredValue(String name) throws DfException
    {
        Element variable = variableElement(loadProcessData(), name, false);
        if (variable == null)
            return null;
        for (Node n = variable.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
                return (Element) n;
        }
        return null;
    }

    void setStructuredValue(String name, Element value) throws DfException
    {
        Document doc = loadProcessData();
        Element variable = variableElement(doc, name, true);
        while (variable.getFirstChild() != null)
            variable.removeChild(variable.getFirstChild());
        if (value != null)
            variable.appendChild(doc.importNode(value, true));
        storeProcessData(doc);
        m_workflow.save();
    }

    public void updateTimer(com.seldevia.fc.common.IDfId timerId, com.seldevia.fc.common.IDfTime time) throws DfException
    {
        IDfPersistentObject timer = m_workflow.getSession().getObject(timerId);
        if (!m_workflow.getObjectId().getId().equals(timer.getId("r_workflow_id").getId()))
            throw new DfException("Timer " + timerId + " is not a timer of workflow " + m_workflow.getObjectId());
        timer.setTime("r_timer", time);
        timer.save();
    }

    /** The process data document of the workflow (a new, empty one when it has none). */
    public Document loadProcessData() throws DfException
    {
        String text = m_workflow.hasAttr(PROCESS_DATA_ATTR) ? m_workflow.getString(PROCESS_DATA_ATTR) : null;
        try
        {
            if (text != null && text.trim().length() > 0)
                return DOMUtility.loadDocument(new StringReader(text));
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("Activity");
            doc.appendChild(root);
            root.appendChild(doc.createElement("ProcessData"));
            return doc;
        }
        catch (Exception e)
        {
            throw new DfException("The process data of workflow " + m_workflow.getObjectId() + " cannot be read: " + e.getMessage());
        }
    }

    public void storeProcessData(Document doc) throws DfException
    {
        m_workflow.setString(PROCESS_DATA_ATTR, XMLUtility.serialize(doc));
    }

    /** The ProcessData element of a process data document (made when missing). */
    public static Element processDataElement(Document doc)
    {
        Element root = doc.getDocumentElement();
        if ("ProcessData".equals(localName(root)))
            return root;
        Element found = child(root, "ProcessData");
        if (found == null)
        {
            found = doc.createElement("ProcessData");
            root.appendChild(found);
        }
        return found;
    }

    private static Element variableElement(Document doc, String name, boolean create)
    {
        Element processData = processDataElement(doc);
        Element variable = child(processData, name);
        if (variable == null && create)
        {
            variable = doc.createElement(name);
            processData.appendChild(variable);
        }
        return variable;
    }

    private static String localName(Node node)
    {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static Element child(Element parent, String name)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && name.equals(localName(n)))
                return (Element) n;
        }
        return null;
    }

    IDfPersistentObject getObject()
    {
        return m_workflow;
    }
}
