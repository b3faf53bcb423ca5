// Stand-in for the repository client library (operations): checks that the XML content of objects is well formed (the content is parsed, DTDs are not loaded).
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.DfXMLUtils;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.IDfValidationOperation;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DfValidationOperation extends DfOperation implements IDfValidationOperation
{
    private String m_destinationDirectory;

    public DfValidationOperation()
    {
        super("Validate", new String[] {"Validate"});
    }

    public IDfOperationNode add(IDfSysObject object) throws DfException
    {
        getSession(object);
        DfValidationNode node = new DfValidationNode(this, null);
        node.setObject(object);
        addRootNode(node);
        return node;
    }

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException
    {
        DfValidationNode node = addNode(null, virtualDocument.getRootNode());
        addRootNode(node);
        return node;
    }

    private DfValidationNode addNode(DfValidationNode parent, IDfVirtualDocumentNode vdNode) throws DfException
    {
        IDfSysObject selected = (IDfSysObject) vdNode.getSelectedObject();
        DfValidationNode node = new DfValidationNode(this, parent);
        if (selected != null)
        {
            getSession(selected);
            node.setObject(selected);
        }
        for (int i = 0; i < vdNode.getChildCount(); i++)
            addNode(node, vdNode.getChild(i));
        return node;
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfValidationNode node = new DfValidationNode(this, parent);
        node.setObjectId(item.getObjectId());
        return node;
    }

    public void setDestinationDirectory(String directory)
    {
        m_destinationDirectory = directory;
    }

    protected void processNode(DfOperationStep step, DfOperationNode node) throws DfException
    {
        IDfSysObject object = node.getObject();
        if (object == null)
            throw new DfException("The object " + node.getObjectId() + " cannot be found.");
        DfXMLUtils xmlUtils = new DfXMLUtils();
        xmlUtils.setSession(getSession(object));
        if (!DfLocalFiles.hasContent(object) || !xmlUtils.isXML(object.getContentType()))
            return;
        File dir = m_destinationDirectory != null ? new File(m_destinationDirectory) : DfLocalFiles.getDefaultDirectory("validation");
        File file = DfLocalFiles.uniqueFile(dir, DfLocalFiles.fileName(object, null, true, true));
        DfLocalFiles.writeContent(object, file, null, null);
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            SAXParser parser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            };
            parser.parse(file, handler);
        }
        catch (SAXParseException e)
        {
            throw new DfOperationException(DfOperationError.INVALID_XML, object.getObjectName() + ", line "
                + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DfOperationException(DfOperationError.INVALID_XML, object.getObjectName() + ": " + e.getMessage(), e);
        }
        finally
        {
            file.delete();
        }
    }
}
