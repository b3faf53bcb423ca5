// Stand-in for the forms engine: the attachment list of a task form; it edits the Packages part of the form's
// process data instance (<Packages><pkg><DocumentId/>..</pkg><Attachments><Attachment/>..</Attachments></Packages>).
package com.seldevia.xforms.engine.chiba;

import java.util.LinkedHashMap;
import java.util.Map;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TaskAttachmentList extends AbstractFormControl
{
    public TaskAttachmentList(Element element, Container container)
    {
        super(element, container);
    }

    /** column name -> label of the <column> children. */
    public Map getDisplayColumns()
    {
        Map<String, String> columns = new LinkedHashMap<String, String>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && "column".equals(FormExpressions.localName(n)))
            {
                Element c = (Element) n;
                columns.put(c.getAttribute("name"), c.hasAttribute("label") ? c.getAttribute("label") : c.getAttribute("name"));
            }
        }
        return columns;
    }

    public boolean isInlineEditableForm()
    {
        return booleanAttribute("inlineeditableform", false);
    }

    private Element packages() throws XFormsException
    {
        Node node = getInstanceNode();
        if (node instanceof Element)
            return (Element) node;
        Document instance = getModel().getInstanceDocument();
        if (instance != null)
        {
            org.w3c.dom.NodeList list = instance.getElementsByTagName("Packages");
            if (list.getLength() > 0)
                return (Element) list.item(0);
        }
        throw new XFormsException("The form has no Packages data for attachments");
    }

    private static Element child(Element parent, String name, boolean create)
    {
        Element child = FormExpressions.child(parent, name);
        if (child == null && create)
        {
            child = parent.getOwnerDocument().createElement(name);
            parent.appendChild(child);
        }
        return child;
    }

    private void changed()
    {
        getContainerObject().setDirty(true);
    }

    public void addAttachment(String documentId) throws XFormsException
    {
        Element attachments = child(packages(), "Attachments", true);
        for (Node n = attachments.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && documentId.equals(n.getTextContent().trim()))
                return;
        }
        Element attachment = attachments.getOwnerDocument().createElement("Attachment");
        attachment.setTextContent(documentId);
        attachments.appendChild(attachment);
        changed();
    }

    public void removeAttachment(String documentId) throws XFormsException
    {
        Element attachments = child(packages(), "Attachments", false);
        if (attachments == null)
            return;
        for (Node n = attachments.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && documentId.equals(n.getTextContent().trim()))
            {
                attachments.removeChild(n);
                changed();
                return;
            }
        }
    }

    public void addPackage(String packageName, String packageId, String documentName, String documentId, Boolean optional,
        Boolean isAttachment) throws XFormsException
    {
        if (packageName == null || packageName.length() == 0)
            throw new XFormsException("No package name");
        Element pkg = child(packages(), packageName, true);
        if (packageId != null)
            pkg.setAttribute("id", packageId);
        if (documentName != null)
            child(pkg, "DocumentName", true).setTextContent(documentName);
        child(pkg, "DocumentId", true).setTextContent(documentId == null ? "" : documentId);
        if (optional != null)
            pkg.setAttribute("optional", optional.toString());
        if (isAttachment != null)
            pkg.setAttribute("attachment", isAttachment.toString());
        changed();
    }

    public void removePackage(String packageName) throws XFormsException
    {
        Element pkg = child(packages(), packageName, false);
        if (pkg != null)
        {
            pkg.getParentNode().removeChild(pkg);
            changed();
        }
    }
}
