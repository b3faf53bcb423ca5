/*
 * Holds an import dialog's settings, a viewer name and a map from document type to eform, and
 * converts them between a DOM element and an XML string. The element constructor walks the direct
 * children, takes the viewer text and passes any mapping element to documentTypeEformMapping,
 * which rebuilds the map. toXML writes the reverse form under an import_dialog root using the same
 * tag constants, so its output, parsed again, gives back the viewer and the non-empty pairs.
 */
package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportDialogData implements Serializable
{
    /**
     * Null until set or read from an element; toXML leaves the viewer tag out when it is null or
     * empty.
     */
    private String m_viewer = null;
    /**
     * Keyed by document type; stays null when the default constructor is used or the element has
     * no mapping child.
     */
    private Map<String, String> m_mappingData = null;

    private static final String TAG_IMPORT_DIALOG = "import_dialog";
    private static final String TAG_VIEWER = "viewer";
    private static final String TAG_DOCTYPE_EFORM_MAPPING = "documenttype_eform_mapping";
    private static final String TAG_DOCTYPE_EFORM = "documentype_eform";
    private static final String TAG_DOCTYPE = "dcoumenttype";
    private static final String TAG_EFORM = "eform";

    public ImportDialogData () 
    {
    }

    public ImportDialogData (Element element) 
    {
        NodeList nodes = element.getChildNodes();
        // Only direct children are examined here, and the node type check skips text and comment
        // nodes between them.
        for (int i = 0; i < nodes.getLength(); i ++)
        {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElement = (Element)node;
                String nodeName = childElement.getNodeName();
                if (nodeName.equals(TAG_VIEWER))
                {
                    m_viewer = TaskSpaceUtil.getValue(childElement);
                }
                if (nodeName.equals(TAG_DOCTYPE_EFORM_MAPPING))
                {
                    // Each mapping child replaces the map built by an earlier one, so if there are
                    // two such children only the last survives.
                    documentTypeEformMapping(childElement);
                }
            }
        }
    }

    public void documentTypeEformMapping(Element element)
    {
        // getElementsByTagName searches all descendants, so pairs nested deeper are also
        // collected, in document order.
        NodeList nodes = element.getElementsByTagName(TAG_DOCTYPE_EFORM);
        int nodecnt = nodes.getLength();
        this.m_mappingData = new HashMap<String, String>();
        for (int i = 0; i < nodecnt; i ++)
        {
            Element eform = (Element)nodes.item(i);
            Node docTypeNode = eform.getElementsByTagName(TAG_DOCTYPE).item(0);
            Node eformNode = eform.getElementsByTagName(TAG_EFORM).item(0);
            // A pair with a null or empty side is dropped; a repeated document type keeps the
            // eform of its last occurrence, since put overwrites.
            if (TaskSpaceUtil.getValue(docTypeNode) != null && TaskSpaceUtil.getValue(docTypeNode).length() > 0 &&
                    TaskSpaceUtil.getValue(eformNode) != null && TaskSpaceUtil.getValue(eformNode).length() > 0)
            {
                this.m_mappingData.put(TaskSpaceUtil.getValue(docTypeNode), 
                        TaskSpaceUtil.getValue(eformNode));
            }
        }
    }

    public String getViewer() {
        return m_viewer;
    }

    public void setViewer(String viewer) {
        this.m_viewer = viewer;
    }

    public Map<String, String> getMappingData() {
        return m_mappingData;
    }

    public void setMappingData(Map<String, String> mappingData) {
        this.m_mappingData = mappingData;
    }
    public String toXML()
    {
        StringBuffer xmlBuff = new StringBuffer();
        xmlBuff.append("<").append(TAG_IMPORT_DIALOG).append(">");
        if (this.m_viewer != null && m_viewer.length() > 0)
        {
            xmlBuff.append("<").append(TAG_VIEWER).append(">");
            xmlBuff.append(m_viewer);
            xmlBuff.append("</").append(TAG_VIEWER).append(">");
        }
        // The mapping element is always written, even when there are no pairs.
        xmlBuff.append("<").append(TAG_DOCTYPE_EFORM_MAPPING).append(">");

        if (this.m_mappingData != null && m_mappingData.size() > 0)
        {
            // HashMap iteration order is unspecified, so the pairs may be written in a different
            // order from the one they were read in.
            for (Map.Entry<String, String> entry : this.m_mappingData.entrySet())
            {
                xmlBuff.append("<").append(TAG_DOCTYPE_EFORM).append(">");
                xmlBuff.append("<").append(TAG_DOCTYPE).append(">").append(entry.getKey());
                xmlBuff.append("</").append(TAG_DOCTYPE).append(">");
                xmlBuff.append("<").append(TAG_EFORM).append(">").append(entry.getValue());
                xmlBuff.append("</").append(TAG_EFORM).append(">");
                xmlBuff.append("</").append(TAG_DOCTYPE_EFORM).append(">"); 
            }
        }
        else
        {
            // With no pairs, a single entry with an empty document type and eform is written;
            // reading it back, the length checks drop it, which leaves an empty map rather than
            // null.
            xmlBuff.append("<").append(TAG_DOCTYPE_EFORM).append(">");
            xmlBuff.append("<").append(TAG_DOCTYPE).append(">");
            xmlBuff.append("</").append(TAG_DOCTYPE).append(">");
            xmlBuff.append("<").append(TAG_EFORM).append(">");
            xmlBuff.append("</").append(TAG_EFORM).append(">");
            xmlBuff.append("</").append(TAG_DOCTYPE_EFORM).append(">");
        }
        
        xmlBuff.append("</").append(TAG_DOCTYPE_EFORM_MAPPING).append(">");
        xmlBuff.append("</").append(TAG_IMPORT_DIALOG).append(">");
        return xmlBuff.toString();
    }
}
