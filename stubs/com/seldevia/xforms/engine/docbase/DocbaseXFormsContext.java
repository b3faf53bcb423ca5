// Stand-in for the forms engine: a form whose instance is a repository object: the form definition is the content
// of the form template object, the instance the content of the object (or, when it has none, of the template's
// default instance), read through the repository client; a template whose storage_type names a repository type other
// than dm_xfm_instance keeps its data in the object's attributes: the instance is the form's own, each element named
// as an attribute of the object holding its value.
package com.seldevia.xforms.engine.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.xerces_2_8_0.xerces.jaxp.DocumentBuilderFactoryImpl;
import com.seldevia.xforms.engine.XFormsContext;
import com.seldevia.xforms.engine.XFormsProcessorException;
import com.seldevia.xforms.engine.adaptor.AdaptorContext;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DocbaseXFormsContext extends XFormsContext
{
    private final IDfId m_objectId;
    private final IDfId m_templateId;
    private final IDfSessionManager m_sessionManager;
    private final String m_docbaseName;
    private final AdaptorContext m_adaptorContext;
    private final boolean m_readOnly;
    private final boolean m_new;
    private final Locale m_locale;
    private final boolean m_fallbackToEnglish;
    private final String m_submissionHandlerClassName;
    private final String m_retrievalHandlerClassName;
    private Document m_form;
    private Document m_instance;

    public DocbaseXFormsContext(IDfId objectId, IDfId templateId, IDfSessionManager sessionManager, String docbaseName,
        AdaptorContext adaptorContext, boolean readOnly, boolean isNew, Locale locale, boolean fallbackToEnglish,
        String submissionHandlerClassName, String retrievalHandlerClassName)
    {
        m_objectId = objectId;
        m_templateId = templateId;
        m_sessionManager = sessionManager;
        m_docbaseName = docbaseName;
        m_adaptorContext = adaptorContext;
        m_readOnly = readOnly;
        m_new = isNew;
        m_locale = locale;
        m_fallbackToEnglish = fallbackToEnglish;
        m_submissionHandlerClassName = submissionHandlerClassName;
        m_retrievalHandlerClassName = retrievalHandlerClassName;
    }

    public IDfId getObjectId()
    {
        return m_objectId;
    }

    public IDfId getTemplateId()
    {
        return m_templateId;
    }

    public boolean isNew()
    {
        return m_new;
    }

    public boolean isFallbackToEnglish()
    {
        return m_fallbackToEnglish;
    }

    public String getSubmissionHandlerClassName()
    {
        return m_submissionHandlerClassName;
    }

    public String getRetrievalHandlerClassName()
    {
        return m_retrievalHandlerClassName;
    }

    public boolean isReadOnly()
    {
        return m_readOnly;
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    public IDfSessionManager getSessionManager()
    {
        return m_sessionManager;
    }

    public String getDocbaseName()
    {
        return m_docbaseName;
    }

    public AdaptorContext getAdaptorContext()
    {
        return m_adaptorContext;
    }

    /** Parses XML with the engine's parser (its elements carry the engine's objects). */
    protected static Document parse(InputStream in) throws XFormsProcessorException
    {
        try
        {
            DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        }
        catch (Exception e)
        {
            throw new XFormsProcessorException("The form document cannot be read: " + e.getMessage(), e);
        }
    }

    /** The content of a repository object, parsed (null when it has no content). */
    protected Document loadContent(IDfId id) throws XFormsProcessorException
    {
        if (id == null || id.isNull())
            return null;
        try
        {
            IDfSession session = m_sessionManager.getSession(m_docbaseName);
            try
            {
                IDfSysObject object = (IDfSysObject) session.getObject(id);
                if (object.getContentSize() == 0)
                    return null;
                return parse(object.getContent());
            }
            finally
            {
                m_sessionManager.release(session);
            }
        }
        catch (DfException e)
        {
            throw new XFormsProcessorException(e);
        }
    }

    /** whether the template's storage_type names a repository type other than dm_xfm_instance (data in attributes) */
    private boolean keepsAttributes(IDfSession session) throws DfException
    {
        IDfSysObject template = (IDfSysObject) session.getObject(m_templateId);
        String storage = template.hasAttr("storage_type") ? template.getString("storage_type") : "";
        return storage.length() > 0 && !"dm_xfm_instance".equals(storage);
    }

    /** Stores the instance data as the content of the repository object, or in its attributes (see keepsAttributes). */
    public synchronized void submit(Document instance) throws XFormsProcessorException
    {
        if (m_readOnly)
            throw new XFormsProcessorException("The form " + m_objectId + " is open for reading only");
        try
        {
            java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
            javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
                new javax.xml.transform.dom.DOMSource(instance.getDocumentElement()), new javax.xml.transform.stream.StreamResult(content));
            IDfSession session = m_sessionManager.getSession(m_docbaseName);
            try
            {
                IDfSysObject object = (IDfSysObject) session.getObject(m_objectId);
                if (keepsAttributes(session))
                {
                    for (org.w3c.dom.Node n = instance.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
                    {
                        String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                        if (n instanceof org.w3c.dom.Element && object.hasAttr(name))
                            object.setString(name, n.getTextContent());
                    }
                }
                else
                    object.setContent(content);
                object.save();
            }
            finally
            {
                m_sessionManager.release(session);
            }
            m_instance = instance;
        }
        catch (DfException e)
        {
            throw new XFormsProcessorException(e);
        }
        catch (javax.xml.transform.TransformerException e)
        {
            throw new XFormsProcessorException("The form data cannot be written: " + e.getMessage(), e);
        }
    }

    public synchronized Document getFormDocument() throws XFormsProcessorException
    {
        if (m_form == null)
        {
            m_form = loadContent(m_templateId);
            if (m_form == null)
                throw new XFormsProcessorException("The form template " + m_templateId + " has no form definition");
        }
        return m_form;
    }

    public synchronized Document getInstanceDocument() throws XFormsProcessorException
    {
        if (m_instance == null)
        {
            m_instance = loadAttributes();
            if (m_instance == null)
                m_instance = loadContent(m_objectId);
            if (m_instance == null)
                m_instance = loadContent(defaultInstanceId());
        }
        return m_instance;
    }

    /** The form's instance filled with the object's attribute values, or null when the form keeps no attributes. */
    private Document loadAttributes() throws XFormsProcessorException
    {
        if (m_objectId == null || m_objectId.isNull() || m_templateId == null || m_templateId.isNull())
            return null;
        try
        {
            IDfSession session = m_sessionManager.getSession(m_docbaseName);
            try
            {
                if (!keepsAttributes(session))
                    return null;
                org.w3c.dom.NodeList instances = getFormDocument().getElementsByTagNameNS("*", "instance");
                org.w3c.dom.Element root = null;
                for (int i = 0; i < instances.getLength() && root == null; i++)
                {
                    for (org.w3c.dom.Node n = instances.item(i).getFirstChild(); n != null && root == null; n = n.getNextSibling())
                    {
                        if (n instanceof org.w3c.dom.Element)
                            root = (org.w3c.dom.Element) n;
                    }
                }
                if (root == null)
                    return null;
                Document instance = parse(new java.io.ByteArrayInputStream("<instance/>".getBytes("UTF-8")));
                instance.replaceChild(instance.importNode(root, true), instance.getDocumentElement());
                com.seldevia.fc.client.IDfPersistentObject object = session.getObject(m_objectId);
                for (org.w3c.dom.Node n = instance.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
                {
                    String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                    if (n instanceof org.w3c.dom.Element && object.hasAttr(name))
                        n.setTextContent(object.getAllRepeatingStrings(name, ","));
                }
                return instance;
            }
            finally
            {
                m_sessionManager.release(session);
            }
        }
        catch (DfException e)
        {
            throw new XFormsProcessorException(e);
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new XFormsProcessorException(e.getMessage(), e);
        }
    }

    private IDfId defaultInstanceId() throws XFormsProcessorException
    {
        try
        {
            IDfSession session = m_sessionManager.getSession(m_docbaseName);
            try
            {
                IDfSysObject template = (IDfSysObject) session.getObject(m_templateId);
                return template.hasAttr("default_instance_id") ? template.getId("default_instance_id") : null;
            }
            finally
            {
                m_sessionManager.release(session);
            }
        }
        catch (DfException e)
        {
            throw new XFormsProcessorException(e);
        }
    }
}
